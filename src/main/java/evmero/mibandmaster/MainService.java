/*
 * Runs as a long-lived foreground service that keeps the app's shared state in static fields:
 * settings, band and weight-scale handles, audio, alarm and sleep helpers, and the custom
 * status-bar notification. onCreate stores the context, loads settings and registers system
 * broadcast receivers. When settings exist, it also starts the foreground notification and opens a
 * setup page chosen from the stored band address and auth method. The receivers forward Bluetooth,
 * time, battery, headset, volume and phone events to the band and audio objects that initUtils
 * creates later, so handlers check those fields for null before use. Notification buttons send
 * actions back to onStartCommand, which changes settings or playback and reposts the notification
 * through the same views.
 */
package evmero.mibandmaster;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import evmero.mibandmaster.alarm.RemindRingtoneReceiver;
import evmero.mibandmaster.app_notification.AppNotificationService;
import evmero.mibandmaster.settings.AuthSettingsActivity;
import evmero.mibandmaster.settings.GoogleFitSyncActivity;
import evmero.mibandmaster.settings.SearchSettingsActivity;
import evmero.mibandmaster.settings.WelcomePageActivity;
import evmero.mibandmaster.widgets.WeightWidget;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Calendar;
import java.util.List;

import java.net.HttpURLConnection;

import unnamed.AlarmType;
import unnamed.AlarmUtil;
import unnamed.AppBootstrap;
import unnamed.AppInitializer;
import unnamed.AppUtils;
import unnamed.BandController;
import unnamed.BandDatabase;
import unnamed.BillingHelper;
import unnamed.CallNotificationListener;
import unnamed.Constants;
import unnamed.DataSync;
import unnamed.FitSyncHelper;
import unnamed.HeartrateMeasurementController;
import unnamed.HeartrateRepository;
import unnamed.HomeFragment;
import unnamed.MenuItemConfig;
import unnamed.MiBandApi;
import unnamed.MiBandDatabaseHelper;
import unnamed.MusicController;
import unnamed.MusicState;
import androidx.core.app.NotificationCompat;
import unnamed.PurchaseHelper;
import unnamed.SettingsDatabase;
import unnamed.SettingsInfo;
import unnamed.SignalStrengthListener;
import unnamed.SleepTracker;
import unnamed.WeightApi;
import unnamed.Broadcaster;

public class MainService extends Service {
    public static Activity currentActivity = null;
    public static Activity lastActivity = null;

    /**
     * Loaded from SettingsDatabase in onCreate; it stays null when no settings exist, and most
     * methods below return early in that case. Writers change its fields and then call
     * SettingsDatabase.updateSettings to persist them.
     */
    public static SettingsInfo userSettings;

    /**
     * Created in initUtils, not in onCreate, so code reached from receivers or notification
     * buttons before initUtils has run checks it for null first.
     */
    public static MiBandApi bandManager;
    public static WeightApi  weightApi;
    public static MiBandDatabaseHelper storageHelper;

    public static BillingHelper    billingService;

    public static BandDatabase bandDb;
    public static AlarmUtil alarmUtil;
    public static SleepTracker sleepTracker;
    public static AlarmType alarm;

    public static MusicState audioManager;
    public static MusicController musicController;

    public static CallNotificationListener callNotificationListener;
    public static SignalStrengthListener signalStrengthListener;

    /**
     * Each receiver field doubles as its own registration guard: the register methods skip work
     * while it is non-null, and onDestroy unregisters and clears them.
     */
    public static BroadcastReceiver phoneStateReceiver;
    public static BroadcastReceiver signalStrengthReceiver;
    public static BroadcastReceiver bluetoothStateReceiver;
    public static BroadcastReceiver mediaVolumeReceiver;
    public static BroadcastReceiver timeTickReceiver;
    public static BroadcastReceiver timezoneChangedReceiver;
    public static BroadcastReceiver timeSetReceiver;
    public static BroadcastReceiver batteryStateReceiver;
    public static BroadcastReceiver headsetPlugReceiver;
    public static BroadcastReceiver mifitConfirmReceiver;

    /**
     * Set to this service in onCreate; the static helpers below use it for system services,
     * preferences and resources, so they depend on onCreate having run.
     */
    public static Context appContext;
    /**
     * Shared by startForeground and postNotification, so each repost replaces the foreground
     * notification instead of adding a second one.
     */
    public static int notificationId = 1;
    public static Notification notification;
    /**
     * Rebuilt by initNotificationViews; buildNotification attaches this same object as the content
     * view, so later changes to it show up on the next postNotification.
     */
    public static RemoteViews notificationViews;

