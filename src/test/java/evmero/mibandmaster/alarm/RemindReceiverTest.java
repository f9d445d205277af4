/*
 * Drives the alarm path from scheduling to firing under Robolectric. Each test saves an alarm
 * through the AlarmsTestBase helpers and asks MainService.alarmUtil to schedule it. It then sends
 * the PendingIntent taken from the shadow AlarmManager and runs the main looper with idle().
 * Results are read afterwards from shared state rather than return values: the queue's added list,
 * the alarm's stored row, and statics on RemindReceiver and RemindRingtoneReceiver.
 */
package evmero.mibandmaster.alarm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import evmero.mibandmaster.MainService;
import unnamed.AlarmDatabase;
import unnamed.AlarmInfo;
import unnamed.AlarmsTestBase;
import unnamed.ActivityStore;
import unnamed.BtClient;
import unnamed.DeviceScanner;
import unnamed.MiBand2Util;

import java.time.Duration;
import java.util.Calendar;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class RemindReceiverTest extends AlarmsTestBase {

    /**
     * Gives the AlarmManager whose Robolectric shadow records every alarm that is scheduled on it.
     */
    AlarmManager am() {
        return app.getSystemService(AlarmManager.class);
    }

    /**
     * Finds which receiver a scheduled alarm would wake by reading the component of the intent
     * saved inside its PendingIntent. The tests compare this with the RemindReceiver or
     * RemindRingtoneReceiver class name.
     */
    String target(ShadowAlarmManager.ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void firedAlarmQueuesTheBandAlertSchedulesTheRingtoneAndSwitchesTheOneShotOff() throws Exception {
        // Bluetooth is switched on first so the fired alarm can reach the band directly instead of
        // taking the one-minute wait tested below.
        MainService.bandManager.bluetoothAdapter.enable();
        AlarmInfo a = alarm(0, 0, 7, 0, 0x7F, 1);
        a.label = "Wake";
        a.ringtoneMode = 2;
        a.ringtonePath = "content://ring/1";
        AlarmDatabase.save(a);
        MainService.alarmUtil.scheduleNextAlarm();
        ShadowAlarmManager.ScheduledAlarm next = shadowOf(am()).getNextScheduledAlarm();
        assertEquals(RemindReceiver.class.getName(), target(next));
        // The trigger time must equal what nextAlarmTime computes for the same alarm, so
        // scheduling and computation agree.
        assertEquals(MainService.alarmUtil.nextAlarmTime(a), next.triggerAtTime);

        // Sending the operation delivers the broadcast as the system would at trigger time; idle
        // then runs the work the receiver posted.
        next.operation.send();
        idle();
        assertEquals("Wake", queue.added.get(0).appName);
        // The row is read again by id: after firing, this one-shot alarm is stored with enabled 0.
        assertEquals(0, AlarmDatabase.getAlarm(a.id, "id").enabled);
        assertEquals("content://ring/1", RemindRingtoneReceiver.ringtoneUri);
        ShadowAlarmManager.ScheduledAlarm ring = shadowOf(am()).getNextScheduledAlarm();
        assertEquals(RemindRingtoneReceiver.class.getName(), target(ring));
        // The ringtone follow-up is expected 120000 ms (two minutes) from now, with 5000 ms of
        // slack for time the test itself uses.
        assertEquals(System.currentTimeMillis() + 120000, ring.triggerAtTime, 5000);
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(RemindReceiver.notificationId));
    }

    @Test
    public void withBluetoothOffTheAlarmWaitsAMinuteWithoutBlockingAndFiresTheSameAlarm() throws Exception {
        MainService.bandManager.bluetoothAdapter.disable();
        AlarmInfo a = alarm(0, 0, 7, 0, 0x7F, 1);
        a.label = "Wake";
        AlarmDatabase.save(a);
        MainService.alarmUtil.scheduleNextAlarm();
        long start = System.currentTimeMillis();
        shadowOf(am()).getNextScheduledAlarm().operation.send();
        idle();
        // The wait is a minute, yet less than 30 s of wall time may pass. So the receiver must
        // post the wait on the looper instead of sleeping.
        assertTrue(System.currentTimeMillis() - start < 30000);
        assertTrue(queue.added.isEmpty());

        // Another alarm is scheduled during the wait.
        alarm(2, 1, 9, 0, 0x7F, 1);
        // Rescheduling here changes which alarm is next. The final assertion still expects "Wake",
        // so the waiting alarm keeps its own AlarmInfo rather than taking the new next one.
        MainService.alarmUtil.scheduleNextAlarm();
        // Moving the paused main looper's clock on by 60 s releases the wait. By then Bluetooth is
        // expected to be enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        idle();
        assertTrue(MainService.bandManager.isBluetoothEnabled());
        assertEquals("Wake", queue.added.get(0).appName);
    }

    @Test
    public void aSmartAlarmFiresAfterTheSyncFindsTheWearerAwake() throws Exception {
        // These UUIDs get random values so the activity sync has characteristics to use. The
        // finally block resets them to null for later tests.
        MiBand2Util.charActivityDataUuid = UUID.randomUUID();
        MiBand2Util.charActivityData2Uuid = UUID.randomUUID();
        BtClient.descriptorUuid = UUID.randomUUID();
        try {
            link(DeviceScanner.MI_BAND_3, null);
            // Both sync times are set to 600 s before now, in whole seconds.
            MainService.userSettings.lastSyncTime = MainService.userSettings.lastHrSyncTime = (int) (System.currentTimeMillis() / 1000) - 600;
            // the alarm, one minute ahead, must fall on today: at 23:59 wait for the day to turn
            while (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) == 23 && Calendar.getInstance().get(Calendar.MINUTE) == 59) Thread.sleep(1000);
            Calendar at = Calendar.getInstance();
            at.add(Calendar.MINUTE, 1);
            // The third and fourth arguments take the hour and minute of the Calendar moved one
            // minute ahead.
            AlarmInfo a = alarm(3, 0, at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), 0x7F, 1);
            MainService.alarmUtil.scheduleNextAlarm();
            shadowOf(am()).getNextScheduledAlarm().operation.send();
            // Polls up to 300 times, 10 ms apart (about 3 s), running the looper each time. It
            // stops once lastTime on the stored alarm becomes non-zero, which marks the alarm as
            // fired.
            for (int i = 0; i < 300 && AlarmDatabase.getAlarm(a.id, "id").lastTime == 0; i++) { Thread.sleep(10); idle(); }
            // The band's last minute (kind 1, intensity 30) is not deep sleep: the alarm goes to the band.
            assertTrue(ActivityStore.getLastRecord().intensity > 10);
            assertEquals(1, queue.added.size());
            assertTrue(AlarmDatabase.getAlarm(a.id, "id").lastTime > 0);
        } finally {
            MiBand2Util.charActivityDataUuid = MiBand2Util.charActivityData2Uuid = BtClient.descriptorUuid = null;
        }
    }

    @Test
    public void aRebootSchedulesTheNextAlarmAgain() {
        AlarmInfo a = alarm(2, 0, 9, 15, 0x7F, 1);
        AlarmDatabase.save(a);
        // Cancelling every alarm and nulling the statics leaves nothing scheduled, so the checks
        // below can pass only if the boot path rebuilds it all.
        am().cancelAll();
        RemindReceiver.alarmInfo = null;
        MainService.alarmUtil = null;

        // The boot broadcast is expected to start MainService. Robolectric only records that
        // start, so the service is created by hand from the recorded intent.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(MainService.class, started).create();
        idle();
        // After creation, RemindReceiver.alarmInfo again points at the saved alarm and the
        // AlarmManager holds its computed trigger time.
        assertEquals(a.id, RemindReceiver.alarmInfo.id);
        assertEquals(MainService.alarmUtil.nextAlarmTime(a), shadowOf(am()).getNextScheduledAlarm().triggerAtTime);
    }
}
