package evmero.mibandmaster.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.view.material_preference.MaterialMainActivity;
import evmero.mibandmaster.view.material_preference.MaterialPreferenceActivity;

import unnamed.DefaultSettings;
import unnamed.PreferenceRoot;
import unnamed.SettingsStorage;
import unnamed.Utils;

/**
 * Класс, который содержит настройки для отображения на домашней страничке
 */

public class HomeSettingsActivity extends MaterialPreferenceActivity implements MaterialMainActivity.SettingsListener {

    Context context;

    @Override
    public void onInit(Bundle savedInstanceState) {
        super.setSettingsListener(this);
        setToolbarTitle(getString(R.string.home_settings));
        setPreferencesName("home_preferences");
        setPrimaryColor(R.color.colorPrimary);
        setPrimaryDarkColor(R.color.colorPrimaryDark);
    }

    @Override
    public void onCreatePreferences(boolean create) {
        Utils.log("HomeSettingsActivity.onCreatePreferences");
        // Nothing can be shown without the shared settings object, so the widgets are left
        // untouched.
        if (MainService.mSettingsInfo == null) {
            Utils.logError("HomeSettingsActivity.onCreatePreferences MainService.mSettingsInfo == null");
            return;
        }
        PreferenceRoot preferenceScreen = super.getPreferenceRoot();
        if (preferenceScreen != null) {
            ListPreference hrChartPeriod = (ListPreference) preferenceScreen.findPreference("hr_chart_period");
            // The stored period is passed straight through as an int, with no lookup against the
            // list's entries.
            hrChartPeriod.a(MainService.mSettingsInfo.hrChartPeriod);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.log("HomeSettingsActivity.onCreate");
        context = getApplicationContext();
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public void onPreferenceSettingsChanged(SharedPreferences sharedPreferences, String key) {
        Utils.log("HomeSettingsActivity.onPreferenceSettingsChanged");
        // Without the settings object the change is only logged, and it is neither stored nor
        // redrawn.
        if (MainService.mSettingsInfo == null) {
            Utils.log("HomeSettingsActivity.onPreferenceSettingsChanged MainService.mSettingsInfo == null");
        } else {
            // The new period is stored in the shared settings object and saved before the redraw,
            // so the widget shows what was actually kept. The default is passed for when the key
            // holds no value.
            MainService.mSettingsInfo.hrChartPeriod = Utils.getInt(sharedPreferences, "hr_chart_period", DefaultSettings.hrChartPeriod);
            SettingsStorage.save();

            onCreatePreferences(false);
            afterSettingsChanged();
        }
    }

    @Override
    public void afterSettingsChanged() {
    }
}
