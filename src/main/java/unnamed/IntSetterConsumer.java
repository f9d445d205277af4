/*
 * Consumer that passes the int captured at construction to setValue of the ConfigBuilder it
 * receives.
 */
package unnamed;

public final class IntSetterConsumer implements Consumer {
    public final int value;

    @Override
    public final void accept(Object obj) {
        ((ConfigBuilder) obj).setValue(value);
    }

    public IntSetterConsumer(int i) {
        this.value = i;
    }
}
