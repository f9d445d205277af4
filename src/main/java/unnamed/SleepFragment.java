/*
 * Shows one night's sleep: the 24 hours ending at shownNoon are loaded from SleepDB, drawn on the
 * timeline chart, and the record that ends latest is drawn in stage detail with its totals written
 * to the text views. Views and state sit in static fields so that static updateSleepList and
 * refreshChart can redraw without a fragment reference. onCreateView fills those fields and
 * onDestroyView clears them, and updateSleepList does nothing while the charts are null. dayOffset
 * picks the night; the previous and next buttons change it and then redraw.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.R;
import evmero.mibandmaster.sleep.RestoreDeletedSleepActivity;
import evmero.mibandmaster.sleep.SleepEditor;
import evmero.mibandmaster.view.SleepChart;
import evmero.mibandmaster.view.SleepChartExt;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The sleep screen: one night's sleeps on a noon-to-noon timeline (SleepChart), the stages of the
 * night's last sleep (SleepChartExt, tap a segment for its times), its totals, and links to add or
 * edit a sleep (SleepEditor) and to the deleted sleeps (RestoreDeletedSleepActivity). The arrows
 * step the night back and forth.
 */
public class SleepFragment extends Fragment {

    public static Context appContext;
    public static SleepFragment instance;
    public static Snackbar snackbar;

    public static SleepChart sleepChart;
    public static SleepChartExt sleepChartExt;
    public static TextView dateView;
    public static TextView totalView;
    public static TextView stagesView;

    /** Days back from today's noon of the night shown (0 = last night). */
    public static int dayOffset = 0;
    /** The sleep shown on SleepChartExt, which the edit button opens; null when the night has none. */
    public static SleepRecord shownRecord;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public SleepFragment() {
    }

    /** Noon ending the shown night, in Unix seconds. */
    public static int shownNoon() {
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        noon.set(Calendar.SECOND, 0);
        noon.set(Calendar.MILLISECOND, 0);
        // Noon is set on today before the days are subtracted. With offset 0 this gives today's
        // noon, so the window runs from yesterday noon to today noon; with offset 2 it ends at
        // noon two days back.
        noon.add(Calendar.DAY_OF_YEAR, -dayOffset);
        return (int) (noon.getTimeInMillis() / 1000L);
    }

    /** Reloads the night's sleeps from the table and redraws both charts and the totals. */
    public static void updateSleepList() {
        // This guard makes a redraw before onCreateView, or after onDestroyView, return without
        // touching any view.
        if (sleepChart == null || sleepChartExt == null) return;
        int date = shownNoon();
        // The window is the 86400 seconds before the shown noon. A null result becomes an empty
        // list, so both charts get no records and shownRecord stays null.
        ArrayList<SleepRecord> records = SleepDB.findSleep(date - 86400, date, -1, false);
        if (records == null) records = new ArrayList<>();

        sleepChart.setDate(date);
        sleepChart.setDayCount(1);
        sleepChart.setRecords(records);
        sleepChart.invalidate();

        // The record with the largest endTime wins. Because the test is strict, the earlier one in
        // list order is kept on a tie, and an empty list leaves null.
        shownRecord = null;
        for (SleepRecord record : records)
            if (shownRecord == null || record.endTime > shownRecord.endTime) shownRecord = record;
        sleepChartExt.setRecord(shownRecord);
        // The segment selection is cleared so that text tapped on another night is not shown over
        // this one.
        sleepChartExt.selectedIndex = -1;
        sleepChartExt.selectedText = "";
        if (shownRecord != null) sleepChartExt.setAwakeMinutes(shownRecord.awake);
        sleepChartExt.invalidate();
        if (sleepChartExt.segmentsView != null) sleepChartExt.segmentsView.invalidate();

        if (dateView != null) dateView.setText(AppUtils.formatDate(date - 86400) + " — " + AppUtils.formatDate(date));
        if (totalView == null || stagesView == null) return;
        if (shownRecord == null) {
            totalView.setText(appContext.getString(R.string.no_data));
            stagesView.setText("");
            return;
        }
        String hm = appContext.getString(R.string.time_hm);
        // The total leaves out awake minutes: deep 95 plus light 250 gives 345, shown through
        // time_hm as 5 and 45.
        int sleep = shownRecord.deep + shownRecord.light;
        totalView.setText(String.format(hm, sleep / 60, sleep % 60));
        stagesView.setText(appContext.getString(R.string.deep_sleep) + ": " + String.format(hm, shownRecord.deep / 60, shownRecord.deep % 60)
                + "\n" + appContext.getString(R.string.light_sleep) + ": " + String.format(hm, shownRecord.light / 60, shownRecord.light % 60)
                + "\n" + String.format(appContext.getString(R.string.awake_minutes), shownRecord.awake));
    }

    /** Redraws after a band sync stored new sleeps. */
    public static void refreshChart() {
        updateSleepList();
    }

    /**
     * Passing true opens an empty editor. Passing false sends shownRecord's id, so shownRecord
     * must be non-null; the edit button checks this before calling.
     */
    public void openEditor(boolean add) {
        Intent intent = new Intent(getActivity(), SleepEditor.class);
        intent.putExtra("add_sleep", add);
        if (!add) intent.putExtra("sleep_id", shownRecord.id);
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.sleep_fragment, container, false);
        // The application context is kept so that updateSleepList can read strings from static
        // code.
        appContext = getActivity().getApplicationContext();
        instance = this;
        snackbar = Snackbar.make(container, "", Snackbar.LENGTH_SHORT);
        // Every newly created view starts again at last night.
        dayOffset = 0;

        sleepChart = (SleepChart) root.findViewById(R.id.sleep_chart);
        sleepChart.applyColor(MainActivity.colorBackgroundAlt);
        sleepChartExt = (SleepChartExt) root.findViewById(R.id.sleep_chart_ext);
        sleepChartExt.setBackColor(MainActivity.colorBackgroundAlt);
        dateView = (TextView) root.findViewById(R.id.sleep_date);
        totalView = (TextView) root.findViewById(R.id.sleep_total);
        stagesView = (TextView) root.findViewById(R.id.sleep_stages);

        root.findViewById(R.id.sleep_prev_day).setOnClickListener(v -> {
            // Going back has no lower limit on dates, so older nights simply show no data.
            dayOffset++;
            updateSleepList();
        });
        root.findViewById(R.id.sleep_next_day).setOnClickListener(v -> {
            // Forward stops at offset 0, so no night after last night is shown.
            if (dayOffset > 0) dayOffset--;
            updateSleepList();
        });
        root.findViewById(R.id.sleep_add).setOnClickListener(v -> openEditor(true));
        root.findViewById(R.id.sleep_edit).setOnClickListener(v -> {
            if (shownRecord != null) openEditor(false);
        });
        root.findViewById(R.id.sleep_restore).setOnClickListener(v ->
                startActivity(new Intent(getActivity(), RestoreDeletedSleepActivity.class)));
        // The first draw runs only after every view field has been assigned.
        updateSleepList();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view holders are nulled so the statics do not keep destroyed views and later redraws
        // return early; appContext and dayOffset are kept.
        instance = null;
        snackbar = null;
        sleepChart = null;
        sleepChartExt = null;
        dateView = totalView = stagesView = null;
    }
}
