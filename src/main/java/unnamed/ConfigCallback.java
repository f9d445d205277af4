/*
 * Consumer that casts its argument to ConfigBuilder and hands it the Config captured at
 * construction.
 */
package unnamed;

public final class ConfigCallback implements Consumer {
    public final Config config;

    @Override
    public final void accept(Object obj) {
        ((ConfigBuilder) obj).setConfig(this.config);
    }

    public ConfigCallback(Config config) {
        this.config = config;
    }
}
