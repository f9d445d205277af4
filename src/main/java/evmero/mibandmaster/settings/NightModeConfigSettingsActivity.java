/*
 * Edits the band's night-mode configuration, a mode plus a start and end time, on a preference
 * screen. onResult copies the mode index and both times from MainService.userSettings into the
 * widgets. onPreferenceChanged reads all three back from SharedPreferences and sends them to the
 * band with setAutoBacklight on a worker thread. Only a successful write updates userSettings and
 * saves them; the widgets are then redrawn from userSettings on the main thread, so after a failed
 * write they show the previous values. applyingSettings blocks change handling from the start of
 * the write until that redraw is done.
 */
package evmero.mibandmaster.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceScreen;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.view.material_preference.MaterialMainActivity;
import evmero.mibandmaster.view.material_preference.MaterialPreferenceActivity;
import evmero.mibandmaster.view.material_preference.TimePreference;

import unnamed.AppUtils;
import unnamed.Constants;
import unnamed.SettingsDatabase;

public class NightModeConfigSettingsActivity extends MaterialPreferenceActivity implements MaterialMainActivity.SettingsListener {

    public Context appContext;

    public boolean applyingSettings;

    @Override
    public void onPreCreate(Bundle savedInstanceState) {
        setListener(this);

        setToolbarTitle(getString(R.string.nightmode));
        setRootKey("nightmode_config_settings_preferences");

        setStatusBarColor(MainActivity.toolbarColor);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
    }

    @Override
    public void onResult(boolean isInit) {
        PreferenceScreen prefScreen = getPreferenceScreen();
        if (prefScreen == null || MainService.userSettings == null) {
            return;
        }

        ListPreference prefAutoNightMode = (ListPreference) prefScreen.findPreference("nightmode_config_mode");
        // The stored mode is used as an index into the list's entries, so it must fall within the
        // list's range.
        prefAutoNightMode.setValueIndex(MainService.userSettings.nightmodeConfigMode);

        TimePreference prefAutoNightModeStartTime = (TimePreference) prefScreen.findPreference("nightmode_config_start_time");
        prefAutoNightModeStartTime.setTime(MainService.userSettings.nightmodeConfigStartTimeHour, MainService.userSettings.nightmodeConfigStartTimeMinute);

        TimePreference prefAutoNightModeEndTime = (TimePreference) prefScreen.findPreference("nightmode_config_end_time");
        prefAutoNightModeEndTime.setTime(MainService.userSettings.nightmodeConfigEndTimeHour, MainService.userSettings.nightmodeConfigEndTimeMinute);

        // Both are enabled first so that a switch back to mode 1 re-enables them after an earlier
        // call had disabled them.
        prefAutoNightModeStartTime.setEnabled(true);
        prefAutoNightModeEndTime.setEnabled(true);

        // start and end time are only editable in mode 1
        if (MainService.userSettings.nightmodeConfigMode != 1) {
            prefAutoNightModeStartTime.setEnabled(false);
            prefAutoNightModeEndTime.setEnabled(false);
        }
    }

    @Override
    public void onReset() {
        // not used
    }

    @Override
    public void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (applyingSettings) {
            return;
        }

        // When the band helper is missing or not connected, onResult restores the widgets from
        // userSettings, which discards the edit.
        if (MainService.userSettings == null || MainService.bandManager == null || MainService.bandManager.miBand2Util == null) {
            AppUtils.logDebug("NightModeConfigSettingsActivity.onPreferenceSettingsChanged MainService.mSettingsInfo == null || MainService.mMiBandApi == null || MainService.mMiBandApi.mMiBand2Util == null");
            onResult(false);
            return;
        }

        if (!MainService.bandManager.isConnected()) {
            onResult(false);
            return;
        }

        // All three values are read on every change, whichever key triggered it.
        final int nightmodeConfigMode = AppUtils.getIntPreference(sharedPreferences, "nightmode_config_mode", Constants.defaultNightmodeConfigMode);

        String startTimeStr = sharedPreferences.getString("nightmode_config_start_time", Constants.defaultNightmodeConfigStartTimeHour + ":" + Constants.defaultNightmodeConfigStartTimeMinute);
        final int startHour = AppUtils.parseHour(startTimeStr);
        final int startMinute = AppUtils.parseMinute(startTimeStr);

        String endTimeStr = sharedPreferences.getString("nightmode_config_end_time", Constants.defaultNightmodeConfigEndTimeHour + ":" + Constants.defaultNightmodeConfigEndTimeMinute);
        final int endHour = AppUtils.parseHour(endTimeStr);
        final int endMinute = AppUtils.parseMinute(endTimeStr);

        applyingSettings = true;

        Thread thread = new Thread(new Runnable() {

            public void run() {
                // Every edit sends the full configuration, even when it matches what is stored.
                // The ints are narrowed to byte, e.g. mode 1 from 22:30 to 7:0 is sent as 1, 22,
                // 30, 7, 0.
                if (!MainService.bandManager.miBand2Util.setAutoBacklight((byte) nightmodeConfigMode, (byte)startHour, (byte)startMinute, (byte)endHour, (byte)endMinute)) {
                    AppUtils.showToast(appContext, appContext.getString(R.string.write_error), Toast.LENGTH_SHORT);
                }
                else {
                    MainService.userSettings.nightmodeConfigMode = nightmodeConfigMode;
                    MainService.userSettings.nightmodeConfigStartTimeHour = startHour;
                    MainService.userSettings.nightmodeConfigStartTimeMinute = startMinute;
                    MainService.userSettings.nightmodeConfigEndTimeHour = endHour;
                    MainService.userSettings.nightmodeConfigEndTimeMinute = endMinute;
                    SettingsDatabase.updateSettings();
                }

                // The widget refresh and the clearing of applyingSettings happen on the main
                // thread, in that order, so the refresh's own preference changes are ignored.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        NightModeConfigSettingsActivity.this.onResult(false);
                        applyingSettings = false;
                    }
                });
            }
        });
        thread.start();
    }
}
