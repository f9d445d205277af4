/*
 * Checks that the heart-rate chart period chosen in HomeSettingsActivity is written through
 * SettingsDatabase and then read by the home screen's chart. The @Before hook creates MainService
 * and stores period 1, so the preference starts from a known value.
 */
package evmero.mibandmaster.home;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;

import com.github.mikephil.charting.charts.BarChart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import unnamed.SettingsDatabase;

@RunWith(RobolectricTestRunner.class)
public class HomeSettingsActivityTest {
    Application app;

    @Before
    public void startService() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(MainService.class).create();
        // Period 1 is saved before the settings screen opens, which is why the ListPreference
        // reads "1".
        MainService.userSettings.hrChartPeriod = 1;
        SettingsDatabase.updateSettings();
    }

    @Test
    public void theChosenChartPeriodIsStoredAndDrawnOnTheHomeScreen() {
        HomeSettingsActivity settings = Robolectric.buildActivity(HomeSettingsActivity.class).setup().get();
        ListPreference period = settings.getPreferenceScreen().findPreference("hr_chart_period");
        assertEquals("1", period.getValue());

        period.performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Index 3 of the dialog list is "12 hours"; choosing it stores hrChartPeriod 3.
        assertEquals("12 hours", dialog.getListView().getItemAtPosition(3));
        dialog.getListView().performItemClick(null, 3, 3);
        ShadowLooper.idleMainLooper();
        assertEquals(3, SettingsDatabase.getSettings().hrChartPeriod);

        // A new MainActivity reads the saved period, so its bar chart is expected to hold 12
        // entries for the 12-hour span.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        BarChart chart = home.findViewById(R.id.heartrate_chart);
        assertEquals(12, chart.getData().getEntryCount());
    }
}
