package unnamed;

/**
 * A run of one sleep stage: type is SleepParser.TYPE_AWAKE, TYPE_LIGHT or TYPE_DEEP, duration is
 * in minutes.
 */
public class SleepSegment {

    public int type;
    public int duration;

    public SleepSegment(int type, int duration) {
        this.type = type;
        this.duration = duration;
    }
}
