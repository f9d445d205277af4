/*
 * Integration tests of the band connection, with MainService started against BandPeer, a simulated
 * Bluetooth band. Each test drives pairing, authentication, sync, live notifications, band events,
 * calls, firmware or chunked transfers. It checks what reached the band through the peer's
 * recorded writes, and what reached the app through MainService state, settings and the database.
 * Characteristic UUIDs are random for each test: uuids() sets them, release() clears them, and
 * Band 1 tests add theirs through band1Uuids(). Most tests begin with startPaired(), which stores
 * a paired band and restarts the service so it connects on its own. Band work runs on other
 * threads, so await() and settle() poll while running the main looper.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.TestApp;
import evmero.mibandmaster.stubs.BandPeer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The band link against the band stand-in, from the service's start; the hidden UUIDs get random ones here. */
@RunWith(RobolectricTestRunner.class)
public class BandClientTest {
    BandPeer peer;
    /**
     * The band model startPaired() writes to the settings. It is Band 3 unless a test sets another
     * one before the call.
     */
    int model;
    /**
     * A hook that can change the settings before startPaired() saves them. It does nothing unless
     * a test replaces it.
     */
    java.util.function.Consumer<SettingsInfo> setup;

    @Before
    public void uuids() {
        // Gives the app an external storage directory.
        ShadowEnvironment.addExternalDir("sdcard");
        MiBand2Util.serviceAuthUuid = UUID.randomUUID();
        MiBand2Util.charAuthUuid = UUID.randomUUID();
        MiBand2Util.charControlPointUuid = UUID.randomUUID();
        MiBand2Util.charActivityDataUuid = UUID.randomUUID();
        MiBand2Util.charActivityData2Uuid = UUID.randomUUID();
        MiBand2Util.charBatteryUuid = UUID.randomUUID();
        MiBand2Util.charRealtimeStepsUuid = UUID.randomUUID();
        MiBand2Util.charButtonUuid = UUID.randomUUID();
        MiBand2Util.charDateTimeUuid = UUID.randomUUID();
        MiBandAlertUtil.immediateAlertService = UUID.randomUUID();
        MiBandAlertUtil.alertLevelChar = UUID.randomUUID();
        MiBandAlertUtil.alertService2 = UUID.randomUUID();
        MiBandAlertUtil.alertLevelChar2 = UUID.randomUUID();
        MiBandAlertUtil.alertLevelChar3 = UUID.randomUUID();
        BtClient.descriptorUuid = UUID.randomUUID();
        ColorConfig.uuid = UUID.randomUUID();
        model = DeviceScanner.MI_BAND_3;
        setup = settings -> {};
    }

    @After
    public void release() {
        // Stops the peer and drops the link, then clears every UUID so none carries into the next
        // test.
        if (peer != null) peer.stop();
        if (MainService.bandManager != null) MainService.bandManager.disconnect();
        MiBand2Util.serviceAuthUuid = MiBand2Util.charAuthUuid = MiBand2Util.charControlPointUuid = null;
        MiBand2Util.charActivityDataUuid = MiBand2Util.charActivityData2Uuid = MiBand2Util.charBatteryUuid = null;
        MiBand2Util.charRealtimeStepsUuid = MiBand2Util.charButtonUuid = MiBand2Util.charDateTimeUuid = null;
        MiBandAlertUtil.immediateAlertService = MiBandAlertUtil.alertLevelChar = null;
        MiBandAlertUtil.alertService2 = MiBandAlertUtil.alertLevelChar2 = MiBandAlertUtil.alertLevelChar3 = BtClient.descriptorUuid = ColorConfig.uuid = null;
        MiBandUuids.miliService = MiBand1Util.notificationUuid = MiBand1Util.controlPointUuid = null;
        MiBand1Util.activityDataUuid = MiBand1Util.deviceNameUuid = MiBand1Util.firmwareDataUuid = null;
        MiBand1Util.batteryUuid = MiBand1Util.realtimeStepsUuid = MiBand1Util.userInfoUuid = null;
        MiBand1Util.dateTimeUuid = MiBand1Util.leParamsUuid = MiBand1Util.testUuid = MiBand1Util.pairUuid = null;
    }

