/*
 * Factory that wraps the lazily supplied Clock2 in a new Clock on each get() call.
 */
package unnamed;

public final class HiProviderFactory implements FactoryInterface {
    public HiProviderFactory(Lazy<Clock2> provider) {
        this.provider = provider;
    }

    @Override
    public final Object get() {
        return new Clock(this.provider.get());
    }

    public final Lazy<Clock2> provider;

}
