/*
 * Shows the band's battery in a dialog-style activity. onCreate draws a line chart of the stored
 * battery records from the last 30 days, with x as Unix seconds and y as percent. It puts the
 * newest record into a text line under the chart. A background thread then reads live battery info
 * from the band, stores it in the band manager, refreshes the battery widget and posts label and
 * indicator updates to the main looper. The chart, the value label and the context are static, so
 * the static configureChart and setChartData can reach them. onCreate therefore assigns them
 * before calling either method. Selecting a chart point rewrites the value label with that point's
 * time and percent.
 */
package evmero.mibandmaster.battery;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.weight.WeightFragment;
import evmero.mibandmaster.widgets.BatteryWidget;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import unnamed.AppUtils;
import unnamed.BatteryHistory;
import unnamed.BatteryInfo;
import unnamed.BatteryRecord;
import unnamed.HomeFragment;

public class BatteryPopup extends AppCompatActivity {
    /**
     * Set in onCreate before configureChart runs, because configureChart reads it for the no-data
     * text and the marker view.
     */
    public static Context appContext;
    public static TextView valueView;

    public static LineChart chart;
    /**
     * Chart points built from the battery history, one per record.
     */
    public ArrayList<Entry> entries;

    public static void configureChart(LineChart chart) {
        // disable description
        chart.getDescription().setEnabled(false);

        // enable touch gestures
        chart.setTouchEnabled(true);

        // enable scaling and dragging
        chart.setScaleEnabled(true);
        chart.setDragEnabled(true);

        // appContext must already be assigned here, which is why onCreate sets it before calling
        // configureChart.
        chart.setNoDataText(appContext.getString(R.string.no_data));

        chart.setMarker(new WeightFragment.CustomMarkerView(appContext, MainActivity.lightTheme ? R.layout.battery_light_marker_view_layout : R.layout.battery_dark_marker_view_layout));
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // x holds Unix seconds. Multiplying by 1000L keeps the product a long:
                // 2,000,000,000 * 1000 as an int would overflow, but as a long it gives the
                // milliseconds Date expects.
                int x = (int)e.getX(), y = (int)e.getY();
                SimpleDateFormat dateFormat = new SimpleDateFormat ("dd.MM.yyyy HH:mm:ss");
                final String value = dateFormat.format(new Date(x * 1000L)) + " — " + y + "%";
                // The label update is posted to the main looper so the TextView is touched there.
                // valueView is checked because it is a static field that may not be assigned.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        if (valueView != null)
                            valueView.setText(value);
                    }
                });
            }

            @Override
            public void onNothingSelected() {

            }
        });

        // legend
        Legend l = chart.getLegend();
        l.setEnabled(false);
        l.setTextColor(MainActivity.textColor);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(true);
        xAxis.setTextColor(MainActivity.textColor);
        // Forcing exactly four evenly spaced labels keeps the "dd.MM HH:mm" strings from crowding
        // the axis.
        xAxis.setLabelCount(4, true);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            // One formatter instance is shared by every label this axis formats.
            public SimpleDateFormat dateFormat = new SimpleDateFormat ("dd.MM HH:mm");

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Values below zero get an empty label instead of a pre-1970 date.
                if (value >= 0)
                    return dateFormat.format(new Date((int)value * 1000L));
                return "";
            }
        });

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawGridLines(true);
        leftAxis.setTextColor(MainActivity.textColor);
        leftAxis.setEnabled(true);

        // Only the left axis shows percent values; the right one is hidden entirely.
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setEnabled(false);
    }

    /**
     * Replaces the chart's data with a single line built from the given entries. It uses the
     * static chart, so configureChart's target must already be assigned.
     */
    public static void setChartData(ArrayList<Entry> values) {
        LineDataSet set = new LineDataSet(values, "DataSet 1");
        set.setColor(MainActivity.moduleHeartrate);
        set.setLineWidth(1f);
        // Per-point circles and value text are turned off, so only the line is drawn.
        set.setDrawValues(false);
        set.setDrawCircles(false);

        LineData data = new LineData();
        data.addDataSet(set);
        chart.setData(data);

        // The redraw is posted to the main looper so invalidate runs on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                chart.invalidate();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is chosen before super.onCreate so the layout inflated below is styled by it.
        if (MainActivity.lightTheme)
            setTheme(R.style.AppThemeLight_Dialog);
        else
            setTheme(R.style.AppThemeDark_Dialog);

        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.battery_info));
        setContentView(R.layout.battery_popup);

        // The portrait lock is applied only below API 26; newer devices keep the default
        // orientation.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        appContext = getApplicationContext();

        chart = findViewById(R.id.chart1);

        valueView = findViewById(R.id.chart_value);

        configureChart(chart);


        Calendar calendar = Calendar.getInstance();
        // Both bounds are in seconds: 86400 * 30 = 2,592,000 seconds, so fromTimestamp is 30 days
        // before now.
        int toTimestamp = (int) (calendar.getTimeInMillis() / 1000),
                fromTimestamp = toTimestamp - 86400 * 30; // 30 days

        // The last element of this list is taken as the current reading for the label below.
        ArrayList<BatteryRecord> values = BatteryHistory.getRecords(fromTimestamp);

        entries = new ArrayList<>();

        for (int i = 0; i < values.size(); i++)
        {
            BatteryRecord value = values.get(i);
            // timestamp becomes x and percent becomes y, matching the formatters that treat x as
            // seconds since 1970.
            entries.add(new Entry(value.timestamp, value.percent));
        }

        setChartData(entries);

        String value;

        // With no records the label is cleared to an empty string.
        if (values.size() > 0) {
            BatteryRecord last = values.get(values.size() - 1);
            SimpleDateFormat dateFormat = new SimpleDateFormat ("dd.MM.yyyy HH:mm:ss");
            value = dateFormat.format(new Date(1000L * last.timestamp)) + " — " + last.percent + "%";
        }
        else
            value = "";

        if (valueView != null)
            valueView.setText(value);

        // Band access happens off the main thread. Every view change from its results is posted
        // back to the main looper.
        new Thread(new Runnable() {
            public void run() {
                final BatteryInfo chargeInfo;
                // Without a band manager or a live connection the thread exits, and the popup
                // keeps only the history view.
                if (MainService.bandManager == null)
                    return;

                if(!MainService.bandManager.checkConnection())
                    return;
                // The two band families use different read paths that both yield a BatteryInfo.
                if (MainService.bandManager.isMiBand2Plus()) {
                    BluetoothGattCharacteristic charBattery = MainService.bandManager.miBand2Util.charBattery;
                    byte[] charOut = MainService.bandManager.readCharacteristic(charBattery);
                    chargeInfo = MainService.bandManager.miBand2Util.parseBatteryInfo(charOut);
                }
                else
                    chargeInfo = MainService.bandManager.miBand1Util.readBatteryInfo();

                // If the reading could not be parsed, the cached values, the widget and the labels
                // are all left unchanged.
                if (chargeInfo == null)
                    return;

                // The cached percent and charging flag are updated before the widget refresh, so
                // BatteryWidget.update sees the new values.
                MainService.bandManager.batteryPercent = chargeInfo.getPercent();
                MainService.bandManager.charging = chargeInfo.isCharging();
                BatteryWidget.update(MainService.appContext);

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        int percent = chargeInfo.getPercent();
                        Calendar lastCharge = chargeInfo.getLastCharge();
                        // Integer division truncates to whole days: a difference of 36 hours gives
                        // 1.
                        int daysFromLastCharge = (int)((Calendar.getInstance().getTimeInMillis() - lastCharge.getTimeInMillis()) / 1000 / 60/ 60 / 24);
                        HomeFragment.updateLabels();

                        TextView levelValue = (TextView)findViewById(R.id.charge_level);
                        if (levelValue != null)
                            levelValue.setText(String.valueOf(percent));
                        TextView lastChargeValue = (TextView)findViewById(R.id.last_charge);
                        // A last-charge time in 1970 is treated as unknown, and both this label
                        // and the days label keep their layout text.
                        if (lastChargeValue != null && lastCharge.get(Calendar.YEAR) != 1970)
                            lastChargeValue.setText(AppUtils.formatDateTime((int)(lastCharge.getTimeInMillis() / 1000)));
                        TextView daysFromLastChargeValue = (TextView)findViewById(R.id.days_from_last_charge);
                        if (daysFromLastChargeValue != null && lastCharge.get(Calendar.YEAR) != 1970)
                            daysFromLastChargeValue.setText(String.valueOf(daysFromLastCharge));
                        ImageView indicator = (ImageView)findViewById(R.id.battery_indicator);
                        TextView status = (TextView)findViewById(R.id.status);
                        // The status line starts hidden and is shown only while charging or when
                        // full. When both flags hold, "full charged" wins.
                        status.setVisibility(View.GONE);
                        if (chargeInfo.isCharging() || chargeInfo.isFullCharged()) {
                            status.setVisibility(View.VISIBLE);
                            if (chargeInfo.isFullCharged())
                                status.setText(R.string.status_full_charged);
                            else
                                status.setText(R.string.status_charging);
                        }
                        // Picks one of five levels: below 21 is level 1, below 41 is level 2,
                        // below 61 is level 3, below 81 is level 4, and the rest is level 5. For
                        // example, 40 gives level 2 and 41 gives level 3. Charging picks the
                        // charging drawables, and the light theme picks the "_light" variants.
                        if (indicator != null) {
                            if (chargeInfo.isCharging()) {
                                if (percent < 21) {
                                    if (MainActivity.lightTheme)
                                        indicator.setImageResource(R.drawable.battery_1_charging_light);
                                    else
                                        indicator.setImageResource(R.drawable.battery_1_charging);
                                } else if (percent < 41) {
                                    if (MainActivity.lightTheme)
                                        indicator.setImageResource(R.drawable.battery_2_charging_light);
                                    else
                                        indicator.setImageResource(R.drawable.battery_2_charging);
                                } else if (percent < 61) {
                                    if (MainActivity.lightTheme)
                                        indicator.setImageResource(R.drawable.battery_3_charging_light);
                                    else
                                        indicator.setImageResource(R.drawable.battery_3_charging);
                                } else if (percent < 81) {
                                    if (MainActivity.lightTheme)
                                        indicator.setImageResource(R.drawable.battery_4_charging_light);
                                    else
                                        indicator.setImageResource(R.drawable.battery_4_charging);
                                } else {
                                    if (MainActivity.lightTheme)
                                        indicator.setImageResource(R.drawable.battery_5_charging_light);
                                    else
                                        indicator.setImageResource(R.drawable.battery_5_charging);
                                }
                            }
                            else {
                                // Uses the same five percent buckets for the non-charging
                                // drawables.
                                if (percent < 21) {
                                    if (MainActivity.lightTheme)
                                        indicator.setImageResource(R.drawable.battery_1_light);
                                    else
                                        indicator.setImageResource(R.drawable.battery_1);
                                } else if (percent < 41) {
                                    if (MainActivity.lightTheme)
                                        indicator.setImageResource(R.drawable.battery_2_light);
                                    else
                                        indicator.setImageResource(R.drawable.battery_2);
                                } else if (percent < 61) {
                                    if (MainActivity.lightTheme)
                                        indicator.setImageResource(R.drawable.battery_3_light);
                                    else
                                        indicator.setImageResource(R.drawable.battery_3);
                                } else if (percent < 81) {
                                    if (MainActivity.lightTheme)
                                        indicator.setImageResource(R.drawable.battery_4_light);
                                    else
                                        indicator.setImageResource(R.drawable.battery_4);
                                } else {
                                    if (MainActivity.lightTheme)
                                        indicator.setImageResource(R.drawable.battery_5_light);
                                    else
                                        indicator.setImageResource(R.drawable.battery_5);
                                }
                            }
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
