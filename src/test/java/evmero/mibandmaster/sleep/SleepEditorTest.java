/*
 * Drives the sleep editor through Robolectric to add, validate, edit, delete and restore a
 * manually entered sleep over stored activity data. start() boots MainService, clears all sleeps
 * and saves 120 activity entries from t0, keeping the returned time as the last sync. save() opens
 * the editor with the add flag and sleep id as extras, types both times, taps save, drains the
 * main looper and returns the latest toast, so each refusal is matched by its message. All steps
 * share one database, so each later edit, delete and restore acts on the row the earlier saves
 * left.
 */
package evmero.mibandmaster.sleep;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import unnamed.ActivityDataEntry;
import unnamed.ActivityStore;
import unnamed.SleepDB;
import unnamed.SleepRecord;

@RunWith(RobolectricTestRunner.class)
public class SleepEditorTest {
    android.app.Application app = RuntimeEnvironment.getApplication();
    /**
     * Minute precision only, so seconds are dropped when a time is typed; t0 is hour-aligned and
     * every offset used is a whole number of minutes, so nothing is lost.
     */
    SimpleDateFormat format = new SimpleDateFormat("dd.MM.yy HH:mm");
    /**
     * Seconds since the epoch, floored to the hour by integer division and moved back three days:
     * at 10:47 now this gives 10:00 three days earlier.
     */
    int t0 = (int) (System.currentTimeMillis() / 1000 / 3600 * 3600) - 3 * 86400;

    @Before
    public void start() {
        Robolectric.buildService(MainService.class).create();
        SleepDB.removeSleepDataFrom(0);
        ArrayList<ActivityDataEntry> entries = new ArrayList<>();
        for (int i = 0; i < 120; i++) entries.add(new ActivityDataEntry(1, 20, 0));
        MainService.userSettings.lastSyncTime = ActivityStore.saveEntries(entries, t0);
    }

    String save(boolean add, int id, int start, int end) {
        SleepEditor editor = Robolectric.buildActivity(SleepEditor.class, new Intent(RuntimeEnvironment.getApplication(), SleepEditor.class)
                .putExtra("add_sleep", add).putExtra("sleep_id", id)).setup().get();
        ((EditText) editor.findViewById(R.id.start_sleep_time)).setText(format.format(new Date(start * 1000L)));
        ((EditText) editor.findViewById(R.id.end_sleep_time)).setText(format.format(new Date(end * 1000L)));
        editor.findViewById(R.id.save_sleep).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void addEditDeleteAndRestoreASleep() {
        // 600 s is a 10-minute sleep, below the minimum, so it is refused.
        assertEquals(app.getString(R.string.sleep_min), save(true, -1, t0, t0 + 600));
        assertEquals(app.getString(R.string.start_more_than_end), save(true, -1, t0 + 3600, t0));
        // 6000 s, 100 minutes, is accepted; its stages come back as 1:101.
        save(true, -1, t0, t0 + 100 * 60);
        SleepRecord sleep = SleepDB.getLastSleep(true);
        assertEquals(1, sleep.manually);
        assertEquals("1:101", sleep.stages);
        // A span lying inside the saved sleep is refused while that sleep exists.
        assertEquals(app.getString(R.string.need_to_delete_sleeps), save(true, -1, t0 + 600, t0 + 3000));

        // Editing re-analyses the new span and replaces the row; a span past the synced data keeps it. Too long is refused.
        assertEquals(app.getString(R.string.no_data_for_period), save(false, sleep.id, t0 + 600, t0 + 36000));
        assertEquals(app.getString(R.string.sleep_max), save(false, sleep.id, t0, t0 + 17 * 3600));
        // The refused edit left the row's start time as it was.
        assertEquals(sleep.startTime, SleepDB.getLastSleep(true).startTime);
        // A 40-minute span inside the data is accepted and gives stages 1:41.
        save(false, sleep.id, t0 + 600, t0 + 3000);
        sleep = SleepDB.getLastSleep(true);
        assertEquals("1:41", sleep.stages);

        SleepEditor editor = Robolectric.buildActivity(SleepEditor.class, new Intent().putExtra("sleep_id", sleep.id)).setup().get();
        editor.findViewById(R.id.delete_sleep).performClick();
        assertNull(SleepDB.getLastSleep(true));
        assertEquals(1, SleepDB.getDeleted().size());

        RestoreDeletedSleepActivity restore = Robolectric.buildActivity(RestoreDeletedSleepActivity.class).setup().get();
        restore.listView.performItemClick(null, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sleep.startTime, SleepDB.getLastSleep(true).startTime);
        assertEquals(0, restore.listView.getAdapter().getCount());
    }
}
