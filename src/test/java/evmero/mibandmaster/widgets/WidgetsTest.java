/*
 * Places three app widgets through Robolectric's shadow AppWidgetManager and stores a weight
 * measurement and a step count through the app's own entry points. It then runs the main looper
 * and reads each widget's rendered text back. The service is created first so
 * MainService.userSettings exists before the test sets the profile, unit and step goal the widgets
 * format with.
 */
package evmero.mibandmaster.widgets;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import unnamed.HomeFragment;
import unnamed.SyncUtils;
import unnamed.WeightDatabase;
import unnamed.WeightUtil;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    @Test
    public void placedWidgetsShowWhatTheAppReports() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(MainService.class).create();
        MainService.userSettings.weightMainProfile = 1;
        MainService.userSettings.distanceUnit = 0;
        MainService.userSettings.stepsGoal = 10000;
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // All three widgets use the same layout, so each one is read through the same widget_value
        // and widget_label ids.
        int weight = widgets.createWidget(WeightWidget.class, R.layout.widget_value);
        int steps = widgets.createWidget(StepsWidget.class, R.layout.widget_value);
        int goal = widgets.createWidget(GoalWidget.class, R.layout.widget_value);

        // The measurement is stored under profile 1, which matches weightMainProfile, so the
        // weight widget shows it. 70f in kilograms is expected as "70.0 kg".
        WeightDatabase.addMeasurement(new SyncUtils(SyncUtils.UNIT_KG, 70f, 1000, true, false), 1);
        WeightUtil.processNewWeightData(null);
        HomeFragment.updateSteps(7500);
        ShadowLooper.idleMainLooper();

        assertEquals("70.0 kg", text(widgets.getViewFor(weight), R.id.widget_value));
        assertEquals(app.getString(R.string.widget_weight), text(widgets.getViewFor(weight), R.id.widget_label));
        assertEquals("7500", text(widgets.getViewFor(steps), R.id.widget_value));
        // The goal widget shows steps over stepsGoal as a percentage: 7500 / 10000 gives 75%.
        assertEquals("75%", text(widgets.getViewFor(goal), R.id.widget_value));
        // performClick returns true only when a click listener ran, so either check confirms the
        // weight widget reacts to a tap.
        assertTrue(widgets.getViewFor(weight).performClick() || widgets.getViewFor(weight).hasOnClickListeners());
    }

    /**
     * Throws an exception rather than failing an assertion if the view lacks the id or the view is
     * not a TextView.
     */
    static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }
}