    /**
     * Only the Band 1 tests need these, so they are set on demand. release() clears them along
     * with the rest.
     */
    static void band1Uuids() {
        MiBandUuids.miliService = UUID.randomUUID();
        MiBand1Util.notificationUuid = UUID.randomUUID();
        MiBand1Util.controlPointUuid = UUID.randomUUID();
        MiBand1Util.activityDataUuid = UUID.randomUUID();
        MiBand1Util.deviceNameUuid = UUID.randomUUID();
        MiBand1Util.firmwareDataUuid = UUID.randomUUID();
        MiBand1Util.batteryUuid = UUID.randomUUID();
        MiBand1Util.realtimeStepsUuid = UUID.randomUUID();
        MiBand1Util.userInfoUuid = UUID.randomUUID();
        MiBand1Util.dateTimeUuid = UUID.randomUUID();
        MiBand1Util.leParamsUuid = UUID.randomUUID();
        MiBand1Util.testUuid = UUID.randomUUID();
        MiBand1Util.pairUuid = UUID.randomUUID();
    }

    /**
     * Runs what is posted to the main looper without moving its clock.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 700 times at 10 ms, about 7 s plus looper work, running the main looper each
        // round. On timeout it returns without failing, so the test's next assertion catches it.
        for (int i = 0; i < 700 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // One more run picks up whatever the last round posted.
        idle();
    }

    static void startService() {
        // Resets the service statics and receivers so the new MainService instance starts from the
        // stored settings, as after a restart.
        TestApp.resetService();
        MainService.notification = null;
        TestApp.resetReceivers();
        MainService.callNotificationListener = null;
        Robolectric.buildService(MainService.class).create().startCommand(0, 1);
        idle();
    }

    /** A band paired before (stored in the settings), the service started afresh; returns once authenticated. */
    BandPeer startPaired(boolean bandKnowsUs) throws InterruptedException {
        // The first start creates the settings that the lines below fill in.
        startService();
        MainService.userSettings.mibandVersion = model;
        setup.accept(MainService.userSettings);
        MainService.userSettings.macAddress = BandPeer.ADDRESS;
        MainService.userSettings.isPaired = 1;
        MainService.userSettings.authMethod = 1;
        MainService.userSettings.realtimeSteps = 1;
        // The last sync is placed an hour back, so a sync has about an hour of history to fetch.
        // The sync tests check for at least 59 minutes of it.
        MainService.userSettings.lastSyncTime = (int) (System.currentTimeMillis() / 1000) - 3600;
        MainService.userSettings.lastHrSyncTime = MainService.userSettings.lastSyncTime;
        // Saved before the second start, which reads the settings back to find and connect the
        // band.
        SettingsDatabase.updateSettings();
        peer = BandPeer.start(DeviceScanner.MODEL_NAMES[model], BandPeer.ADDRESS);
        // A value of false makes the band refuse the phone's auth.
        peer.paired = bandKnowsUs;
        startService();
        await(() -> MainService.bandManager.isAuthenticated());
        // For a band that accepts the phone, the Band 2+ configuration includes a date-time write.
        // Waiting for it shows the post-auth configuration has begun, and settle() waits out the
        // rest.
        if (bandKnowsUs && model != DeviceScanner.MI_BAND_1) await(() -> !writesTo(MiBand2Util.charDateTimeUuid).isEmpty());
        settle();
        return peer;
    }

    /** Until the band hears nothing new for a while (the configuration after auth has run). */
    void settle() throws InterruptedException {
        // Starting at -1 forces at least one round. The loop ends once 150 ms pass with no new
        // write.
        int n = -1;
        while (n != peer.writes.size()) {
            n = peer.writes.size();
            Thread.sleep(150);
            idle();
        }
    }

