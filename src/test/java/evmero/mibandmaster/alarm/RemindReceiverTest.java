package evmero.mibandmaster.alarm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import evmero.mibandmaster.MainService;
import unnamed.AlarmDatabase;
import unnamed.AlarmInfo;
import unnamed.AlarmsTestBase;

@RunWith(RobolectricTestRunner.class)
public class RemindReceiverTest extends AlarmsTestBase {

    AlarmManager am() {
        return app.getSystemService(AlarmManager.class);
    }

    String target(ShadowAlarmManager.ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void firedAlarmQueuesTheBandAlertSchedulesTheRingtoneAndSwitchesTheOneShotOff() throws Exception {
        MainService.bandManager.bluetoothAdapter.enable();
        AlarmInfo a = alarm(0, 0, 7, 0, 0x7F, 1);
        a.label = "Wake";
        a.ringtoneMode = 2;
        a.ringtonePath = "content://ring/1";
        AlarmDatabase.save(a);
        MainService.alarmUtil.scheduleNextAlarm();
        ShadowAlarmManager.ScheduledAlarm next = shadowOf(am()).getNextScheduledAlarm();
        assertEquals(RemindReceiver.class.getName(), target(next));
        assertEquals(MainService.alarmUtil.nextAlarmTime(a), next.triggerAtTime);

        next.operation.send();
        idle();
        assertEquals("Wake", queue.added.get(0).appName);
        assertEquals(0, AlarmDatabase.getAlarm(a.id, "id").enabled);
        assertEquals("content://ring/1", RemindRingtoneReceiver.ringtoneUri);
        ShadowAlarmManager.ScheduledAlarm ring = shadowOf(am()).getNextScheduledAlarm();
        assertEquals(RemindRingtoneReceiver.class.getName(), target(ring));
        assertEquals(System.currentTimeMillis() + 120000, ring.triggerAtTime, 5000);
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(RemindReceiver.notificationId));
    }

    @Test
    public void aRebootSchedulesTheNextAlarmAgain() {
        AlarmInfo a = alarm(2, 0, 9, 15, 0x7F, 1);
        AlarmDatabase.save(a);
        am().cancelAll();
        RemindReceiver.alarmInfo = null;
        MainService.alarmUtil = null;

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(MainService.class, started).create();
        idle();
        assertEquals(a.id, RemindReceiver.alarmInfo.id);
        assertEquals(MainService.alarmUtil.nextAlarmTime(a), shadowOf(am()).getNextScheduledAlarm().triggerAtTime);
    }
}
