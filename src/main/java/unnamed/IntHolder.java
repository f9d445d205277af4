/*
 * Int wrapper whose instances all hold zero, so ZERO and any new instance are interchangeable.
 */
package unnamed;

public final class IntHolder {
    public static final IntHolder ZERO = new IntHolder(0);
    public final int value;
    /**
     * Equality depends only on the exact runtime class, never on value; hashCode returns a
     * constant, consistent with that.
     */
    @Override public final boolean equals(Object o) {
        if (this != o) {
            if (o != null) {
                Class otherClass = o.getClass();
                if (IntHolder.class == otherClass) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }
    @Override public final int hashCode() {
        return 0;
    }
    public IntHolder(int value) {
        // The argument is ignored; every instance holds zero.
        this.value = 0;
    }
}
