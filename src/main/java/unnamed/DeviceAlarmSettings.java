package unnamed;

import java.util.ArrayList;

/**
 * The alarm state the band reports (MiBand2Util.getAlarmSettings): one entry per alarm slot.
 */
public class DeviceAlarmSettings {
    public ArrayList<Entry> entries = new ArrayList<>();

    public ArrayList<Entry> getEntries() {
        return entries;
    }

    public static class Entry {
        public int slot;
        public int value;

        public Entry(int slot, int value) {
            this.slot = slot;
            this.value = value;
        }

        public int getSlot() {
            return slot;
        }

        public int getValue() {
            return value;
        }
    }
}
