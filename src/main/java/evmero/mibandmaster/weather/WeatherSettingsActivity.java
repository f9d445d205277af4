/*
 * Preference screen for the weather options, registered with its MaterialPreferenceActivity base
 * through setListener so the base calls back into onResult, onReset and onPreferenceChanged.
 * onResult copies MainService.userSettings into the widgets and sets their visibility and enabled
 * state. onPreferenceChanged reads the stored preferences back, clamps and normalises them into
 * userSettings, saves them, checks location access, starts a fetch, reschedules the alarm and then
 * re-runs onResult and onReset. The static appContext and prefScreen let updateSummaries refresh
 * the last-sync, city and cached-location summaries from other screens.
 */
package evmero.mibandmaster.weather;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.view.material_preference.IntEditTextPreference;
import evmero.mibandmaster.view.material_preference.MaterialMainActivity;
import evmero.mibandmaster.view.material_preference.MaterialPreferenceActivity;

import unnamed.AppUtils;
import unnamed.BandController;
import unnamed.Constants;
import unnamed.PreferenceHost;
import unnamed.SettingsDatabase;
import unnamed.WeatherNotifier;

public class WeatherSettingsActivity extends MaterialPreferenceActivity implements MaterialMainActivity.SettingsListener {
    public static Context appContext;
    /**
     * Assigned in onResult; until then it is null and updateSummaries does nothing.
     */
    public static PreferenceHost prefScreen;

    /**
     * Does nothing until onCreate and onResult have set the static fields and userSettings exists.
     */
    public static void updateSummaries(){
        if (appContext == null || prefScreen == null || MainService.userSettings == null)
            return;

        //Last sync time
        final Preference lastTime = prefScreen.findPreference("weather_last_time");
        if (lastTime != null) {
            // A zero timestamp is treated as never synced and shown as "---".
            if (MainService.userSettings.weatherLastTime != 0) {
                lastTime.setSummary(AppUtils.formatTime(MainService.userSettings.weatherLastTime));
            } else {
                lastTime.setSummary("---");
            }
            // The listener is re-attached on every call; returning false leaves the click
            // unconsumed.
            lastTime.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    try {
                        // Started from the application context, so FLAG_ACTIVITY_NEW_TASK is
                        // needed; a failure to start is printed and otherwise ignored.
                        Intent intent = new Intent(appContext, WeatherInfoPopup.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        appContext.startActivity(intent);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    return false;
                }
            });
        }

        //City
        EditTextPreference city = (EditTextPreference) prefScreen.findPreference("weather_city");
        if (city != null) {
            // The name is shown with its id in brackets, for example name Oslo and id 123 give
            // "Oslo (123)". The field is disabled, so the city only changes through the finder
            // screen.
            city.setSummary(MainService.userSettings.weatherCity + " (" + MainService.userSettings.weatherCityId + ")");
            city.setEnabled(false);
        }

