/*
 * Robolectric tests that drive MainService through its lifecycle: started by a boot broadcast, by
 * MainActivity or by a bare intent; fed system broadcasts; tapped through its foreground
 * notification; and given cancel and close commands. MainService, MainActivity and BandController
 * keep their parts in static fields, so reset clears them before each test and a test does not see
 * what an earlier one left. Most helpers finish by draining the main looper, because
 * registrations, broadcasts and the notification only take effect when posted work runs. The
 * update-check tests launch MainActivity against a local UpdateServer and poll until it answers.
 */
package evmero.mibandmaster;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import evmero.mibandmaster.alarm.RemindRingtoneReceiver;
import evmero.mibandmaster.app_notification.AppNotificationService;
import evmero.mibandmaster.stubs.UpdateServer;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import unnamed.BandController;
import unnamed.Broadcaster;
import unnamed.DeviceScanner;
import unnamed.MiBand2Util;
import unnamed.SettingsDatabase;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {
    /**
     * One application instance serves every helper, so receivers, started services and the
     * notification manager are all read from the same place.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        // Gives the app an external storage directory before the service is built.
        ShadowEnvironment.addExternalDir("sdcard");
        MainService.appContext = null;
        MainService.userSettings = null;
        MainService.bandManager = null;
        MainService.notification = null;
        MainService.callNotificationListener = null;
        MainService.signalStrengthListener = null;
        // Receiver fields left by an earlier test are cleared so that this test's service
        // registers its own; the registration count test depends on it.
        MainService.phoneStateReceiver = MainService.signalStrengthReceiver = MainService.bluetoothStateReceiver = null;
        MainService.mediaVolumeReceiver = MainService.timeTickReceiver = MainService.timezoneChangedReceiver = null;
        MainService.timeSetReceiver = MainService.batteryStateReceiver = MainService.headsetPlugReceiver = null;
        MainService.mifitConfirmReceiver = null;
        MainActivity.activity = null;
        // Cleared so that a band controller is not left exiting by the close test.
        BandController.exiting = false;
    }

    private ServiceController<MainService> start(Intent intent) {
        // Flags 0 and start id 1; later commands to the same controller use ids 2 and 3, so each
        // one counts as a new start.
        ServiceController<MainService> c = Robolectric.buildService(MainService.class, intent).create().startCommand(0, 1);
        // Without idling, work the service posts during onCreate, such as receiver set-up and the
        // notification, would not have run when the test asserts.
        idle();
        return c;
    }

    private static void idle() {
        // Runs every task now due on the main looper; broadcasts, clicks and posted callbacks wait
        // there until this runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void send(Intent intent) {
        // The broadcast is only queued here; idle delivers it to the registered receivers.
        app.sendBroadcast(intent);
        idle();
    }

    /** The posted notification, drawn as the status bar would draw it. */
    private View notificationView() {
        NotificationManager nm = (NotificationManager) app.getSystemService(NotificationManager.class);
        // Fails with a null pointer if no notification is posted under notificationId, which
        // itself shows the service did not post one.
        return shadowOf(nm).getNotification(MainService.notificationId).contentView.apply(app, new FrameLayout(app));
    }

    private int icon(View root, int id) {
        // Returns the resource id the drawable was loaded from, so a test can compare it with an
        // R.drawable constant and not a bitmap.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Taps a view of the notification and hands the service intent it sends to the service. */
    private void tap(ServiceController<MainService> c, int id) {
        notificationView().findViewById(id).performClick();
        // The click fires the button's pending intent; Robolectric records the service start
        // rather than running it, so the test checks the target and delivers it itself.
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals(MainService.class.getName(), sent.getComponent().getClassName());
        // Reuses the running controller, so the command reaches the same service instance and not
        // a new one.
        c.withIntent(sent).startCommand(0, 2);
        idle();
    }

    @Test
    public void bootStartsTheServiceWhichCreatesItsPartsAndGoesForeground() {
        // The app's own boot handling must start the service; if it does not, the next started
        // service is null and the next line fails.
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MainService.class.getName(), started.getComponent().getClassName());

        MainService service = start(started).get();

        assertNotNull(MainService.bandManager);
        // The heart rate part must point back to the very band manager the service holds, not to a
        // copy.
        assertSame(MainService.bandManager, MainService.bandManager.heartRateUtil.bandManager);
        assertNotNull(MainService.weightApi);
        assertNotNull(MainService.alarmUtil);
        assertNotNull(MainService.sleepTracker);
        assertNotNull(MainService.musicController);
        assertNotNull(MainService.audioManager);
        assertNotNull(MainService.alarm);
        assertNotNull(MainService.bandDb);
        assertEquals(MainService.notificationId, shadowOf(service).getLastForegroundNotificationId());
        TextView title = notificationView().findViewById(R.id.app_title);
        // The notification title is built from the band manager's state text.
        assertEquals(MainService.bandManager.getStateText(), title.getText().toString());
    }

    @Test
    public void eachReceiverIsRegisteredOnceAndLetGoWhenTheServiceEnds() {
        ServiceController<MainService> c = start(new Intent());
        // A second onCreate on the same service must not register anything again; the counts below
        // would double if it did.
        c.get().onCreate();
        String[] actions = {BluetoothAdapter.ACTION_STATE_CHANGED, TelephonyManager.ACTION_PHONE_STATE_CHANGED,
                Intent.ACTION_BATTERY_CHANGED, Intent.ACTION_TIME_TICK, Intent.ACTION_TIME_CHANGED,
                Intent.ACTION_TIMEZONE_CHANGED, "android.intent.action.HEADSET_PLUG",
                "android.media.VOLUME_CHANGED_ACTION", "com.xiaomi.hm.health.upgrade_mifit"};
        for (String action : actions) {
            // The phone state action is expected on two filters and each other action on exactly
            // one.
            assertEquals(action, action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED) ? 2 : 1, receivers(action));
        }
        c.destroy();
        // After destroy no filter with any of these actions may remain registered.
        for (String action : actions) assertEquals(action, 0, receivers(action));
    }

    private int receivers(String action) {
        int n = 0;
        // Counts filters, not receivers, so one receiver whose filter lists two of the actions is
        // counted once for each.
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.intentFilter.hasAction(action)) n++;
        }
        return n;
    }

    @Test
    public void phoneBatteryBluetoothHeadsetAndTickReceiversDoTheirWork() {
        start(new Intent());
        // phone state: the call listener and the second listener are attached to the phone
        send(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        assertNotNull(MainService.callNotificationListener);
        assertSame(MainService.signalStrengthListener, shadowOf(app.getSystemService(TelephonyManager.class)).getListener());
        // battery: the phone level in percent goes to the event rules
        send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 30).putExtra("scale", 60));
        assertEquals(50, Broadcaster.lastBatteryLevel);
        // Bluetooth on: discovery starts while discovery-on-connect is off
        MainService.userSettings.discoveryOnConnect = 0;
        send(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        // headset: the first (sticky) event is skipped, an unplug then turns the function button off
        MainService.audioManager.profile.headsetDisconnect = 1;
        MainService.userSettings.funcButtonEnabled = 1;
        // The state 0 extra makes both events unplugs; only the second one acts.
        send(new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", 0));
        assertEquals(1, MainService.userSettings.funcButtonEnabled);
        send(new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", 0));
        // Read back from the settings database, so the change must also have been saved, not only
        // set in memory.
        assertEquals(0, SettingsDatabase.getSettings().funcButtonEnabled);
        // time tick: an enabled notification listener that is not running is switched off and on again
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, AppNotificationService.class).flattenToString());
        send(new Intent(Intent.ACTION_TIME_TICK));
        // A time above zero shows the tick ran the service check.
        assertTrue(MainService.getServiceCheckTime() > 0);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, AppNotificationService.class)));
    }

    @Test
    public void aTimeOrZoneChangeSetsTheClockOfAnAuthorisedBand2() {
        start(new Intent());
        final int[] writes = {0};
        // The anonymous util counts clock writes and reports success without touching a band.
        MainService.bandManager.miBand2Util = new MiBand2Util() {
            @Override
            public boolean setDateTime(Calendar calendar) {
                writes[0]++;
                return true;
            }
        };
        MainService.userSettings.mibandVersion = DeviceScanner.MI_BAND_2;
        send(new Intent(Intent.ACTION_TIME_CHANGED));
        assertEquals(0, writes[0]); // not authorised yet
        MainService.bandManager.authenticated = true;
        send(new Intent(Intent.ACTION_TIME_CHANGED));
        send(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        // One write for each of the two broadcasts once the band is authenticated.
        assertEquals(2, writes[0]);
    }

    @Test
    public void notificationButtonsSwitchNotificationsAndTheFunctionButton() {
        ServiceController<MainService> c = start(new Intent());
        // Settings are set in memory only; the taps save them, and the asserts read the database.
        MainService.userSettings.mibandVersion = DeviceScanner.MI_BAND_2;
        MainService.userSettings.notificationsFastButton = 1;
        MainService.userSettings.funcButtonFastButton = 1;
        MainService.userSettings.notificationEnabled = 1;
        MainService.userSettings.funcButtonEnabled = 1;

        tap(c, R.id.button2);
        assertEquals(0, SettingsDatabase.getSettings().notificationEnabled);
        // The icon is read from a fresh rendering of the notification, so the service must have
        // posted an updated one.
        assertEquals(R.drawable.notification_off, icon(notificationView(), R.id.button2));
        tap(c, R.id.button3);
        assertEquals(0, SettingsDatabase.getSettings().funcButtonEnabled);
        assertEquals(R.drawable.func_button_off, icon(notificationView(), R.id.button3));
        // A second tap on the same button turns the function back on, so the button toggles.
        tap(c, R.id.button3);
        assertEquals(R.drawable.func_button_on, icon(notificationView(), R.id.button3));

        notificationView().findViewById(R.id.main).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // The main area opens MainActivity with the service's own action and not the launcher's.
        assertEquals(MainService.mainAction, opened.getAction());
    }

    @Test
    public void cancelAlarmStopsTheRingtoneAndCloseStopsTheService() {
        ServiceController<MainService> c = start(new Intent());
        RemindRingtoneReceiver.ringtoneUri = "content://ringtone";
        // Delivered without idling, so the cancel command must clear the ringtone within
        // onStartCommand itself.
        c.withIntent(new Intent(MainService.cancelAlarmAction)).startCommand(0, 2);
        assertNull(RemindRingtoneReceiver.ringtoneUri);

        SecurityManager before = System.getSecurityManager();
        // The close command ends the process; this manager turns that exit into an exception so
        // the test JVM survives, and allows every other check, including restoring the old
        // manager.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(java.security.Permission p) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            c.withIntent(new Intent().putExtra("close", true)).startCommand(0, 3);
            fail("the service did not end the process");
        } catch (SecurityException e) {
            // The status must be 0.
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored even when the assert fails, so later tests run with the usual manager.
            System.setSecurityManager(before);
        }
        // The service also stopped itself before it asked to exit.
        assertTrue(shadowOf(c.get()).isStoppedBySelf());
    }

    /** Starts the app from the launcher, as a user does, and waits for the update check to end. */
    private AlertDialog updateDialogAfterCheck(UpdateServer server) throws Exception {
        // Must be set before the service starts, since the check runs at start.
        MainService.updateCheckUrl = server.url();
        // These are the permissions MainActivity checks; with all granted it starts the service
        // and does not open the permission screen.
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.RECEIVE_SMS",
                "android.permission.CALL_PHONE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_CONTACTS", "android.permission.READ_CALL_LOG");
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        // Drops dialogs shown while the activity was set up, so only a dialog raised by the update
        // check is returned.
        ShadowAlertDialog.reset();
        Intent started = shadowOf(app).getNextStartedService(); // MainActivity starts the service
        assertEquals(MainService.class.getName(), started.getComponent().getClassName());
        start(started);
        // The reply arrives off the main looper, so the loop sleeps real time and idles to run
        // what it posts; at most 100 rounds of 30 ms, about three seconds. When no dialog comes,
        // all rounds run.
        for (int i = 0; i < 100 && (server.requests.get() == 0 || ShadowAlertDialog.getLatestAlertDialog() == null); i++) {
            Thread.sleep(30);
            idle();
        }
        // Stopped before returning so that the second launch in the same test can start its own
        // server.
        server.stop();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void theUpdateCheckAtStartOffersANewerVersionOnly() throws Exception {
        AlertDialog dialog = updateDialogAfterCheck(UpdateServer.start(141));
        assertNotNull(dialog);
        assertEquals(app.getString(R.string.new_version), shadowOf(dialog).getMessage().toString());

        // Called by hand to clear the first launch's static state before the second.
        reset();
        UpdateServer same = UpdateServer.start(140);
        // The server answering 140 brings no dialog, yet it got exactly one request, so the check
        // ran and found that version not newer.
        assertNull(updateDialogAfterCheck(same));
        assertEquals(1, same.requests.get());
    }
}
