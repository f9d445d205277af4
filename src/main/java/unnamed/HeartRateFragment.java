package unnamed;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.android.material.snackbar.Snackbar;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.heartrate.HeartrateResetPopup;
import evmero.mibandmaster.heartrate.HeartrateSettingsActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The heart-rate screen. Its page is HeartratePeriodFragment (one day as bars and a zone pie).
 * The chart state, the zone limits and colours and the entry builders are static, so the home
 * screen and the page use them too.
 */
public class HeartRateFragment extends Fragment {

    // Zone colours, also used by the weight screen for its ranges.
    public static int colorVeryLow = Color.rgb(66, 133, 244);
    public static int colorGood = Color.rgb(15, 157, 88);
    public static int colorNormal = Color.rgb(124, 179, 66);
    public static int colorWarning = Color.rgb(251, 188, 5);
    public static int colorHigh = Color.rgb(255, 112, 67);
    public static int colorBad = Color.rgb(219, 68, 55);

    /**
     * Upper pulse of each zone but the last (very low, good, normal, warning, high; above is bad),
     * from the rest and max pulse (heart-rate reserve at 50, 60, 70, 80 and 90 %).
     */
    public static int[] zoneLimits = new int[5];
    public static int[] zoneColors = new int[] { colorVeryLow, colorGood, colorNormal, colorWarning, colorHigh, colorBad };

    /** True: 10-minute columns; false: 1-hour columns. */
    public static boolean tenMinuteMode = false;
    /** True: the selected calendar day; false: the last 24 hours. */
    public static boolean dateMode = false;

    /** The column labels of the last minute and hour fills. */
    public static ArrayList<String> minuteLabels = new ArrayList<>();
    public static ArrayList<String> hourLabels = new ArrayList<>();

    public static Snackbar snackbar;

    public static class HeartrateStats {
        public int min;
        public int avg;
        public int max;
    }

    /**
     * Bars coloured by the zone of their value, or all in color when it is set.
     */
    public static class HeartRateDataSet extends BarDataSet {

        public int color;

        public HeartRateDataSet(List<BarEntry> yVals, String label) {
            super(yVals, label);
            setColors(zoneColors);
        }

        @Override
        public int getColor(int index) {
            if (color != 0) return color;
            return zoneColor((int) getEntryForIndex(index).getY());
        }

        /** Angle of the value labels in degrees; the home chart turns them upright with -90. */
        public float valueRotation;

        public void setValueRotation(float degrees) {
            valueRotation = degrees;
        }
    }

    public static int zoneColor(int heartrate) {
        for (int i = 0; i < zoneLimits.length; i++)
            if (heartrate <= zoneLimits[i]) return zoneColors[i];
        return zoneColors[zoneLimits.length];
    }

    public static void refreshLimits() {
        if (MainService.userSettings == null) return;
        int rest = MainService.userSettings.hrRest;
        int reserve = MainService.userSettings.hrMax - rest;
        for (int i = 0; i < zoneLimits.length; i++)
            zoneLimits[i] = rest + reserve * (50 + i * 10) / 100;
    }

    public static TextView lastValueView;

    /** Shows the last stored pulse and redraws the page. */
    public static void refreshView() {
        if (lastValueView != null) {
            int now = (int) (System.currentTimeMillis() / 1000L);
            ArrayList<HeartrateSample> last = HeartrateRepository.getMeasurements(0, now + 1, false);
            String text = MainActivity.appContext.getString(R.string.hr_last_measurement) + ": ";
            if (last == null || last.size() == 0) text += MainActivity.appContext.getString(R.string.no_data);
            else text += last.get(0).heartrate + " (" + AppUtils.formatTime(last.get(0).timestamp) + ")";
            lastValueView.setText(text);
        }
        refreshChart();
    }

    /** Redraws the page for its current mode: the selected day, or the last 24 hours. */
    public static void refreshChart() {
        HeartratePeriodFragment.updateData(dateMode ? HeartratePeriodFragment.selectedTime : 0);
    }

    /**
     * Fills one column of step minutes per entry over minutes minutes: the selected day from its
     * midnight when dateMode, else the period ending with the second time (Unix seconds). Each entry's value is
     * the mean pulse of its column (0 when empty); timestamps get each column's start in ms and
     * labels (cleared first) its start as text. Returns the min, mean and max of all samples.
     */
    public static HeartrateStats addMinuteEntries(ArrayList<Long> timestamps, ArrayList<BarEntry> entries, int time, int minutes, int step, ArrayList<String> labels, boolean dateMode) {
        return addEntries(timestamps, entries, time, minutes, step, labels, dateMode, "HH:mm");
    }

    /** As addMinuteEntries, with hours of step-hour columns. */
    public static HeartrateStats addHourEntries(ArrayList<Long> timestamps, ArrayList<BarEntry> entries, int time, int hours, int step, ArrayList<String> labels, boolean dateMode) {
        return addEntries(timestamps, entries, time, hours * 60, step * 60, labels, dateMode, "HH");
    }

