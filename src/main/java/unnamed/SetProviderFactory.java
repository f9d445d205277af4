/*
 * Factory that builds a new CallbackRegistry from the set supplied by the lazy provider on every
 * get() call.
 */
package unnamed;

import java.util.Set;

public final class SetProviderFactory implements FactoryInterface {
    public SetProviderFactory(Lazy<Set<ConfigWrapper<EventCallback>>> provider) {
        this.provider = provider;
    }

    @Override
    public final Object get() {
        Set set = ((LazyProvider)this.provider).get();
        return new CallbackRegistry(set);
    }

    public final Lazy<Set<ConfigWrapper<EventCallback>>> provider;
}
