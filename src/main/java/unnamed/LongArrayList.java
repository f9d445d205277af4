/*
 * Growable list of primitive long values, so values are stored without boxing; add appends and get
 * reads by index.
 */
package unnamed;

import java.util.Arrays;

public final class LongArrayList {
    public long[] values = new long[32];
    public int size;

    // The requested capacity is not used; storage starts at 32 values and doubles when full.
    public LongArrayList(int capacity) {
    }

    public final int size() {
        return this.size;
    }

    public final long get(int index) {
        // Bounds are checked against size rather than the array length, so allocated but unfilled
        // slots can't be read.
        if (index < 0 || index >= this.size) {
            throw new IndexOutOfBoundsException("Invalid index " + index + ", size is " + this.size);
        }
        return this.values[index];
    }

    public final void add(long value) {
        int size = this.size;
        long[] values = this.values;
        if (size == values.length) {
            this.values = Arrays.copyOf(values, size + size);
        }
        this.values[this.size++] = value;
    }
}
