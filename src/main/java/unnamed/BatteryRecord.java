package unnamed;

/**
 * One battery reading of the band: the time in seconds since the epoch and the charge in percent.
 */
public class BatteryRecord
{
    public int timestamp;
    public int percent;

    public BatteryRecord(int timestamp, int percent)
    {
        this.timestamp = timestamp;
        this.percent = percent;
    }
}
