/*
 * Drives the alarm list screen through the main activity's drawer. Rows are built straight from
 * the list adapter, and switches, clicks and long clicks are performed on them. The results are
 * read back from AlarmDatabase, the shadow AlarmManager, toasts and started activities. The shared
 * setup in AlarmsTestBase launches the app with no band linked until a test calls link().
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.alarm.AlarmEditActivity;
import evmero.mibandmaster.alarm.AlarmSettingsActivity;
import evmero.mibandmaster.alarm.ChooseAlarmActivity;
import evmero.mibandmaster.alarm.RemindReceiver;

@RunWith(RobolectricTestRunner.class)
public class AlarmFragmentTest extends AlarmsTestBase {

    /**
     * Asks the adapter for a fresh view each time, passing no view to recycle, so a row reflects
     * the stored state as of the last idle().
     */
    View row(int position) {
        ListView list = AlarmFragment.alarmList;
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void listSwitchesEditsDeletesAndSwitchesExpiredBandAlarmsOff() {
        // The alarm() arguments are mode, slot, hour, minute, day mask and enabled. This phone
        // alarm repeats every day (0x7F) and starts switched off.
        AlarmInfo phone = alarm(2, 0, 7, 30, 0x7F, 0);
        AlarmInfo expired = alarm(4, 0, 6, 0, 0, 1);
        // A one-off band alarm (days 0) whose expiry passed a minute ago and that is saved as
        // enabled, so opening the list has to switch it off.
        expired.expireTime = (int) (System.currentTimeMillis() / 1000) - 60;
        AlarmDatabase.save(expired);
        AlarmInfo onBand = alarm(4, 1, 6, 30, 0x7F, 1);

        drawer(R.id.action_alarm);
        // The rest of the test relies on the rows coming in the order phone, expired, onBand.
        assertEquals(3, AlarmFragment.alarmList.getAdapter().getCount());
        assertEquals(0, AlarmDatabase.getAlarm(expired.id, "id").enabled);

        ((SwitchCompat) row(0).findViewById(R.id.enabled_switch)).setChecked(true);
        idle();
        // Turning the switch on stores the flag and hands the alarm to RemindReceiver. It also
        // schedules the system alarm at the time alarmUtil computes for that alarm.
        assertEquals(1, AlarmDatabase.getAlarm(phone.id, "id").enabled);
        assertEquals(phone.id, RemindReceiver.alarmInfo.id);
        AlarmManager am = app.getSystemService(AlarmManager.class);
        assertEquals(MainService.alarmUtil.nextAlarmTime(phone), shadowOf(am).getNextScheduledAlarm().triggerAtTime);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("larm"));

        row(0).performClick();
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(phone.id, edit.getIntExtra("id", -1));

        View r = row(1);
        assertTrue(r.performLongClick());
        // A long click opens a confirmation dialog instead of the editor.
        assertNull(shadowOf(app).getNextStartedActivity());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(AlarmDatabase.getAlarm(expired.id, "id"));
        // Removing the expired alarm leaves two rows, so onBand moves up to position 1.
        assertEquals(2, AlarmFragment.alarmList.getAdapter().getCount());
        // A band alarm that is on stays while no band is linked to switch it off.
        assertTrue(row(1).performLongClick());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNotNull(AlarmDatabase.getAlarm(onBand.id, "id"));
        // The refusal is reported through the write-error toast.
        assertEquals(app.getString(R.string.alarm_error_of_write), ShadowToast.getTextOfLatestToast());

        // The add button leads to the alarm type chooser, and the toolbar settings item leads to
        // the alarm settings screen.
        activity.findViewById(R.id.add_button).performClick();
        assertEquals(ChooseAlarmActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.toolbar_action_settings);
        assertEquals(AlarmSettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void smartAlarmRowShowsItsWindowAndABandAlarmDeletedWhileLinkedLeavesTheList() {
        // Linking a Band 3 lets the band alarm's deletion be written to the band.
        link(DeviceScanner.MI_BAND_3, null);
        AlarmInfo smart = alarm(3, 0, 7, 15, 0x7F, 0);
        smart.smartTime = 25;
        AlarmDatabase.save(smart);
        AlarmInfo band = alarm(4, 0, 6, 0, 0x7F, 1);
        drawer(R.id.action_alarm);
        // A smart alarm shows its window as start -> end, where the start is smartTime minutes
        // before the alarm: 7:15 minus 25 minutes gives 06:50.
        assertEquals("06:50 -> 07:15", ((TextView) row(0).findViewById(R.id.repeat_time)).getText().toString());

        assertTrue(row(1).performLongClick());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deletion completes only after the band write, so idle() is repeated up to five times
        // until the row is gone from the database.
        for (int i = 0; i < 5 && AlarmDatabase.getAlarm(band.id, "id") != null; i++) idle();
        assertNull(AlarmDatabase.getAlarm(band.id, "id"));
        assertEquals(1, AlarmFragment.alarmList.getAdapter().getCount());
    }
}
