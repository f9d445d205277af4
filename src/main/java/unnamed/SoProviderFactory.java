/*
 * Factory that builds a TokenProviderFactory from the global application config on each get(),
 * after checking that the config is non-null.
 */
package unnamed;

public final class SoProviderFactory implements FactoryInterface {
    public SoProviderFactory(Lazy<ApplicationConfig> provider) {
        this.provider = provider;
    }

    @Override
    public final Object get() {
        ApplicationConfig config = Globals.applicationConfig;
        Preconditions2.checkNotNull(config);
        return new TokenProviderFactory(config);
    }

    public final Lazy<ApplicationConfig> provider;
}
