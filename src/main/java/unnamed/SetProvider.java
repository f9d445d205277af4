/*
 * Factory whose get returns a new immutable one-element set holding a ConfigWrapper that pairs the
 * lazily provided EventHandler with the global Globals.executor.
 */
package unnamed;

import java.util.Collections;
import java.util.Set;

public final class SetProvider implements FactoryInterface {
    public final ModuleSource module;
    public final Lazy<EventHandler> provider;

    public SetProvider(ModuleSource moduleSource, Lazy<EventHandler> lazy) {
        this.module = moduleSource;
        this.provider = lazy;
    }

    @Override
    public final Object get() {
        // The handler is requested from the lazy on every get call.
        EventHandler handler = this.provider.get();
        ApplicationConfig applicationConfig = Globals.executor;
        Set singleton = Collections.singleton(new ConfigWrapper<>(handler, applicationConfig));
        Preconditions2.checkNotNull(singleton);
        return singleton;
    }
}
