package unnamed;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * One Band 1 history packet: its start time, its entries and the total length the band announced.
 */
public class ActivityDataBundle<T> {
    public Calendar startTime;
    public ArrayList<T> entries;
    public int total;

    /** A packet without entries. */
    public ActivityDataBundle(Calendar startTime, boolean empty) {
        this.startTime = startTime;
        this.entries = new ArrayList<T>();
    }

    public ActivityDataBundle(Calendar startTime, ArrayList<T> entries) {
        this.startTime = startTime;
        this.entries = entries;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
