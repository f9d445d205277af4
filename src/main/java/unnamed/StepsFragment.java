/*
 * Shows steps data whose views are held in static fields. onCreateView sets those fields and
 * onDestroyView clears them, so the static refresh methods can be called from anywhere and do
 * nothing while no view exists. A period button sets period and calls refreshCharts. That method
 * fills bar entries per hour or per day from ActivityStore, sets them on the chart, and then calls
 * refreshData for the text fields.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.google.android.material.snackbar.Snackbar;

import android.widget.TextView;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The steps screen: the day's steps, distance, calories and share of the goal, and a chart of
 * today's steps per hour (day), or of the steps per day over the last 7 (week) or 30 days (month).
 */
public class StepsFragment extends Fragment {

    /**
     * These static fields are non-null only between onCreateView and onDestroyView.
     */
    public static StepsFragment instance;
    public static Snackbar snackbar;
    public static BarChart chart;
    public static TextView stepsView, distanceView, caloriesView, goalView;

    /**
     * These values match the order of the buttons array in onCreateView, where the button index
     * becomes the period.
     */
    public static final int PERIOD_DAY = 0, PERIOD_WEEK = 1, PERIOD_MONTH = 2;
    /**
     * Reset to PERIOD_DAY each time the view is created.
     */
    public static int period = PERIOD_DAY;

    public StepsFragment() {
    }

    /**
     * The time of the first stored activity minute at or after startTime (Unix seconds), or 0
     * when there is none. The lists, when given, get the first columns of columns hours.
     */
    public static int getFirstRecordTime(ArrayList<Long> timestamps, ArrayList<BarEntry> entries, int startTime, int columns) {
        // The upper bound Integer.MAX_VALUE leaves the range open-ended, and element 0 of the
        // result is taken as the first record.
        ArrayList<ActivityRecord> first = ActivityStore.getActivityData(startTime, Integer.MAX_VALUE);
        // With no data, 0 is returned and the lists are left untouched.
        if (first == null || first.size() == 0) return 0;
        int time = first.get(0).timestamp;
        // The lists are filled only when both are given. The hours then start at the record's own
        // time, which need not be on an hour boundary.
        if (timestamps != null && entries != null) fillHours(timestamps, entries, time, columns);
        return time;
    }

    /** One entry per hour from startTime with that hour's steps; timestamps in ms. */
    public static void fillHours(ArrayList<Long> timestamps, ArrayList<BarEntry> entries, int startTime, int hours) {
        int[] steps = new int[hours];
        ArrayList<ActivityRecord> data = ActivityStore.getActivityData(startTime, startTime + hours * 3600);
        // Each record goes to the bucket (timestamp - startTime) / 3600. For example, with
        // startTime at midnight, a record at 02:30 (9000 s) lands in bucket 2, the third bar.
        if (data != null)
            for (ActivityRecord record : data) steps[(record.timestamp - startTime) / 3600] += record.steps;
        for (int i = 0; i < hours; i++) {
            // The sum is int seconds and is widened to long milliseconds only at the
            // multiplication by 1000L.
            timestamps.add((startTime + i * 3600) * 1000L);
            // The x value is the bucket index, not a time; the matching time sits at the same
            // index in timestamps.
            entries.add(new BarEntry(i, steps[i]));
        }
    }

