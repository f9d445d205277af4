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

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The steps screen: today's steps per hour as bars.
 */
public class StepsFragment extends Fragment {

    public static StepsFragment instance;
    public static Snackbar snackbar;
    public static BarChart chart;

    public StepsFragment() {
    }

    /**
     * The time of the first stored activity minute at or after startTime (Unix seconds), or 0
     * when there is none. The lists, when given, get the first columns of columns hours.
     */
    public static int getFirstRecordTime(ArrayList<Long> timestamps, ArrayList<BarEntry> entries, int startTime, int columns) {
        ArrayList<ActivityRecord> first = ActivityStore.getActivityData(startTime, Integer.MAX_VALUE);
        if (first == null || first.size() == 0) return 0;
        int time = first.get(0).timestamp;
        if (timestamps != null && entries != null) fillHours(timestamps, entries, time, columns);
        return time;
    }

    /** One entry per hour from startTime with that hour's steps; timestamps in ms. */
    public static void fillHours(ArrayList<Long> timestamps, ArrayList<BarEntry> entries, int startTime, int hours) {
        int[] steps = new int[hours];
        ArrayList<ActivityRecord> data = ActivityStore.getActivityData(startTime, startTime + hours * 3600);
        if (data != null)
            for (ActivityRecord record : data) steps[(record.timestamp - startTime) / 3600] += record.steps;
        for (int i = 0; i < hours; i++) {
            timestamps.add((startTime + i * 3600) * 1000L);
            entries.add(new BarEntry(i, steps[i]));
        }
    }

    /** Redraws the chart from the stored activity data (after a band sync). */
    public static void refreshCharts() {
        if (chart == null) return;
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        ArrayList<Long> timestamps = new ArrayList<>();
        ArrayList<BarEntry> entries = new ArrayList<>();
        fillHours(timestamps, entries, (int) (midnight.getTimeInMillis() / 1000L), 24);
        BarDataSet dataSet = new BarDataSet(entries, "DataSet 1");
        dataSet.setColor(MainActivity.colorPrimary);
        dataSet.setDrawValues(false);
        chart.setData(new BarData(dataSet));
        chart.invalidate();
    }

    /** Shows live step counts as they arrive from the band. */
    public static void refreshData() {
        // TODO(gap): the steps screen's live labels (issue 6).
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // TODO(gap): the steps screen's labels, day switching and goal views (issue 6).
        View root = inflater.inflate(R.layout.steps_fragment, container, false);
        instance = this;
        snackbar = Snackbar.make(container, "", Snackbar.LENGTH_SHORT);
        chart = (BarChart) root.findViewById(R.id.steps_chart);
        chart.getDescription().setEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.getAxisRight().setEnabled(false);
        chart.setNoDataText(getString(R.string.no_data));
        refreshCharts();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        instance = null;
        snackbar = null;
        chart = null;
    }
}
