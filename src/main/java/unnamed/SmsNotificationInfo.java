/*
 * A plain mutable holder with public fields and no behaviour. Its one constructor copies each of
 * its 29 arguments into the field of the same name, without checks or conversion, so nulls and any
 * int values are stored exactly as passed.
 */
package unnamed;

/**
 * One row of the SMS rule table (NotificationStorage): the rule for one sender (a contact lookup key).
 */
public class SmsNotificationInfo
{
    public int id;
    public String sender;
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
    public int textPieces;
    public String template;
    public int type;
    public int notificationDelay;
    public int repeatCount;
    public int repeatDelay;
    public String filterInclude;
    public String filterExclude;
    public int bandVersion;
    public int screenOn;
    public int silentMode;
    public int vibrateMode;
    public int normalMode;
    public int btOff;
    public int textTranslit;
    public int upperCase;
    public int enabled;

    /**
     * Every argument is positional, and most of them are ints, so swapping two neighbours such as
     * icon and icon2, or vibrationTime and vibrationDelay, still compiles and silently stores the
     * wrong values. Callers must follow the field order exactly.
     */
    public SmsNotificationInfo(int id, String sender, int useCustomIcon, int icon, int icon2,
            int iconSwapDelay, int vibrationTime, int vibrationDelay, int vibrationCount, int color,
            String userText, int textType, int textPieces, String template, int type, int notificationDelay,
            int repeatCount, int repeatDelay, String filterInclude, String filterExclude, int bandVersion,
            int screenOn, int silentMode, int vibrateMode, int normalMode, int btOff, int textTranslit,
            int upperCase, int enabled)
    {
        this.id = id;
        this.sender = sender;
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
        this.textPieces = textPieces;
        this.template = template;
        this.type = type;
        this.notificationDelay = notificationDelay;
        this.repeatCount = repeatCount;
        this.repeatDelay = repeatDelay;
        // The two filter strings are assigned as given and may be null. Nothing here checks or
        // normalizes them.
        this.filterInclude = filterInclude;
        this.filterExclude = filterExclude;
        this.bandVersion = bandVersion;
        this.screenOn = screenOn;
        this.silentMode = silentMode;
        this.vibrateMode = vibrateMode;
        this.normalMode = normalMode;
        this.btOff = btOff;
        this.textTranslit = textTranslit;
        this.upperCase = upperCase;
        this.enabled = enabled;
    }
}
