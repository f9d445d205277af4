package unnamed;

/**
 * Terms of the sleep editor's time arithmetic (SleepEditor). With these values the start time is
 * taken as entered (scale 1), the end time gets 60 s, a sleep spans 20 min to 16 h, and the
 * deleted row id is not shifted.
 */
public class TimeCorrection {

    public static int base = 0;
    public static int extra = 34;
    public static int shift = 29;
    public static int reserve = 0;
    public static int margin = 34;
}
