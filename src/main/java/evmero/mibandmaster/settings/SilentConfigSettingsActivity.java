/*
 * Edits the band's silent mode: a mode picked from a list, start and end times and a lift-wrist
 * option. onResult copies the stored values from MainService.userSettings into the widgets and
 * enables them according to the mode. onPreferenceChanged reads the values and sends them to the
 * band on a worker thread. It stores them in userSettings only when the write succeeds, then calls
 * onResult on the main thread so the widgets show the stored state. The saving flag blocks any
 * further write until that refresh is done.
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

import androidx.preference.CheckBoxPreference;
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

public class SilentConfigSettingsActivity extends MaterialPreferenceActivity implements MaterialMainActivity.SettingsListener
{
    public Context appContext;
    /**
     * Set while a write and its follow-up refresh are in progress; onPreferenceChanged returns at
     * once while it is true.
     */
    public boolean saving = false;

    @Override
    public void onPreCreate(Bundle savedInstanceState)
    {
        setListener(this);
        setToolbarTitle(getString(R.string.silent_mode));
        setRootKey("silent_config_settings_preferences");
        setStatusBarColor(MainActivity.toolbarColor);
    }

    @Override
    public void onResult(boolean isInit)
    {
        PreferenceScreen screen = getPreferenceScreen();
        if(screen == null || MainService.userSettings == null) return;

        ListPreference silentMode = (ListPreference) screen.findPreference("silent_config_mode");
        // The stored mode is used directly as the list's index.
        silentMode.setValueIndex(MainService.userSettings.silentConfigMode);
        TimePreference silentStartTime = (TimePreference) screen.findPreference("silent_config_start_time");
        silentStartTime.setTime(MainService.userSettings.silentConfigStartTimeHour, MainService.userSettings.silentConfigStartTimeMinute);
        TimePreference silentEndTime = (TimePreference) screen.findPreference("silent_config_end_time");
        silentEndTime.setTime(MainService.userSettings.silentConfigEndTimeHour, MainService.userSettings.silentConfigEndTimeMinute);
        CheckBoxPreference silentLiftWrist = (CheckBoxPreference) screen.findPreference("silent_config_lift_wrist");
        silentLiftWrist.setChecked(MainService.userSettings.silentConfigLiftWrist == 1);

        silentStartTime.setEnabled(true);
        silentEndTime.setEnabled(true);
        silentLiftWrist.setEnabled(true);
        // Mode 0 locks the times and the lift-wrist option, mode 1 locks only the times, and any
        // other mode leaves all three enabled.
        if(MainService.userSettings.silentConfigMode == 0)
        {
            silentStartTime.setEnabled(false);
            silentEndTime.setEnabled(false);
            silentLiftWrist.setEnabled(false);
        }
        else if(MainService.userSettings.silentConfigMode == 1)
        {
            silentStartTime.setEnabled(false);
            silentEndTime.setEnabled(false);
        }
    }

    /**
     * This screen has no summaries to refresh, so nothing happens here.
     */
    @Override
    public void onReset()
    {

    }

    @Override
    public void onPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        if(saving) return;
        // Without service state or a band connection the widgets are reset to the stored values
        // and nothing is sent.
        if(MainService.userSettings == null || MainService.bandManager == null || MainService.bandManager.miBand2Util == null)
        {
            AppUtils.logInfo("SilentConfigSettingsActivity.onPreferenceSettingsChanged MainService.mSettingsInfo == null || MainService.mMiBandApi == null || MainService.mMiBandApi.mMiBand2Util == null");
            onResult(false);
            return;
        }

        if(!MainService.bandManager.checkConnection())
        {
            onResult(false);
            return;
        }

        int silentMode = AppUtils.getIntPreference(sharedPreferences, "silent_config_mode", Constants.defaultSilentConfigMode);
        int silentLiftWrist = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "silent_config_lift_wrist", Constants.defaultSilentConfigLiftWrist);
        String silentStartTime = sharedPreferences.getString("silent_config_start_time", Constants.defaultSilentConfigStartTimeHour + ":" + Constants.defaultSilentConfigStartTimeMinute);
        int silentStartHour = AppUtils.parseHour(silentStartTime);
        int silentStartMinute = AppUtils.parseMinute(silentStartTime);
        String silentEndTime = sharedPreferences.getString("silent_config_end_time", Constants.defaultSilentConfigEndTimeHour + ":" + Constants.defaultSilentConfigEndTimeMinute);
        int silentEndHour = AppUtils.parseHour(silentEndTime);
        int silentEndMinute = AppUtils.parseMinute(silentEndTime);

        // Set before the thread starts and cleared only in the main-thread task after the write.
        saving = true;
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // The mode becomes two flags: 0 gives false and false, 1 gives true and true, 2
                // gives true and false; hours and minutes are cast to byte.
                if(!MainService.bandManager.miBand2Util.setSilentConfig(
                        silentMode != 0, silentMode == 1, silentLiftWrist == 1,
                        (byte) silentStartHour, (byte) silentStartMinute, (byte) silentEndHour, (byte) silentEndMinute))
                {
                    AppUtils.showToast(appContext, appContext.getString(R.string.write_error), Toast.LENGTH_SHORT);
                }
                else
                {
                    // Stored values change only after the band accepts the write, so after a
                    // failure the refresh below puts the old values back into the widgets.
                    MainService.userSettings.silentConfigMode = silentMode;
                    MainService.userSettings.silentConfigLiftWrist = silentLiftWrist;
                    MainService.userSettings.silentConfigStartTimeHour = silentStartHour;
                    MainService.userSettings.silentConfigStartTimeMinute = silentStartMinute;
                    MainService.userSettings.silentConfigEndTimeHour = silentEndHour;
                    MainService.userSettings.silentConfigEndTimeMinute = silentEndMinute;
                    SettingsDatabase.updateSettings();
                }
                // onResult touches views, so it runs on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        onResult(false);
                        saving = false;
                    }
                });
            }
        }).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Application context, used by the write thread for the error toast and its text.
        appContext = getApplicationContext();
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs)
    {
        return super.onCreateView(name, context, attrs);
    }
}
