/*
 * Sends alerts to the band from a queue and keeps a short history of notifications for the debug
 * screen. A caller puts AlarmEntry objects in the queue with add and then calls process. For each
 * entry not yet scheduled, process posts a delayed run on one worker thread. That run, sendQueued,
 * checks that the entry is still queued, calls send (which picks a MiBandAlertUtil call by
 * notification type), updates the entry's history record, and then either schedules a repeat or
 * drops the entry. The queue is guarded by the instance lock. The static history list is guarded
 * by the class lock, and it is copied to NotificationDebugActivity on the main thread.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.PowerManager;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.notification.NotificationDebugActivity;
import evmero.mibandmaster.notification.NotificationTemplateActivity;

import java.util.ArrayList;

/**
 * The queue of alerts for the band (the instance is MainService.alarm), the notification history
 * and the constants shared by the notification, call, SMS, alarm and event rules.
 */
public class AlarmType {
    // Source kinds: the id of an AlarmEntry that does not come from a phone notification.
    public static int APP_NOTIFICATION = -1;
    public static int SOURCE_CALL = -2;
    public static int SOURCE_SMS = -3;
    public static int ALARM = -4;
    public static int SOURCE_EVENT = -5;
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

    /**
     * record trims the tail after each insert, so the history never holds more than this many
     * records. The oldest are dropped first.
     */
    public static int HISTORY_SIZE = 100;
    /**
     * Newest record at index 0. Each AlarmIcon constructor adds itself here through record. Every
     * access in this class holds the AlarmType.class lock.
     */
    public static ArrayList<AlarmIcon> history = new ArrayList<>();

    /**
     * An entry stays here while it waits for its first send and between repeats. Taking it out, as
     * removeAlarm does, cancels the sends still pending.
     */
    public ArrayList<AlarmEntry> queue = new ArrayList<>();

    public AlarmType() {
    }

    /**
     * Only queues the entry. Nothing is sent until process runs.
     */
    public synchronized void add(AlarmEntry entry) {
        queue.add(entry);
    }

    /** The worker thread that sends to the band, so that no caller waits for the link. */
    public Handler handler;

