package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.R;
import evmero.mibandmaster.view.SleepChart;
import evmero.mibandmaster.view.SleepChartExt;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The sleep screen: last night's sleeps on a noon-to-noon timeline (SleepChart) and the stages of
 * the latest one (SleepChartExt).
 */
public class SleepFragment extends Fragment {

    public static Context appContext;
    public static SleepFragment instance;
    public static Snackbar snackbar;

    public static SleepChart sleepChart;
    public static SleepChartExt sleepChartExt;

    public SleepFragment() {
    }

    /** Reloads the sleeps from the table and redraws both charts. */
    public static void updateSleepList() {
        if (sleepChart == null || sleepChartExt == null) return;
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        noon.set(Calendar.SECOND, 0);
        noon.set(Calendar.MILLISECOND, 0);
        int date = (int) (noon.getTimeInMillis() / 1000L);
        ArrayList<SleepRecord> records = SleepDB.findSleep(date - 86400, date, -1, false);
        if (records == null) records = new ArrayList<>();

        sleepChart.setDate(date);
        sleepChart.setDayCount(1);
        sleepChart.setRecords(records);
        sleepChart.invalidate();

        SleepRecord last = SleepDB.getLastSleep(true);
        sleepChartExt.setRecord(last);
        if (last != null) sleepChartExt.setAwakeMinutes(last.awake);
        sleepChartExt.invalidate();
        if (sleepChartExt.segmentsView != null) sleepChartExt.segmentsView.invalidate();
    }

    /** Redraws after a band sync stored new sleeps. */
    public static void refreshChart() {
        updateSleepList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // TODO(gap): the sleep screen's list, day switching and editor/restore links (issue 6).
        View root = inflater.inflate(R.layout.sleep_fragment, container, false);
        appContext = getActivity().getApplicationContext();
        instance = this;
        snackbar = Snackbar.make(container, "", Snackbar.LENGTH_SHORT);

        sleepChart = (SleepChart) root.findViewById(R.id.sleep_chart);
        sleepChart.applyColor(MainActivity.colorBackgroundAlt);
        sleepChartExt = (SleepChartExt) root.findViewById(R.id.sleep_chart_ext);
        sleepChartExt.setBackColor(MainActivity.colorBackgroundAlt);
        updateSleepList();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        instance = null;
        snackbar = null;
        sleepChart = null;
        sleepChartExt = null;
    }
}
