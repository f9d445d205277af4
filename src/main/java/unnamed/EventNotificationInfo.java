/*
 * Mutable holder for one event rule, with public fields that callers change in place. Its settings
 * mirror those of CallNotificationInfo, but eventType and paramN take the place of the contact
 * key. priority and flags take the place of upperCase and enabled, and bandVersion and translit
 * take the place of miBandVersion and textTranslit. Code that treats the two rule types alike must
 * map these fields by name.
 */
package unnamed;

/**
 * One event notification rule (NotificationDatabase row): the alert sent to the band when the event
 * of events_array index eventType happens, with its threshold paramN.
 */
public class EventNotificationInfo {
    public int id;
    /**
     * Index of the event in events_array that triggers this rule.
     */
    public int eventType;
    /**
     * Threshold for the event, as the class comment states; its meaning depends on eventType.
     */
    public int paramN;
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
    public int notificationDelay;
    public int repeatCount;
    public int repeatDelay;
    public int bandVersion;
    public int screenOn;
    public int silentMode;
    public int vibrateMode;
    public int normalMode;
    public int translit;
    public int priority;
    public int flags;

    /**
     * All 26 values are positional and most of them are ints, so arguments passed in the wrong
     * order still compile; keep call sites in the declared field order.
     */
    public EventNotificationInfo(int id, int eventType, int paramN, int useCustomIcon, int icon, int icon2,
                                 int iconSwapDelay, int vibrationTime, int vibrationDelay, int vibrationCount,
                                 int color, String userText, int textType, String template, int notificationType,
                                 int notificationDelay, int repeatCount, int repeatDelay, int bandVersion,
                                 int screenOn, int silentMode, int vibrateMode, int normalMode, int translit,
                                 int priority, int flags) {
        this.id = id;
        this.eventType = eventType;
        this.paramN = paramN;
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
        this.notificationDelay = notificationDelay;
        this.repeatCount = repeatCount;
        this.repeatDelay = repeatDelay;
        this.bandVersion = bandVersion;
        this.screenOn = screenOn;
        this.silentMode = silentMode;
        this.vibrateMode = vibrateMode;
        this.normalMode = normalMode;
        this.translit = translit;
        this.priority = priority;
        this.flags = flags;
    }
}
