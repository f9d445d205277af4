/*
 * Stores heart-rate samples timed relative to the current second and checks the heart-rate and
 * stats screens built from them. The first test reads min, average and max from three samples,
 * switches the title from the last 24 hours to today's date, and opens the day's manage list to
 * delete its last row through a confirm dialog. The second test checks the stats counters against
 * bandDb fields and the sample count. Before each test, start creates the service, resets the
 * fragment's static modes and builds the main activity.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.heartrate.ManageHeartrateActivity;

@RunWith(RobolectricTestRunner.class)
public class HeartratePeriodFragmentTest {
    android.app.Application app = RuntimeEnvironment.getApplication();
    MainActivity home;
    /**
     * now is in seconds, so now - 7200, now - 3600 and now - 60 all fall inside the last 24 hours.
     */
    int now = (int) (System.currentTimeMillis() / 1000);

    @Before
    public void start() {
        Robolectric.buildService(MainService.class).create();
        // These modes are static and carry over, so both are set to false for the default 24-hour
        // title.
        HeartRateFragment.dateMode = false;
        HeartRateFragment.tenMinuteMode = false;
        home = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
    }

    String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void aDayOfPulsesShowsItsStatsAndItsMeasurementsCanBeDeleted() {
        // From 60, 90 and 120 the min is 60, the max is 120, and the average is (60 + 90 + 120) /
        // 3 = 90.
        HeartrateRepository.saveHeartrateData(new ArrayList<>(Arrays.asList(new HeartrateSample(now - 7200, 60),
                new HeartrateSample(now - 3600, 90), new HeartrateSample(now - 60, 120))));
        MainActivity.navigationView.getMenu().performIdentifierAction(R.id.action_heartrate, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("60", text(R.id.min_heartrate));
        assertEquals("90", text(R.id.avg_heartrate));
        assertEquals("120", text(R.id.max_heartrate));
        assertEquals(app.getString(R.string.last_24h), text(R.id.title_date));
        // The bar chart's first dataset has 24 entries for the 24-hour span.
        assertEquals(24, HeartratePeriodFragment.barChart.getData().getDataSetByIndex(0).getEntryCount());
        assertNotNull(HeartratePeriodFragment.pieChart.getData());

        // time_mode switches the title to text that starts with today's formatted date.
        home.findViewById(R.id.time_mode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(R.id.title_date).startsWith(AppUtils.formatDate(now)));

        home.findViewById(R.id.manage_heartrate).performClick();
        Intent manage = shadowOf(app).getNextStartedActivity();
        // The manage screen gets type "day" for the day now shown.
        assertEquals("day", manage.getStringExtra("type"));
        ManageHeartrateActivity list = Robolectric.buildActivity(ManageHeartrateActivity.class, manage).setup().get();
        ListView rows = list.findViewById(R.id.list);
        int stored = rows.getAdapter().getCount();
        // Clicking the last row opens a confirm dialog, and its positive button deletes that row.
        rows.performItemClick(null, stored - 1, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(stored - 1, ((ListView) list.findViewById(R.id.list)).getAdapter().getCount());
        // Three samples minus the deleted one leaves two stored.
        assertEquals(2, HeartrateRepository.count());
    }

    @Test
    public void statsScreenShowsTheCounters() {
        HeartrateRepository.saveHeartrateData(new ArrayList<>(Arrays.asList(new HeartrateSample(now - 60, 70))));
        // counter1 shows count (3) and counter4 shows notificationCount (7). counter9 reads 1
        // while one sample is stored.
        MainService.bandDb.count = 3;
        MainService.bandDb.notificationCount = 7;
        MainActivity.navigationView.getMenu().performIdentifierAction(R.id.action_stats, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", text(R.id.counter1));
        assertEquals("7", text(R.id.counter4));
        assertEquals("1", text(R.id.counter9));
        // The stats page also holds the sensor start button.
        assertNotNull(home.findViewById(R.id.start_button));
    }
}
