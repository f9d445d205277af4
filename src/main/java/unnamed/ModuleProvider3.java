/*
 * Factory whose get always returns the shared empty immutable set from Collections.emptySet; get
 * does not read the stored module.
 */
package unnamed;

import java.util.Collections;
import java.util.Set;

public final class ModuleProvider3 implements FactoryInterface {
    public final EventModule module;

    @Override
    public final Object get() {
        Set emptySet = Collections.emptySet();
        Preconditions2.checkNotNull(emptySet);
        return emptySet;
    }

    public ModuleProvider3(EventModule eventModule) {
        this.module = eventModule;
    }
}
