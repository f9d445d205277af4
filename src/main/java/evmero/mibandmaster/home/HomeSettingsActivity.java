/*
 * Shows the home-page settings screen and keeps its one list, the heart-rate chart period, in step
 * with MainService.userSettings. onPreCreate registers this object as the listener of the shared
 * preference activity and picks the root key to show. onResult copies the stored value into the
 * widget. onPreferenceChanged copies an edited value back, saves it through SettingsDatabase and
 * then redraws, so the screen always shows what was saved.
 */
package evmero.mibandmaster.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceScreen;
import android.util.AttributeSet;
import android.view.View;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.view.material_preference.MaterialMainActivity;
import evmero.mibandmaster.view.material_preference.MaterialPreferenceActivity;

import unnamed.Constants;
import unnamed.SettingsDatabase;
import unnamed.AppUtils;

/**
 * Класс, который содержит настройки для отображения на домашней страничке
 */

public class HomeSettingsActivity extends MaterialPreferenceActivity implements MaterialMainActivity.SettingsListener {

    /**
     * Application context, stored in onCreate.
     */
    Context context;

    /**
     * Sets the listener, toolbar title, preference root key and status bar colour on the base
     * activity.
     */
    @Override
    public void onPreCreate(Bundle savedInstanceState) {
        setListener(this);
        setToolbarTitle(getString(R.string.home_settings));
        setRootKey("home_preferences");
        setStatusBarColor(getColor(R.color.colorPrimaryDark));
    }

    /**
     * Fills the widget from MainService.userSettings. When the settings are not loaded yet it only
     * logs and leaves the screen untouched. isInit is not read.
     */
    @Override
    public void onResult(boolean isInit) {
        AppUtils.logDebug("HomeSettingsActivity.onCreatePreferences");
        if (MainService.userSettings == null) {
            AppUtils.logError("HomeSettingsActivity.onCreatePreferences MainService.mSettingsInfo == null");
            return;
        }
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        if (preferenceScreen != null) {
            ListPreference hrChartPeriod = (ListPreference) preferenceScreen.findPreference("hr_chart_period");
            // hrChartPeriod is used directly as a position in the list's entries, so a stored 2
            // selects the third entry.
            hrChartPeriod.setValueIndex(MainService.userSettings.hrChartPeriod);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.logDebug("HomeSettingsActivity.onCreate");
        context = getApplicationContext();
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    /**
     * Whatever the key, this reads hr_chart_period as an int, stores it in userSettings and
     * persists it before redrawing. If userSettings is null, the change is only logged and nothing
     * is stored.
     */
    @Override
    public void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        AppUtils.logDebug("HomeSettingsActivity.onPreferenceSettingsChanged");
        if (MainService.userSettings == null) {
            AppUtils.logDebug("HomeSettingsActivity.onPreferenceSettingsChanged MainService.mSettingsInfo == null");
        } else {
            MainService.userSettings.hrChartPeriod = AppUtils.getIntPreference(sharedPreferences, "hr_chart_period", Constants.defaultHrChartPeriod);
            SettingsDatabase.updateSettings();

            onResult(false);
            afterSettingsChanged();
        }
    }

    @Override
    public void onReset() {
    }

    /**
     * Empty hook, called after every saved change.
     */
    public void afterSettingsChanged() {
    }
}