    /** One entry per day from startTime (a midnight) with that day's steps; timestamps in ms. */
    public static void fillDays(ArrayList<Long> timestamps, ArrayList<BarEntry> entries, int startTime, int days) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(startTime * 1000L);
        for (int i = 0; i < days; i++) {
            int from = (int) (day.getTimeInMillis() / 1000L);
            // Calendar.add moves to the next local midnight, so a day containing a daylight-saving
            // change spans 23 or 25 hours instead of a fixed 86400 s.
            day.add(Calendar.DAY_OF_YEAR, 1);
            int steps = 0;
            // Each day's steps come from a separate query from one midnight to the next.
            ArrayList<ActivityRecord> data = ActivityStore.getActivityData(from, (int) (day.getTimeInMillis() / 1000L));
            if (data != null) for (ActivityRecord record : data) steps += record.steps;
            timestamps.add(from * 1000L);
            entries.add(new BarEntry(i, steps));
        }
    }

    /**
     * Returns the current local date with the hour, minute, second and millisecond set to zero.
     */
    public static Calendar todayMidnight() {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        return midnight;
    }

    /** Redraws the chart for the chosen period from the stored activity data (after a band sync). */
    public static void refreshCharts() {
        // Returns early while no view exists.
        if (chart == null) return;
        Calendar midnight = todayMidnight();
        ArrayList<Long> timestamps = new ArrayList<>();
        ArrayList<BarEntry> entries = new ArrayList<>();
        // The day view shows 24 hourly bars starting at today's midnight.
        if (period == PERIOD_DAY) fillHours(timestamps, entries, (int) (midnight.getTimeInMillis() / 1000L), 24);
        else {
            int days = period == PERIOD_WEEK ? 7 : 30;
            // Shifting by 1 - days makes the last bar today. A week moves back 6 days, giving 7
            // bars; a month moves back 29, giving 30.
            midnight.add(Calendar.DAY_OF_YEAR, 1 - days);
            fillDays(timestamps, entries, (int) (midnight.getTimeInMillis() / 1000L), days);
        }
        // The label is never shown because the legend is disabled in onCreateView.
        BarDataSet dataSet = new BarDataSet(entries, "DataSet 1");
        dataSet.setColor(MainActivity.colorPrimary);
        dataSet.setDrawValues(false);
        chart.setData(new BarData(dataSet));
        chart.invalidate();
        // Refreshing the chart also refreshes the text fields.
        refreshData();
    }

    /**
     * Shows the day's steps (the band's live count, or the stored minutes of today when those are
     * more), the distance, the calories and the share of the goal.
     */
    public static void refreshData() {
        // Nothing is shown until the views exist and the settings are loaded.
        if (stepsView == null || MainService.userSettings == null) return;
        int steps = MainService.bandManager != null ? MainService.bandManager.steps : 0;
        int stored = 0;
        ArrayList<ActivityRecord> today = ActivityStore.getActivityData((int) (todayMidnight().getTimeInMillis() / 1000L), Integer.MAX_VALUE);
        if (today != null) for (ActivityRecord record : today) stored += record.steps;
        // The larger of the two counts wins. For example, a live count of 4200 against 3900 stored
        // gives 4200.
        steps = Math.max(steps, stored);
        stepsView.setText(AppUtils.formatSteps(steps));

        int meters = AppUtils.calculateDistance(steps, MainService.userSettings.userInfoHeight);
        String distance;
        // A distanceUnit of 0 gives metric: 1530 m shows as "1.5 km" and 850 m as "850 m"; any
        // other value gives miles. replace swaps a decimal comma for a dot, since String.format
        // uses the default locale.
        if (MainService.userSettings.distanceUnit == 0) distance = meters >= 1000
                ? String.format("%.1f", meters / 1000f).replace(",", ".") + " " + MainService.appContext.getString(R.string.unit_km)
                : meters + " " + MainService.appContext.getString(R.string.unit_m);
        else distance = String.format("%.2f", AppUtils.metersToMiles(meters)).replace(",", ".") + " " + MainService.appContext.getString(R.string.unit_mi);
        distanceView.setText(MainService.appContext.getString(R.string.steps_distance_title) + "\n" + distance);
        caloriesView.setText(MainService.appContext.getString(R.string.steps_calories_title) + "\n" + AppUtils.calculateCalories(steps, WeightData.getWeight()));
        int goal = MainService.userSettings.stepsGoal;
        // A goal of 0 shows 0% instead of dividing by zero. The division is integer: 7500 of 10000
        // gives 75.
        goalView.setText(MainService.appContext.getString(R.string.steps_goal_title) + "\n" + AppUtils.formatSteps(goal)
                + " (" + (goal > 0 ? steps * 100 / goal : 0) + "%)");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.steps_fragment, container, false);
        instance = this;
        // The snackbar is created with empty text; its text is set when it is used.
        snackbar = Snackbar.make(container, "", Snackbar.LENGTH_SHORT);
        period = PERIOD_DAY;
        stepsView = (TextView) root.findViewById(R.id.steps_value);
        distanceView = (TextView) root.findViewById(R.id.steps_distance);
        caloriesView = (TextView) root.findViewById(R.id.steps_calories);
        goalView = (TextView) root.findViewById(R.id.steps_goal);
        int[] buttons = { R.id.steps_day, R.id.steps_week, R.id.steps_month };
        for (int i = 0; i < buttons.length; i++) {
            // The final copy lets each lambda capture its own button index.
            final int chosen = i;
            root.findViewById(buttons[i]).setOnClickListener(v -> {
                period = chosen;
                refreshCharts();
            });
        }
        chart = (BarChart) root.findViewById(R.id.steps_chart);
        chart.getDescription().setEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.getAxisRight().setEnabled(false);
        chart.setNoDataText(getString(R.string.no_data));
        // Draws the day chart once the views are ready.
        refreshCharts();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the statics turns later refresh calls into no-ops and stops the destroyed views
        // from being retained.
        instance = null;
        snackbar = null;
        chart = null;
        stepsView = distanceView = caloriesView = goalView = null;
    }
}
