/*
 * Adapts a ProviderModule to ValueSupplier: each get call delegates to provide and returns its
 * result.
 */
package unnamed;

public final class ProviderAdapter implements ValueSupplier {
  public final ProviderModule provider;

  public ProviderAdapter(ProviderModule provider) {
    this.provider = provider;
  }

  @Override
  public final Object get() {
    return provider.provide();
  }
}
