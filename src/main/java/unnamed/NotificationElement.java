package unnamed;

/**
 * One element of a notification template (see NotificationTemplateActivity.TYPE_*). variant picks the letter pair (T/C, G/H, E/R); value holds the number or resource of G/H/E/R.
 */
public class NotificationElement
{
    public int type;
    public int icon;
    public int vibration;
    public int delay;
    public String text;
    public int variant;
    public int value;
    public int color;

    public NotificationElement(int type, int icon, int vibration, int delay, String text, int variant,
            int value, int color)
    {
        this.type = type;
        this.icon = icon;
        this.vibration = vibration;
        this.delay = delay;
        this.text = text;
        this.variant = variant;
        this.value = value;
        this.color = color;
    }
}
