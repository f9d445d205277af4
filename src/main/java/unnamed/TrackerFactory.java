/*
 * Builds a new Tracker on every get(), from the global Globals.appConfig plus the settings store,
 * token manager and clock obtained from the injected providers.
 */
package unnamed;

public final class TrackerFactory implements FactoryInterface {
    public final Lazy<ApplicationConfig> clientProvider;
    public final Lazy<SettingsStore> storeProvider;
    public final Lazy<TokenManager> tokenProvider;
    public final Lazy<ClockSource> clockProvider;

    public TrackerFactory(Lazy<ApplicationConfig> asyncProvider, Lazy<SettingsStore> appProvider, Lazy<TokenManager> tokenProvider, Lazy<ClockSource> clockProvider) {
        this.clientProvider = asyncProvider;
        this.storeProvider = appProvider;
        this.tokenProvider = tokenProvider;
        this.clockProvider = clockProvider;
    }

    @Override
    public final Object get() {
        // The config is read from the global Globals.appConfig and passed to
        // NullChecks.checkNotNull before use.
        ApplicationConfig config = Globals.appConfig;
        NullChecks.checkNotNull(config);
        // Each Lazy is cast to its concrete factory type, so a different Lazy implementation fails
        // with ClassCastException.
        return new Tracker(config, ((SettingsStoreFactory) this.storeProvider).provide(), ((TokenManagerFactory) this.tokenProvider).provide(), ((ClockSourceFactory) this.clockProvider).get());
    }
}
