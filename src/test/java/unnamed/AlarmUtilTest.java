/*
 * Tests how AlarmUtil writes band alarms to the control point of a linked BandPeer for several
 * band models. It checks how the stored flags pendingWrite, expireTime and enabled follow each
 * write. It also covers how a failed write is offered for retry from the alarm list and later
 * matched against the slot states the band reports.
 */
package unnamed;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;

@RunWith(RobolectricTestRunner.class)
public class AlarmUtilTest extends AlarmsTestBase {

    @Test
    public void band2To4AlarmIsWrittenInItsSlotWithTheLazyFlagAndTheStatusToast() {
        link(DeviceScanner.MI_BAND_3, null);
        AlarmInfo a = alarm(4, 2, 6, 45, 0x1F, 0);
        a.lazy = 1;
        AlarmUtil.setEnabled(a, true);
        idle();
        // In the Band 2 to 4 form, the write ends with the hour, minute and day mask: 06 2d 1f for
        // 6:45 (0x2d = 45) on mask 0x1F. A successful write clears pendingWrite.
        assertEquals(MiBand2Util.charControlPointUuid + " <- 30c2062d1f", lastWrite());
        assertEquals(0, AlarmDatabase.getAlarm(a.id, "id").pendingWrite);
        // The status toast is only checked to contain a digit.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches(".*\\d.*"));
    }

    @Test
    public void band5FormDisablesFirstAndBand1UsesItsControlPoint() {
        link(DeviceScanner.MI_BAND_5, null);
        // A one-off (days 0) band alarm in slot 7 at 21:05, enabled.
        AlarmInfo a = alarm(4, 7, 21, 5, 0, 1);
        AlarmUtil.writeAlarm(a, true, null);
        idle();
        int n = peer.writes.size();
        // The Band 5 form takes two writes. The slot is first written with zeros, then written
        // again ending in 15 05, where 0x15 = 21 and 05 is the minute.
        assertEquals(MiBand2Util.charControlPointUuid + " <- 31070000000000", peer.writes.get(n - 2).toString());
        assertEquals(MiBand2Util.charControlPointUuid + " <- 31070100001505", peer.writes.get(n - 1).toString());
        // A one-off alarm is given an expiry in the future.
        assertTrue(AlarmDatabase.getAlarm(a.id, "id").expireTime > System.currentTimeMillis() / 1000);
        // Made to repeat, the alarm loses its expiry, so it is not switched off when that time passes.
        a.days = 0x7F;
        AlarmUtil.writeAlarm(a, true, null);
        idle();
        assertEquals(0, AlarmDatabase.getAlarm(a.id, "id").expireTime);

        // Switching the stored model to Band 1 makes applyToDevice write to the Band 1 control
        // point that link() set up.
        MainService.userSettings.mibandVersion = DeviceScanner.MI_BAND_1;
        assertTrue(MainService.alarmUtil.applyToDevice(a, false));
        assertEquals(MiBand1Util.controlPointUuid, peer.writes.get(peer.writes.size() - 1).characteristic);
    }

    @Test
    public void failedWriteShowsRetryWhichWritesAgainAndTheBandStateIsReadBack() {
        AlarmInfo a = alarm(4, 1, 6, 0, 0x7F, 0);
        AlarmInfo b = alarm(4, 3, 7, 0, 0x7F, 1);
        AlarmUtil.setEnabled(a, true);
        // No band is linked yet. Three seconds of looper time let the failed write report itself,
        // which leaves pendingWrite set.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(1, AlarmDatabase.getAlarm(a.id, "id").pendingWrite);
        assertEquals(activity.getString(R.string.alarm_error_of_write), ShadowToast.getTextOfLatestToast());

        link(DeviceScanner.MI_BAND_4, null);
        peer.listener = (p, uuid, value) -> { // the band answers the alarm read with the state of its slots
            if (value[0] == MiBand2Util.ALARM_READ_COMMAND) p.characteristic(uuid).setValue(new byte[]{MiBand2Util.ALARM_READ_COMMAND, 1, 1, 3, 0});
        };
        drawer(R.id.action_alarm);
        ListView list = AlarmFragment.alarmList;
        View retry = list.getAdapter().getView(0, null, list).findViewById(R.id.retry_write);
        // The row of an alarm with a pending write shows the retry control.
        assertEquals(View.VISIBLE, retry.getVisibility());
        BandController.level = 80; // only a paid level may retry (set here, in the test)
        retry.performClick();
        idle();
        // The retried write for alarm a ends with 06 00 7f, which is 6:00 every day.
        assertEquals(MiBand2Util.charControlPointUuid + " <- 308106007f", lastWrite());
        assertEquals(0, AlarmDatabase.getAlarm(a.id, "id").pendingWrite);

        // refreshUi reads the band's slots back through the listener above and stores their
        // states. Alarm a ends up enabled, while b, saved as enabled, ends up disabled.
        AlarmUtil.refreshUi();
        idle();
        assertEquals(1, AlarmDatabase.getAlarm(a.id, "id").enabled);
        assertEquals(0, AlarmDatabase.getAlarm(b.id, "id").enabled);
    }
}
