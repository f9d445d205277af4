/*
 * Supplies a ClientSession built from the settings store and the clock's current time, wrapped
 * through ImmediateFutures.immediateFuture.
 */
package unnamed;

public final class ContextProviderFactory implements ProviderInterface<ClientSession> {
    public final Clock2 appProvider;
    public final SettingsStore store;

    public ContextProviderFactory(Clock2 appProvider, SettingsStore store) {
        this.appProvider = appProvider;
        this.store = store;
    }

    @Override
    public final ListenableFuture<ClientSession> provide() {
        // The clock is read on every provide() call, so each session carries the time of its own
        // request.
        return ImmediateFutures.immediateFuture(new ClientSession(this.store, this.appProvider.currentTime()));
    }
}