    List<String> writesTo(UUID characteristic) {
        List<String> out = new ArrayList<>();
        // Band threads append to peer.writes, so the list is read under its own lock. Descriptor
        // writes are left out, keeping only characteristic values.
        synchronized (peer.writes) {
            for (BandPeer.Write w : peer.writes) if (characteristic.equals(w.characteristic) && w.descriptor == null) out.add(w.toString());
        }
        return out;
    }

    String title() {
        return MainService.bandManager.getStateText();
    }

    // 1 + 3: connect at service start, test auth, the configuration after it; link state in the title; drop and back.
    @Test
    public void pairedBandConnectsAtStartAuthenticatesAndIsConfigured() throws Exception {
        startPaired(true);
        MiBandApi band = MainService.bandManager;
        assertTrue(band.isConnected());
        assertTrue(band.isAuthenticated());
        // The configuration wrote the time once.
        assertEquals(1, writesTo(MiBand2Util.charDateTimeUuid).size());
        assertNotNull(band.notifyCallbacks.get(MiBand2Util.charRealtimeStepsUuid));
        assertNotNull(band.notifyCallbacks.get(MiBand2Util.charBatteryUuid));
        // 1234 steps and 80% battery are the values BandPeer reports, delivered through the
        // subscriptions checked above.
        assertEquals(1234, band.steps);
        assertEquals(80, band.batteryPercent);
        MainService.userSettings.notificationDataType = 0;
        // With notificationDataType 0, the title shows the link state followed by the battery
        // percent.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.connected) + " – 80%", title());

        // The link drops: the band reconnects on its own.
        int links = peer.connections.size();
        // Robolectric's shadow GATT reports a dropped link. A new entry in peer.connections shows
        // the app reconnected by itself.
        shadowOf(peer.latest()).notifyDisconnection(BandPeer.ADDRESS);
        await(() -> peer.connections.size() > links && band.isAuthenticated());
        assertTrue(band.isAuthenticated());

        band.disconnect();
        idle();
        // After a deliberate disconnect, the title reads disconnected.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.disconnected), title());
        // Bluetooth back on connects again.
        band.onBluetoothStateChanged(BluetoothAdapter.STATE_ON);
        await(band::isAuthenticated);
        assertTrue(band.isAuthenticated());
    }

    // 2: test auth on a band that does not know the phone fails, and is retried 5 s later.
    @Test
    public void testAuthFailureIsRetried() throws Exception {
        startPaired(false);
        MiBandApi band = MainService.bandManager;
        // A failed auth leaves authRetryRunnable set.
        await(() -> band.authRetryRunnable != null);
        assertFalse(band.isAuthenticated());
        peer.paired = true;
        // Once the band accepts the phone, 5 s of looper time lets the retry run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        await(band::isAuthenticated);
        assertTrue(band.isAuthenticated());
    }

