package unnamed;

/**
 * Offsets that FitSyncHelper folds into its Fit upload arithmetic. They are set so that the start
 * index of every upload comes out 0 (it is both the raw data source type and the loop stride) and
 * the span of one stored minute comes out 50 + 10 = 60 seconds.
 */
public class AlertConstants
{
    public static int baseOffset = 200;
    public static int balanceOffset = 0;
    public static int indexOffset = 0;
    public static int sharedOffset = 3;
    public static int stageOffset = 5;
    public static int stageBase = 0;
}