        //Last location
        CheckBoxPreference cachedLocation = (CheckBoxPreference) prefScreen.findPreference("weather_use_cached_location");
        if (cachedLocation != null){
            // A zero latitude counts as no cached position and shows "---"; otherwise the summary
            // is "lat, lon".
            if (MainService.userSettings.weatherCachedLat != 0){
                cachedLocation.setSummary(MainService.userSettings.weatherCachedLat + ", " + MainService.userSettings.weatherCachedLon);
            } else {
                cachedLocation.setSummary("---");
            }
        }

    }

    @Override
    public void onPreCreate(Bundle savedInstanceState) {
        // Runs before the screen is built, so the listener, title and root key are in place when
        // the preferences load.
        setListener(this);
        setToolbarTitle(getString(R.string.weather));
        setRootKey("weather_settings_preferences");
        setStatusBarColor(MainActivity.toolbarColor);
    }

    /**
     * Acts only when weather is on, device location is used, and there is no usable cached
     * position (caching off or cached latitude zero). If either fine or coarse permission is
     * missing, both are requested with request code 1. With both granted, a GPS provider that is
     * off, or that cannot be queried, opens the system location settings.
     */
    public void checkLocationPermission(){
        if (MainService.userSettings.weatherEnabled == 1 && MainService.userSettings.weatherUseLocation == 1
                && (MainService.userSettings.weatherUseCachedLocation == 0 || (MainService.userSettings.weatherCachedLat == 0))){
            int fine = ContextCompat.checkSelfPermission(MainService.appContext, Manifest.permission.ACCESS_FINE_LOCATION);
            if (fine != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(MainService.appContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            } else {
                LocationManager locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
                if (locationManager != null) {
                    boolean gpsEnabled = false;
                    try {
                        // If this throws, gpsEnabled stays false and the location settings screen
                        // is opened.
                        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (!gpsEnabled) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                }
            }
        }
    }

    @Override
    public void onResult(boolean isInit) {
        // The fragment can be null; then nothing is updated and prefScreen keeps its previous
        // value.
        PreferenceHost pref = getFragment();
        if (pref == null)
            return;

        prefScreen = pref;

        //Weather enabled
        CheckBoxPreference enabled = (CheckBoxPreference) pref.findPreference("weather_enabled");
        // Preferences are looked up without null checks, so every key used here must exist in the
        // preference XML.
        enabled.setChecked(MainService.userSettings.weatherEnabled == 1);

        //Weather Provider
        ListPreference provider = (ListPreference) pref.findPreference("weather_provider");
        // A stored provider of 1 is rewritten to 0, and the city is reset to "No set" with id 0.
        // This happens only in memory here and is saved the next time settings are persisted.
        if (MainService.userSettings.weatherProvider == 1){
            MainService.userSettings.weatherProvider = 0;
            MainService.userSettings.weatherCity = "No set";
            MainService.userSettings.weatherCityId = 0;
        }

        final String[] providerValues = getResources().getStringArray(R.array.weather_provider_values);
        // Selects the entry whose value string equals the provider number, for example provider 0
        // matches "0". If none matches, the selection is left unchanged.
        for (int i = 0; i < providerValues.length; i++){
            if (providerValues[i].equals(String.valueOf(MainService.userSettings.weatherProvider))){
                provider.setValueIndex(i);
                break;
            }
        }

        //Use device coordinates
        CheckBoxPreference autoLocation = (CheckBoxPreference) pref.findPreference("weather_use_location");
        autoLocation.setChecked(MainService.userSettings.weatherUseLocation == 1);

        //Current temperature
        CheckBoxPreference currentTemp = (CheckBoxPreference) pref.findPreference("weather_current_temp");
        currentTemp.setChecked(MainService.userSettings.weatherCurrentTemp == 1);

        //Use cached location
        CheckBoxPreference cachedLocation = (CheckBoxPreference) pref.findPreference("weather_use_cached_location");
        cachedLocation.setChecked(MainService.userSettings.weatherUseCachedLocation == 1);

        //City finder
        final Preference findBtn = (Preference) pref.findPreference("find_city");
        findBtn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(appContext, FindWeatherCitySettingsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
                return false;
            }
        });
        //City name
        EditTextPreference city = (EditTextPreference) pref.findPreference("weather_city");

        //This provider always uses device coordinates
        if (MainService.userSettings.weatherProvider == WeatherNotifier.PROVIDER_CITY){
            autoLocation.setEnabled(false);
        } else {
            autoLocation.setEnabled(true);
        }
        // When device location is used, the city field and finder are hidden and the
        // cached-location option is shown; otherwise the reverse.
        if (MainService.userSettings.weatherUseLocation == 1){
            city.setVisible(false);
            findBtn.setVisible(false);
            cachedLocation.setVisible(true);
        } else {
            city.setVisible(true);
            findBtn.setVisible(true);
            cachedLocation.setVisible(false);
        }
        //Current temperature
        currentTemp.setVisible(MainService.bandManager.isMiBand4OrLater());


        //Interval
        IntEditTextPreference interval_pref = (IntEditTextPreference)pref.findPreference("weather_interval");
        // Writes the stored interval back as text, so a value clamped in onPreferenceChanged
        // replaces what was typed.
        interval_pref.setText(String.valueOf(MainService.userSettings.weatherInterval));

        // Turning weather off greys out the finder, provider, interval and current-temperature
        // options. The enable and location checkboxes stay usable.
        if (MainService.userSettings.weatherEnabled == 0){
            findBtn.setEnabled(false);
            provider.setEnabled(false);
            interval_pref.setEnabled(false);
            currentTemp.setEnabled(false);
        } else {
            findBtn.setEnabled(true);
            provider.setEnabled(true);
            interval_pref.setEnabled(true);
            currentTemp.setEnabled(true);
        }
    }

    @Override
    public void onReset() {
        if (MainService.userSettings == null)
            return;

        PreferenceHost pref = getFragment();
        if (pref == null)
            return;

        IntEditTextPreference interval = (IntEditTextPreference) pref.findPreference("weather_interval");
        // The summary combines the text with the unit, for example "30 minutes", before the shared
        // summaries are refreshed.
        interval.setSummary(interval.getText() + " " + getString(R.string.minutes));

        updateSummaries();
    }

    @Override
    public void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // If any of these is missing, the widgets are redrawn from the current state and the
        // change is not applied.
        if (MainService.userSettings == null || MainService.bandManager == null || MainService.bandManager.miBand2Util == null){
            AppUtils.logError("LiftWristBrightSettingsActivity.onPreferenceSettingsChanged MainService.mSettingsInfo == null || MainService.mMiBandApi == null || MainService.mMiBandApi.mMiBand2Util == null");
            onResult(false);
            return;
        }
        //Weather provider
        int weatherProvider = AppUtils.getIntPreference(sharedPreferences,"weather_provider", Constants.defaultWeatherProvider);
        // Only a change of the provider key while BandController.activateService() returns false
        // is checked. Choosing PROVIDER_CITY then shows the func_limit state and redraws from
        // userSettings, which still hold the previous provider because nothing has been assigned
        // yet.
        if (key.equals("weather_provider") && !BandController.activateService()){
            if (weatherProvider == WeatherNotifier.PROVIDER_CITY){
                BandController.applyRefreshState(appContext, R.string.func_limit);
                onResult(false);
                onReset();
                return;
            }
        }
        //Weather Interval
        int weatherInterval = AppUtils.getIntPreference(sharedPreferences, "weather_interval",Constants.defaultWeatherInterval);
        // The interval is clamped to 10–1440 minutes, for example 5 becomes 10 and 2000 becomes
        // 1440.
        if (weatherInterval < 10){
            weatherInterval = 10;
        }
        if (weatherInterval > 1440){
            weatherInterval = 1440;
        }

        MainService.userSettings.weatherInterval = weatherInterval;

        //Weather enabled
        MainService.userSettings.weatherEnabled = AppUtils.getBooleanPreferenceAsInt(sharedPreferences,"weather_enabled", Constants.defaultWeatherEnabled);
        //Weather Provider
        if (MainService.userSettings.weatherProvider != weatherProvider){
            // Reached only when the provider differs from the stored one, which is why this
            // comparison comes before the assignment below. The old city name and id are dropped.
            MainService.userSettings.weatherCity = "No set";
            MainService.userSettings.weatherCityId = 0;
        }
        MainService.userSettings.weatherProvider = weatherProvider;
        //Use device coordinates
        if (weatherProvider == WeatherNotifier.PROVIDER_CITY){
            // The weather_use_location checkbox is ignored here and location use is forced on.
            MainService.userSettings.weatherUseLocation = 1;
        } else {
            MainService.userSettings.weatherUseLocation = AppUtils.getBooleanPreferenceAsInt(sharedPreferences,"weather_use_location", Constants.defaultWeatherUseLocation);
        }
        //Use cached device coordinates
        MainService.userSettings.weatherUseCachedLocation = AppUtils.getBooleanPreferenceAsInt(sharedPreferences,"weather_use_cached_location", Constants.defaultWeatherUseCachedLocation);

        //Current temperature
        MainService.userSettings.weatherCurrentTemp = AppUtils.getBooleanPreferenceAsInt(sharedPreferences,"weather_current_temp", Constants.defaultWeatherCurrentTemp);

        // Persists the updated fields. The following steps read the same in-memory userSettings.
        SettingsDatabase.updateSettings();
        checkLocationPermission();

        // The fetch runs on a background thread so this preference callback returns at once.
        new Thread(new Runnable() {
            public void run() {
                WeatherNotifier.fetchWeather();
            }
        }).start();

        // Reschedules the periodic alarm through the band manager using the newly stored interval
        // and enabled flag.
        MainService.bandManager.scheduleWeatherAlarm();

        // Redraws the widgets from the normalised settings, including the clamped interval, and
        // then refreshes the summaries.
        onResult(false);
        onReset();
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();

        // Opening the screen also runs the location check, which needs appContext assigned on the
        // line above.
        checkLocationPermission();
    }
}
