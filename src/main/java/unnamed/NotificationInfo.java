/*
 * Plain holder for one notification rule: every field is public and mutable, and the constructor
 * only copies its arguments. Readers and writers of the app_notification table build and read it
 * field by field, so the constructor's parameter order is the only contract between them. Most
 * settings are int, including on/off switches, and text settings such as filters and the template
 * are String. Unlike the SMS rules in NotificationStorage, a rule here has separate include and
 * exclude filters for the header and for the content.
 */
package unnamed;

/**
 * One row of the app_notification table: the rule for one package, or "all_apps".
 */
public class NotificationInfo
{
    /**
     * Row id of the rule in its table.
     */
    public int id;
    public String packageName;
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
    public String notificationTemplate;
    public int notificationType;
    public int notificationDelay;
    public int notificationRepeatCount;
    public int notificationRepeatDelay;
    /**
     * Four independent filter strings, include and exclude for the header and for the content. The
     * SMS rule in NotificationStorage keeps only the content pair.
     */
    public String filterHeaderInclude;
    public String filterContentInclude;
    public String filterHeaderExclude;
    public String filterContentExclude;
    public int category;
    public int mibandVersion;
    public int notificationIgnoreTime;
    public int notificationScreenOn;
    public int notificationSilentMode;
    public int notificationVibrateMode;
    public int notificationNormalMode;
    public int textTranslit;
    public int showAppName;
    public int titleCustomType;
    public int contentCustomType;
    public int groupSummary;
    public int onlyAlertOnce;
    public int ignoreNonClearable;
    public int upperCase;
    /**
     * Kept as int like the other switches, and read and written as a table column.
     */
    public int enabled;

    /**
     * Each argument is stored unchanged in the field of the same name, with no checks, so null
     * strings and any int values are kept. Most neighbouring parameters are int, so swapping two
     * of them, for example icon and icon2, still compiles and silently stores wrong values. A new
     * field must be added here and at every call site in the same position.
     */
    public NotificationInfo(int id, String packageName, int useCustomIcon, int icon, int icon2,
            int iconSwapDelay, int vibrationTime, int vibrationDelay, int vibrationCount, int color,
            String userText, int textType, int textPieces, String notificationTemplate, int notificationType,
            int notificationDelay, int notificationRepeatCount, int notificationRepeatDelay,
            String filterHeaderInclude, String filterContentInclude, String filterHeaderExclude,
            String filterContentExclude, int category, int mibandVersion, int notificationIgnoreTime,
            int notificationScreenOn, int notificationSilentMode, int notificationVibrateMode,
            int notificationNormalMode, int textTranslit, int showAppName, int titleCustomType,
            int contentCustomType, int groupSummary, int onlyAlertOnce, int ignoreNonClearable,
            int upperCase, int enabled)
    {
        this.id = id;
        this.packageName = packageName;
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
        this.notificationTemplate = notificationTemplate;
        this.notificationType = notificationType;
        this.notificationDelay = notificationDelay;
        this.notificationRepeatCount = notificationRepeatCount;
        this.notificationRepeatDelay = notificationRepeatDelay;
        this.filterHeaderInclude = filterHeaderInclude;
        this.filterContentInclude = filterContentInclude;
        this.filterHeaderExclude = filterHeaderExclude;
        this.filterContentExclude = filterContentExclude;
        this.category = category;
        this.mibandVersion = mibandVersion;
        this.notificationIgnoreTime = notificationIgnoreTime;
        this.notificationScreenOn = notificationScreenOn;
        this.notificationSilentMode = notificationSilentMode;
        this.notificationVibrateMode = notificationVibrateMode;
        this.notificationNormalMode = notificationNormalMode;
        this.textTranslit = textTranslit;
        this.showAppName = showAppName;
        this.titleCustomType = titleCustomType;
        this.contentCustomType = contentCustomType;
        this.groupSummary = groupSummary;
        this.onlyAlertOnce = onlyAlertOnce;
        this.ignoreNonClearable = ignoreNonClearable;
        this.upperCase = upperCase;
        this.enabled = enabled;
    }
}
