/*
 * A Robolectric test of sleep detection and the sleep screen; before it, MainService is created
 * and MainActivity is set up and idled. The test stores a night of per-minute activity as a sync
 * would, opens the sleep screen and ends a sync. It then expects a sleep record with its stages,
 * the total shown, the chart, the text for a tapped segment and the editor's start intent.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.sleep.SleepEditor;

@RunWith(RobolectricTestRunner.class)
public class SleepFragmentTest {
    Application app = RuntimeEnvironment.getApplication();
    MainActivity home;

    @Before
    public void start() {
        Robolectric.buildService(MainService.class).create();
        home = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stores minutes as a sync does: {minutes, steps, intensity} runs from start; returns the new sync time. */
    static int sync(int start, int[][] runs) {
        // Each run adds run[0] one-minute entries, passing intensity before steps to
        // ActivityDataEntry. The sync time stored is what saveEntries returns, while the method
        // itself returns start.
        ArrayList<ActivityDataEntry> entries = new ArrayList<>();
        for (int[] run : runs) for (int i = 0; i < run[0]; i++) entries.add(new ActivityDataEntry(1, run[2], run[1]));
        MainService.userSettings.lastSyncTime = ActivityStore.saveEntries(entries, start);
        return start;
    }

    /**
     * The previous day at the given hour sharp, in local time and epoch seconds; 22 gives
     * yesterday at 22:00:00.000.
     */
    static int yesterdayAt(int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -1);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return (int) (c.getTimeInMillis() / 1000);
    }

    @Test
    public void aSyncedNightIsDetectedAndShownWithItsStages() {
        // 30 min moving, 120 still (deep), 5 moving, 180 still (light), 30 moving.
        int start = sync(yesterdayAt(22), new int[][] {{30, 40, 60}, {120, 0, 5}, {5, 10, 50}, {180, 0, 20}, {30, 50, 70}});
        // The sleep screen is opened before the sync ends, so the detected night reaches a
        // fragment that is already showing.
        MainActivity.navigationView.getMenu().performIdentifierAction(R.id.action_sleep, 0);
        MainService.bandManager.onSyncEnded(null);
        shadowOf(Looper.getMainLooper()).idle();

        SleepRecord sleep = SleepDB.getLastSleep(true);
        // Sleep starts after the first 30 moving minutes and ends after 30 + 120 + 5 + 180 = 335
        // minutes; the last 30 moving minutes are left out.
        assertEquals(start + 30 * 60, sleep.startTime);
        assertEquals(start + 335 * 60, sleep.endTime);
        // Stages are stage:minutes pairs in order: deep 120 as 2, the 5 moving minutes as 0, light
        // 180 as 1.
        assertEquals("2:120;0:5;1:180", sleep.stages);
        // 5 h 0 min counts only the 120 + 180 still minutes, not the 5 moving ones.
        assertEquals("5 h 0 min", ((TextView) home.findViewById(R.id.sleep_total)).getText().toString());
        assertEquals(sleep.endTime, SleepFragment.sleepChart.records.get(0).endTime);

        // A width of 305 matches the night's 305 stage minutes, and x = 200 lies past the first
        // 125 (deep plus moving), so the touch selects the light stage.
        SleepFragment.sleepChartExt.segmentsView.width = 305;
        SleepFragment.sleepChartExt.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 10, 0));
        assertEquals(app.getString(R.string.light_sleep) + ": " + AppUtils.formatTime(start + 156 * 60) + " — "
                + AppUtils.formatTime(start + 335 * 60), SleepFragment.sleepChartExt.selectedText);

        home.findViewById(R.id.sleep_edit).performClick();
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals(SleepEditor.class.getName(), editor.getComponent().getClassName());
        // The editor gets the detected record's id as the sleep_id extra.
        assertEquals(sleep.id, editor.getIntExtra("sleep_id", -1));
    }
}
