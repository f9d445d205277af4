/*
 * Completion callback that, when fired, completes the object that FutureHolder.getRef returns for
 * the stored target.
 */
package unnamed;

public final class DelegatingRunnable implements CompletionCallback {
    public final FutureHolder target;

    @Override
    public final void onComplete() {
        FutureHolder.getRef(this.target).complete();
    }

    public DelegatingRunnable(FutureHolder target) {
        this.target = target;
    }
}
