/*
 * Keeps three scale-link preferences in step with MainService.userSettings. onResult copies the
 * stored settings into the widgets, and updatingPreferences stops those writes from coming back
 * through onPreferenceChanged. Any change saves all three values, which are read again from the
 * shared preferences, and then refills the widgets. A changed address also clears the pairing and
 * sync state and asks the weight service to reconnect.
 */
package evmero.mibandmaster.weight;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceScreen;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.view.material_preference.MaterialMainActivity;
import evmero.mibandmaster.view.material_preference.MaterialPreferenceActivity;
import unnamed.AppUtils;
import unnamed.Constants;
import unnamed.SettingsDatabase;

/**
 * Settings of the scale link: the scale's address, the reconnect delay and whether to stay
 * connected in the background (settings columns weight_mac_address, weight_reconnect_delay,
 * weight_reconnect_always). A new address is a new scale: it is paired and synced from the start
 * on the next connection, which is made at once.
 */
public class WeightConnectionSettingsActivity extends MaterialPreferenceActivity implements MaterialMainActivity.SettingsListener {

    /** Set while onResult fills the widgets, whose writes are not the user's changes. */
    public boolean updatingPreferences;

    @Override
    public void onPreCreate(Bundle savedInstanceState) {
        setListener(this);
        setToolbarTitle(getString(R.string.weight_connection));
        // Selects the preference screen whose keys onResult and onPreferenceChanged read.
        setRootKey("weight_connection_preferences");
        setStatusBarColor(MainActivity.moduleWeight);
    }

    @Override
    public void onResult(boolean isInit) {
        if (MainService.userSettings == null) return;
        PreferenceScreen screen = getFragment().getPreferenceScreen();
        if (screen == null) return;
        // Must be true before the widgets are written, because each write can fire
        // onPreferenceChanged.
        updatingPreferences = true;
        EditTextPreference address = screen.findPreference("weight_mac_address");
        address.setText(MainService.userSettings.weightMacAddress);
        address.setSummary(MainService.userSettings.weightMacAddress);
        EditTextPreference delay = screen.findPreference("weight_reconnect_delay");
        delay.setText(String.valueOf(MainService.userSettings.weightReconnectDelay));
        delay.setSummary(String.valueOf(MainService.userSettings.weightReconnectDelay));
        ((CheckBoxPreference) screen.findPreference("weight_reconnect_always")).setChecked(MainService.userSettings.weightReconnectAlways == 1);
        updatingPreferences = false;
    }

    @Override
    public void onReset() {}

    @Override
    public void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (MainService.userSettings == null || updatingPreferences) return;
        // The address is trimmed and upper-cased before it is compared and stored, so " ab:cd "
        // and "AB:CD" count as the same scale.
        String address = sharedPreferences.getString("weight_mac_address", Constants.NONE).trim().toUpperCase();
        // A cleared field is stored as Constants.NONE rather than as an empty string.
        if (address.isEmpty()) address = Constants.NONE;
        boolean newScale = !address.equals(MainService.userSettings.weightMacAddress);
        if (newScale) {
            MainService.userSettings.weightMacAddress = address;
            MainService.userSettings.weightIsPaired = 0;
            // A new scale starts unpaired with no sync time, so the next connection pairs it and
            // reads its whole history.
            MainService.userSettings.weightLastSyncTime = 0;
        }
        // The current value is passed as the fallback to getIntPreference, and a negative delay is
        // stored as 0.
        MainService.userSettings.weightReconnectDelay = Math.max(0, AppUtils.getIntPreference(sharedPreferences, "weight_reconnect_delay", MainService.userSettings.weightReconnectDelay));
        MainService.userSettings.weightReconnectAlways = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "weight_reconnect_always", MainService.userSettings.weightReconnectAlways);
        SettingsDatabase.updateSettings();
        // Only an address change forces a reconnect; the delay and always-connected settings are
        // just saved.
        if (newScale && MainService.weightApi != null) MainService.weightApi.reconnect();
        // Refills the widgets so they show the normalised values, for example the upper-cased
        // address.
        onResult(false);
    }
}
