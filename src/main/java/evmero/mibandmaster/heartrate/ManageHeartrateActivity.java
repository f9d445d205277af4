/*
 * Lists the heart-rate samples for one hour or one day chosen in the chart and lets each one be
 * deleted. onCreate applies the theme and toolbar, then turns the intent's "time" (epoch seconds)
 * and "type" into a start/end window. loadMeasurements fetches that window and binds the list. It
 * is also called again after a delete with the same bounds.
 */
package evmero.mibandmaster.heartrate;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.R;

import java.util.ArrayList;
import java.util.Calendar;

import unnamed.HeartRateFragment;
import unnamed.HeartrateRepository;
import unnamed.HeartrateSample;
import unnamed.MeasurementAdapter;

public class ManageHeartrateActivity extends AppCompatActivity {

    public static Context appContext;
    /**
     * Replaced on every loadMeasurements call, and read by ItemClickListener to find the tapped
     * sample.
     */
    public ArrayList<HeartrateSample> measurements;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// set theme
        if (MainActivity.lightTheme)
            setTheme(R.style.AppThemeLight_Transparent);
        else
            setTheme(R.style.AppThemeDark_Transparent);

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.manage_heartrate_activity);

        appContext = getApplicationContext();

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {

            setSupportActionBar(toolbar);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(appContext.getString(R.string.heartrate));
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));
            toolbar.setTitleTextColor(Color.WHITE);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setStatusBarBackgroundColor(MainActivity.toolbarColor);

        // load list of measurements

        Intent intent = getIntent();
        // Without an intent, both bounds stay 0, giving an empty window from 0 to 0.
        int start = 0;
        int end = 0;

        if (intent != null) {

            int time = intent.getIntExtra("time", 0);
            String type = intent.getStringExtra("type");

            // In date mode the window is aligned to calendar boundaries in the default time zone.
            // Otherwise it is a trailing window that ends at the selected time.
            if (HeartRateFragment.dateMode) {
                if (type.equals("hour")) { // load measures for selected hour

                    Calendar c = Calendar.getInstance();
                    // Multiplying by 1000L does the arithmetic in long, so large second values do
                    // not overflow int. Milliseconds start at zero because time is whole seconds,
                    // which is why only minute and second need clearing.
                    c.setTimeInMillis(time * 1000L);
                    c.set(Calendar.MINUTE, 0);
                    c.set(Calendar.SECOND, 0);
                    start = (int) (c.getTimeInMillis() / 1000L);

                    Calendar next = Calendar.getInstance();
                    next.setTimeInMillis(c.getTimeInMillis());
                    // Because Calendar.add is used rather than a fixed number of seconds, a day
                    // window spans 23 or 25 hours across a daylight-saving change.
                    next.add(Calendar.HOUR_OF_DAY, 1);
                    end = (int) (next.getTimeInMillis() / 1000L);

                } else { // load measures for selected day

                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(time * 1000L);
                    c.set(Calendar.HOUR_OF_DAY, 0);
                    c.set(Calendar.MINUTE, 0);
                    c.set(Calendar.SECOND, 0);
                    start = (int) (c.getTimeInMillis() / 1000L);

                    Calendar next = Calendar.getInstance();
                    next.setTimeInMillis(c.getTimeInMillis());
                    next.add(Calendar.DATE, 1);
                    end = (int) (next.getTimeInMillis() / 1000L);
                }
            } else {

                // For example, time 7200 with type "hour" gives start 3600 and end 7200. A day
                // window starts 86400 seconds earlier.
                end = time;
                if (type.equals("hour")) // load measures for the hour up to the selected time
                    start = time - 60 * 60;
                else // load measures for the day up to the selected time
                    start = time - 60 * 60 * 24;
            }
        }

        loadMeasurements(start, end);
	}

	public void loadMeasurements(int start, int end) {

        // Every call fetches a new list and builds a new adapter and click listener. The listener
        // captures start and end so a later reload covers the same window.
        measurements = HeartrateRepository.getMeasurements(start, end, true);

        MeasurementAdapter adapter = new MeasurementAdapter(this, measurements);
        ListView listView = findViewById(R.id.list);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new ItemClickListener(this, start, end));
    }
}
