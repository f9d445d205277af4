package unnamed;

/**
 * The statistics counters kept in the single row of the counters table (MainService.bandDb).
 * DataSync loads the row into one instance and writes it back.
 */
public class BandDatabase {
    /** Alerts queued for the band by reminders and incoming calls (the stats screen's first counter). */
    public int count;
    /** App notifications queued for the band (its fourth counter). */
    public int notificationCount;
    public int counter5;
    public int counter6;
    public int counter7;
    public int counter8;

    public BandDatabase(int count, int notificationCount, int counter5, int counter6, int counter7, int counter8) {
        this.count = count;
        this.notificationCount = notificationCount;
        this.counter5 = counter5;
        this.counter6 = counter6;
        this.counter7 = counter7;
        this.counter8 = counter8;
    }
}
