/*
 * Shows one day of heart-rate data as a bar chart and a pie chart, with min, average and max
 * labels. The views, charts, selected time and chart data lists are static, so updateData can be
 * called without an instance. onCreateView wires the views, the hour-label axis formatter,
 * pull-to-refresh sync, the date picker, the mode toggle and the manage screen, then calls
 * updateData(0) to draw the current time. Collecting the data and drawing it are left to
 * HeartRateFragment's static helpers, whose dateMode and tenMinuteMode flags steer this fragment.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.heartrate.ManageHeartrateActivity;
import evmero.mibandmaster.view.CustomSwipeToRefresh;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class HeartratePeriodFragment extends Fragment {

    public static Context context;

    public static BarChart barChart;
    public static PieChart pieChart;

    /**
     * Holds one timestamp per bar, index-aligned with entries. The x-axis formatter looks labels
     * up here by bar index, so updateData refills both lists together.
     */
    public static ArrayList<Long> timestamps = new ArrayList<>();
    public static ArrayList<BarEntry> entries = new ArrayList<>();

    /**
     * Unix seconds of the time last shown. The date picker opens on it, and the manage screen
     * receives it as the "time" extra.
     */
    public static int selectedTime = 0;

    public static ImageView chooseDateButton;
    public static ImageView timeModeButton;
    public static ImageView manageHeartrateButton;

    public static TextView minHeartrateView;
    public static TextView avgHeartrateView;
    public static TextView maxHeartrateView;
    public static TextView titleDateView;
    public static TextView columnTimeView;
    public static CustomSwipeToRefresh swipeRefreshLayout;

    /**
     * Does nothing until settings, chart and context exist. barChart is nulled in onDestroyView, so calls
     * after that return early. time is in Unix seconds, and 0 means now.
     */
    public static void updateData(int time) {
        if (MainService.userSettings == null || barChart == null || context == null) return;

        // Milliseconds are truncated to seconds, e.g. 1,234,567 ms becomes 1,234.
        if (time == 0) time = (int) (Calendar.getInstance().getTimeInMillis() / 1000L);
        selectedTime = time;

        // Both lists are emptied before the helper fills them, so no bars from the previous
        // selection remain.
        timestamps.clear();
        entries.clear();
        final HeartRateFragment.HeartrateStats statsCopy;
        if (HeartRateFragment.tenMinuteMode) {
            // Ten-minute mode passes 24*60 = 1440 and 10 to the minute helper, while hourly mode
            // passes 24 and 1 to the hour helper. The stats either helper returns feed the min,
            // avg and max labels.
            statsCopy = HeartRateFragment.addMinuteEntries(timestamps, entries, time, 24*60, 10, HeartRateFragment.minuteLabels, HeartRateFragment.dateMode);
            columnTimeView.setText(context.getString(R.string.column_time) + " = " + context.getString(R.string.column_time_10_minutes));
        }
        else {
            statsCopy = HeartRateFragment.addHourEntries(timestamps, entries, time, 24, 1, HeartRateFragment.hourLabels, HeartRateFragment.dateMode);
            columnTimeView.setText(context.getString(R.string.column_time) + " = " + context.getString(R.string.column_time_1_hour));
        }

        String dateText;
        // In date mode the title shows the chosen day; otherwise it shows the last-24-hours text.
        if (HeartRateFragment.dateMode) {
            boolean today = false;
            Calendar nowC = Calendar.getInstance();
            Calendar selC = Calendar.getInstance();
            selC.setTimeInMillis(time * 1000L);
            // Day-of-year repeats every year, so the year must match too before the today suffix
            // is added.
            if (selC.get(Calendar.DAY_OF_YEAR) == nowC.get(Calendar.DAY_OF_YEAR) && selC.get(Calendar.YEAR) == nowC.get(Calendar.YEAR)) today = true;
            dateText = AppUtils.formatDate(time) + (today ? " " + context.getString(R.string.today_brackets) : "");
        }
        else dateText = context.getString(R.string.last_24h);
        titleDateView.setText(dateText);

        // The stat labels are set from a task posted to the main looper, so they change on the UI
        // thread. Each view is null-checked when the task runs.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (minHeartrateView != null) minHeartrateView.setText(String.valueOf(statsCopy.min));
                if (avgHeartrateView != null) avgHeartrateView.setText(String.valueOf(statsCopy.avg));
                if (maxHeartrateView != null) maxHeartrateView.setText(String.valueOf(statsCopy.max));
            }
        });

        // The last argument is true only in hourly mode.
        HeartRateFragment.drawCharts(barChart, pieChart, entries, true, !HeartRateFragment.tenMinuteMode);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.heartrate_period_fragment, container, false);
        // Kept statically because updateData reads its strings through context and returns early
        // while context is null.
        context = getActivity().getApplicationContext();

        minHeartrateView = (TextView) root.findViewById(R.id.min_heartrate);
        avgHeartrateView = (TextView) root.findViewById(R.id.avg_heartrate);
        maxHeartrateView = (TextView) root.findViewById(R.id.max_heartrate);
        titleDateView = (TextView) root.findViewById(R.id.title_date);
        columnTimeView = (TextView) root.findViewById(R.id.column_time);

        barChart = (BarChart) root.findViewById(R.id.chart1);
        barChart.setTag(14);
        HeartRateFragment.setupBarChart(barChart);
        XAxis xAxis = barChart.getXAxis();
        // Twelve labels across the day. The formatter maps an axis value to a bar index and prints
        // that bar's hour with the pattern HH.
        xAxis.setLabelCount(12);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            public SimpleDateFormat dateFormat = new SimpleDateFormat("HH");
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Values outside the bar range get an empty label instead of an index error, e.g.
                // value 24 when there are 24 bars.
                if(value >= 0 && value < timestamps.size())
                    return dateFormat.format(new Date(timestamps.get((int) value)));
                else return "";
            }
        });

        pieChart = (PieChart) root.findViewById(R.id.chart2);
        HeartRateFragment.setupPieChart(pieChart);

        swipeRefreshLayout = (CustomSwipeToRefresh) root.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stops at once. A sync starts only if MainService has a band manager;
                // otherwise the pull does nothing.
                swipeRefreshLayout.setRefreshing(false);
                final MiBandApi mBandManager = MainService.bandManager;
                if (mBandManager != null) mBandManager.sync(true);
            }
        });

        chooseDateButton = (ImageView) root.findViewById(R.id.choose_date);
        chooseDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar cal = Calendar.getInstance();
                // selectedTime is in seconds, hence the factor of 1000; the picker opens on the
                // day currently shown.
                cal.setTimeInMillis(selectedTime * 1000L);

                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dialog = new DatePickerDialog(getActivity(), MainActivity.lightTheme ? R.style.AppThemeLightCalendarTheme : R.style.AppThemeDarkCalendarTheme, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        Calendar calN = Calendar.getInstance();
                        calN.set(Calendar.YEAR, year);
                        calN.set(Calendar.MONTH, month);
                        calN.set(Calendar.DAY_OF_MONTH, day);
                        // Zeroing the time of day makes the chosen day map to its local midnight,
                        // later converted to Unix seconds.
                        calN.set(Calendar.HOUR_OF_DAY, 0);
                        calN.set(Calendar.MINUTE, 0);
                        calN.set(Calendar.SECOND, 0);
                        calN.set(Calendar.MILLISECOND, 0);
                        int ten_of_grad = (int) (calN.getTimeInMillis() / 1000L);

                        // Without pro, only dates from the last week can be chosen
                        if (!BandController.activateService()) {
                            Calendar datec = Calendar.getInstance();
                            int maxdiff = (int) (datec.getTimeInMillis() / 1000L);
                            // Whole days between now and the chosen midnight, truncated. For
                            // example, 8 days 3 hours back gives 8 and is refused, 6 days 23 hours
                            // gives 6 and passes, and a future day gives a negative value and
                            // passes.
                            int diff = (maxdiff - ten_of_grad) / 24 / 60 / 60;
                            if (diff >= 7) {
                                BandController.applyRefreshState(context, R.string.pro_week_limit);
                                return;
                            }
                        }

                        // Date mode is switched on before the redraw, so the title shows the
                        // picked day rather than the last 24 hours.
                        HeartRateFragment.dateMode = true;
                        updateData(ten_of_grad);
                    }
                }, year, month, day);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            }
        });

        timeModeButton = (ImageView) root.findViewById(R.id.time_mode);
        timeModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips between a chosen day and the last 24 hours; the redraw goes through
                // HeartRateFragment.refreshChart, not updateData.
                HeartRateFragment.dateMode = !HeartRateFragment.dateMode;
                HeartRateFragment.refreshChart();
            }
        });

        manageHeartrateButton = (ImageView) root.findViewById(R.id.manage_heartrate);
        manageHeartrateButton.setVisibility(View.VISIBLE);
        manageHeartrateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without activation only a message is shown and the manage screen does not open.
                if (!BandController.activateService()) {
                    BandController.applyRefreshState(context, R.string.func_limit);
                    return;
                }

                Intent intent = new Intent(MainActivity.appContext, ManageHeartrateActivity.class);
                // Starting an activity from a context that is not an activity needs NEW_TASK. The
                // extras pass the shown time in seconds and the type "day".
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("time", selectedTime);
                intent.putExtra("type", "day");
                MainActivity.appContext.startActivity(intent);
            }
        });

        // Passing 0 makes updateData use the current time.
        updateData(0);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only barChart is cleared. updateData checks it, so later static calls return before
        // touching views of the destroyed layout.
        barChart = null;
    }
}
