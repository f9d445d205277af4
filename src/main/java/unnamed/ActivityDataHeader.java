package unnamed;

import java.util.Calendar;

/**
 * The band's answer to a history request: the time of the first record and how many follow.
 */
public class ActivityDataHeader {
    public Calendar startTime;
    public int size;

    public ActivityDataHeader(Calendar startTime, int size) {
        this.startTime = startTime;
        this.size = size;
    }

    public Calendar getStartTime() {
        return startTime;
    }

    public int getSize() {
        return size;
    }
}
