/*
 * Builds the home dashboard and keeps it current. onCreateView inflates the layout and stores each
 * view in a static field. It then wires click handlers that swap the content_main container for a
 * detail fragment, open the drawer, toggle bluetooth or open the battery popup. Last, it draws the
 * heart-rate and sleep charts, the bluetooth icon and the labels. The static update methods read
 * shared state from MainService.bandManager and MainService.userSettings through those fields, so
 * outside code can call them whenever a view has been created. Most view writes are guarded by
 * null checks. updateSteps stores derived step values on bandManager, refreshes the home-screen
 * widgets, then posts a label refresh to the main looper.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.battery.BatteryPopup;
import evmero.mibandmaster.view.CustomSwipeToRefresh;
import evmero.mibandmaster.view.SleepChartHome;
import evmero.mibandmaster.view.StepsProgressbar;
import evmero.mibandmaster.weight.WeightFragment;
import evmero.mibandmaster.widgets.CaloriesWidget;
import evmero.mibandmaster.widgets.DistanceWidget;
import evmero.mibandmaster.widgets.GoalWidget;
import evmero.mibandmaster.widgets.SleepWidget;
import evmero.mibandmaster.widgets.StepsWidget;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.Calendar;

public class HomeFragment extends Fragment {
    /**
     * Application context captured in onCreateView. configureBarChart uses it for the no-data
     * text, and the battery handler uses it to start the popup activity.
     */
    public static Context appContext = null;
    /**
     * These static view references are null until the first onCreateView runs, and after that they
     * point at the views of the latest inflated layout. The static update methods read them, and
     * because they skip a null view, calls made before the fragment exists only update bandManager
     * state.
     */
    public static ImageView bluetoothButton = null;
    public static TextView lastHeartRate = null;
    public static TextView daySteps = null;
    public static TextView goal = null;
    public static TextView goalPercent = null;
    public static TextView batteryLevel = null;
    public static RelativeLayout distanceBlock = null;
    public static TextView distance = null;
    public static TextView distanceUnit = null;
    public static RelativeLayout caloriesBlock = null;
    public static TextView calories = null;
    public static TextView caloriesLabel = null;
    public static RelativeLayout weightBlock = null;
    public static TextView weight = null;
    public static TextView weightLabel = null;
    public static TextView sleepTime = null;
    public static TextView syncTitle = null;
    public static ImageView batteryIndicator = null;
    public static StepsProgressbar stepsProgressBar = null;
    public static SleepChartHome sleepChart = null;
    public static BarChart heartRateChart = null;
    public static CustomSwipeToRefresh swipeRefreshLayout = null;

    /**
     * These are the values of userSettings.customHomeBlock. For each one, updateLabels shows exactly one
     * of the calories, distance or weight blocks. Any other value leaves block visibility as it
     * was.
     */
    public static int MODE_CALORIES = 0;
    public static int MODE_DISTANCE = 1;
    public static int MODE_WEIGHT = 2;

    /**
     * Order matters here: every view field and appContext is assigned before configureBarChart and
     * the update calls, because those methods read the static fields rather than taking
     * parameters.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.home_fragment, container, false);
        appContext = getActivity().getApplicationContext();

        MainActivity.actionBar.hide();

        //set status bar color
        if (MainActivity.statusbarChangeColor) {
            MainActivity.drawerLayout.setStatusBarBackgroundColor(MainActivity.colorBackground);
        }

        lastHeartRate = (TextView) rootView.findViewById(R.id.last_hr);
        daySteps = (TextView) rootView.findViewById(R.id.day_steps);
        goal = (TextView) rootView.findViewById(R.id.goal);
        goalPercent = (TextView) rootView.findViewById(R.id.goal_complete_percent);
        batteryLevel = (TextView) rootView.findViewById(R.id.battery_level);
        distanceBlock = (RelativeLayout) rootView.findViewById(R.id.distance_block);
        distance = (TextView) rootView.findViewById(R.id.distance);
        distanceUnit = (TextView) rootView.findViewById(R.id.distance_unit);
        caloriesBlock = (RelativeLayout) rootView.findViewById(R.id.calories_block);
        calories = (TextView) rootView.findViewById(R.id.calories);
        caloriesLabel = (TextView) rootView.findViewById(R.id.calories_label);
        weightBlock = (RelativeLayout) rootView.findViewById(R.id.weight_block);
        weight = (TextView) rootView.findViewById(R.id.weight);
        weightLabel = (TextView) rootView.findViewById(R.id.weight_label);
        stepsProgressBar = (StepsProgressbar) rootView.findViewById(R.id.steps_progressbar);
        sleepChart = (SleepChartHome) rootView.findViewById(R.id.sleep_chart);
        sleepTime = (TextView) rootView.findViewById(R.id.sleep_time);
        syncTitle = (TextView) rootView.findViewById(R.id.sync_title);
        batteryIndicator = (ImageView) rootView.findViewById(R.id.battery_indicator);

        heartRateChart = (BarChart) rootView.findViewById(R.id.heartrate_chart);

        //swipe layout
        swipeRefreshLayout = (CustomSwipeToRefresh) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each click and refresh handler in this method ends the whole process with
                // System.exit when MainService.appContext is null, before it touches any service
                // state.
                if (MainService.appContext == null) System.exit(0);

                // The spinner is stopped at once rather than held for the sync. Sync progress
                // shows instead through syncTitle, which updateLabels sets to the sync text while
                // bandManager.syncInProcess is true.
                swipeRefreshLayout.setRefreshing(false);
                if(MainService.bandManager!=null) MainService.bandManager.sync(true);
            }
        });

        //click heartrate block
        RelativeLayout block = (RelativeLayout) rootView.findViewById(R.id.hr_block);
        if (block != null) {
            block.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (MainService.appContext == null) System.exit(0);

                    try {
                        // The fragment is built reflectively with newInstance, and any exception
                        // from that or from the transaction is printed and swallowed. Because all
                        // three steps share one try block, selectedMenuId and checkRefreshInterval
                        // only run when the replace did not throw, and on failure the screen stays
                        // on home.
                        getParentFragmentManager().beginTransaction().replace(R.id.content_main, HeartRateFragment.class.newInstance()).commit();
                        MainActivity.selectedMenuId = R.id.action_heartrate;
                        MainActivity.checkRefreshInterval();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        //click sleep block
        block = (RelativeLayout) rootView.findViewById(R.id.sleep_block);
        if (block != null) {
            block.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (MainService.appContext == null) System.exit(0);

                    try {
                        getParentFragmentManager().beginTransaction().replace(R.id.content_main, SleepFragment.class.newInstance()).commit();
                        MainActivity.selectedMenuId = R.id.action_sleep;
                        MainActivity.checkRefreshInterval();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        //click battery block
        block = (RelativeLayout) rootView.findViewById(R.id.battery_block);
        if (block != null) {
            block.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (MainService.appContext == null) System.exit(0);

                    // When activateService returns false, applyRefreshState is called with the
                    // func_limit string and the popup is not opened.
                    if (!BandController.activateService()) {
                        BandController.applyRefreshState(appContext, R.string.func_limit);
                        return;
                    }

                    Intent batteryPopup = new Intent(appContext, BatteryPopup.class);
                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                    // application context, not from an Activity.
                    batteryPopup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(batteryPopup);
                }
            });
        }

        //click steps block
        if(distanceBlock != null){
            // The distance block, the calories block and the steps progress bar all open
            // StepsFragment and select action_steps. Only the weight block has a fragment of its
            // own.
            distanceBlock.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (MainService.appContext == null) System.exit(0);

                    try {
                        getParentFragmentManager().beginTransaction().replace(R.id.content_main, StepsFragment.class.newInstance()).commit();
                        MainActivity.selectedMenuId = R.id.action_steps;
                        MainActivity.checkRefreshInterval();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        //click weihgt block
        if(weightBlock != null){
            weightBlock.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (MainService.appContext == null) System.exit(0);

                    try {
                        getParentFragmentManager().beginTransaction().replace(R.id.content_main, WeightFragment.class.newInstance()).commit();
                        MainActivity.selectedMenuId = R.id.action_weight;
                        MainActivity.checkRefreshInterval();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        //click calories block
        if(caloriesBlock != null){
            caloriesBlock.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (MainService.appContext == null) System.exit(0);

                    try {
                        getParentFragmentManager().beginTransaction().replace(R.id.content_main, StepsFragment.class.newInstance()).commit();
                        MainActivity.selectedMenuId = R.id.action_steps;
                        MainActivity.checkRefreshInterval();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        //click menu button
        ImageView menuButton = (ImageView) rootView.findViewById(R.id.menu_button);
        if (menuButton != null) {
            if (MainActivity.lightTheme) menuButton.setImageResource(R.drawable.ic_menu_black_24dp);
            else menuButton.setImageResource(R.drawable.ic_menu_white_24dp);

            menuButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (MainService.appContext == null) System.exit(0);

                    MainActivity.drawerLayout.openDrawer(GravityCompat.START);
                }
            });
        }

        //click bluetooth button
        bluetoothButton = (ImageView) rootView.findViewById(R.id.bluetooth_button);
        if (MainActivity.lightTheme)
            bluetoothButton.setImageResource(R.drawable.ic_bluetooth_black_24dp);
        else bluetoothButton.setImageResource(R.drawable.ic_bluetooth_white_24dp);

        if (bluetoothButton != null) {
            bluetoothButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (MainService.appContext == null) System.exit(0);

                    if(MainService.bandManager!=null) MainService.bandManager.toggleBluetooth();
                }
            });
        }

        //click steps progressbar
        if (stepsProgressBar != null) {
            stepsProgressBar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (MainService.appContext == null) System.exit(0);

                    try {
                        getParentFragmentManager().beginTransaction().replace(R.id.content_main, StepsFragment.class.newInstance()).commit();
                        MainActivity.selectedMenuId = R.id.action_steps;
                        MainActivity.checkRefreshInterval();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // Styling is applied before the first data load so that updateHeartRateChart only has to
        // set data. Both calls read heartRateChart and appContext, which were assigned above.
        configureBarChart(heartRateChart);
        updateHeartRateChart();
        updateSleepChart();

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Seeds the icon from the adapter's current state. updateBluetoothIcon maps STATE_ON,
        // STATE_OFF and every other state to three icon sets.
        updateBluetoothIcon(mBluetoothAdapter.getState());

        // Runs last so that every label field is already assigned. If bandManager is null it
        // returns at once and the layout keeps its inflated defaults.
        updateLabels();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Lets the band manager know the home screen is no longer in the foreground. The call is
        // skipped when no manager exists.
        if(MainService.bandManager!=null) MainService.bandManager.onHomePause();
    }

    /**
     * Reduces a bar chart to bare bars: no description, legend or visible axes, and touch is
     * disabled. It calls appContext.getString, so appContext must be set before this runs.
     */
    public static void configureBarChart(BarChart mChart) {
        mChart.getDescription().setEnabled(false);
        mChart.setTouchEnabled(false);
        mChart.setExtraTopOffset(0f);
        mChart.setNoDataText(appContext.getString(R.string.no_data));

        Legend l = mChart.getLegend();
        l.setEnabled(false);
        if (MainActivity.lightTheme) l.setTextColor(Color.BLACK);
        else l.setTextColor(Color.WHITE);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setDrawAxisLine(false);
        xAxis.setEnabled(false);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        // A fixed minimum of 0 anchors every bar at zero instead of at the smallest value in the
        // set.
        leftAxis.setAxisMinimum(0f);
        leftAxis.setEnabled(false);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setEnabled(false);
    }

    /**
     * Requires MainService.bandManager and MainService.userSettings to be non-null, since neither is checked.
     * With a 10000 goal, 7500 steps gives 75 and 12000 gives 120, because nothing caps the value.
     * With a goal of 0 the float division gives Infinity, and the cast yields Integer.MAX_VALUE; 0
     * steps gives NaN, which casts to 0.
     */
    public static void updateSteps(int steps){
        MainService.bandManager.steps = steps;
        // Uses the same calorie formula and weight source as the calories block in updateLabels,
        // so the stored value and the shown value agree.
        MainService.bandManager.dayCalories = AppUtils.calculateCalories(steps, WeightData.getWeight());
        MainService.bandManager.goalPercent = (int) ( ((float) steps / MainService.userSettings.stepsGoal) * 100f );

        //update widgets
        StepsWidget.updateWidget(MainService.appContext);
        CaloriesWidget.updateWidget(MainService.appContext);
        DistanceWidget.updateWidget(MainService.appContext);
        GoalWidget.updateWidget(MainService.appContext);

        // View updates are posted to the main looper because updateSteps may be called from a
        // non-UI thread, and Android views may only be touched on the main thread. updateLabels
        // recomputes its own goal percent from bandManager.steps rather than reading the
        // goalPercent field set above.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                StepsFragment.refreshData();
                updateLabels();
            }
        });
    }

    /**
     * STATE_ON shows the normal icon and STATE_OFF the disabled icon. Every other state, such as
     * turning on or off, shows the connecting icon. The theme picks black or white. Before
     * onCreateView, when the button is null, the method does nothing.
     */
    public static void updateBluetoothIcon(int state) {
        if (bluetoothButton == null) return;
        if (state == BluetoothAdapter.STATE_ON) {
            if (MainActivity.lightTheme) bluetoothButton.setImageResource(R.drawable.ic_bluetooth_black_24dp);
            else bluetoothButton.setImageResource(R.drawable.ic_bluetooth_white_24dp);
        } else if (state == BluetoothAdapter.STATE_OFF) {
            if (MainActivity.lightTheme) bluetoothButton.setImageResource(R.drawable.ic_bluetooth_disabled_black_24dp);
            else bluetoothButton.setImageResource(R.drawable.ic_bluetooth_disabled_white_24dp);
        } else {
            if (MainActivity.lightTheme) bluetoothButton.setImageResource(R.drawable.ic_bluetooth_connecting_black_24dp);
            else bluetoothButton.setImageResource(R.drawable.ic_bluetooth_connecting_white_24dp);
        }
    }

    public static void updateHeartRateChart() {
        if (heartRateChart == null) return;
        if (MainService.storageHelper == null) return;
        if (MainService.userSettings == null) return;

        // The current time in whole epoch seconds, which the entry builders receive as their
        // reference point. For example, hrChartPeriod 1 passes it with 60 and 4 to
        // addMinuteEntries, which fills timestamps and values in place.
        int rightNow = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
        ArrayList<Long> timestamps = new ArrayList<>();
        ArrayList<BarEntry> values = new ArrayList<>();

        // hrChartPeriod 0 and 1 use minute entries, passing 20 and 1 or 60 and 4. Values 2 and 3 use
        // 6 and 12 hour entries, and any other value falls back to 24 hours.
        if (MainService.userSettings.hrChartPeriod == 0)
            HeartRateFragment.addMinuteEntries(timestamps, values, rightNow, 20, 1, HeartRateFragment.minuteLabels, false);
        else if (MainService.userSettings.hrChartPeriod == 1)
            HeartRateFragment.addMinuteEntries(timestamps, values, rightNow, 60, 4, HeartRateFragment.minuteLabels, false);
        else if (MainService.userSettings.hrChartPeriod == 2)
            HeartRateFragment.addHourEntries(timestamps, values, rightNow, 6, 1, HeartRateFragment.hourLabels, false);
        else if (MainService.userSettings.hrChartPeriod == 3)
            HeartRateFragment.addHourEntries(timestamps, values, rightNow, 12, 1, HeartRateFragment.hourLabels, false);
        else
            HeartRateFragment.addHourEntries(timestamps, values, rightNow, 24, 1, HeartRateFragment.hourLabels, false);

        // The legend is disabled in configureBarChart, so the dataset label is never shown.
        HeartRateFragment.HeartRateDataSet dataSet = new HeartRateFragment.HeartRateDataSet(values, "DataSet 1");
        dataSet.color = MainActivity.moduleHeartrate;
        dataSet.setDrawValues(true);
        if (MainActivity.lightTheme) dataSet.setValueTextColor(Color.BLACK);
        else dataSet.setValueTextColor(Color.WHITE);
        // Value labels are rotated to vertical so that numbers fit above bars that take only 0.65
        // of each slot's width.
        dataSet.setValueRotation(-90f);

        dataSet.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float v, Entry e, int i, ViewPortHandler vh) {
                // Empty slots hold 0 and get no label. Other values are truncated to an integer,
                // so 72.6 prints as "72".
                if (v == 0f) return "";
                return String.format("%d", (int) v);
            }
        });

        BarData barData = new BarData(dataSet);
        barData.setValueTextSize(10f);
        barData.setBarWidth(0.65f);
        heartRateChart.setData(barData);
        heartRateChart.invalidate();
    }

    /**
     * Returns early without storageHelper or appContext. The sleep record is only fetched when
     * bandManager exists, so a non-null record below implies a non-null bandManager, which the
     * writes to sleepHours and sleepMinutes rely on.
     */
    public static void updateSleepChart() {
        if (MainService.storageHelper == null) return;
        if (MainService.appContext == null) {
            Log.d("MBM", "HomeFragment.UpdateSleepChart MainService.appContext == null");
            return;
        }

        SleepRecord sleep = null;
        if(MainService.bandManager!=null) sleep = SleepDB.getLastSleep(true);

        if (sleepChart != null) {
            // The chart is given the record even when it is null, so a missing night replaces any
            // earlier drawing.
            sleepChart.setRecord(sleep);
            sleepChart.invalidate();
        }

        String sleepTimeStr = null;

        if(sleep==null)
            sleepTimeStr = MainService.appContext.getString(R.string.no);
        else {
            // Total sleep is deep plus light minutes. For example, 200 + 265 = 465, which gives
            // 465 / 60 = 7 hours and 465 % 60 = 45 minutes.
            int time = sleep.deep + sleep.light;
            int hours = time / 60;
            int minutes = time % 60;
            sleepTimeStr = String.format(MainService.appContext.getString(R.string.time_hm), hours, minutes);
            // The split values are cached on bandManager before SleepWidget refreshes. The widget
            // is refreshed only when a record exists.
            MainService.bandManager.sleepHours = hours;
            MainService.bandManager.sleepMinutes = minutes;

            //update widgets
            SleepWidget.updateWidget(MainService.appContext);
        }

        if (sleepTime != null) sleepTime.setText(sleepTimeStr);
    }

    /**
     * Requires bandManager and appContext, and returns silently without them. userSettings is read
     * without a check, so it must be non-null once bandManager exists. Each view whose field is
     * null is skipped.
     */
    public static void updateLabels() {
        if(MainService.bandManager==null) return;
        if (MainService.appContext == null) {
            Log.d("MBM", "HomeFragment.UpdateText MainService.appContext == null");
            return;
        }

        if (lastHeartRate != null) {
            int hr = MainService.bandManager.heartRate;
            String hrStr = String.valueOf(hr);
            // A heart rate of 0 is shown as a dash instead of a number.
            if (hr == 0) hrStr = "—";
            lastHeartRate.setText(hrStr);
        }

        if (daySteps != null) daySteps.setText(AppUtils.formatSteps(MainService.bandManager.steps));
        // The goal is shown in whole thousands by integer division, so 10000 shows "10K" and 7500
        // shows "7K".
        if (goal != null) goal.setText((MainService.userSettings.stepsGoal / 1000) + "K");

        int goalPercentInt = (int) ((float) MainService.bandManager.steps / MainService.userSettings.stepsGoal * 100f);
        if (goalPercent != null) goalPercent.setText(String.valueOf(goalPercentInt));

        // The percent text is left uncapped, but the bar is capped. With a 10000 goal, 12000 steps
        // shows "120", while the bar gets min(100, 120) / 100 = 1.0.
        int progress = Math.min(100, goalPercentInt);

        if (stepsProgressBar != null) stepsProgressBar.setProgress((float) progress / 100f);

        if(MainService.userSettings.customHomeBlock == MODE_CALORIES){
            if(distanceBlock != null) distanceBlock.setVisibility(RelativeLayout.GONE);
            if(weightBlock != null) weightBlock.setVisibility(RelativeLayout.GONE);
            if(caloriesBlock != null) caloriesBlock.setVisibility(RelativeLayout.VISIBLE);

            int caloriesInt = AppUtils.calculateCalories(MainService.bandManager.steps, WeightData.getWeight());

            if (calories != null) {
                // The label is hidden once the number has more than four digits. For example, 9999
                // keeps it and 12345 hides it.
                if(String.valueOf(caloriesInt).length() > 4) caloriesLabel.setVisibility(RelativeLayout.GONE);
                else caloriesLabel.setVisibility(RelativeLayout.VISIBLE);

                calories.setText(String.valueOf(caloriesInt));
            }
        }
        else if(MainService.userSettings.customHomeBlock == MODE_DISTANCE){
            if(distanceBlock != null) distanceBlock.setVisibility(RelativeLayout.VISIBLE);
            if(weightBlock != null) weightBlock.setVisibility(RelativeLayout.GONE);
            if(caloriesBlock != null) caloriesBlock.setVisibility(RelativeLayout.GONE);

            int distanceInt = AppUtils.calculateDistance(MainService.bandManager.steps, MainService.userSettings.userInfoHeight);
            String distanceStr;
            String distanceUnitStr;

            // unit system 0 is metric
            if (MainService.userSettings.distanceUnit == 0) {
                // Under 1000 m the distance shows in whole metres. From 1000 m it shows in km with
                // one decimal, so 1234 gives "1.2". The comma is replaced because locales with a
                // comma decimal separator would print "1,2".
                if (distanceInt >= 1000) {
                    distanceStr = String.format("%.1f", (float) distanceInt / 1000f).replace(",", ".");
                    distanceUnitStr = MainService.appContext.getString(R.string.unit_km);
                } else {
                    distanceStr = String.valueOf(distanceInt);
                    distanceUnitStr = MainService.appContext.getString(R.string.unit_m);
                }
            } else {
                // Any distanceUnit other than 0 lands here and shows miles with two decimals.
                distanceStr = String.format("%.2f", AppUtils.metersToMiles(distanceInt)).replace(",", ".");
                distanceUnitStr = MainService.appContext.getString(R.string.unit_mi);
            }

            if (distance != null) distance.setText(distanceStr);
            if (distanceUnit != null) distanceUnit.setText(distanceUnitStr);
        }
        else if(MainService.userSettings.customHomeBlock == MODE_WEIGHT){
            if(distanceBlock != null) distanceBlock.setVisibility(RelativeLayout.GONE);
            if(weightBlock != null) weightBlock.setVisibility(RelativeLayout.VISIBLE);
            if(caloriesBlock != null) caloriesBlock.setVisibility(RelativeLayout.GONE);

            if (weight != null) {
                // Pounds are chosen only for distanceUnit 1, while the distance block treats every
                // value other than 0 as miles.
                String unit = MainService.appContext.getString(R.string.kg);

                // unit system 1 is imperial
                if(MainService.userSettings.distanceUnit == 1) unit = MainService.appContext.getString(R.string.lbs);
                weightLabel.setText(unit);

                float weightVal = WeightData.getWeight();
                if (MainService.userSettings.distanceUnit == 1) weightVal = AppUtils.kilogramsToPounds(weightVal);
                // Truncates to two decimals rather than rounding: 72.456 becomes 7245.6, floors to
                // 7245 and shows as 72.45. A whole weight such as 70 shows as "70.0".
                double rounded =  Math.floor((weightVal) * 100.0f) / 100.0;
                weight.setText(String.valueOf(rounded));
            }
        }

        // A reading of 0 shows a dash in the text but still picks the lowest icon. The icon has
        // five bands: below 21, 21–40, 41–60, 61–80 and 81 or more, so 55 picks battery_3. Each
        // band has charging and light-theme variants.
        int battery = MainService.bandManager.batteryPercent;

        if (batteryLevel != null) {
            String batteryStr = String.valueOf(battery);
            if (battery == 0) batteryStr = "—";
            batteryLevel.setText(batteryStr);
        }

        if (batteryIndicator != null) {
            if (MainService.bandManager.charging) {
                if (battery < 21) {
                    if (MainActivity.lightTheme)
                        batteryIndicator.setImageResource(R.drawable.battery_1_charging_light);
                    else batteryIndicator.setImageResource(R.drawable.battery_1_charging);
                } else if (battery < 41) {
                    if (MainActivity.lightTheme)
                        batteryIndicator.setImageResource(R.drawable.battery_2_charging_light);
                    else batteryIndicator.setImageResource(R.drawable.battery_2_charging);
                } else if (battery < 61) {
                    if (MainActivity.lightTheme)
                        batteryIndicator.setImageResource(R.drawable.battery_3_charging_light);
                    else batteryIndicator.setImageResource(R.drawable.battery_3_charging);
                } else if (battery < 81) {
                    if (MainActivity.lightTheme)
                        batteryIndicator.setImageResource(R.drawable.battery_4_charging_light);
                    else batteryIndicator.setImageResource(R.drawable.battery_4_charging);
                } else {
                    if (MainActivity.lightTheme)
                        batteryIndicator.setImageResource(R.drawable.battery_5_charging_light);
                    else batteryIndicator.setImageResource(R.drawable.battery_5_charging);
                }
            } else {
                if (battery < 21) {
                    if (MainActivity.lightTheme)
                        batteryIndicator.setImageResource(R.drawable.battery_1_light);
                    else batteryIndicator.setImageResource(R.drawable.battery_1);
                } else if (battery < 41) {
                    if (MainActivity.lightTheme)
                        batteryIndicator.setImageResource(R.drawable.battery_2_light);
                    else batteryIndicator.setImageResource(R.drawable.battery_2);
                } else if (battery < 61) {
                    if (MainActivity.lightTheme)
                        batteryIndicator.setImageResource(R.drawable.battery_3_light);
                    else batteryIndicator.setImageResource(R.drawable.battery_3);
                } else if (battery < 81) {
                    if (MainActivity.lightTheme)
                        batteryIndicator.setImageResource(R.drawable.battery_4_light);
                    else batteryIndicator.setImageResource(R.drawable.battery_4);
                } else {
                    if (MainActivity.lightTheme)
                        batteryIndicator.setImageResource(R.drawable.battery_5_light);
                    else batteryIndicator.setImageResource(R.drawable.battery_5);
                }
            }
        }

        //sync time
        if (syncTitle != null) {
            // An ongoing sync shows the sync text in textColor. A lastSyncTime of 0 means never
            // synced and shows no_sync. Otherwise the stored time is formatted, both in
            // labelColor.
            if (MainService.bandManager.syncInProcess) {
                syncTitle.setTextColor(MainActivity.textColor);
                syncTitle.setText(MainService.appContext.getString(R.string.sync));
            } else if (MainService.userSettings.lastSyncTime == 0) {
                syncTitle.setTextColor(MainActivity.labelColor);
                syncTitle.setText(MainService.appContext.getString(R.string.no_sync));
            } else {
                String timeString = null;
                Calendar syncTime = Calendar.getInstance();
                // lastSyncTime is in seconds, and multiplying by 1000L makes the product a long
                // before Calendar reads it as milliseconds.
                syncTime.setTimeInMillis(MainService.userSettings.lastSyncTime * 1000L);

                // A sync on the same day of the year shows only the time. Any other sync shows the
                // date and time, with the millisecond value converted back to seconds for the
                // formatters.
                if (syncTime.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR))
                    timeString = AppUtils.formatTime((int) (syncTime.getTimeInMillis() / 1000));
                else
                    timeString = AppUtils.formatDateTime((int) (syncTime.getTimeInMillis() / 1000));

                syncTitle.setTextColor(MainActivity.labelColor);
                syncTitle.setText(String.format(MainService.appContext.getString(R.string.sync_time), timeString));
            }
        }
    }
}
