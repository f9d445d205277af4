/*
 * Maps type 7 to 6 and every other type to 3.
 */
package unnamed;

public final class ValueMapper {
    public ValueMapper(int sampleRate) {
    }

    public static final int mapValue(int type) {
        if (type != 7) {
            return 3;
        }
        return 6;
    }
}
