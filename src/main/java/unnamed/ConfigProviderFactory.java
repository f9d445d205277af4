/*
 * Each get call builds a new ConfigWrapper that pairs the ConfigSource taken from the lazy
 * provider with the shared Globals value.
 */
package unnamed;

public final class ConfigProviderFactory implements ValueSupplier {
    public final ModuleSource module;
    public final Lazy<ConfigSource> configProvider;

    public ConfigProviderFactory(ModuleSource module, Lazy<ConfigSource> configProvider) {
        this.module = module;
        this.configProvider = configProvider;
    }

    @Override
    public final Object get() {
        ConfigSource config = this.configProvider.get();
        return new ConfigWrapper<>(config, Globals.shared);
    }
}
