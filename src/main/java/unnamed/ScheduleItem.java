/*
 * Holds a start hour with its sleep records; repeatCount, duration and index stay zero until set
 * directly.
 */
package unnamed;

import java.util.ArrayList;

public class ScheduleItem {
    public int repeatCount;
    public int duration;
    public int index;
    public int startHour;
    public ArrayList<SleepRecord> items;

    public ScheduleItem(int hour, ArrayList<SleepRecord> _items) {
        startHour = hour;
        items = _items;
    }
}
