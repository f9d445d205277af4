/*
 * A plain data holder for one band alert: its icons and color, text and template, vibration
 * pattern, repeat count and delay, the source app with header and content, and a set of per-mode
 * and text-format flags. All fields are public and mutable. The constructor sets every field
 * except scheduled and sentCount, which start at false and 0 on each new entry.
 */
package unnamed;

/**
 * One alert queued for the band (see AlarmType). The id is the cancel key: a notification id, or
 * one of the source kinds of AlarmType (APP_NOTIFICATION, SOURCE_CALL, SOURCE_SMS, ALARM, ...).
 */
public class AlarmEntry {
    public int id;
    public AlarmIcon history;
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
    public int notificationType;
    public int notificationDelay;
    public int repeatCount;
    public int repeatDelay;
    public String packageName;
    public String header;
    public String content;
    public int screenOn;
    public int silentMode;
    public int vibrateMode;
    public int normalMode;
    public int translit;
    public int upperCase;
    public String appName;
    /** Set once AlarmType.process has taken the entry; sentCount counts its sends (repeats). */
    public boolean scheduled;
    /**
     * Nothing in this class changes it after construction, so any count comes from outside code.
     */
    public int sentCount;

    /**
     * The parameters are positional and nearly all int, so two adjacent ones can be swapped and
     * still compile, storing values in the wrong fields; call sites must keep this exact order.
     */
    public AlarmEntry(int id, AlarmIcon history, int useCustomIcon, int icon, int icon2, int iconSwapDelay,
                      int vibrationTime, int vibrationDelay, int vibrationCount, int color, String userText,
                      int textType, int textPieces, String template, int notificationType, int notificationDelay,
                      int repeatCount, int repeatDelay, String packageName, String header, String content,
                      int screenOn, int silentMode, int vibrateMode, int normalMode, int translit, int upperCase,
                      String appName) {
        // Each argument is stored as given, with no range checks or null handling, so the String
        // fields hold whatever the caller passed, including null.
        this.id = id;
        this.history = history;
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
        this.notificationType = notificationType;
        this.notificationDelay = notificationDelay;
        this.repeatCount = repeatCount;
        this.repeatDelay = repeatDelay;
        this.packageName = packageName;
        this.header = header;
        this.content = content;
        this.screenOn = screenOn;
        this.silentMode = silentMode;
        this.vibrateMode = vibrateMode;
        this.normalMode = normalMode;
        this.translit = translit;
        this.upperCase = upperCase;
        this.appName = appName;
    }
}
