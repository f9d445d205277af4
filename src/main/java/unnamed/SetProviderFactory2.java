/*
 * Builds a new SetFactory from the lazily supplied set on every get call.
 */
package unnamed;

import java.util.Set;

/**
 * Creates a {@link SetFactory} from the provided set.
 */
public final class SetProviderFactory2 implements FactoryInterface {
  public final Lazy<Set<ConfigWrapper<ClientEvent>>> providers;

  public SetProviderFactory2(Lazy<Set<ConfigWrapper<ClientEvent>>> providers) {
    this.providers = providers;
  }

  @Override
  public final Object get() {
    // The cast assumes a LazyProvider; any other Lazy throws ClassCastException.
    return new SetFactory(((LazyProvider) providers).get());
  }
}
