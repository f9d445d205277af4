package unnamed;

public final class ValueWrapper implements FactoryInterface {
  public final ResourceHolder source;

  public ValueWrapper(ResourceHolder source) {
    this.source = source;
  }

  /**
   * Calls source.compute() again on every call; the result is not cached.
   */
  @Override
  public final Object get() {
    return source.compute();
  }

  public final ValueResult getValue() {
    return source.compute();
  }
}
