/*
 * Pair of Long bounds, min under map key 0 and max under key 1, read from a serialized string and
 * written back out by toMap.
 */
package unnamed;

import java.util.HashMap;

public final class MinMaxRange extends SerializableMap<Integer, Long> {
    public Long max;
    public Long min;

    public MinMaxRange(String str) {
        HashMap map = SerializableMap.parse(str);
        // If parsing gives null, both bounds stay null.
        if (map != null) {
            this.min = (Long) map.get(0);
            this.max = (Long) map.get(1);
        }
    }

    @Override
    public final HashMap<Integer, Long> toMap() {
        HashMap<Integer, Long> hashMap = new HashMap<>();
        hashMap.put(0, this.min);
        hashMap.put(1, this.max);
        return hashMap;
    }
}
