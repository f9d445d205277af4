package unnamed;

import android.graphics.drawable.Drawable;

/**
 * One record of the notification history shown by NotificationDebugActivity. A new record joins
 * the history at once; AlarmType.publishHistory publishes it.
 * state: 0 passed on, 1 no rule applied, 2 error, 3 ignored (ignoreReason says why).
 */
public class AlarmIcon {
    public static int TYPE_NOTIFICATION = 0;
    public static int TYPE_CALL = 1;
    public static int TYPE_ALARM = 2;

    public int type;
    public String title;
    public Drawable icon;
    public long time;
    public String packageName = "";
    public String flags = "";
    public String category = "";
    public boolean clearable;
    public boolean groupSummary;
    public String ignoreReason = "";
    public int state = 0;
    public String header = "";
    public String content = "";

    public AlarmIcon(int type, String title, Drawable icon) {
        this.type = type;
        this.title = title;
        this.icon = icon;
        this.time = System.currentTimeMillis();
        AlarmType.record(this);
    }
}
