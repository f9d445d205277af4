/*
 * Callback that casts its argument to AdEventListener and passes it the stored SessionData.
 */
package unnamed;

public final class ValueForwarder implements ValueCallback {
    public final SessionData value;
    @Override public final void accept(Object o) {
        ((AdEventListener) o).callbackForwarder(value);
    }
    public ValueForwarder(SessionData value) {
        this.value = value;
    }
}
