/*
 * Fires the alarm held in the static alarmInfo when its scheduled broadcast arrives. onReceive
 * ignores the broadcast if the band manager or alarmInfo is missing or the alarm is disabled, and
 * it switches off modes 0 and 5 once they fire. With Bluetooth off it enables Bluetooth and waits
 * 60 s before firing. Mode 3 goes through analyzeSmartAlarm, which syncs band data and checks the
 * latest activity record; other modes go straight to triggerAlarm. triggerAlarm queues an entry
 * for MainService.alarm on a worker thread and can schedule a phone ringtone through
 * RemindRingtoneReceiver, together with an ongoing notification to cancel it.
 */
package evmero.mibandmaster.alarm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;

import java.util.Calendar;

import unnamed.ActivityRecord;
import unnamed.ActivityStore;
import unnamed.AlarmDatabase;
import unnamed.AlarmEntry;
import unnamed.AlarmFragment;
import unnamed.AlarmIcon;
import unnamed.AlarmInfo;
import unnamed.AlarmType;
import unnamed.AppUtils;
import unnamed.Constants;
import unnamed.DataSync;
import unnamed.StatsCountersFragment;

public class RemindReceiver extends BroadcastReceiver
{
    /**
     * Static and shared by every method here, including worker threads that read it after
     * onReceive has returned.
     */
    public static AlarmInfo alarmInfo;

    /**
     * A fixed id of 2 ties showNotification and cancelNotification to the same notification.
     */
    public static int notificationId = 2;
    public static Notification notification;
    public static NotificationChannel channel;

