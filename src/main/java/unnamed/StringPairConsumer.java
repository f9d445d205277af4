/*
 * Holds a key and value and, when accepted, puts that pair into the given EventPayload; any other
 * argument type fails the cast.
 */
package unnamed;

public final class StringPairConsumer implements Consumer {
    public final String key;
    public final String value;

    public StringPairConsumer(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override // unnamed.Consumer
    public final void accept(Object o) {
        String k = this.key;
        String v = this.value;
        ((EventPayload) o).put(k, v);
    }
}
