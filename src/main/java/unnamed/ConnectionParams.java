package unnamed;

/** The band's current connection parameters; the interval is in units of 1.25 ms. */
public class ConnectionParams {
    public int interval;

    public ConnectionParams(int interval) {
        this.interval = interval;
    }
}