    private static HeartrateStats addEntries(ArrayList<Long> timestamps, ArrayList<BarEntry> entries, int time, int minutes, int step, ArrayList<String> labels, boolean dateMode, String labelFormat) {
        int start;
        if (dateMode) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(time * 1000L);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            start = (int) (c.getTimeInMillis() / 1000L);
        } else start = time + 1 - minutes * 60; // the period ends with the second time itself
        int columns = minutes / step;
        int[] sum = new int[columns];
        int[] count = new int[columns];

        HeartrateStats stats = new HeartrateStats();
        int total = 0, samplesCount = 0;
        ArrayList<HeartrateSample> samples = HeartrateRepository.getMeasurements(start, start + columns * step * 60, true);
        if (samples != null) {
            for (HeartrateSample sample : samples) {
                if (sample.heartrate <= 0) continue;
                int column = (sample.timestamp - start) / (step * 60);
                if (column < 0 || column >= columns) continue;
                sum[column] += sample.heartrate;
                count[column]++;
                if (samplesCount == 0 || sample.heartrate < stats.min) stats.min = sample.heartrate;
                if (sample.heartrate > stats.max) stats.max = sample.heartrate;
                total += sample.heartrate;
                samplesCount++;
            }
        }
        if (samplesCount > 0) stats.avg = total / samplesCount;

        SimpleDateFormat format = new SimpleDateFormat(labelFormat);
        if (labels != null) labels.clear();
        for (int i = 0; i < columns; i++) {
            long columnStart = (start + i * step * 60) * 1000L;
            timestamps.add(columnStart);
            entries.add(new BarEntry(i, count[i] > 0 ? sum[i] / count[i] : 0));
            if (labels != null) labels.add(format.format(new Date(columnStart)));
        }
        return stats;
    }

    public static void setupBarChart(BarChart chart) {
        chart.getDescription().setEnabled(false);
        chart.setTouchEnabled(false);
        chart.setNoDataText(MainActivity.appContext.getString(R.string.no_data));
        chart.getLegend().setEnabled(false);
        chart.getXAxis().setDrawGridLines(false);
        chart.getXAxis().setTextColor(MainActivity.textColor);
        chart.getAxisLeft().setDrawGridLines(false);
        chart.getAxisLeft().setAxisMinimum(0f);
        chart.getAxisLeft().setTextColor(MainActivity.textColor);
        chart.getAxisRight().setEnabled(false);
    }

    public static void setupPieChart(PieChart chart) {
        chart.getDescription().setEnabled(false);
        chart.setTouchEnabled(false);
        chart.setNoDataText(MainActivity.appContext.getString(R.string.no_data));
        chart.getLegend().setEnabled(false);
        chart.setHoleColor(Color.TRANSPARENT);
    }

    /**
     * Shows the entries as zone-coloured bars (with their values when showValues) and, when
     * drawPie, the share of the columns in each zone as a pie.
     */
    public static void drawCharts(BarChart barChart, PieChart pieChart, ArrayList<BarEntry> entries, boolean drawPie, boolean showValues) {
        refreshLimits();
        HeartRateDataSet dataSet = new HeartRateDataSet(entries, "DataSet 1");
        dataSet.setDrawValues(showValues);
        dataSet.setValueTextColor(MainActivity.textColor);
        dataSet.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                if (value == 0f) return "";
                return String.valueOf((int) value);
            }
        });
        BarData barData = new BarData(dataSet);
        barData.setBarWidth(0.65f);
        barChart.setData(barData);
        barChart.invalidate();

        if (!drawPie || pieChart == null) return;
        int[] zoneCounts = new int[zoneColors.length];
        for (BarEntry entry : entries) {
            if (entry.getY() <= 0f) continue;
            int heartrate = (int) entry.getY(), zone = 0;
            while (zone < zoneLimits.length && heartrate > zoneLimits[zone]) zone++;
            zoneCounts[zone]++;
        }
        ArrayList<PieEntry> pieEntries = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();
        for (int i = 0; i < zoneCounts.length; i++) {
            if (zoneCounts[i] == 0) continue;
            pieEntries.add(new PieEntry(zoneCounts[i]));
            colors.add(zoneColors[i]);
        }
        PieDataSet pieDataSet = new PieDataSet(pieEntries, "");
        pieDataSet.setColors(colors);
        pieDataSet.setDrawValues(false);
        pieChart.setData(new PieData(pieDataSet));
        pieChart.invalidate();
    }

    public HeartRateFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.heartrate_fragment, container, false);
        lastValueView = (TextView) root.findViewById(R.id.hr_last_value);
        root.findViewById(R.id.hr_measure).setOnClickListener(v -> new Thread(() -> {
            if (MainService.bandManager != null) MainService.bandManager.heartRateUtil.startMeasure();
        }).start());
        root.findViewById(R.id.hr_settings).setOnClickListener(v ->
                startActivity(new Intent(getActivity(), HeartrateSettingsActivity.class)));
        root.findViewById(R.id.hr_reset).setOnClickListener(v ->
                startActivity(new Intent(getActivity(), HeartrateResetPopup.class)));
        refreshLimits();
        snackbar = Snackbar.make(container, "", Snackbar.LENGTH_SHORT);
        if (savedInstanceState == null)
            getChildFragmentManager().beginTransaction().replace(R.id.heartrate_page, new HeartratePeriodFragment()).commit();
        refreshView();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        snackbar = null;
        lastValueView = null;
    }
}