    /**
     * Recreates the channel, then builds an ongoing notification with a custom layout. Its cancel
     * button sends MainService.cancelAlarmAction to MainService, and tapping the body opens
     * MainActivity. The result is kept in the static notification for showNotification.
     */
    public static void buildCancelNotification()
    {
        createChannel(MainService.appContext);

        String CHANNEL_ID = "cancel_alarm";

        NotificationCompat.Builder builder = new NotificationCompat.Builder(MainService.appContext, CHANNEL_ID);
        // PRIORITY_MAX matters only below Android 8; from there on the channel's IMPORTANCE_HIGH
        // decides.
        builder.setPriority(NotificationCompat.PRIORITY_MAX);

        RemoteViews contentView = new RemoteViews(MainService.appContext.getPackageName(), R.layout.cancel_alarm);

        Intent cancelIntent = new Intent(MainService.appContext, MainService.class);
        cancelIntent.setAction(MainService.cancelAlarmAction);

        PendingIntent cancelNow = PendingIntent.getService(MainService.appContext, 0, cancelIntent, 0);
        contentView.setOnClickPendingIntent(R.id.cancel_alarm, cancelNow);

        notification = builder.build();
        notification.contentView = contentView;
        // Assigning replaces any flags the builder set, and FLAG_ONGOING_EVENT keeps the
        // notification from being swiped away.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.icon = R.drawable.icon_alert_alarm;

        // FLAG_UPDATE_CURRENT refreshes an existing pending intent with request code 0 instead of
        // keeping old extras.
        notification.contentIntent = PendingIntent.getActivity(MainService.appContext, 0, new Intent(MainService.appContext, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Cancels by the fixed id. Cancelling an id that is not showing has no effect, and failures
     * are only printed.
     */
    public static void cancelNotification()
    {
        NotificationManager notificationManager = (NotificationManager)MainService.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager != null)
        {
            try
            {
                notificationManager.cancel(notificationId);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Channels exist only from Android 8 (O). Earlier versions return at once and the builder
     * ignores the channel id.
     */
    public static void createChannel(Context context)
    {
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O)
            return;

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        String CHANNEL_ID = "cancel_alarm";

        // A channel created earlier in this process is deleted first so that the settings below
        // take effect; an app cannot change a channel's sound or importance once it exists.
        if(channel != null)
        {
            try
            {
                notificationManager.deleteNotificationChannel(CHANNEL_ID);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        String notificationName = "Master for Mi Band cancel alarm channel";
        channel = new NotificationChannel(CHANNEL_ID, notificationName, NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription(notificationName);

        // A null sound keeps the notification silent, because the ringtone is played separately by
        // RemindRingtoneReceiver.
        channel.setSound(null, null);

        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Posts whatever buildCancelNotification last stored, so the notification must be built first.
     */
    public static void showNotification()
    {
        NotificationManager notificationManager = (NotificationManager)MainService.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager != null)
        {
            try
            {
                notificationManager.notify(notificationId, notification);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels any pending ringtone broadcast first, so an earlier alarm's ringtone does not also
     * go off.
     */
    public void triggerAlarm()
    {
        AppUtils.cancelAlarm(MainService.appContext, RemindRingtoneReceiver.class);

        // schedule the phone ringtone after the delay and show a notification to cancel it
        if((alarmInfo.ringtoneMode > 0) && !alarmInfo.ringtonePath.equals("-"))
        {
            RemindRingtoneReceiver.ringtoneUri = alarmInfo.ringtonePath;
            // ringtoneMode is a delay in minutes: mode 2 schedules the ringtone at now + 2 × 60000
            // = 120000 ms. A path of "-" skips the ringtone altogether.
            AppUtils.scheduleAlarm(MainService.appContext, RemindRingtoneReceiver.class, System.currentTimeMillis() + (alarmInfo.ringtoneMode * 60000L));

            Handler handler = new Handler(Looper.getMainLooper());
            // Built and posted on the main looper, because triggerAlarm can be called from the
            // analysis worker thread.
            handler.post(new Runnable()
            {
                public void run()
                {
                    buildCancelNotification();

                    showNotification();
                }
            });
        }

        // An empty label shows the alarm_no_label string here and passes "Alarm" as the entry's
        // last argument.
        AlarmIcon historyRecord = new AlarmIcon(AlarmIcon.TYPE_ALARM, alarmInfo.label.isEmpty() ? MainService.appContext.getString(R.string.alarm_no_label) : alarmInfo.label, MainService.appContext.getResources().getDrawable(R.drawable.alarm));

        final AlarmEntry entry = new AlarmEntry(AlarmType.ALARM, historyRecord, alarmInfo.useCustomIcon, alarmInfo.icon, alarmInfo.icon2, alarmInfo.iconSwapDelay, alarmInfo.vibrationTime,
                alarmInfo.vibrationDelay, alarmInfo.vibrationCount, alarmInfo.color, alarmInfo.userText, alarmInfo.textType, Constants.DEFAULT_TEXT_PIECES, alarmInfo.template, alarmInfo.notificationType, 0,
                alarmInfo.repeatCount, alarmInfo.repeatDelay, "alarm", "", "", Constants.DEFAULT_SCREEN_ON, Constants.DEFAULT_SILENT_MODE,
                Constants.DEFAULT_VIBRATE_MODE, Constants.DEFAULT_NORMAL_MODE, Constants.DEFAULT_TEXT_TRANSLIT, Constants.DEFAULT_UPPER_CASE, !alarmInfo.label.isEmpty() ? alarmInfo.label : "Alarm");

        Thread thread = new Thread(new Runnable()
        {
            public void run()
            {
                if(entry != null)
                {
                    // This work runs on its own thread, not the caller's: the entry is queued and
                    // processed, then a counter is bumped and saved through DataSync.
                    MainService.alarm.add(entry);
                    MainService.alarm.process();

                    MainService.bandDb.count++;

                    DataSync.save();

                    // The stats screen is refreshed on the main thread, and only while its static
                    // appContext is non-null.
                    if(StatsCountersFragment.appContext != null)
                    {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable()
                        {
                            public void run()
                            {
                                StatsCountersFragment.updateCounters();
                            }
                        });
                    }
                }
            }
        });

        // Started without being joined, so triggerAlarm returns before the entry has been
        // processed.
        thread.start();

        // For modes 2, 3 and 10 with repeatEnabled 1, audioManager takes the alarm 10 s later (now +
        // 10000 ms). Mode 10 alarms are deleted once fired.
        if(((alarmInfo.mode == 3) || (alarmInfo.mode == 2) || (alarmInfo.mode == 10)) && (alarmInfo.repeatEnabled == 1))
        {
            MainService.audioManager.nextTime = System.currentTimeMillis() + (10 * 1000);
            MainService.audioManager.state = 0;
            MainService.audioManager.pendingAlarm = alarmInfo;

            if(alarmInfo.mode == 10)
            {
                AlarmDatabase.delete(alarmInfo.id);
                AlarmFragment.refreshList();
            }
        }
    }

    /**
     * Fires a mode 3 alarm early only when the latest activity record is non-null, is not category
     * 10 and has intensity above 10. Without a connected, authenticated band it logs and returns
     * without triggering anything.
     */
    public void analyzeSmartAlarm()
    {
        Log.d("MBM", "RemindReceiver.SmartAlarmAnalyze");

        if(MainService.bandManager == null)
        {
            AppUtils.logError("RemindReceiver.SmartAlarmAnalyze MainService.mMiBandApi == null");

            return;
        }

        if(!MainService.bandManager.isConnected())
        {
            AppUtils.logError("RemindReceiver.SmartAlarmAnalyze !IsConnected()");

            return;
        }

        if(!MainService.bandManager.isAuthenticated())
        {
            AppUtils.logError("RemindReceiver.SmartAlarmAnalyze !IsAuth()");

            return;
        }

        Thread analyze = new Thread(new Runnable()
        {
            public void run()
            {
                // alarmTime is today's date with the alarm's hour and minute at second zero. With
                // an alarm at 07:00, a check at 06:40 finds it later and syncs; a check at 07:05
                // finds it earlier and fires at once.
                final Calendar alarmTime = Calendar.getInstance();
                final Calendar currentTime = Calendar.getInstance();

                currentTime.setTimeInMillis(System.currentTimeMillis());

                alarmTime.setTimeInMillis(currentTime.getTimeInMillis());
                alarmTime.set(Calendar.HOUR_OF_DAY, alarmInfo.hour);
                alarmTime.set(Calendar.MINUTE, alarmInfo.minute);
                alarmTime.set(Calendar.SECOND, 0);
                alarmTime.set(Calendar.MILLISECOND, 0);

                // The set time has already passed, so the alarm fires without looking at activity
                // data.
                if(alarmTime.before(currentTime))
                {
                    AppUtils.logError("RemindReceiver.SmartAlarmAnalyze alarmTime.before(currentTime)");

                    triggerAlarm();

                    MainService.alarmUtil.scheduleNextAlarm();
                }
                else
                {
                    // Handed to sync below instead of being run here, so the record check sees
                    // data from this sync.
                    Runnable readSteps = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            ActivityRecord lastRow = ActivityStore.getLastRecord();

                            // Examples: intensity 8 returns without firing, category 10 returns
                            // whatever the intensity, and category 1 with intensity 25 fires. This
                            // runnable schedules nothing when it returns early.
                            if(lastRow == null || (lastRow.category == 10 || lastRow.intensity <= 10))
                            {
                                AppUtils.logDebug("RemindReceiver.SmartAlarmAnalyze deep sleep, ignore");

                                return;
                            }

                            AppUtils.logDebug("RemindReceiver.SmartAlarmAnalyze lastRow.category != 10 && lastRow.intensity > 10");

                            triggerAlarm();

                            // Stores the nextAlarmTime result divided by 1000, so 90000 becomes
                            // 90.
                            alarmInfo.lastTime = (int)(MainService.alarmUtil.nextAlarmTime(alarmInfo) / 1000);

                            // lastTime is saved before the next alarm is picked.
                            AlarmDatabase.save(alarmInfo);

                            MainService.alarmUtil.scheduleNextAlarm();
                        }
                    };

                    final boolean fetchMore = false;
                    MainService.bandManager.sync(fetchMore, readSteps);
                }
            }
        }
        );

        analyze.start();
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        AppUtils.logDebug("RemindReceiver.onReceive");

        // The boot action is only logged and does not change what follows.
        if(intent != null)
        {
            String action = intent.getAction();
            if(action != null)
            {
                if(Intent.ACTION_BOOT_COMPLETED.equals(action))
                {
                    AppUtils.logDebug("RemindReceiver.onReceive ACTION_BOOT_COMPLETED");
                }
            }
        }

        // Each guard returns before anything is changed, so a rejected broadcast neither disables
        // the alarm nor schedules the next one.
        if(MainService.bandManager == null)
        {
            AppUtils.logError("RemindReceiver.onReceive MainService.mMiBandApi == null");

            return;
        }

        if(alarmInfo == null)
        {
            AppUtils.logError("RemindReceiver.onReceive mAlarmInfo == null");

            return;
        }

        if(alarmInfo.enabled == 0)
        {
            AppUtils.logError("RemindReceiver.onReceive enabled == 0");

            return;
        }

        // one-shot alarms are switched off once they fire
        if((alarmInfo.mode == 0) || (alarmInfo.mode == 5))
        {
            // Saved and refreshed before any Bluetooth wait, so the list shows the alarm as off at
            // once.
            alarmInfo.enabled = 0;

            AlarmDatabase.save(alarmInfo);

            AlarmFragment.refreshList();
        }

        // Read before any wait, so the delayed runnable knows whether it must enable Bluetooth.
        final boolean bluetoothOff = !MainService.bandManager.isBluetoothEnabled();
        final AlarmInfo firedAlarm = alarmInfo;

        Runnable fire = new Runnable()
        {
            public void run()
            {
                // scheduleNextAlarm may have pointed alarmInfo at another alarm during the wait.
                alarmInfo = firedAlarm;

                if(bluetoothOff)
                    MainService.bandManager.bluetoothAdapter.enable();

                // Mode 3 goes through activity analysis, which may or may not fire it now.
                if(alarmInfo.mode == 3)
                    analyzeSmartAlarm();
                else
                    triggerAlarm();

                // The next alarm is scheduled after every accepted broadcast, including when the smart
                // analysis holds the alarm back.
                MainService.alarmUtil.scheduleNextAlarm();
            }
        };

        // With Bluetooth off, the rest of onReceive runs 60 s later on the main looper, after
        // Bluetooth is enabled.
        if(bluetoothOff)
            new Handler(Looper.getMainLooper()).postDelayed(fire, 60000);
        else
            fire.run();
    }
}
