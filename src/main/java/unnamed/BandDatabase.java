package unnamed;

/**
 * The statistics counters kept in the single row of the counters table (MainService.bandDb).
 * DataSync loads the row into one instance and writes it back.
 */
public class BandDatabase {
    /** Alerts queued for the band by reminders and incoming calls. */
    public int count;
    /** App notifications queued for the band. */
    public int notificationCount;
    public int counter1;
    public int counter4;
    public int counter5;
    public int counter6;
    public int counter7;
    public int counter8;

    public BandDatabase(int count, int notificationCount, int counter1, int counter4, int counter5,
                        int counter6, int counter7, int counter8) {
        this.count = count;
        this.notificationCount = notificationCount;
        this.counter1 = counter1;
        this.counter4 = counter4;
        this.counter5 = counter5;
        this.counter6 = counter6;
        this.counter7 = counter7;
        this.counter8 = counter8;
    }
}
