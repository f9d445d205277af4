/*
 * Supplies a new StringPair on each get call, made from the current values of two lazy string
 * providers.
 */
package unnamed;

public final class PairProvider implements ValueSupplier {

  public final Lazy<String> first;
  public final Lazy<String> second;

  public static StringPair newPair(String first, String second) {
    return new StringPair(first, second);
  }

  public PairProvider(Lazy<String> first, Lazy<String> second) {
    this.first = first;
    this.second = second;
  }

  @Override
  public final Object get() {
    // first is read before second.
    return newPair(first.get(), second.get());
  }
}
