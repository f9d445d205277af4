/*
 * Shows the weight settings screen. Two entries open the scale connection and profile list
 * screens, and a checkbox switches automatic profile selection. The checkbox mirrors
 * MainService.userSettings.weightAutoProfile, where 1 means checked, and changes are saved through
 * SettingsDatabase. The base preference activity calls onResult, onReset and onPreferenceChanged
 * after setListener registers this activity.
 */
package evmero.mibandmaster.weight;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.view.material_preference.MaterialMainActivity;
import evmero.mibandmaster.view.material_preference.MaterialPreferenceActivity;

import unnamed.SettingsDatabase;
import unnamed.Constants;
import unnamed.AppUtils;

public class WeightSettingsActivity extends MaterialPreferenceActivity implements MaterialMainActivity.SettingsListener {

    public Context appContext = null;

    @Override
    public void onPreCreate(Bundle savedInstanceState) {

        // The root key picks the "weight_preferences" screen, and the status bar takes
        // MainActivity.moduleWeight as its color.
        setListener(this);

        setToolbarTitle(getString(R.string.weight_settings));
        setRootKey("weight_preferences");
        setStatusBarColor(MainActivity.moduleWeight);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The click handlers start their activities from this application context, which is why
        // they add NEW_TASK.
        appContext = getApplicationContext();
    }

    @Override
    public void onResult(boolean isInit) {

        // Without loaded settings, nothing on the screen is wired, including the navigation
        // entries.
        if (MainService.userSettings == null) {
            AppUtils.logDebug("WeightSettingsActivity.onCreatePreferences MainService.mSettingsInfo == null");
            return;
        }

        PreferenceScreen preferenceScreen = getFragment().getPreferenceScreen();

        if (preferenceScreen == null) {
            return;
        }

        Preference weightConnectionSettings = preferenceScreen.findPreference("weight_connection");

        weightConnectionSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                Intent intent = new Intent(appContext, WeightConnectionSettingsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
                return false;
            }
        });

        Preference weightProfileSettings = preferenceScreen.findPreference("profiles_settings");

        weightProfileSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                Intent intent = new Intent(appContext, WeightProfilesSettingsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
                return false;
            }
        });

        CheckBoxPreference autoProfile = (CheckBoxPreference) preferenceScreen.findPreference("weight_auto_profile");
        // The checkbox is checked only when the stored value is exactly 1.
        autoProfile.setChecked(MainService.userSettings.weightAutoProfile == 1);
    }

    /**
     * There are no summaries to refresh here, so onReset does nothing.
     */
    @Override
    public void onReset() {}

    @Override
    public void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // With no settings or no band manager, the change is not stored. onResult then puts the
        // checkbox back to the stored value, or returns at once if settings are null.
        if (MainService.userSettings == null || MainService.bandManager == null) {
            onResult(false);
            onReset();
            return;
        }

        // Only the auto-profile key is read, whatever the changed key was. The checkbox's boolean
        // is stored as an int.
        MainService.userSettings.weightAutoProfile = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "weight_auto_profile", Constants.defaultWeightAutoProfile);
        SettingsDatabase.updateSettings();

        onResult(false);
        onReset();
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }
}