    /**
     * Synchronized so that two callers arriving at the same time cannot create two worker threads.
     * Every send therefore runs in order on the single "alarm queue" thread.
     */
    synchronized Handler handler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("alarm queue");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }

    /** Starts each queued entry that waits: sent after its delay (s), then again repeatCount - 1 times every repeatDelay (s). */
    public synchronized void process() {
        // The scheduled flag keeps repeated calls to process from posting the same entry twice.
        // For example, notificationDelay 5 posts the first send 5000 ms later.
        for (AlarmEntry entry : queue) {
            if (!entry.scheduled) {
                entry.scheduled = true;
                schedule(entry, entry.notificationDelay * 1000L);
            }
        }
    }

    void schedule(final AlarmEntry entry, long delayMs) {
        handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sendQueued(entry);
            }
        }, delayMs);
    }

    /**
     * Runs on the worker thread. The lock is held only for the queue checks, not during send,
     * because send can sleep and wait on the band. While it runs, add, process and removeAlarm are
     * not blocked.
     */
    void sendQueued(AlarmEntry entry) {
        synchronized (this) {
            if (!queue.contains(entry)) {
                return; // cancelled meanwhile
            }
        }
        boolean sent = send(entry);
        // Counts every attempt, including ones the band refused.
        entry.sentCount++;
        if (entry.history != null) {
            entry.history.state = sent ? 0 : 2;
            if (!sent) {
                entry.history.ignoreReason = "Error: the band did not take the alert";
            }
            publishHistory();
        }
        synchronized (this) {
            // Example with repeatCount 3 and repeatDelay 10: after sends 1 and 2 the entry is
            // posted again 10000 ms later; after send 3 (sentCount 3) it is removed. A failed
            // send, a repeatCount of 0 or 1, or a removeAlarm call during the send ends the entry
            // there.
            if (sent && entry.sentCount < entry.repeatCount && queue.contains(entry)) {
                schedule(entry, entry.repeatDelay * 1000L);
            } else {
                queue.remove(entry);
            }
        }
    }

    /** Sends one alert through MiBandAlertUtil in the form its notification type names. */
    public static boolean send(AlarmEntry e) {
        // With no band, or a band that is not connected, the result is false, and sendQueued
        // records that as state 2.
        MiBandApi band = MainService.bandManager;
        if (band == null || !band.isConnected()) {
            AppUtils.logError("AlarmType.send the band is not connected");
            return false;
        }
        MiBandAlertUtil alert = band.alertUtil;
        // -1 means the alert has no custom icon; otherwise the entry's own icon is used.
        int customIcon = e.useCustomIcon == 1 ? e.icon : -1;
        int type = e.notificationType;
        if (type == NOTIFICATION_VIBRATION) {
            return alert.sendCustomAlert(e.vibrationTime, e.vibrationDelay, e.vibrationCount);
        } else if (type == NOTIFICATION_COLOR) {
            return alert.sendColorAlert(e.color);
        } else if (type == NOTIFICATION_ICON) {
            return alert.sendIconById(e.icon);
        } else if (type == NOTIFICATION_TWO_ICONS) {
            boolean sent = alert.sendIconById(e.icon);
            AppUtils.sleepMillis(e.iconSwapDelay);
            // The second icon is evaluated first in this expression, so it is always sent, even
            // when the first failed. The result is true only when both sends succeeded.
            return alert.sendIconById(e.icon2) && sent;
        } else if (type == NOTIFICATION_TEMPLATE) {
            return sendTemplate(alert, band, e);
        } else if (type == NOTIFICATION_USER_TEXT) {
            // Only the user-text type sends userText. Every other text type sends the entry's
            // header and content.
            return alert.sendTextAlert(MiBandAlertUtil.textAlertMarker, e.userText, "", e.packageName, e.translit, e.upperCase, customIcon);
        } else if (type == NOTIFICATION_TEXT || type == NOTIFICATION_PLAIN || type == NOTIFICATION_CUSTOM) {
            return alert.sendTextAlert(MiBandAlertUtil.textAlertMarker, e.header, e.content, e.packageName, e.translit, e.upperCase, customIcon);
        } else {
            // Reached by NOTIFICATION_TEXT_ALTERNATE, NOTIFICATION_PLAIN_ALTERNATE and any value
            // not matched above. All of these go out with the call marker instead of the text
            // marker.
            return alert.sendTextAlert(MiBandAlertUtil.callAlertMarker, e.header, e.content, e.packageName, e.translit, e.upperCase, customIcon);
        }
    }

    /** Sends the template's elements in order, as NotificationElementEditActivity's check does, with the entry's texts. */
    static boolean sendTemplate(MiBandAlertUtil alert, MiBandApi band, AlarmEntry e) {
        // Starts true, so a null or empty template reports success. Each step uses &=, so one
        // failure does not stop the later elements from being sent.
        boolean sent = true;
        for (NotificationElement el : NotificationTemplateActivity.parseTemplate(e.template == null ? "" : e.template)) {
            // Elements with variant 1 use the text marker. Every other variant uses the call
            // marker.
            byte marker = el.variant == 1 ? MiBandAlertUtil.textAlertMarker : MiBandAlertUtil.callAlertMarker;
            if (el.type == NotificationTemplateActivity.TYPE_ICON) {
                sent &= alert.sendIconById(el.icon);
            } else if (el.type == NotificationTemplateActivity.TYPE_VIBRATION) {
                sent &= alert.sendCustomAlert(el.vibration, 0, 1);
            } else if (el.type == NotificationTemplateActivity.TYPE_DELAY) {
                AppUtils.sleepMillis(el.delay);
            } else if (el.type == NotificationTemplateActivity.TYPE_TEXT) {
                // Mi Band 2 family bands get only the element text. Other bands get a header too:
                // the element text with the text marker, or the fixed "User text" with the call
                // marker.
                sent &= band.isMiBand2Family() ? alert.sendTextAlertMiBand2(marker, el.text, e.translit, e.upperCase)
                        : alert.sendTextAlert(marker, marker == MiBandAlertUtil.textAlertMarker ? el.text : "User text", el.text, e.packageName, e.translit, e.upperCase, -1);
            } else if (el.type == NotificationTemplateActivity.TYPE_NUMBER) {
                sent &= alert.sendTextAlertPieces(marker, e.header, el.value, e.translit, e.upperCase);
            } else if (el.type == NotificationTemplateActivity.TYPE_RESOURCE) {
                sent &= alert.sendTextAlertPieces(marker, e.content, el.value, e.translit, e.upperCase);
            } else if (el.type == NotificationTemplateActivity.TYPE_BLANK) {
                sent &= alert.sendTextAlert(MiBandAlertUtil.callAlertMarker, e.header, e.content, e.packageName, e.translit, e.upperCase, -1);
            } else if (el.type == NotificationTemplateActivity.TYPE_NEXT) {
                sent &= alert.sendHighlightAlert();
            } else if (el.type == NotificationTemplateActivity.TYPE_MUTE) {
                sent &= alert.sendCallAlert();
            } else if (el.type == NotificationTemplateActivity.TYPE_COLOR) {
                sent &= alert.sendColorAlert(el.color);
            }
        }
        return sent;
    }

    /** Drops the queued and repeating entries whose id equals id (a notification id or a source kind). */
    public synchronized void removeAlarm(int id) {
        // Walks backwards so that removing index i does not shift an entry that has not been
        // checked yet. An entry already inside send finishes that one send, but the contains check
        // in sendQueued stops it from repeating.
        for (int i = queue.size() - 1; i >= 0; i--) {
            if (queue.get(i).id == id) {
                queue.remove(i);
            }
        }
    }

    /**
     * Inserting at 0 and trimming from the end keeps the list newest first, with the oldest record
     * dropped.
     */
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
            // The AlarmIcon constructor has already recorded this icon, so normally only the state
            // changes. The icon is inserted again only if it was trimmed out in the meantime, and
            // the check keeps it from appearing twice.
            if (!history.contains(icon)) {
                record(icon);
            }
        }
        publishHistory();
    }

    /** Publishes the history to the debug list. */
    public static void publishHistory() {
        final ArrayList<AlarmIcon> copy;
        synchronized (AlarmType.class) {
            // Copied under the lock so the list handed to the UI does not change when later
            // records arrive on other threads.
            copy = new ArrayList<>(history);
        }
        // Posted to the main looper because updateListView touches views.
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
            // Without an application context the checks cannot run, so the entry is allowed.
            return "false";
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A screenOn value of 0 means the rule does not want alerts while the screen is
        // interactive.
        if (entry.screenOn == 0 && powerManager != null && powerManager.isInteractive()) {
            return ignoreText(context, R.string.notification_screen_on);
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // Each ringer mode is checked against its own flag. A mode other than these three
            // passes.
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
        // The sentinel is the string "false", not null, so callers must compare the text.
        return "false";
    }

    private static String ignoreText(Context context, int resId) {
        // Builds the ignore text, a space, and then the state's text in double quotes.
        return context.getString(R.string.ignore) + " \"" + context.getString(resId) + "\"";
    }
}
