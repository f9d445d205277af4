/*
 * A plain record of one alarm table row, with one public field per column and no logic of its own.
 * The constructor takes 46 positional arguments and copies each into the field of the same name.
 * Because nearly all of them are int, two swapped arguments still compile and silently land in the
 * wrong columns, so any caller that builds a row must follow this exact parameter order. The three
 * fields declared after the main list are outside the constructor and start at Java's default of 0
 * until a caller assigns them.
 */
package unnamed;

/**
 * One row of the alarm table (AlarmDatabase). mode: 0 once, 1 interval reminder, 2 repeating,
 * 3 smart, 4 stored on the band (slot), 5 timer, 10 one-off re-alert. expireTime, timerStart and
 * lastTime are in seconds; timerDuration is in milliseconds.
 */
public class AlarmInfo
{
    public int id;
    public int mode;
    public String label;
    public int timerId;
    public int slot;
    public int repeatEnabled;
    public int repeatInterval;
    public int repeatMax;
    public int lazy;
    public int smartNative;
    public int smartTime;
    public int smartType;
    public int enabled;
    public int repeatIntervalHour;
    public int repeatIntervalMinute;
    public int days;
    public int repeatStartHour;
    public int repeatStartMinute;
    public int repeatEndHour;
    public int repeatEndMinute;
    public int repeatAuto;
    public int notificationBand;
    public int ringtoneMode;
    /**
     * The String fields (ringtonePath, textBefore, label, userText, template) are stored exactly
     * as passed, so they are null whenever the caller passes null.
     */
    public String ringtonePath;
    public String textBefore;
    /**
     * Being an int count of milliseconds, the longest duration this can hold is 2147483647 ms,
     * about 596 hours or 24.8 days; a larger value overflows when it is computed as an int.
     */
    public int timerDuration;
    public int timerStart;
    public int timerCurrentTime;
    public int timerRunning;
    public int hour;
    public int minute;
    public int useCustomIcon;
    public int icon;
    public int icon2;
    public int iconSwapDelay;
    public int vibrationTime;
    public int vibrationDelay;
    public int vibrationCount;
    public int color;
    public String userText;
    public int textType;
    public String template;
    public int notificationType;
    public int repeatCount;
    public int repeatDelay;
    public int miBandVersion;

    // Not in the constructor: set by AlarmUtil and RemindReceiver, kept in the table.
    public int expireTime;
    /**
     * Like expireTime and lastTime, this keeps 0 from construction until AlarmUtil or
     * RemindReceiver sets it.
     */
    public int pendingWrite;
    public int lastTime;

    /**
     * Parameter order must match the field list: for example, swapping hour and minute still
     * compiles, and a row built that way keeps the swapped values.
     */
    public AlarmInfo(int id, int mode, String label, int timerId, int slot, int repeatEnabled, int repeatInterval,
                     int repeatMax, int lazy, int smartNative, int smartTime, int smartType, int enabled,
                     int repeatIntervalHour, int repeatIntervalMinute, int days, int repeatStartHour,
                     int repeatStartMinute, int repeatEndHour, int repeatEndMinute, int repeatAuto,
                     int notificationBand, int ringtoneMode, String ringtonePath, String textBefore,
                     int timerDuration, int timerStart, int timerCurrentTime, int timerRunning, int hour,
                     int minute, int useCustomIcon, int icon, int icon2, int iconSwapDelay, int vibrationTime,
                     int vibrationDelay, int vibrationCount, int color, String userText, int textType,
                     String template, int notificationType, int repeatCount, int repeatDelay, int miBandVersion)
    {
        this.id = id;
        this.mode = mode;
        this.label = label;
        this.timerId = timerId;
        this.slot = slot;
        this.repeatEnabled = repeatEnabled;
        this.repeatInterval = repeatInterval;
        this.repeatMax = repeatMax;
        this.lazy = lazy;
        this.smartNative = smartNative;
        this.smartTime = smartTime;
        this.smartType = smartType;
        this.enabled = enabled;
        this.repeatIntervalHour = repeatIntervalHour;
        this.repeatIntervalMinute = repeatIntervalMinute;
        this.days = days;
        this.repeatStartHour = repeatStartHour;
        this.repeatStartMinute = repeatStartMinute;
        this.repeatEndHour = repeatEndHour;
        this.repeatEndMinute = repeatEndMinute;
        this.repeatAuto = repeatAuto;
        this.notificationBand = notificationBand;
        this.ringtoneMode = ringtoneMode;
        this.ringtonePath = ringtonePath;
        this.textBefore = textBefore;
        this.timerDuration = timerDuration;
        this.timerStart = timerStart;
        this.timerCurrentTime = timerCurrentTime;
        this.timerRunning = timerRunning;
        this.hour = hour;
        this.minute = minute;
        this.useCustomIcon = useCustomIcon;
        this.icon = icon;
        this.icon2 = icon2;
        this.iconSwapDelay = iconSwapDelay;
        this.vibrationTime = vibrationTime;
        this.vibrationDelay = vibrationDelay;
        this.vibrationCount = vibrationCount;
        this.color = color;
        this.userText = userText;
        this.textType = textType;
        this.template = template;
        this.notificationType = notificationType;
        this.repeatCount = repeatCount;
        this.repeatDelay = repeatDelay;
        this.miBandVersion = miBandVersion;
    }
}
