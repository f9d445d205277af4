/*
 * Tests alarm editing on a linked band, using the app, link, alarm, peer writes, lastWrite, queue
 * and idle that AlarmsTestBase provides. A band alarm picked from ChooseAlarmActivity is saved at
 * once in the first free slot, saved again with its edits when the editor closes, and written to
 * the band's control point; deleting writes again and removes the row. A phone alarm takes repeat
 * days, a ringtone and a template, and its check goes to the queue. Disabling all alarms writes to
 * the band from outside the main thread and switches the stored alarm off.
 */
package evmero.mibandmaster.alarm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import evmero.mibandmaster.R;
import evmero.mibandmaster.notification.NotificationTemplateActivity;
import evmero.mibandmaster.view.PreferenceHostTest;
import unnamed.AlarmDatabase;
import unnamed.AlarmInfo;
import unnamed.AlarmsTestBase;
import unnamed.DeviceScanner;
import unnamed.MiBand2Util;

@RunWith(RobolectricTestRunner.class)
public class AlarmEditActivityTest extends AlarmsTestBase {

    ActivityController<AlarmEditActivity> edit(Intent intent) {
        // The class is set on whatever intent is passed, so a bare intent carrying only an id also
        // opens the editor.
        ActivityController<AlarmEditActivity> c = Robolectric.buildActivity(AlarmEditActivity.class, intent.setClass(app, AlarmEditActivity.class)).setup();
        idle();
        return c;
    }

    @Test
    public void newBandAlarmTakesTheFirstFreeSlotSavesItsFieldsAndIsWrittenOnLeaving() {
        link(DeviceScanner.MI_BAND_3, null);
        alarm(4, 0, 6, 0, 0x7F, 1);
        ChooseAlarmActivity choose = Robolectric.setupActivity(ChooseAlarmActivity.class);
        ListView modes = choose.findViewById(R.id.list);
        // The chooser offers six modes; item 4 is the one that creates a band alarm here.
        assertEquals(6, modes.getAdapter().getCount());
        shadowOf(modes).performItemClick(4);
        // The chooser starts the editor, and that recorded intent is used to build it.
        ActivityController<AlarmEditActivity> c = edit(shadowOf(app).getNextStartedActivity());
        AlarmEditActivity e = c.get();
        // Slot 1 is the first free one while the alarm made above exists, and the row is already
        // saved on opening.
        assertEquals(1, e.alarmInfo.slot);
        assertNotNull(AlarmDatabase.getAlarm(1));

        ((EditTextPreference) e.getPreferenceScreen().findPreference("label")).setText("Gym");
        ((CheckBoxPreference) e.getPreferenceScreen().findPreference("lazy")).setChecked(true);
        // Closing the editor saves the edited fields and writes the alarm to the band.
        c.pause().stop().destroy();
        idle();
        AlarmInfo saved = AlarmDatabase.getAlarm(1);
        assertEquals("Gym", saved.label);
        assertEquals(1, saved.lazy);
        // The hour and minute appear as two hex digits each; hour 7 and minute 5 would give " <-
        // 30c107057f".
        assertEquals(MiBand2Util.charControlPointUuid + String.format(" <- 30c1%02x%02x7f", saved.hour, saved.minute), lastWrite());

        e = edit(new Intent().putExtra("id", saved.id)).get();
        shadowOf(e).clickMenuItem(R.id.toolbar_action_delete);
        idle();
        // The delete write differs from the save write only in its second byte, 41 in place of c1.
        assertEquals(MiBand2Util.charControlPointUuid + String.format(" <- 3041%02x%02x7f", saved.hour, saved.minute), lastWrite());
        assertNull(AlarmDatabase.getAlarm(1));
        assertTrue(e.isFinishing());
    }

    @Test
    public void phoneAlarmTakesARingtoneAndATemplateChecksThroughTheQueueAndIsDeleted() {
        link(DeviceScanner.MI_BAND_3, null);
        AlarmInfo a = alarm(2, 0, 7, 0, 0x7F, 1);
        AlarmEditActivity e = edit(new Intent().putExtra("id", a.id)).get();
        AlertDialog days = PreferenceHostTest.openDialog(e, "repeat_days");
        ((CheckBox) days.findViewById(R.id.monday_checkbox)).setChecked(false);
        days.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Unchecking Monday turns 0x7F into 0x7E, so Monday is the lowest bit of the day mask.
        assertEquals(0x7E, e.alarmInfo.days);

        e.getPreferenceScreen().findPreference("set_ringtone").performClick();
        Intent picker = shadowOf(e).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        // Hands the picker's answer back as the system would, with the chosen ringtone's URI.
        shadowOf(e).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse("content://ring/1")));
        assertEquals("content://ring/1", e.alarmInfo.ringtonePath);

        e.getPreferenceScreen().findPreference("set_template").performClick();
        assertEquals(NotificationTemplateActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        NotificationTemplateActivity.template = "{label}!";
        // Acts as the template screen does on closing: the static template is set first, then the
        // callback the editor left is run.
        NotificationTemplateActivity.onCloseCallback.run();

        shadowOf(e).clickMenuItem(R.id.toolbar_action_check);
        // The check puts a notification on the queue under the app name "Alarm" with the chosen
        // template.
        assertEquals("Alarm", queue.added.get(0).appName);
        assertEquals("{label}!", queue.added.get(0).template);

        shadowOf(e).clickMenuItem(R.id.toolbar_action_delete);
        assertNull(AlarmDatabase.getAlarm(a.id, "id"));
        assertTrue(e.isFinishing());
    }

    @Test
    public void disableAllClearsEveryBandSlotAndSwitchesTheBandAlarmsOff() throws Exception {
        link(DeviceScanner.MI_BAND_3, null);
        AlarmInfo a = alarm(4, 2, 6, 0, 0x7F, 1);
        AlarmSettingsActivity s = Robolectric.setupActivity(AlarmSettingsActivity.class);
        // Writes are counted from here, so only those caused by disabling are checked.
        int before = peer.writes.size();
        s.getPreferenceScreen().findPreference("disable_all_alarms").performClick();
        // The disabling runs while isRunning is true and off the main thread, so the loop waits up
        // to 200 rounds of 10 ms, about two seconds, idling each time.
        for (int i = 0; i < 200 && s.isRunning; i++) { Thread.sleep(10); idle(); }
        // Five writes are expected for the band's slots, the last one a single command ending in
        // zeros.
        assertEquals(before + 5, peer.writes.size());
        assertEquals(MiBand2Util.charControlPointUuid + " <- 3004000000", lastWrite());
        // The stored alarm is switched off as well as the band's slots.
        assertEquals(0, AlarmDatabase.getAlarm(a.id, "id").enabled);
    }
}
