package unnamed;

/**
 * When a notification id last went to the band (lastTime in seconds), for a rule's ignore time.
 */
public class RepeatRecord
{
    public int id;
    public int lastTime;

    public RepeatRecord(int id, int lastTime)
    {
        this.id = id;
        this.lastTime = lastTime;
    }
}
