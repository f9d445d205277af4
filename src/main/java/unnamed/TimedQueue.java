/*
 * Ring buffer of values tagged with increasing timestamps, guarded by the object's monitor. push
 * appends, first emptying the queue if the new timestamp is not later than the last one, and
 * doubles both parallel arrays when full. poll takes the oldest value, and pollUntil removes every
 * entry due by a given time and returns the last one removed.
 */
package unnamed;

import java.util.Arrays;

public final class TimedQueue<V> {
    public int head;
    public int count;
    public long[] timestamps = new long[10];
    public V[] values = (V[]) new Object[10];

    // The requested size is ignored; the queue always starts with a capacity of 10.
    public TimedQueue(int initialSize) {
    }

    public final synchronized void push(long timestamp, V value) {
        // The last entry sits at (head + count - 1) modulo capacity; for example head 8, count 3
        // and capacity 10 give index 0.
        if (this.count > 0 && timestamp <= this.timestamps[((this.head + this.count) - 1) % this.values.length]) {
            clear();
        }
        if (this.count >= this.values.length) {
            int newSize = this.values.length + this.values.length;
            long[] newTimestamps = new long[newSize];
            V[] newValues = (V[]) new Object[newSize];
            // Growing unrolls the ring: the entries from head to the array end are copied first,
            // then the wrapped part from index 0, so head becomes 0. With capacity 10 and head 7,
            // three entries move first, then seven.
            int headEntries = this.values.length - this.head;
            System.arraycopy(this.timestamps, this.head, newTimestamps, 0, headEntries);
            System.arraycopy(this.values, this.head, newValues, 0, headEntries);
            if (this.head > 0) {
                System.arraycopy(this.timestamps, 0, newTimestamps, headEntries, this.head);
                System.arraycopy(this.values, 0, newValues, headEntries, this.head);
            }
            this.timestamps = newTimestamps;
            this.values = newValues;
            this.head = 0;
        }
        int pos = (this.head + this.count) % this.values.length;
        this.timestamps[pos] = timestamp;
        this.values[pos] = value;
        this.count++;
    }

    public final synchronized void clear() {
        this.head = 0;
        this.count = 0;
        // Only values are nulled; stale timestamps stay but are unreachable while count is 0.
        Arrays.fill(this.values, null);
    }

    public final synchronized V poll() {
        if (this.count == 0) {
            return null;
        }
        return removeHead();
    }

    public final synchronized V pollUntil(long timestamp) {
        V polled;
        polled = null;
        // Comparing the difference with 0 keeps the order right even if timestamps wrap past
        // Long.MAX_VALUE, as long as they are within half the long range. If nothing is due, the
        // result is null.
        while (this.count > 0 && timestamp - this.timestamps[this.head] >= 0) {
            polled = removeHead();
        }
        return polled;
    }

    /**
     * Takes no lock itself; poll and pollUntil call it while holding the monitor, and it throws on
     * an empty queue.
     */
    public final V removeHead() {
        Preconditions.checkState(this.count > 0);
        V entry = this.values[this.head];
        this.values[this.head] = null;
        this.head = (this.head + 1) % this.values.length;
        this.count--;
        return entry;
    }

    public final synchronized int size() {
        return this.count;
    }
}
