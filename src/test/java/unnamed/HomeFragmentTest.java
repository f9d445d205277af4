/*
 * Robolectric tests of the home screen that MainActivity opens with, driven through the app's
 * static stores, settings and update calls. Before each test MainService is created. openHome then
 * builds and sets up the activity and idles the main looper, so work posted during setup has run
 * before any view is read. One test seeds the heart-rate, sleep and weight stores and the step
 * goal, opens the screen, and then pushes live steps, a battery reading and a scale measurement
 * through static calls, checking the texts each time. Another drags the refresh layout and looks
 * for the sync log line. The last taps each block and checks which fragment or activity it opens.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.BarChart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.battery.BatteryPopup;
import evmero.mibandmaster.view.SleepChartHome;
import evmero.mibandmaster.view.StepsProgressbar;
import evmero.mibandmaster.weight.WeightFragment;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    Application app;
    MainActivity home;
    /**
     * Current time in whole seconds since the epoch, cut to int; the records below are placed
     * relative to it.
     */
    int now = (int) (System.currentTimeMillis() / 1000);

    /**
     * The service is created before each test body writes MainService.userSettings or opens the
     * activity.
     */
    @Before
    public void startService() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(MainService.class).create();
    }

    void openHome() {
        home = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reads a TextView's text by id from the open activity; it throws if openHome has not run or
     * the view is not a TextView.
     */
    String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void blocksShowWhatTheStoresAndTheBandHold() {
        MainService.userSettings.stepsGoal = 10000;
        // The custom block starts in calories mode; later the test switches it to weight and
        // expects the two blocks to swap visibility.
        MainService.userSettings.customHomeBlock = HomeFragment.MODE_CALORIES;
        HeartrateRepository.saveHeartrateData(new ArrayList<>(Arrays.asList(new HeartrateSample(now - 30, 72))));
        // The record's start and end lie 440 minutes apart (30000 − 3600 = 26400 s), yet the
        // screen is expected to show 6 h 45 min, which is 95 + 310 minutes from the record's other
        // fields.
        SleepDB.addSleep(new SleepRecord(0, now - 30000, now - 3600, 0, 95, 310, "", 0, 0));
        MainService.userSettings.userInfoWeight = 70f; // entered, no scale reading yet
        openHome();

        assertEquals("6 h 45 min", text(R.id.sleep_time));
        assertEquals(now - 3600, ((SleepChartHome) home.findViewById(R.id.sleep_chart)).record.endTime);
        BarChart chart = home.findViewById(R.id.heartrate_chart);
        assertEquals(72f, chart.getData().getYMax(), 0f);
        // A goal of 10000 steps is expected as "10K".
        assertEquals("10K", text(R.id.goal));

        // Both updates are sent and then the main looper is idled once, so any work they post has
        // run before the asserts.
        HomeFragment.updateSteps(7500);
        BatteryListener.update(new BatteryInfo((byte) 55, null, 0, (byte) 0));
        ShadowLooper.idleMainLooper();
        assertEquals("7,500", text(R.id.day_steps));
        // 7500 of the 10000 goal gives 75 percent and a progress of 0.75; 263 calories are
        // expected for 7500 steps at 70 kg.
        assertEquals("75", text(R.id.goal_complete_percent));
        assertEquals("263", text(R.id.calories));
        assertEquals(0.75f, ((StepsProgressbar) home.findViewById(R.id.steps_progressbar)).progress, 0f);
        assertEquals("55", text(R.id.battery_level));

        MainService.userSettings.customHomeBlock = HomeFragment.MODE_WEIGHT;
        // The mode change is applied by calling updateLabels directly, without reopening the
        // activity.
        HomeFragment.updateLabels();
        assertEquals(View.VISIBLE, home.findViewById(R.id.weight_block).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.calories_block).getVisibility());
        assertEquals("70.0", text(R.id.weight));
        // A scale reading takes the entered weight's place.
        WeightDatabase.addMeasurement(new SyncUtils(SyncUtils.UNIT_KG, 80f, now - 60, true, false), MainService.userSettings.weightMainProfile);
        HomeFragment.updateLabels();
        // The scale reading of 80 kg, taken a minute ago, is expected in place of the 70 kg
        // entered in the settings.
        assertEquals("80.0", text(R.id.weight));
    }

    @Test
    public void pullToRefreshStartsASync() throws Exception {
        openHome();
        ViewGroup swipe = home.findViewById(R.id.swipe_refresh_layout);
        // One ACTION_DOWN at y 100, fourteen ACTION_MOVE events every 60 px from 120 to 900, and
        // an ACTION_UP at 900 make one long downward drag, all stamped with the same time.
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 900; y += 60)
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 900, 0));
        // Idling lets the layout handle the release before the spinner's animation end is called
        // by hand.
        ShadowLooper.idleMainLooper();
        // Robolectric's view animations skip View.onAnimationEnd, where the spinner hands on the refresh.
        Method end = swipe.getChildAt(1).getClass().getMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(swipe.getChildAt(1));

        // The test passes only if a log entry under the tag MBM equals this exact message.
        assertTrue(ShadowLog.getLogsForTag("MBM").stream().anyMatch(l -> l.msg.equals("MiBandApi.Sync runManually=true")));
    }

    @Test
    public void aTapOnABlockOpensItsScreen() {
        openHome();
        // The two arrays line up by index; the calories block and the progress bar both lead to
        // StepsFragment.
        int[] blocks = {R.id.hr_block, R.id.sleep_block, R.id.calories_block, R.id.steps_progressbar, R.id.weight_block};
        Class<?>[] screens = {HeartRateFragment.class, SleepFragment.class, StepsFragment.class, StepsFragment.class, WeightFragment.class};
        for (int i = 0; i < blocks.length; i++) {
            home.findViewById(blocks[i]).performClick();
            ShadowLooper.idleMainLooper();
            // Each tap must replace the fragment in content_main; going back and idling returns to
            // the home screen before the next tap.
            Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.content_main);
            assertEquals(screens[i], shown.getClass());
            home.onBackPressed();
            ShadowLooper.idleMainLooper();
        }

        while (shadowOf(app).getNextStartedActivity() != null) ;
        // The loop above drains every activity start queued so far, so the next start read here is
        // the one made by the battery block.
        home.findViewById(R.id.battery_block).performClick();
        assertEquals(BatteryPopup.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
