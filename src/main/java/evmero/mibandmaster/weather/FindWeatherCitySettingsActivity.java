/*
 * Lets the user search for a weather city and pick one from a result list. The Find button passes
 * the typed text to WeatherNotifier.searchCity, and the static showResults fills the list and, on
 * a tap, stores the chosen city's id and name in MainService.userSettings, saves them, fetches
 * weather and closes the screen. The static appContext, resultList and activity fields are set in
 * onCreate, so showResults needs onCreate to have run first. After a pick,
 * WeatherSettingsActivity's summaries are refreshed on the main thread when that screen has set
 * its context.
 */
package evmero.mibandmaster.weather;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;

import java.util.ArrayList;

import unnamed.CityItem;
import unnamed.CityListAdapter;
import unnamed.SettingsDatabase;
import unnamed.WeatherNotifier;

public class FindWeatherCitySettingsActivity extends AppCompatActivity {
    /**
     * Application context captured in onCreate and used by showResults to build the adapter, so it
     * is not tied to one activity instance.
     */
    public static Context appContext;
    public static ListView resultList;
    /**
     * Current instance, kept so the static click handler can finish it.
     */
    public static Activity activity;
    public EditText cityInput;

    /**
     * Each call replaces the previous adapter and click listener, so only the latest cityItems are
     * shown. The clicked position indexes straight into cityItems because the adapter is built
     * from that same list.
     */
    public static void showResults(final ArrayList<CityItem> cityItems) {
        final CityListAdapter adapter = new CityListAdapter(appContext, cityItems);
        resultList.setAdapter(adapter);
        //Click handler
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CityItem cityItem = cityItems.get(position);
                MainService.userSettings.weatherCityId = Integer.valueOf(cityItem.id);
                MainService.userSettings.weatherCity = cityItem.name;
                // The new city is stored in userSettings and persisted before fetchWeather is
                // called, so the fetch starts only after the selection is recorded.
                SettingsDatabase.updateSettings();
                WeatherNotifier.fetchWeather();
                //Close
                if (activity != null) {
                    activity.finish();
                }

                // The summary refresh is posted to the main looper, so it runs as a separate
                // main-thread task after this handler returns. The appContext check skips it when
                // the settings screen has not been created.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (WeatherSettingsActivity.appContext != null) {
                            WeatherSettingsActivity.updateSummaries();
                        }
                    }
                });

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so the layout is
        // inflated with it.
        if (MainActivity.lightTheme){
            setTheme(R.style.AppThemeLight_Transparent);
        } else {
            setTheme(R.style.AppThemeDark_Transparent);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_weather_city_activity);
        // These static assignments are what make showResults usable; a newer instance overwrites
        // them.
        appContext = getApplicationContext();
        activity = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            this.setSupportActionBar(toolbar);
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setTitle(appContext.getString(R.string.city));
            this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }

        // Cast without a null check, so the layout must contain a DrawerLayout with id
        // drawer_layout or this line throws.
        DrawerLayout layout = (DrawerLayout) findViewById(R.id.drawer_layout);
        layout.setStatusBarBackgroundColor(MainActivity.toolbarColor);

        cityInput = (EditText) findViewById(R.id.city);
        resultList = (ListView) findViewById(R.id.result);
        Button find = (Button) findViewById(R.id.find_city);
        if (find != null){
            find.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cityInput != null){
                        // The text is passed exactly as typed, including an empty string; the
                        // results are not shown here.
                        WeatherNotifier.searchCity(cityInput.getText().toString());
                    }
                }
            });
        }
    }


}
