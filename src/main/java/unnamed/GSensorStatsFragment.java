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

import java.util.ArrayList;

public class GSensorStatsFragment extends Fragment {

    public static Context appContext;

    public static LineChart chart;

    public TextView startButton;
    public TextView stopButton;

    public static void styleChart(LineChart mChart) {
        mChart.getDescription().g(false);
        mChart.setTouchEnabled(true);

        mChart.setScaleEnabled(true);
        mChart.setDragEnabled(true);

        mChart.setNoDataText(appContext.getString(R.string.no_data));

        Legend l = mChart.getLegend();
        l.g(false);
        l.h(MainActivity.textColor);

        XAxis xAxis = mChart.getXAxis();
        xAxis.Q(XAxis.XAxisPosition.BOTTOM);
        xAxis.G(false);
        xAxis.h(MainActivity.textColor);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.G(false);
        leftAxis.h(MainActivity.textColor);
        leftAxis.g(true);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.G(false);
        rightAxis.g(false);
    }

    public static void setChartData(ArrayList<Entry> chartValues) {
        LineDataSet set1 = new LineDataSet(chartValues, "DataSet 1");

        set1.S0(MainActivity.moduleHeartrate);
        set1.d1(1f);
        set1.u0(false);
        set1.j1(false);

        LineData data = new LineData(set1);
        chart.setData(data);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                chart.invalidate();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater howManyRowsChanged, ViewGroup notified, Bundle serializedKeys)
    {
        final View content = howManyRowsChanged.inflate(R.layout.stats_gsensor_fragment, notified, false);
        appContext = k().getApplicationContext();

        startButton = content.findViewById(R.id.start_button);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    public void run() {
                        if (!MainService.bandManager.checkConnection()) return;
                        else if (!MainService.bandManager.isAuthenticated() || !MainService.bandManager.isInitialized())
                            return;
                        if (MainService.bandManager.gSensor.isSupported()) {
                            if (!MainService.bandManager.gSensor.sendCommand(MainService.bandManager.gSensor.commandChannel, (byte) 25))
                                return;
                        } else return;
                        if (!MainService.bandManager.rawDataStream.open()) return;
                        MainService.bandManager.gSensor.startMonitoring();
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
                new Thread(new Runnable() {
                    public void run() {
                        if (!MainService.bandManager.checkConnection()) return;
                        if (!MainService.bandManager.isAuthenticated() || !MainService.bandManager.isInitialized()) return;
                        MainService.bandManager.gSensor.stopMonitoring();
                        MainService.bandManager.gSensor.release();
                        MainService.bandManager.rawDataStream.close();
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
    public void F0() {
        super.F0();
        if (MainService.bandManager.isConnected()) {
            if (!MainService.bandManager.isAuthenticated() || !MainService.bandManager.isInitialized()) return;

            if (MainService.bandManager.gSensor.monitoring) {
                MainService.bandManager.gSensor.stopMonitoring();
                MainService.bandManager.gSensor.release();
            }
        }
    }
}
