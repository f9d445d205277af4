/*
 * Shows a line chart of sensor data and lets the user start or stop sensor monitoring on the band
 * held by MainService.bandManager. onCreateView must run first: it sets the static appContext that
 * styleChart reads and the static chart that setChartData writes into, so calling setChartData
 * before the first onCreateView hits a null chart. The start and stop buttons each make their band
 * calls on a new background thread and post the button change back to the main looper.
 * onDestroyView stops monitoring if it is still running when the view goes away.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;

public class GSensorStatsFragment extends Fragment {

    /**
     * Application context stored by onCreateView; styleChart reads it for the no-data text, so it
     * must be set before the chart is styled.
     */
    public static Context appContext;

    /**
     * Static because setChartData is static; each onCreateView replaces it with the newly inflated
     * chart.
     */
    public static LineChart chart;

    /**
     * The two buttons are toggled as a pair: after a successful start only stop is enabled, and
     * after a successful stop only start is.
     */
    public TextView startButton;
    public TextView stopButton;

    /**
     * Applies a fixed look: touch, drag and scale on, no description or legend, x axis at the
     * bottom, only the left y axis shown, no grid lines, and text in MainActivity.textColor.
     */
    public static void styleChart(LineChart mChart) {
        mChart.getDescription().setEnabled(false);
        mChart.setTouchEnabled(true);

        mChart.setScaleEnabled(true);
        mChart.setDragEnabled(true);

        mChart.setNoDataText(appContext.getString(R.string.no_data));

        Legend l = mChart.getLegend();
        l.setEnabled(false);
        l.setTextColor(MainActivity.textColor);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(MainActivity.textColor);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        leftAxis.setTextColor(MainActivity.textColor);
        leftAxis.setEnabled(true);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setEnabled(false);
    }

    /**
     * Replaces everything the chart shows with one line built from chartValues, drawn in
     * MainActivity.moduleHeartrate without points or value labels. setData runs on the caller's
     * thread, and invalidate is posted to the main looper so the redraw happens on the UI thread.
     */
    public static void setChartData(ArrayList<Entry> chartValues) {
        LineDataSet set1 = new LineDataSet(chartValues, "DataSet 1");

        set1.setColor(MainActivity.moduleHeartrate);
        set1.setLineWidth(1f);
        set1.setDrawValues(false);
        set1.setDrawCircles(false);

        LineData data = new LineData(set1);
        chart.setData(data);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                chart.invalidate();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View content = inflater.inflate(R.layout.stats_gsensor_fragment, container, false);
        // Set before styleChart is called below, because styleChart reads it.
        appContext = getActivity().getApplicationContext();

        startButton = content.findViewById(R.id.start_button);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Band calls run off the UI thread; any failed check ends the thread quietly and
                // leaves both buttons as they were.
                new Thread(new Runnable() {
                    public void run() {
                        // The band must be connected, authenticated and initialized before the
                        // sensor is touched.
                        if (!MainService.bandManager.checkConnection()) return;
                        else if (!MainService.bandManager.isAuthenticated() || !MainService.bandManager.isInitialized())
                            return;
                        // An unsupported sensor or a rejected command stops here; command byte 25
                        // is sent on the sensor's command channel before the sensor is opened.
                        if (MainService.bandManager.sensorUtil.isSupported()) {
                            if (!MainService.bandManager.sensorUtil.sendCommand(MainService.bandManager.sensorUtil.commandChannel, (byte) 25))
                                return;
                        } else return;
                        // Monitoring starts only after open succeeds.
                        if (!MainService.bandManager.sensorUtil.open()) return;
                        MainService.bandManager.sensorUtil.startMonitoring();
                        // Views may only be changed on the main thread, so the button toggle is
                        // posted there.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                startButton.setEnabled(false);
                                stopButton.setEnabled(true);
                            }
                        });
                    }
                }).start();
            }
        });

        stopButton = content.findViewById(R.id.stop_button);
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same connection checks as start; once they pass, the sensor is stopped,
                // released and closed in that order, and then the buttons flip back.
                new Thread(new Runnable() {
                    public void run() {
                        if (!MainService.bandManager.checkConnection()) return;
                        if (!MainService.bandManager.isAuthenticated() || !MainService.bandManager.isInitialized()) return;
                        MainService.bandManager.sensorUtil.stopMonitoring();
                        MainService.bandManager.sensorUtil.release();
                        MainService.bandManager.sensorUtil.close();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                startButton.setEnabled(true);
                                stopButton.setEnabled(false);
                            }
                        });
                    }
                }).start();
            }
        });

        chart = content.findViewById(R.id.chart1);
        styleChart(chart);

        return content;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Acts only when the band is connected, authenticated and initialized and monitoring is
        // active; in that case the sensor is stopped and released.
        if (MainService.bandManager.isConnected()) {
            if (!MainService.bandManager.isAuthenticated() || !MainService.bandManager.isInitialized()) return;

            if (MainService.bandManager.sensorUtil.monitoring) {
                MainService.bandManager.sensorUtil.stopMonitoring();
                MainService.bandManager.sensorUtil.release();
            }
        }
    }
}
