/*
 * Captures a screen item, future holder, payload and settable future so that a later result can be
 * routed to ScreenItem.dispatch along with them.
 */
package unnamed;

public final class DelegatedResultHandler implements ResultConsumer {
    public final ScreenItem item;
    public final FutureHolder holder;
    public final Object payload;
    public final SettableFuture future;

    public DelegatedResultHandler(ScreenItem screenItem, FutureHolder futureHolder, Object payload, SettableFuture settableFuture) {
        this.item = screenItem;
        this.holder = futureHolder;
        this.payload = payload;
        this.future = settableFuture;
    }

    @Override // unnamed.ResultConsumer
    public final void accept(Object obj) {
        // The incoming object must be a ListenerBase; anything else fails the cast with
        // ClassCastException.
        ListenerBase listenerBase = (ListenerBase) obj;
        ScreenItem.dispatch(this.item, this.holder, listenerBase, this.payload, this.future);
    }
}