    /**
     * Intent actions for the notification's tap targets; the button actions come back to
     * onStartCommand through PendingIntents built in initNotificationViews.
     */
    public static String mainAction = "evmero.mibandmaster.main";
    public static String button1Action = "evmero.mibandmaster.button1";
    public static String button2Action = "evmero.mibandmaster.button2";
    public static String button3Action = "evmero.mibandmaster.button3";
    public static String cancelAlarmAction = "evmero.mibandmaster.cancel_alarm";

    public static int pulseMode = 0;

    public static boolean serviceStarted = false;
    public static boolean isServiceActive = false;
    public static boolean updateChecked = false;
    // Address of the app-update check; a run on this machine points it at its replacement server (field or property).
    public static String updateCheckUrl = System.getProperty("mibandmaster.update_url", "https://app-updates.example/mbm_last_version.php");

    /**
     * Records that the channel was already created in this process, which tells
     * createNotificationChannel to delete it before creating it again.
     */
    public static NotificationChannel notificationChannel;

    /**
     * Order matters: appContext is set first because every static helper and receiver registration
     * uses it, and settings are loaded before the early return below decides whether to show the
     * foreground notification. The receivers are registered even when settings are missing or the
     * app is exiting.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        appContext = this;
        AppInitializer.init();
        BandController.token = appContext.getString(R.string.sync_error);

        // init storage helper
        storageHelper = new MiBandDatabaseHelper(appContext);
        userSettings = SettingsDatabase.getSettings();

        initBillingService();

        // query purchases
        PurchaseHelper.queryOwnedPurchases();

        registerBluetoothReceiver();
        registerPhoneReceivers();
        registerHeadsetReceiver();
        registerBatteryReceiver();
        registerTimeTickReceiver();
        registerVolumeReceiver();
        registerTimeSetReceiver();
        registerTimezoneReceiver();
        registerMiFitReceiver();

        AppBootstrap.start();

        // Without settings, or while BandController.exiting is set, the service keeps its
        // receivers but never calls startForeground and skips the setup pages and the update
        // check.
        if (userSettings == null || BandController.exiting) {
            return;
        }
        startForegroundNotification();

        // navigate to link band or user not existing pages
        if (userSettings.macAddress.isEmpty()) {
            Intent pagesIntent = new Intent(appContext, WelcomePageActivity.class);
            pagesIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(pagesIntent);
        } else if (userSettings.macAddress.equals(Constants.NONE)) {
            Intent pagesIntent = new Intent(appContext, SearchSettingsActivity.class);
            pagesIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(pagesIntent);
        } else {
            if (userSettings.authMethod == 3) {
                Intent pagesIntent = new Intent(appContext, AuthSettingsActivity.class);
                pagesIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(pagesIntent);
            }
        }

        // Check for update
        checkForUpdate(MainActivity.activity);
    }

    /**
     * Unregisters through this service's own context, which also covers the MiFit receiver because
     * registerMiFitReceiver registers through appContext, the same service object.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // the receivers go with this service; clear their guards so that a new start registers them again
        for (BroadcastReceiver receiver : new BroadcastReceiver[] {phoneStateReceiver, signalStrengthReceiver, bluetoothStateReceiver,
                mediaVolumeReceiver, timeTickReceiver, timezoneChangedReceiver, timeSetReceiver, batteryStateReceiver, headsetPlugReceiver, mifitConfirmReceiver}) {
            if (receiver != null) unregisterReceiver(receiver);
        }
        phoneStateReceiver = signalStrengthReceiver = bluetoothStateReceiver = mediaVolumeReceiver = timeTickReceiver = null;
        timezoneChangedReceiver = timeSetReceiver = batteryStateReceiver = headsetPlugReceiver = mifitConfirmReceiver = null;
    }

    /**
     * Handles restarts and the notification-button actions. A null intent, as after a sticky
     * restart, or an unknown action falls through to START_STICKY, so the system restarts the
     * service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.d("MBM", "MainService.onStartCommand");

        // A close request stops the service and then ends the whole process with System.exit, so
        // the return below is not reached in practice.
        if (intent != null && intent.getBooleanExtra("close", false)) {
            Log.d("MBM", "MainService.onStartCommand stopSelf");
            stopSelf();
            System.exit(0);
            return START_STICKY;
        }

        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals(button1Action)) {
                // Heart-rate measurement needs both the band and its heartRateUtil, and these
                // exist only after initUtils.
                if (bandManager != null && bandManager.heartRateUtil != null) {
                    bandManager.heartRateUtil.startMeasure();
                }
            } else if (intent.getAction().equals(button2Action)) {
                if (userSettings != null) {
                    // Flips between 1 and 0, so any value other than 1 becomes 1; the redraw then
                    // runs on the main looper after the setting is saved.
                    userSettings.notificationEnabled = (userSettings.notificationEnabled == 1 ? 0 : 1);
                    SettingsDatabase.updateSettings();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            updateNotificationButtons();
                            postNotification();
                        }
                    });
                }
            } else if (intent.getAction().equals(button3Action)) {
                if (audioManager != null && userSettings != null) {
                    // The branch is chosen from funcButtonEnabled as it stands before the call: 1
                    // pauses, and any other value resumes.
                    if (userSettings.funcButtonEnabled == 1) {
                        audioManager.pause();
                    } else {
                        audioManager.resume();
                    }
                    updateNotificationButtons(); // pause/resume switch funcButtonEnabled: show it
                    postNotification();
                }
            } else if (intent.getAction().equals(cancelAlarmAction)) {
                // Stops a ringing reminder; none of the notification buttons built in
                // initNotificationViews sends this action.
                RemindRingtoneReceiver.stopRingtone();
            }
        }

        return START_STICKY;
    }

    /**
     * The three steps must run in this order. updateNotificationButtons returns early when there
     * are no views, and buildNotification attaches whatever notificationViews holds. If
     * bandManager is still null at this point, the buttons keep the layout's defaults until
     * refreshNotification runs.
     */
    public void startForegroundNotification() {
        initNotificationViews();
        updateNotificationButtons();

        buildNotification();

        // start foreground service
        startForeground(notificationId, notification);
    }

