/*
 * A Robolectric test of the steps screen. Setup creates MainService and opens MainActivity. It
 * also sets live steps to 0, height to 170, the goal to 8000 and the distance unit to 0, the one
 * the km text expects. The test stores minutes for yesterday and today. It then checks the day
 * view, a later sync, the week and month views, live steps, and the history lookup by
 * getFirstRecordTime.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.github.mikephil.charting.data.BarEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;

@RunWith(RobolectricTestRunner.class)
public class StepsFragmentTest {
    Application app = RuntimeEnvironment.getApplication();
    MainActivity home;

    @Before
    public void start() {
        Robolectric.buildService(MainService.class).create();
        home = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MainService.bandManager.steps = 0;
        MainService.userSettings.userInfoHeight = 170;
        MainService.userSettings.stepsGoal = 8000;
        MainService.userSettings.distanceUnit = 0;
    }

    String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    static void store(int start, int minutes, int steps) {
        // nCopies repeats one ActivityDataEntry object with intensity 50 for every minute; the
        // sync time is then set to what saveEntries returns.
        ArrayList<ActivityDataEntry> entries = new ArrayList<>(Collections.nCopies(minutes, new ActivityDataEntry(1, 50, steps)));
        MainService.userSettings.lastSyncTime = ActivityStore.saveEntries(entries, start);
    }

    @Test
    public void stepsScreenShowsTheDayAndFollowsSyncsAndLiveSteps() {
        // Midnight today in epoch seconds; midnight − 86400 + 3600 is 01:00 yesterday on a 24-hour
        // day.
        int midnight = (int) (StepsFragment.todayMidnight().getTimeInMillis() / 1000);
        // Yesterday gets 2 minutes of 700 = 1400 steps; today from 08:00 gets 3 minutes of 1000 =
        // 3000.
        store(midnight - 86400 + 3600, 2, 700);
        store(midnight + 8 * 3600, 3, 1000);
        MainActivity.navigationView.getMenu().performIdentifierAction(R.id.action_steps, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("3,000", text(R.id.steps_value));
        assertEquals(app.getString(R.string.steps_distance_title) + "\n2.1 km", text(R.id.steps_distance));
        // 3000 of 8000 is 37.5 percent, shown as 37.
        assertEquals(app.getString(R.string.steps_goal_title) + "\n8,000 (37%)", text(R.id.steps_goal));
        // The chart has 24 entries, one per hour, and the largest is the 3000 of the 08:00 hour.
        assertEquals(24, StepsFragment.chart.getData().getDataSetByIndex(0).getEntryCount());
        assertEquals(3000f, StepsFragment.chart.getData().getYMax(), 0f);

        store(midnight + 9 * 3600, 1, 500);
        // After 500 more steps at 09:00 and an ended sync, the day total reads 3,500.
        MainService.bandManager.onSyncEnded(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3,500", text(R.id.steps_value));

        home.findViewById(R.id.steps_week).performClick();
        ArrayList<Long> ts = new ArrayList<>();
        ArrayList<BarEntry> week = new ArrayList<>();
        // The week has 7 entries ending with today: index 6 holds today's 3500 and index 5
        // yesterday's 1400.
        assertEquals(7, StepsFragment.chart.getData().getDataSetByIndex(0).getEntryCount());
        assertEquals(3500f, StepsFragment.chart.getData().getDataSetByIndex(0).getEntryForIndex(6).getY(), 0f);
        assertEquals(1400f, StepsFragment.chart.getData().getDataSetByIndex(0).getEntryForIndex(5).getY(), 0f);
        home.findViewById(R.id.steps_month).performClick();
        assertEquals(30, StepsFragment.chart.getData().getDataSetByIndex(0).getEntryCount());

        // Live steps of 6000 are then shown as the day value.
        HomeFragment.updateSteps(6000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("6,000", text(R.id.steps_value));
        // getFirstRecordTime fills the two empty lists made above. With these arguments it returns
        // yesterday 01:00, the earliest stored minute, and adds 12 entries, the first holding
        // yesterday's 1400.
        assertEquals(midnight - 86400 + 3600, StepsFragment.getFirstRecordTime(ts, week, 0, 12));
        assertEquals(12, week.size());
        assertEquals(1400f, week.get(0).getY(), 0f);
    }
}
