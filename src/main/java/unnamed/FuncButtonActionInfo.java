package unnamed;

/**
 * One row of the function-button action table: what a given number of taps does in a profile, and
 * how the band vibrates to confirm it.
 */
public class FuncButtonActionInfo {
    public int id;
    public int profileId;
    public int tapCount;
    public int action;
    public int actionOnCall;
    public int timerId;
    public int timerStateOnScreen;
    public int vibrationTime;
    public int vibrationDelay;
    public int vibrationCount;

    public FuncButtonActionInfo(int id, int profileId, int tapCount, int action, int actionOnCall, int timerId,
                                int timerStateOnScreen, int vibrationTime, int vibrationDelay, int vibrationCount) {
        this.id = id;
        this.profileId = profileId;
        this.tapCount = tapCount;
        this.action = action;
        this.actionOnCall = actionOnCall;
        this.timerId = timerId;
        this.timerStateOnScreen = timerStateOnScreen;
        this.vibrationTime = vibrationTime;
        this.vibrationDelay = vibrationDelay;
        this.vibrationCount = vibrationCount;
    }
}
