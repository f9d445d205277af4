/*
 * Checks the alert queue in MainService.alarm against the BandPeer band. Entries are added,
 * process() starts sending, and the NotificationsApp helpers advance time and read back the alert
 * payloads the band received. The first test covers delay, repeats and cancelling through the
 * notification listener. The second covers sending with no band connected, where the entry's
 * history record takes the error state and the queue still empties.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.app_notification.AppNotificationService;
import evmero.mibandmaster.NotificationsApp;
import evmero.mibandmaster.notification.NotificationDebugActivity;
import evmero.mibandmaster.stubs.BandPeer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlarmTypeTest {
    /**
     * Builds an entry in which only the id, history record, alert type, template, delay, repeat
     * count and repeat gap vary. The other arguments are fixed values shared by both tests,
     * including the sender package com.example.chat.
     */
    static AlarmEntry entry(int id, AlarmIcon history, int type, String template, int delay, int repeats, int repeatDelay) {
        return new AlarmEntry(id, history, 0, 1, 2, 0, 400, 300, 2, 0, "", 0, 1, template, type, delay, repeats, repeatDelay,
                "com.example.chat", "Ann", "Hi", 1, 1, 1, 1, 0, 0, "Chat");
    }

    @Test
    public void queuedAlertsGoToTheBandInTheirFormRepeatAndStopWhenCancelled() {
        NotificationsApp.start();
        BandPeer peer = NotificationsApp.connect();
        try {
            AlarmIcon record = new AlarmIcon(AlarmIcon.TYPE_NOTIFICATION, "Chat", null);
            // A template of a 300 ms vibration, repeated 3 times every 5 s, after a 2 s delay.
            MainService.alarm.add(entry(77, record, AlarmType.NOTIFICATION_TEMPLATE, "V(300)", 2, 3, 5));
            // Plain vibration type: 400 ms on, 300 ms off, twice.
            MainService.alarm.add(entry(AlarmType.SOURCE_CALL, null, AlarmType.NOTIFICATION_VIBRATION, "", 0, 1, 0));
            // The plain vibration entry has no delay, so it is the first one sent.
            MainService.alarm.process();
            NotificationsApp.idle();
            List<String> sent = NotificationsApp.alerts(peer);
            assertEquals(1, sent.size());
            // The tail 90 01 2c 01 02 holds 400 (0x0190) and 300 (0x012c) in little-endian order,
            // followed by 2, matching the vibration entry's on, off and count.
            assertTrue(sent.get(0), sent.get(0).endsWith("90012c0102"));

            // Advancing past the template entry's 2 s delay sends it. Its tail again carries 300
            // as 2c 01.
            NotificationsApp.idle(2);
            sent = NotificationsApp.alerts(peer);
            assertEquals(2, sent.size());
            assertTrue(sent.get(1), sent.get(1).endsWith("2c01000001"));
            // A sent alert leaves its history record in state 0, and the record appears in
            // NotificationDebugActivity's list.
            assertEquals(0, record.state);
            assertTrue(NotificationDebugActivity.notifications.contains(record));

            NotificationsApp.idle(5);
            // The first repeat, one 5 s gap after the template's first send, brings the total to
            // three alerts.
            assertEquals(3, NotificationsApp.alerts(peer).size());
            // The phone notification 77 is removed: its queued repeats are dropped.
            Robolectric.buildService(AppNotificationService.class).create().get().onNotificationRemoved(new StatusBarNotification(
                    "com.example.chat", "com.example.chat", 77, null, Process.myUid(), 0, 0, new Notification(), Process.myUserHandle(), 0));
            // Another repeat gap passes with no new alert, and nothing is left queued.
            NotificationsApp.idle(5);
            assertEquals(3, NotificationsApp.alerts(peer).size());
            assertTrue(MainService.alarm.queue.isEmpty());
        } finally {
            NotificationsApp.disconnect(peer);
        }
    }

    @Test
    public void anAlertWithoutALinkIsRecordedAsAnError() {
        NotificationsApp.start();
        AlarmIcon record = new AlarmIcon(AlarmIcon.TYPE_NOTIFICATION, "Chat", null);
        MainService.alarm.add(entry(5, record, AlarmType.NOTIFICATION_ICON, "", 0, 1, 0));
        MainService.alarm.process();
        NotificationsApp.idle();
        // With no band link the send fails and the record is left in state 2. The failed entry is
        // not kept for a later try.
        assertEquals(2, record.state);
        assertTrue(MainService.alarm.queue.isEmpty());
    }
}