    static String snackbarText() {
        com.google.android.material.snackbar.Snackbar bar = evmero.mibandmaster.settings.AuthSettingsActivity.snackbar;
        // Returns the text of the pairing screen's snackbar, or null if none has been shown.
        return bar == null ? null : ((android.widget.TextView) bar.getView()
                .findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    /** Pairs the band chosen in the search screen through the pairing screen, pressing the band's button when asked. */
    void pairThroughTheScreen(int prompt) throws InterruptedException {
        // Takes the place of choosing the band in the search screen.
        MainService.userSettings.macAddress = peer.address;
        evmero.mibandmaster.settings.AuthSettingsActivity screen =
                Robolectric.buildActivity(evmero.mibandmaster.settings.AuthSettingsActivity.class).setup().get();
        screen.pairButton.performClick();
        String ask = RuntimeEnvironment.getApplication().getString(prompt);
        // prompt is the string asking for a button press (R.string.press_for_pair) or a knock
        // (R.string.knock_for_pair).
        await(() -> ask.equals(snackbarText()));
        assertEquals(ask, snackbarText());
        peer.pressButton();
        // Paired and authenticated only after the simulated press. settle() lets the following
        // writes finish, after which the screen must be finishing.
        await(() -> MainService.userSettings.isPaired == 1 && MainService.bandManager.isAuthenticated());
        settle();
        assertTrue(screen.isFinishing());
    }

    // 2: pairing a Band 2+ stores its model and address and writes the user settings to it.
    @Test
    public void pairingStoresTheBandAndWritesItsSettings() throws Exception {
        startService();
        peer = BandPeer.start();
        pairThroughTheScreen(R.string.press_for_pair);
        assertEquals(DeviceScanner.MI_BAND_3, MainService.userSettings.mibandVersion);
        assertEquals(BandPeer.ADDRESS, MainService.userSettings.macAddress);
        assertTrue(peer.paired);
        // More than five control-point writes show that settings were written after pairing.
        assertTrue(writesTo(MiBand2Util.charControlPointUuid).size() > 5);
        // The pairing is over: a dropped link comes back with no press, and the screen's timeout leaves it be.
        int links = peer.connections.size();
        shadowOf(peer.latest()).notifyDisconnection(BandPeer.ADDRESS);
        await(() -> peer.connections.size() > links && MainService.bandManager.isAuthenticated());
        // 31 s of looper time take the screen's timeout past its end, and the restored link must
        // stay authenticated.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31));
        assertTrue(MainService.bandManager.isAuthenticated());
    }

    // 2 + 8: a Band 1 whose address ends in hex letters pairs by a knock; its later test auth reads the user info.
    @Test
    public void band1PairsAndPassesTestAuthOnTheNextConnect() throws Exception {
        band1Uuids();
        startService();
        // The band is named and addressed as a Band 1, which is why the pairing screen asks for a
        // knock.
        peer = BandPeer.start("Mi Band 1", "02:00:00:00:BA:AF");
        pairThroughTheScreen(R.string.knock_for_pair);
        assertEquals(DeviceScanner.MI_BAND_1, MainService.userSettings.mibandVersion);
        // The battery level has already been read during pairing.
        assertEquals(80, MainService.bandManager.batteryPercent);

        // With authMethod 1, the next connect runs test auth, which for a Band 1 reads the user
        // info.
        MainService.userSettings.authMethod = 1;
        MainService.bandManager.disconnect();
        MainService.bandManager.connect(false);
        await(MainService.bandManager::isAuthenticated);
        assertTrue(MainService.bandManager.isAuthenticated());
        // A band that does not answer the user-info read is not taken as authenticated.
        peer.setValue(MiBand1Util.userInfoUuid, null);
        MainService.bandManager.disconnect();
        MainService.bandManager.connect(false);
        await(() -> MainService.bandManager.authRetryRunnable != null);
        assertFalse(MainService.bandManager.isAuthenticated());
    }

    // 4: realtime steps and battery notifications reach the band object, the title and the charging state.
    @Test
    public void liveStepsAndBatteryUpdateTheTitle() throws Exception {
        startPaired(true);
        MiBandApi band = MainService.bandManager;
        MainService.userSettings.notificationDataType = 2;
        // Walking 100 steps on top of the 1234 already reported gives 1334. notificationDataType 2
        // puts the steps in the title.
        peer.walk(100);
        idle();
        assertEquals(1334, band.steps);
        assertTrue(title().contains("1334"));
        // The battery notification also carries the charging state.
        peer.setBattery(55, BatteryInfo.STATUS_CHARGING);
        idle();
        assertEquals(55, band.batteryPercent);
        assertTrue(band.charging);
    }

    // 5: a sync stores an hour of activity and heart rate, advances both sync times and lets the next sync run.
    @Test
    public void syncStoresHistoryAndAdvancesSyncTimes() throws Exception {
        startPaired(true);
        MiBandApi band = MainService.bandManager;
        int before = MainService.userSettings.lastSyncTime;
        band.sync(true);
        // 59 * 60 = 3540 s, so the sync must move lastSyncTime at least 59 minutes past its
        // hour-old start.
        await(() -> MainService.userSettings.lastSyncTime >= before + 59 * 60 && MainService.userSettings.lastHrSyncTime > before
                && !band.syncInProcess);
        assertFalse(band.syncInProcess);
        assertTrue(MainService.userSettings.lastSyncTime >= before + 59 * 60);
        assertTrue(MainService.userSettings.lastHrSyncTime >= before + 59 * 60);
        int now = (int) (System.currentTimeMillis() / 1000);
        // At least 59 one-minute rows each of activity and heart rate were stored.
        assertTrue(ActivityStore.getActivityData(before, now).size() >= 59);
        assertTrue(HeartrateRepository.getMeasurements(before, now, true).size() >= 59);
    }

    // 5: a Band 1 sync reads the band's last hour, stores it a row a minute and confirms it; the next finds nothing new.
    @Test
    public void band1SyncStoresTheHourTheBandHolds() throws Exception {
        band1Uuids();
        model = DeviceScanner.MI_BAND_1;
        startPaired(true);
        MiBandApi band = MainService.bandManager;
        int before = MainService.userSettings.lastSyncTime;
        band.sync(true);
        await(() -> MainService.userSettings.lastSyncTime > before && !band.syncInProcess);
        // peer.synced is in milliseconds, while the stored sync time is in seconds.
        assertEquals(peer.synced / 1000, MainService.userSettings.lastSyncTime);
        // Read from a minute before the old sync time. The hour comes back as 60 rows, one per
        // minute.
        List<ActivityRecord> rows = ActivityStore.getActivityData(before - 60, MainService.userSettings.lastSyncTime);
        assertEquals(60, rows.size());
        // 27 is the step count BandPeer holds for the tenth minute.
        assertEquals(27, rows.get(9).steps);
        // A second sync finds nothing newer, so the sync time stays the same.
        band.sync(true);
        await(() -> !band.syncInProcess);
        assertEquals(peer.synced / 1000, MainService.userSettings.lastSyncTime);
    }

    // 12: a Band 1 firmware of whole 20-byte packets waits for the band's verdict; a refusal is no success.
    @Test
    public void band1FirmwareOfWholePacketsWaitsForTheBandsVerdict() throws Exception {
        band1Uuids();
        model = DeviceScanner.MI_BAND_1;
        startPaired(true);
        int before = peer.writes.size();
        // 40 bytes make two whole 20-byte packets. transferFirmwareData blocks until the band
        // gives its verdict, so it runs on its own thread while this one keeps the main looper
        // going.
        java.util.concurrent.Future<Boolean> sent = java.util.concurrent.Executors.newSingleThreadExecutor()
                .submit(() -> MainService.bandManager.miBand1Util.transferFirmwareData(new byte[40]));
        await(() -> peer.writes.size() >= before + 3); // two packets and the end of the transfer
        // The band answers with {1} on the notification characteristic, which is a refusal, so the
        // transfer returns false.
        peer.notify(MiBand1Util.notificationUuid, new byte[]{1});
        await(sent::isDone);
        assertFalse(sent.get());
    }

    static android.app.PendingIntent alarmOf(Class<?> receiver) {
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm a : shadowOf((android.app.AlarmManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Matches a scheduled PendingIntent by the receiver class of its saved intent.
            if (receiver.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) return a.operation;
        }
        return null;
    }

    // 5: the periodic sync: its alarm (set after auth by interval_sync) syncs and sets the next; an interval of 0 stops it.
    @Test
    public void intervalSyncAlarmSyncsAndReschedules() throws Exception {
        // An interval of 90 makes the post-auth setup arm the IntervalSync alarm.
        setup = settings -> settings.intervalSync = 90;
        startPaired(true);
        android.app.PendingIntent alarm = alarmOf(evmero.mibandmaster.miband_api.IntervalSync.class);
        int before = MainService.userSettings.lastSyncTime;
        // The pending alarm is cancelled and its PendingIntent sent by hand, which stands for the
        // alarm firing. Any alarm found afterwards was therefore set by the receiver.
        AppUtils.cancelAlarm(MainService.appContext, evmero.mibandmaster.miband_api.IntervalSync.class);
        alarm.send();
        await(() -> MainService.userSettings.lastSyncTime >= before + 59 * 60 && MainService.userSettings.lastHrSyncTime > before
                && !MainService.bandManager.syncInProcess);
        assertTrue(MainService.userSettings.lastSyncTime >= before + 59 * 60);
        assertNotNull(alarmOf(evmero.mibandmaster.miband_api.IntervalSync.class));
        // With the interval at 0, firing the alarm sets no next one.
        MainService.userSettings.intervalSync = 0;
        alarm.send();
        idle();
        assertNull(alarmOf(evmero.mibandmaster.miband_api.IntervalSync.class));
    }

    // 4: the band's events: find phone rings and stops (a tap stops it too), mute and end call, silent mode, alarms changed.
    @Test
    public void bandEventsReachThePhone() throws Exception {
        startPaired(true);
        MainService.userSettings.authMethod = 2;
        MusicState phone = MainService.audioManager;
        android.media.AudioManager audio = (android.media.AudioManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.AUDIO_SERVICE);
        UUID button = MiBand2Util.charButtonUuid;
        // The replies the app writes to the button characteristic when find phone starts and when
        // it stops.
        String ringing = button + " <- 0800", stopped = button + " <- 0801";
        // Event 8 starts find phone. The phone rings (state 1) and the band is sent the start
        // reply.
        peer.notify(button, new byte[] {8});
        await(() -> writesTo(button).contains(ringing));
        assertEquals(1, phone.state);
        peer.notify(button, new byte[] {4});
        // Event 4 stops the ringing. This is checked straight after the notify, without waiting.
        assertEquals(0, phone.state);
        peer.notify(button, new byte[] {8});
        // Started again, the ringing is stopped by event 15, and the band then gets the stop
        // reply.
        peer.notify(button, new byte[] {15});
        await(() -> writesTo(button).contains(stopped));
        assertEquals(0, phone.state);

        audio.setRingerMode(android.media.AudioManager.RINGER_MODE_NORMAL);
        // The call flag is set for events 9 and 7 and cleared in finally, so later tests see no
        // active call.
        CallNotificationListener.callActive = true;
        try {
            peer.notify(button, new byte[] {9});
            assertEquals(android.media.AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
            peer.notify(button, new byte[] {7});
            assertEquals(android.media.AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        } finally {
            CallNotificationListener.callActive = false;
        }
        UUID control = MiBand2Util.charControlPointUuid;
        // Event 16 with value 1 puts the phone in silent mode, and 1901 is written to the control
        // point.
        peer.notify(button, new byte[] {16, 1});
        await(() -> writesTo(control).contains(control + " <- 1901"));
        assertEquals(android.media.AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        // Event 10 makes the app write 32 to the control point.
        peer.notify(button, new byte[] {10});
        await(() -> writesTo(control).contains(control + " <- 32"));
        assertTrue(writesTo(control).contains(control + " <- 32"));
    }

    // 6: interval heart rate: armed after auth, its alarm measures inside the window and sets the next; outside it only sets the next.
    @Test
    public void heartrateIntervalMeasuresInsideItsWindow() throws Exception {
        // The heart-rate controller's characteristics are taken from these statics, which are
        // cleared in finally.
        UUID control = HeartrateMeasurementController.tertiaryCode = UUID.randomUUID();
        UUID pulse = HeartrateMeasurementController.secondaryCode = UUID.randomUUID();
        HeartrateMeasurementController.primaryCode = UUID.randomUUID();
        try {
            // Interval mode every 10, with a window from 00:00 to 23:59, so the present time falls
            // inside it.
            setup = settings -> {
                settings.hrConstMeasureMode = HeartrateMeasurementController.MODE_INTERVAL;
                settings.hrIntervalMeasure = 10;
                settings.hrMeasureStartTimeHour = 0;
                settings.hrMeasureEndTimeHour = 23;
                settings.hrMeasureEndTimeMinute = 59;
            };
            startPaired(true);
            Class<?> receiver = evmero.mibandmaster.miband_api.heartrate.HeartrateIntervalMeasure.class;
            android.app.PendingIntent alarm = alarmOf(receiver);
            // Cancel, then send the PendingIntent by hand, as if the alarm had fired.
            AppUtils.cancelAlarm(MainService.appContext, receiver);
            alarm.send();
            idle();
            // A measurement inside the window writes 0101 to the heart-rate control
            // characteristic.
            assertEquals(control + " <- 0101", writesTo(control).get(writesTo(control).size() - 1));
            assertNotNull(alarmOf(receiver));
            MainService.userSettings.notificationDataType = 1;
            // With notificationDataType 1, a pulse notification of 72 shows in the status
            // notification title as 72 bpm.
            peer.notify(pulse, new byte[] {0, 72});
            idle();
            android.app.Application app = RuntimeEnvironment.getApplication();
            android.view.View status = shadowOf(app.getSystemService(android.app.NotificationManager.class))
                    .getNotification(MainService.notificationId).contentView.apply(app, new android.widget.FrameLayout(app));
            assertEquals(app.getString(R.string.connected) + " – 72 " + app.getString(R.string.bpm),
                    ((android.widget.TextView) status.findViewById(R.id.app_title)).getText().toString());
            int measures = writesTo(control).size();
            // Start and end hour are both set two hours ahead, wrapping past midnight: at 23:xx,
            // (23 + 2) % 24 = 1. This puts the present time outside the window.
            MainService.userSettings.hrMeasureStartTimeHour = MainService.userSettings.hrMeasureEndTimeHour =
                    (java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY) + 2) % 24;
            AppUtils.cancelAlarm(MainService.appContext, receiver);
            alarm.send();
            idle();
            // Outside the window no measurement is written, but the next alarm is still set.
            assertEquals(measures, writesTo(control).size());
            assertNotNull(alarmOf(receiver));
        } finally {
            HeartrateMeasurementController.primaryCode = HeartrateMeasurementController.secondaryCode = HeartrateMeasurementController.tertiaryCode = null;
        }
    }

    // 6: a call on a Band 2 with a rule for all callers: the ringer goes silent; the licence bound leaves the rule unread,
    // so the call goes to the history only; its end stops the band's alert and restores the ringer.
    @Test
    public void incomingCallSilencesTheRingerUntilItEnds() throws Exception {
        model = DeviceScanner.MI_BAND_2;
        startPaired(true);
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        // A call rule for all contacts, stored for the Band 2 model.
        CallNotificationDb.insertRow(new CallNotificationInfo(0, "all_contacts", 0, 1, 1, 0, 500, 500, 2, 0, "", 0, "",
                0, 0, 0, 0, model, 1, 1, 1, 1, 0, 0, 1));
        MainService.audioManager.profile.callConnect = 1;
        MainService.userSettings.muteMethod = 0;
        android.media.AudioManager audio = (android.media.AudioManager) app.getSystemService(android.content.Context.AUDIO_SERVICE);
        audio.setRingerMode(android.media.AudioManager.RINGER_MODE_NORMAL);
        app.sendBroadcast(new Intent(android.telephony.TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        idle();
        org.robolectric.shadows.ShadowTelephonyManager phone = shadowOf((android.telephony.TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE));
        settle();
        int alerts = peer.writes.size();
        // A ringing call with the rule in place makes the ringer go silent and marks the call
        // active.
        phone.setCallState(android.telephony.TelephonyManager.CALL_STATE_RINGING, "5550100");
        idle();
        assertEquals(android.media.AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertTrue(CallNotificationListener.callActive);
        // The call appears first in the alert history, titled with the number and in state 1, and
        // nothing new is written to the band.
        AlarmIcon call = AlarmType.history.get(0);
        assertEquals("5550100", call.title);
        assertEquals(1, call.state);
        assertEquals(alerts, peer.writes.size());

        Thread.sleep(150);
        // When the call returns to idle, the call flag clears and the ringer goes back to normal.
        // The band gets at least one further write, which stops its alert.
        phone.setCallState(android.telephony.TelephonyManager.CALL_STATE_IDLE, null);
        idle();
        assertFalse(CallNotificationListener.callActive);
        assertEquals(android.media.AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertTrue(peer.writes.size() > alerts);
    }

    // 8: an alert payload keeps the app's package name, cut to 30 bytes, with or without a message.
    @Test
    public void alertPayloadKeepsThePackageName() {
        // The asserts show the layout: title, NUL, message, NUL, package, NUL. An empty message
        // leaves two NULs in a row.
        assertEquals("T\0\0app\0", new String(MiBandAlertUtil.buildAlertPayload("T", "", "app")));
        String name = "org.example.a.very.long.package.name";
        // The 36-character package name is cut to its first 30 characters.
        assertEquals("T\0m\0" + name.substring(0, 30) + "\0", new String(MiBandAlertUtil.buildAlertPayload("T", "m", name)));
    }

    // 6: the phone's clock change is sent to the band; "find band" vibrates it.
    @Test
    public void clockChangeAndFindBandReachTheBand() throws Exception {
        startPaired(true);
        int dates = writesTo(MiBand2Util.charDateTimeUuid).size();
        // A time-zone change makes the app send the date and time again.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        idle();
        assertTrue(writesTo(MiBand2Util.charDateTimeUuid).size() > dates);
        // Writes to both alert-level characteristics are counted together, before and after.
        int alerts = writesTo(MiBandAlertUtil.alertLevelChar).size() + writesTo(MiBandAlertUtil.alertLevelChar2).size();
        MainService.bandManager.vibrateDevice();
        assertTrue(writesTo(MiBandAlertUtil.alertLevelChar).size() + writesTo(MiBandAlertUtil.alertLevelChar2).size() > alerts);
    }

    // 1: chunked transfers: a Band 4's command after auth, the music the band asks for and the weather reach it joined.
    @Test
    public void commandMusicAndWeatherReachTheBandInFrames() throws Exception {
        model = DeviceScanner.MI_BAND_4;
        startPaired(true);
        // The first chunked transfer after a Band 4's auth, compared byte for byte.
        assertArrayEquals(new byte[] {3, 0x21, 0, 0, 0, 0, 1}, peer.transfers.get(0));
        MainService.userSettings.authMethod = 2;
        // The band asks for music through a button event whose second byte is the ordinal of the
        // START command.
        peer.notify(MiBand2Util.charButtonUuid, new byte[] {-2, (byte) PairingHelper.DeviceCommand.START.ordinal()});
        // Waits up to 100 rounds of 10 ms sleep plus 20 ms of looper time for the second transfer.
        for (int i = 0; i < 100 && peer.transfers.size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        assertEquals(3, peer.transfers.get(1)[0]);

        // Starts a local weather server with one city at 50, 30, and points the provider at it.
        evmero.mibandmaster.stubs.WeatherServer server = evmero.mibandmaster.stubs.WeatherServer.start().addCity(5, "Springfield", "North", 50.0, 30.0);
        YandexWeatherProvider.serverUrl = server.url();
        try {
            // Weather is turned on, by location, with a cached location equal to the city's
            // coordinates.
            MainService.userSettings.weatherEnabled = MainService.userSettings.weatherUseLocation = 1;
            MainService.userSettings.weatherUseCachedLocation = 1;
            MainService.userSettings.weatherCachedLat = 50f;
            MainService.userSettings.weatherCachedLon = 30f;
            // Calling the receiver directly starts a weather update.
            new evmero.mibandmaster.weather.WeatherIntervalReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent());
            await(() -> peer.transfers.size() > 2);
            byte[] weather = peer.transfers.get(2);
            assertEquals(1, weather[0]);
            // The weather transfer starts with 1 and holds the NUL-terminated city name in UTF-8.
            assertTrue(weather.length > 40 && new String(weather, java.nio.charset.StandardCharsets.UTF_8).contains("Springfield\0"));
        } finally {
            server.stop();
            // Restored from the system property so later tests use their configured weather URL.
            YandexWeatherProvider.serverUrl = System.getProperty("mibandmaster.weather_url");
        }
    }
}
