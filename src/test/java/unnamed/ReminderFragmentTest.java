/*
 * A Robolectric test of the reminder screens against a linked band, using helpers of
 * AlarmsTestBase: link, drawer, idle, lastWrite and the peer's list of writes. It adds a reminder
 * through the chooser and the editor, then checks what is stored and what is written to the band.
 * It then reorders two reminders by a swap, rewrites all of them to the band, and finally disables
 * all from the settings screen.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import androidx.preference.EditTextPreference;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.reminder.ChooseReminderActivity;
import evmero.mibandmaster.reminder.ReminderEditActivity;
import evmero.mibandmaster.reminder.ReminderSettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class ReminderFragmentTest extends AlarmsTestBase {

    @Test
    public void reminderIsAddedWrittenToTheBandReorderedAndAllAreDisabled() throws Exception {
        link(DeviceScanner.MI_BAND_4, null);
        MainActivity.updateMenuHeader();
        drawer(R.id.action_reminders);
        activity.findViewById(R.id.add_button).performClick();
        assertEquals(ChooseReminderActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        ChooseReminderActivity choose = Robolectric.setupActivity(ChooseReminderActivity.class);
        // Picking row 1 of the chooser starts the editor; that queued intent is taken and used to
        // build the editor activity.
        shadowOf((ListView) choose.findViewById(R.id.list)).performItemClick(1);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<ReminderEditActivity> c = Robolectric.buildActivity(ReminderEditActivity.class, intent).setup();
        // A turned screen goes on with the same new reminder.
        c.recreate();
        ((EditTextPreference) c.get().getPreferenceScreen().findPreference("title")).setText("Pills");
        // The reminder is expected in the store only after the editor is paused, stopped and
        // destroyed and the looper is idled.
        c.pause().stop().destroy();
        idle();
        Reminder r = ReminderStore.getReminderBySlot(0);
        assertEquals("Pills", r.title);
        // An empty slot 1 shows that the recreate did not store a second reminder.
        assertNull(ReminderStore.getReminderBySlot(1));
        assertEquals(1, r.repeatMode);
        assertTrue(lastWrite(), lastWrite().startsWith(MiBand2Util.charControlPointUuid + " <- 33000101"));
        // 50696c6c73 is "Pills" in hex, so the write ends with the title's bytes.
        assertTrue(lastWrite().endsWith("50696c6c73"));
        assertEquals(1, ReminderFragment.reminderList.getAdapter().getCount());

        ReminderStore.insertReminder(new Reminder(-1, 1, 0, 0, 0, "Call", 1, 1, 1, 2030, 9, 0));
        ReminderFragment.updateListView();
        Collections.swap(ReminderFragment.reminders, 0, 1);
        // The list is swapped in memory and the end-of-swap runnable is run by hand; after that,
        // the store is expected to list "Call" first.
        ReminderFragment.reminderList.onEndSwapRunnable.run();
        assertEquals("Call", ReminderStore.loadAll().get(0).title);

        int before = peer.writes.size();
        assertTrue(MainService.sleepTracker.rewriteAll());
        // Two writes are expected for the two stored reminders.
        assertEquals(before + 2, peer.writes.size());

        ReminderSettingsActivity s = Robolectric.setupActivity(ReminderSettingsActivity.class);
        s.getPreferenceScreen().findPreference("disable_all_reminders").performClick();
        // Polls up to 200 times, 10 ms apart, while the settings screen reports that a deletion is
        // in progress.
        for (int i = 0; i < 200 && s.deletingAll; i++) { Thread.sleep(10); idle(); }
        // Twelve writes since the count: two from the rewrite and ten more from disabling all.
        assertEquals(before + 12, peer.writes.size());
        assertEquals(0, ReminderStore.getReminderBySlot(0).enabled);
    }
}
