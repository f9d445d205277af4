package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.notification.NotificationDebugActivity;

import java.util.ArrayList;

/**
 * The queue of alerts for the band (the instance is MainService.alarm), the notification history
 * and the constants shared by the notification, call, SMS, alarm and event rules.
 */
public class AlarmType {
    // Source kinds: the id of an AlarmEntry that does not come from a phone notification.
    public static int APP_NOTIFICATION = -1;
    public static int SOURCE_CALL = -2;
    public static int TYPE_SMS = -3;
    public static int ALARM = -4;
    public static int TYPE_DEFAULT = -5;
    public static int TEST = -6;

    // Notification types: the values of the notification type lists (arrays *_values).
    public static int NOTIFICATION_VIBRATION = 0;
    public static int NOTIFICATION_COLOR = 1;
    public static int NOTIFICATION_ICON = 2;
    public static int NOTIFICATION_TWO_ICONS = 3;
    public static int NOTIFICATION_TEXT = 4;
    public static int NOTIFICATION_TEXT_ALTERNATE = 5;
    public static int NOTIFICATION_TEMPLATE = 6;
    public static int NOTIFICATION_USER_TEXT = 7;
    public static int NOTIFICATION_PLAIN = 8;
    public static int NOTIFICATION_PLAIN_ALTERNATE = 9;
    public static int NOTIFICATION_CUSTOM = 10;

    public static int HISTORY_SIZE = 100;
    public static ArrayList<AlarmIcon> history = new ArrayList<>();

    public ArrayList<AlarmEntry> queue = new ArrayList<>();

    public AlarmType() {
    }

    public synchronized void add(AlarmEntry entry) {
        queue.add(entry);
    }

    public synchronized void process() {
        // TODO(gap) issue 9: send the queued entries through MiBandAlertUtil with their delay, repeat count and repeat delay
    }

    /** Drops the queued and repeating entries whose id equals id (a notification id or a source kind). */
    public synchronized void removeAlarm(int id) {
        for (int i = queue.size() - 1; i >= 0; i--) {
            if (queue.get(i).id == id) {
                queue.remove(i);
            }
        }
    }

    static synchronized void record(AlarmIcon icon) {
        history.add(0, icon);
        while (history.size() > HISTORY_SIZE) {
            history.remove(history.size() - 1);
        }
    }

    /** The record had no rule that applied to it. */
    public static void addToHistory(AlarmIcon icon) {
        icon.state = 1;
        synchronized (AlarmType.class) {
            if (!history.contains(icon)) {
                record(icon);
            }
        }
        saveHistory();
    }

    /** Publishes the history to the debug list. */
    public static void saveHistory() {
        final ArrayList<AlarmIcon> copy;
        synchronized (AlarmType.class) {
            copy = new ArrayList<>(history);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                NotificationDebugActivity.notifications = copy;
                NotificationDebugActivity.updateListView();
            }
        });
    }

    /**
     * Returns "false" when the entry may be sent now, otherwise the reason to ignore it: the phone
     * state (screen on, ringer silent, vibrate or normal) that the entry's rule leaves out.
     */
    public static String getIgnoreReason(AlarmEntry entry) {
        Context context = MainService.appContext;
        if (context == null) {
            return "false";
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (entry.screenOn == 0 && powerManager != null && powerManager.isInteractive()) {
            return ignoreText(context, R.string.notification_screen_on);
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            int ringerMode = audioManager.getRingerMode();
            if (ringerMode == AudioManager.RINGER_MODE_SILENT && entry.silentMode == 0) {
                return ignoreText(context, R.string.notification_silent_mode);
            }
            if (ringerMode == AudioManager.RINGER_MODE_VIBRATE && entry.vibrateMode == 0) {
                return ignoreText(context, R.string.notification_vibrate_mode);
            }
            if (ringerMode == AudioManager.RINGER_MODE_NORMAL && entry.normalMode == 0) {
                return ignoreText(context, R.string.notification_normal_mode);
            }
        }
        return "false";
    }

    private static String ignoreText(Context context, int resId) {
        return context.getString(R.string.ignore) + " \"" + context.getString(resId) + "\"";
    }
}