    /**
     * Binding is not supported; clients reach the service by starting it with intents.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Replaces any earlier BillingHelper on each call and starts its connection; onCreate calls it
     * before querying owned purchases.
     */
    public static void initBillingService() {
        AppUtils.logInfo("RegisterBillingService Initialize");
        billingService = new BillingHelper();
        billingService.startBillingConnection();
    }

    /**
     * Static, so it registers through appContext and needs onCreate to have set it first; the null
     * check keeps a second call from registering a duplicate.
     */
    public static void registerMiFitReceiver() {
        if (mifitConfirmReceiver == null) {
            appContext.registerReceiver(
                    mifitConfirmReceiver = new MiFitBroadcastReceiver(),
                    new IntentFilter("com.xiaomi.hm.health.upgrade_mifit")
            );
        }
    }

    /**
     * Reacts to the platform's volume-change broadcast by pushing media info to the band.
     * musicController is null below Lollipop or before initUtils, and then the event is ignored.
     */
    public void registerVolumeReceiver() {
        if (mediaVolumeReceiver == null) {
            registerReceiver(mediaVolumeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.d("MBM", "mVolumeChangeReceiver onReceive");
                    if (musicController != null) {
                        musicController.syncMediaInfo(true);
                    }
                }
            }, new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));
        }
    }

    /**
     * ACTION_TIME_TICK arrives once a minute, which makes this the regular trigger for the
     * notification-listener check; the check itself limits how often it acts.
     */
    public void registerTimeTickReceiver() {
        if (timeTickReceiver == null) {
            registerReceiver(timeTickReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    restartNotificationServiceIfNeeded();
                }
            }, new IntentFilter(Intent.ACTION_TIME_TICK));
        }
    }

    /**
     * Sends the phone's current local time to the band after the clock is changed. canSyncTime
     * gates the whole step, and isMiBand2Plus picks miBand2Util or miBand1Util.
     */
    public void registerTimeSetReceiver() {
        if (timeSetReceiver == null) {
            registerReceiver(timeSetReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (bandManager != null && bandManager.canSyncTime()) {
                        if (bandManager.isMiBand2Plus()) {
                            bandManager.miBand2Util.setDateTime(Calendar.getInstance());
                        } else {
                            bandManager.miBand1Util.setDateTime(Calendar.getInstance());
                        }
                    }
                }
            }, new IntentFilter(Intent.ACTION_TIME_CHANGED));
        }
    }

    /**
     * Runs the same time push as the time-set receiver, here when the time zone changes, so the
     * band follows the new local time.
     */
    public void registerTimezoneReceiver() {
        if (timezoneChangedReceiver == null) {
            registerReceiver(timezoneChangedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (bandManager != null && bandManager.canSyncTime()) {
                        if (bandManager.isMiBand2Plus()) {
                            bandManager.miBand2Util.setDateTime(Calendar.getInstance());
                        } else {
                            bandManager.miBand1Util.setDateTime(Calendar.getInstance());
                        }
                    }
                }
            }, new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED));
        }
    }

    /**
     * firstEvent lives in this one receiver instance, so only the very first delivery is skipped.
     * HEADSET_PLUG is a sticky broadcast: registering delivers the current state at once, and
     * skipping that delivery keeps registration from pausing or resuming playback.
     */
    public void registerHeadsetReceiver() {
        if (headsetPlugReceiver == null) {
            registerReceiver(headsetPlugReceiver = new BroadcastReceiver() {
                public boolean firstEvent = false;

                @Override
                public void onReceive(Context context, Intent intent) {
                    if (!firstEvent) {
                        firstEvent = true;
                        return;
                    }

                    if (intent.getAction().equals("android.intent.action.HEADSET_PLUG")) {
                        int state = intent.getIntExtra("state", -1);
                        Log.d("MBM", "mHeadsetReceiver.onReceive state=" + state);
                        // State 0 pauses and state 1 resumes, each only when the active profile
                        // enables that reaction with the value 1; a missing extra gives -1 and
                        // does nothing.
                        switch (state) {
                            case 0: // plugged out
                                if (audioManager != null && audioManager.profile != null && audioManager.profile.headsetDisconnect == 1) {
                                    audioManager.pause();
                                }
                                break;
                            case 1: // plugged in
                                if (audioManager != null && audioManager.profile != null && audioManager.profile.headsetConnect == 1) {
                                    audioManager.resume();
                                }
                                break;
                            default: // unknown
                                break;
                        }
                    }
                }
            }, new IntentFilter("android.intent.action.HEADSET_PLUG"));
        }
    }

    /**
     * Both receivers listen for the same phone-state broadcast and use it only as a first trigger.
     * The first delivery creates a listener and attaches it to TelephonyManager; later deliveries
     * find the field set and do nothing.
     */
    public void registerPhoneReceivers() {
        if (phoneStateReceiver == null) {
            registerReceiver(phoneStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent == null) {
                        return;
                    }

                    if (callNotificationListener == null) {
                        try {
                            // The field is set before listen is called, so if listen throws, the
                            // failure is only printed and later broadcasts do not try again.
                            callNotificationListener = new CallNotificationListener();
                            ((TelephonyManager) context.getSystemService(TELEPHONY_SERVICE))
                                    .listen(callNotificationListener, PhoneStateListener.LISTEN_CALL_STATE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        }

        if (signalStrengthReceiver == null) {
            registerReceiver(signalStrengthReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent == null) {
                        return;
                    }

                    if (signalStrengthListener == null) {
                        try {
                            signalStrengthListener = new SignalStrengthListener();
                            ((TelephonyManager) context.getSystemService(TELEPHONY_SERVICE))
                                    .listen(signalStrengthListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        }
    }

    /**
     * ACTION_BATTERY_CHANGED is sticky, so registration delivers the current level at once; each
     * update also runs the notification-listener check.
     */
    public void registerBatteryReceiver() {
        if (batteryStateReceiver == null) {
            registerReceiver(batteryStateReceiver = new BroadcastReceiver() {
                public int lastLevel = -1;

                @Override
                public void onReceive(Context context, Intent intent) {
                    restartNotificationServiceIfNeeded();

                    // get battery info
                    int rawlevel = intent.getIntExtra("level", -1);
                    int scale = intent.getIntExtra("scale", -1);
                    int level = -1;

                    // Computes a percent from level and scale with integer division: level 45 of
                    // scale 50 gives 90, and 2 of 3 gives 66. A missing level or a scale of 0 or
                    // less leaves -1.
                    if (rawlevel >= 0 && scale > 0) {
                        level = rawlevel * 100 / scale;
                    }

                    // lastLevel starts at -1, so the first real reading is broadcast and an
                    // unreadable first reading is not. Repeats of the same percent are dropped.
                    if (level != lastLevel) {
                        Broadcaster.broadcastBattery(level);
                        lastLevel = level;
                    }
                }
            }, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
    }

    /**
     * Forwards each Bluetooth adapter state to the band and weight-scale objects when they exist.
     * When discoveryOnConnect is 0 and the adapter turns on, any running discovery is cancelled
     * and a fresh one is started.
     */
    public void registerBluetoothReceiver() {
        if (bluetoothStateReceiver == null) {
            registerReceiver(bluetoothStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                        final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);

                        Log.d("MBM", "mBluetoothStateReceiver onReceive state=" + state);

                        if (userSettings != null && userSettings.discoveryOnConnect == 0) {
                            if (state == BluetoothAdapter.STATE_ON) {
                                if (BluetoothAdapter.getDefaultAdapter().isDiscovering()) {
                                    BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                                }
                                BluetoothAdapter.getDefaultAdapter().startDiscovery();
                            }
                        }
                        if (bandManager != null) {
                            bandManager.onBluetoothStateChanged(state);
                        }
                        if (weightApi != null) {
                            weightApi.onBluetoothStateChanged(state);
                        }
                    }
                }
            }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }
    }

    /**
     * Rebuilds views, buttons and the notification on the caller's thread, then sets the title and
     * posts on the main looper. The title is written after buildNotification yet still shows,
     * because the notification holds the same RemoteViews object. The posted step reads
     * bandManager without a null check, so callers need it set.
     */
    public static void refreshNotification() {
        initNotificationViews();
        updateNotificationButtons();

        buildNotification();

        // repost notification
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (notification != null) {
                    setNotificationTitle(bandManager.getStateText());
                    postNotification();
                }
            }
        });
    }

    /**
     * Disables and then re-enables the notification-listener component, both with DONT_KILL_APP so
     * the app process keeps running; restartNotificationServiceIfNeeded uses this to restart the
     * listener.
     */
    public static void toggleNotificationService() {

        PackageManager pm = appContext.getPackageManager();
        pm.setComponentEnabledSetting(new ComponentName(appContext, AppNotificationService.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(new ComponentName(appContext, AppNotificationService.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * The check time lives in SharedPreferences, so the throttle survives a process restart; when
     * none is stored it reads as 0 and the first check passes. The time is saved only after a
     * restart, so while the listener keeps running, every call queries the running-service list.
     * For example, after a restart at time T, a call at T+10 s does nothing and a call at T+31 s
     * checks again.
     */
    public static void restartNotificationServiceIfNeeded() {
        if (appContext == null) {
            return;
        }

        // re-enable the notification listener when it is not running, at most every 30 seconds
        boolean needRestart = (System.currentTimeMillis() - getServiceCheckTime() > 30000);
        if (needRestart && AppUtils.isNotificationListenerEnabled(appContext) && !isServiceRunning(AppNotificationService.class.getName())) {
            AppUtils.logInfo("MainService.RestartNotificationServiceIfNeed restart");
            toggleNotificationService();
            saveServiceCheckTime(System.currentTimeMillis());
        }
    }

    /**
     * Returns at once when there is no activity or when checkUpdateApp is 0; userSettings must be
     * non-null here. The network read runs on a new thread, and the dialog is posted to the main
     * looper because dialogs must be shown from the UI thread.
     */
    public static void checkForUpdate(Activity activity) {
        if (activity == null) {
            return;
        }

        if (userSettings.checkUpdateApp == 0) {
            return;
        }

        Handler handler = new Handler(Looper.getMainLooper());

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // read latest version code from server
                    String link = updateCheckUrl;
                    URL url = new URL(link);
                    Log.d("MBM", "MainService.CheckProgramUpdate url=" + link);

                    HttpURLConnection httpsUrlConnection = (HttpURLConnection) url.openConnection();
                    try {
                        // Any status other than 200 is logged and ends the check; the finally
                        // below still disconnects.
                        if (httpsUrlConnection.getResponseCode() != 200) {
                            Log.e("MBM", "MainService.CheckProgramUpdate responseCode=" + httpsUrlConnection.getResponseCode());
                            return;
                        }

                        InputStreamReader inputStreamReader = new InputStreamReader(httpsUrlConnection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                        String line;
                        try {
                            // Only the first line of the body is read; an empty body yields null
                            // and ends the check.
                            line = bufferedReader.readLine();
                        } finally {
                            bufferedReader.close();
                        }
                        if (line == null) {
                            return;
                        }

                        // Parse version code
                        int newVersion = -1;
                        // A line that is not a plain whole number, such as one with surrounding
                        // spaces, leaves -1, which the test below treats as no update.
                        try {
                            newVersion = Integer.valueOf(line);
                        } catch (NumberFormatException e) {
                            Log.e("MBM", e.getMessage());
                        }
                        // The installed version is fixed here as 140, so a server answer of 141
                        // shows the dialog and 140 or less does not.
                        int oldVersion = 140;

                        if (newVersion != -1 && oldVersion < newVersion) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int which) {
                                            // The positive button opens the app's store page in a
                                            // new task; the negative button only closes the
                                            // dialog.
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    Intent intent = new Intent(Intent.ACTION_VIEW,
                                                            Uri.parse("https://play.google.com/store/apps/details?id=evmero.mibandmaster"));
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    appContext.startActivity(intent);
                                                    break;

                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    break;
                                            }
                                        }
                                    };

                                    String text = appContext.getString(R.string.new_version);
                                    String button1 = appContext.getString(R.string.go_to_gp);
                                    String button2 = appContext.getString(R.string.close);

                                    new AlertDialog.Builder(activity)
                                            .setMessage(text)
                                            .setPositiveButton(button1, dialogClickListener)
                                            .setNegativeButton(button2, dialogClickListener)
                                            .show();
                                }
                            });
                        }

                    } finally {
                        httpsUrlConnection.disconnect();
                    }
                } catch (Exception e) {
                    // Any failure, from a malformed URL to a network error, is only logged and no
                    // dialog appears.
                    Log.e("MBM", e.getMessage());
                }
            }
        });

        thread.start();
    }

    /**
     * Matches the given fully qualified class name against the services that ActivityManager
     * reports as running; an empty or null list counts as not running.
     */
    public static boolean isServiceRunning(String serviceName) {
        ActivityManager manager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningServiceList = manager.getRunningServices(Integer.MAX_VALUE);
        if (runningServiceList != null && runningServiceList.size() > 0) {
            for (ActivityManager.RunningServiceInfo serviceInfo : runningServiceList) {
                if (serviceName.equals(serviceInfo.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Stores the time under notification_service_check_time in the Settings preferences. apply
     * writes it asynchronously, and a missing context or editor skips the save without any error.
     */
    public static void saveServiceCheckTime(long time) {
        if (appContext == null) {
            return;
        }

        // Save last service check time
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("Settings", MODE_PRIVATE);
        if (sharedPreferences == null) {
            return;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (editor == null) {
            return;
        }
        editor.putLong("notification_service_check_time", time);
        editor.apply();
    }

    /**
     * Reads the value that saveServiceCheckTime wrote; a missing context and a never-saved key
     * both give 0, which lets the throttle in restartNotificationServiceIfNeeded pass.
     */
    public static long getServiceCheckTime() {
        if (appContext == null) {
            return 0;
        }

        SharedPreferences sharedPreferences = appContext.getSharedPreferences("Settings", MODE_PRIVATE);
        return sharedPreferences.getLong("notification_service_check_time", 0);
    }

    /**
     * Changes only the views. The text shows once postNotification reposts the notification, and
     * before initNotificationViews has run the call does nothing.
     */
    public static void setNotificationTitle(String title) {
        if (notificationViews != null) {
            notificationViews.setTextViewText(R.id.app_title, title);
        }
    }

    /**
     * Reposts under notificationId, replacing the foreground notification; exceptions from the
     * notification manager are printed and ignored.
     */
    public static void postNotification() {
        NotificationManager notificationService = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationService != null) {
            try {
                notificationService.notify(notificationId, notification);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows or hides the three buttons and picks their icons from the settings and the band's
     * capabilities, using the light or dark icon set chosen by MainActivity.lightNotification.
     * Nothing changes while the views, settings or band are missing, and the changes appear only
     * after the notification is reposted.
     */
    public static void updateNotificationButtons() {
        if (notificationViews == null || userSettings == null || bandManager == null) {
            return;
        }

        // Button 1 - heart rate monitor
        if (bandManager.hasHeartRateSensor() && userSettings.heartrateFastButton == 1) {
            int resId;
            // Interval and constant modes each have their own icon; any other mode shows the off
            // icon.
            if (userSettings.hrConstMeasureMode == HeartrateMeasurementController.MODE_INTERVAL) {
                resId = (MainActivity.lightNotification ? R.drawable.pulse_interval_light : R.drawable.pulse_interval);
            } else if (userSettings.hrConstMeasureMode == HeartrateMeasurementController.MODE_CONSTANT) {
                resId = (MainActivity.lightNotification ? R.drawable.pulse_continuous_light : R.drawable.pulse_continuous);
            } else {
                resId = (MainActivity.lightNotification ? R.drawable.pulse_off_light : R.drawable.pulse_off);
            }
            notificationViews.setImageViewResource(R.id.button1, resId);
            notificationViews.setViewVisibility(R.id.button1, View.VISIBLE);
        } else {
            notificationViews.setViewVisibility(R.id.button1, View.GONE);
        }

        // Button 2 - toggle notification
        if (userSettings.notificationsFastButton == 1) {
            // The icon mirrors notificationEnabled, the value that the button2 action toggles: 1
            // shows on, and anything else shows off.
            int resId = (userSettings.notificationEnabled == 1
                    ? (MainActivity.lightNotification ? R.drawable.notification_on_light : R.drawable.notification_on)
                    : (MainActivity.lightNotification ? R.drawable.notification_off_light : R.drawable.notification_off));

            notificationViews.setImageViewResource(R.id.button2, resId);
            notificationViews.setViewVisibility(R.id.button2, View.VISIBLE);
        } else {
            notificationViews.setViewVisibility(R.id.button2, View.GONE);
        }

        // Button 3 - func button
        if (bandManager.isMiBand2Family() && userSettings.funcButtonFastButton == 1) {
            int resId = (userSettings.funcButtonEnabled == 1
                    ? (MainActivity.lightNotification ? R.drawable.func_button_on_light : R.drawable.func_button_on)
                    : (MainActivity.lightNotification ? R.drawable.func_button_off_light : R.drawable.func_button_off));

            notificationViews.setImageViewResource(R.id.button3, resId);
            notificationViews.setViewVisibility(R.id.button3, View.VISIBLE);
        } else {
            notificationViews.setViewVisibility(R.id.button3, View.GONE);
        }
    }

    /**
     * When MainActivity has not set its context, the theme flags are loaded from the Settings
     * preferences into MainActivity's static fields, so the service can style the notification on
     * its own. Otherwise the values already held there are used.
     */
    public static void initNotificationViews() {
        if (MainActivity.appContext == null) {
            SharedPreferences sharedPreferences = appContext.getSharedPreferences("Settings", MODE_PRIVATE);
            MainActivity.lightTheme = sharedPreferences.getBoolean("light_theme", Constants.DEFAULT_LIGHT_THEME);
            MainActivity.lightNotification = sharedPreferences.getBoolean("light_notification", Constants.DEFAULT_LIGHT_NOTIFICATION);
            MainActivity.transparentNotification = sharedPreferences.getBoolean("transparent_notification", Constants.DEFAULT_TRANSPARENT_NOTIFICATION);
            MainActivity.statusbarChangeColor = sharedPreferences.getBoolean("statusbar_change_color", Constants.DEFAULT_STATUSBAR_CHANGE_COLOR);
        }

        // Two flags pick one of four layouts: light or dark, each in a plain or transparent form.
        if (MainActivity.lightNotification) {
            if (MainActivity.transparentNotification) {
                notificationViews = new RemoteViews(appContext.getPackageName(), R.layout.status_bar_light_transparent);
            } else {
                notificationViews = new RemoteViews(appContext.getPackageName(), R.layout.status_bar_light);
            }
        } else {
            if (MainActivity.transparentNotification) {
                notificationViews = new RemoteViews(appContext.getPackageName(), R.layout.status_bar_dark_transparent);
            } else {
                notificationViews = new RemoteViews(appContext.getPackageName(), R.layout.status_bar_dark);
            }
        }

        Intent mainIntent = new Intent(appContext, MainActivity.class);
        mainIntent.setAction(mainAction);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // All three button intents use request code 0 but differ by action, so each gets its own
        // PendingIntent. A tap starts this service, and the action arrives in onStartCommand.
        Intent button1Intent = new Intent(appContext, MainService.class);
        button1Intent.setAction(button1Action);
        PendingIntent button1PendingIntent = PendingIntent.getService(appContext, 0, button1Intent, 0);
        Intent button2Intent = new Intent(appContext, MainService.class);
        button2Intent.setAction(button2Action);
        PendingIntent button2PendingIntent = PendingIntent.getService(appContext, 0, button2Intent, 0);
        Intent button3Intent = new Intent(appContext, MainService.class);
        button3Intent.setAction(button3Action);
        PendingIntent button3PendingIntent = PendingIntent.getService(appContext, 0, button3Intent, 0);
        notificationViews.setOnClickPendingIntent(R.id.button1, button1PendingIntent);
        notificationViews.setOnClickPendingIntent(R.id.button2, button2PendingIntent);
        notificationViews.setOnClickPendingIntent(R.id.button3, button3PendingIntent);
        // A tap on the notification body opens MainActivity and clears its task first.
        notificationViews.setOnClickPendingIntent(R.id.main, PendingIntent.getActivity(appContext, 0, mainIntent, 0));
    }

    /**
     * Reconnects only the weight scale. It does so only when settings and weightApi exist, a scale
     * address other than Constants.NONE is stored, Bluetooth is on and the scale is not already
     * connected.
     */
    public static void connectBandIfNeeded() {
        if (userSettings == null || weightApi == null) {
            return;
        }
        if (userSettings.weightMacAddress.equals(Constants.NONE)) {
            return;
        }
        if (!weightApi.isBluetoothEnabled()) {
            return;
        }
        if (!weightApi.isConnected()) {
            weightApi.reconnect();
        }
    }

    /**
     * Creates the band, audio, weight, alarm and sleep objects that the receivers and buttons rely
     * on, then starts connections. When settings are missing nothing happens. A recorded database
     * init error resets everything and skips all creation, so these fields keep their previous
     * values.
     */
    public static void initUtils() {
        Log.d("MBM", "MainService.InitUtils");
        if (userSettings == null) {
            return;
        }

        if (userSettings.dbInitError > 0) {
            AppUtils.logError("db init failed!");
            BandController.resetAll();
            return;
        }

        bandDb = DataSync.getInstance();
        audioManager = new MusicState(appContext);
        bandManager = new MiBandApi(appContext);

        weightApi = new WeightApi(appContext);

        alarm = new AlarmType();
        alarmUtil = new AlarmUtil();

        sleepTracker = new SleepTracker();

        HeartrateRepository.getInstance();

        // musicController is created only on Lollipop and newer, so it can stay null; the volume
        // receiver checks for that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            musicController = new MusicController();
            musicController.init();
        }

        // Heart-rate and chart setup runs on the main looper, after the objects above have been
        // created.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                bandManager.heartRateUtil.init(bandManager);
                HomeFragment.updateSleepChart();
                HomeFragment.updateHeartRateChart();
                HomeFragment.updateLabels();
            }
        });

        BandController.loadConfig();

        // With Fit sync on but no Fit permissions, the permission activity is started in a new
        // task, which is required when starting an activity from a service context.
        if (userSettings.gfSync == 1) {
            if (!FitSyncHelper.hasFitPermissions(appContext)) {
                Intent googleFitIntent = new Intent(appContext, GoogleFitSyncActivity.class);
                googleFitIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(googleFitIntent);
            }
        }

        MenuItemConfig.appendMissingLetters();
        MainActivity.updateMenuHeader();
        WeightWidget.update(appContext);

        // The band reconnect is skipped when the band is already authenticated, when authMethod is
        // 3 (the case that onCreate sends to auth settings), or when the connection already
        // matches its target state.
        if (bandManager != null && !bandManager.isAuthenticated() && userSettings.authMethod != 3) {
            if (bandManager.connectionState != bandManager.targetState) {
                bandManager.reconnect();
            }
        }

        // The scale reconnects when MainActivity exists and is not paused, or when
        // weightReconnectAlways is 1.
        if ((MainActivity.appContext != null && !MainActivity.paused) || userSettings.weightReconnectAlways == 1) {
            connectBandIfNeeded();
        }

        // With setPriorityStartup on, the notification is rebuilt so that the priority and channel
        // importance from the loaded settings take effect.
        if (userSettings.setPriorityStartup == 1) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    buildNotification();
                    postNotification();
                }
            });
        }
    }

    /**
     * Rebuilds the shared notification from notificationViews, so initNotificationViews must run
     * first for the custom layout to appear. The channel is recreated on every build.
     */
    public static void buildNotification() {
        // create notification channel (Oreo+)
        createNotificationChannel(appContext);

        // create notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, "default");
        if (userSettings != null) {
            builder.setPriority(userSettings.priority);
        }
        // The fields set after build override the builder. flags is assigned rather than combined,
        // so FLAG_ONGOING_EVENT is the only flag left, and a tap opens MainActivity.
        notification = builder.build();
        notification.contentView = notificationViews;
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.icon = R.drawable.logo;
        notification.contentIntent = PendingIntent.getActivity(appContext, 0, new Intent(appContext, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Does nothing below Android O; on newer systems userSettings must be set. Importance is
     * priority plus 3, which maps NotificationCompat priorities onto importance levels:
     * PRIORITY_MIN -2 gives IMPORTANCE_MIN 1, PRIORITY_DEFAULT 0 gives IMPORTANCE_DEFAULT 3, and
     * PRIORITY_MAX 2 gives IMPORTANCE_MAX 5.
     */
    public static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // remove old channel
        if (notificationChannel != null) {
            // The channel is deleted only if this process created it earlier; a failed delete is
            // printed, and creation still goes ahead.
            try {
                notificationManager.deleteNotificationChannel("default");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // create new channel
        notificationChannel = new NotificationChannel("default", "Master for Mi Band channel", userSettings.priority + 3);
        notificationChannel.setDescription("Master for Mi Band notification channel");
        // Passing null removes the channel sound, so updates to the persistent notification are
        // silent.
        notificationChannel.setSound(null, null);
        notificationManager.createNotificationChannel(notificationChannel);
    }
}
