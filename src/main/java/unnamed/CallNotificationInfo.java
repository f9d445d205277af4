/*
 * Mutable holder for one call notification rule, passed between CallNotificationDb, the list and
 * the edit screen. The fields are public, so callers change them in place and then write the row
 * back, as CallNotificationFragment does with enabled. Most settings are ints, and flags such as
 * enabled use 1 for on and 0 for off.
 */
package unnamed;

/**
 * One row of the call_notification table: the rule for one contact (its lookup key), "all_contacts" or "only_contacts".
 */
public class CallNotificationInfo
{
    /**
     * Database id of the row; the list passes it to the edit activity as the "id" extra.
     */
    public int id;
    /**
     * Either "all_contacts", "only_contacts" or a contact lookup key;
     * CallNotificationFragment.contactName turns it into the shown name.
     */
    public String contactLookup;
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
    /**
     * Compared with the user settings' band version to tell whether the rule belongs to the
     * selected band.
     */
    public int miBandVersion;
    public int screenOn;
    public int silentMode;
    public int vibrateMode;
    public int normalMode;
    public int textTranslit;
    public int upperCase;
    /**
     * Only the value 1 counts as enabled in the list; toggling stores 1 or 0.
     */
    public int enabled;

    /**
     * All 25 values are positional and most of them are ints, so arguments passed in the wrong
     * order still compile; keep call sites in the declared field order.
     */
    public CallNotificationInfo(int id, String contactLookup, int useCustomIcon, int icon, int icon2,
            int iconSwapDelay, int vibrationTime, int vibrationDelay, int vibrationCount, int color,
            String userText, int textType, String template, int notificationType, int notificationDelay,
            int repeatCount, int repeatDelay, int miBandVersion, int screenOn, int silentMode,
            int vibrateMode, int normalMode, int textTranslit, int upperCase, int enabled)
    {
        this.id = id;
        this.contactLookup = contactLookup;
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
        this.miBandVersion = miBandVersion;
        this.screenOn = screenOn;
        this.silentMode = silentMode;
        this.vibrateMode = vibrateMode;
        this.normalMode = normalMode;
        this.textTranslit = textTranslit;
        this.upperCase = upperCase;
        this.enabled = enabled;
    }
}
