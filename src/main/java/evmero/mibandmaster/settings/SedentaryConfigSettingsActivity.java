/*
 * Edits the band's sedentary reminder: on or off, interval, active hours and an optional silent
 * period. onResult copies the stored values from MainService.userSettings into the preference
 * widgets and enables or disables the dependent ones, and onReset refreshes the summaries. When a
 * preference changes, onPreferenceChanged reads all values, clamps the interval, turns the hours
 * into the two ranges the band call takes and writes them on a worker thread. Only a successful
 * write copies the values into userSettings and saves them; either way onResult and onReset then
 * run on the main thread, so after a failed write the widgets go back to the stored values.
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
import androidx.preference.PreferenceScreen;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.view.material_preference.IntEditTextPreference;
import evmero.mibandmaster.view.material_preference.MaterialMainActivity;
import evmero.mibandmaster.view.material_preference.MaterialPreferenceActivity;
import evmero.mibandmaster.view.material_preference.TimePreference;

import unnamed.AppUtils;
import unnamed.Constants;
import unnamed.SettingsDatabase;

public class SedentaryConfigSettingsActivity extends MaterialPreferenceActivity implements MaterialMainActivity.SettingsListener
{
    public Context appContext;
    /**
     * True from the start of a band write until the widgets have been refreshed after it;
     * onPreferenceChanged returns at once while it is set, so only one write runs at a time and
     * changes raised during that refresh are ignored.
     */
    public boolean saving = false;

    @Override
    public void onPreCreate(Bundle savedInstanceState)
    {
        setListener(this);
        setToolbarTitle(getString(R.string.sedentary_notify));
        setRootKey("sedentary_config_settings_preferences");
        setStatusBarColor(MainActivity.toolbarColor);
    }

    @Override
    public void onResult(boolean isInit)
    {
        PreferenceScreen screen = getPreferenceScreen();
        // Nothing is shown before the screen exists and the service has loaded its settings.
        if(screen == null || MainService.userSettings == null) return;

        CheckBoxPreference sedentaryEnabled = (CheckBoxPreference) screen.findPreference("sedentary_config_enabled");
        // Flags are stored as 1 for on and 0 for off.
        sedentaryEnabled.setChecked(MainService.userSettings.sedentaryConfigEnabled == 1);
        IntEditTextPreference sedentaryInterval = (IntEditTextPreference) screen.findPreference("sedentary_config_interval");
        sedentaryInterval.setText(MainService.userSettings.sedentaryConfigInterval + "");
        CheckBoxPreference sedentarySilentPeriod = (CheckBoxPreference) screen.findPreference("sedentary_config_silent_period");
        sedentarySilentPeriod.setChecked(MainService.userSettings.sedentaryConfigSilentPeriod == 1);
        TimePreference sedentaryStartTime = (TimePreference) screen.findPreference("sedentary_config_start_time");
        sedentaryStartTime.setTime(MainService.userSettings.sedentaryConfigStartTimeHour, MainService.userSettings.sedentaryConfigStartTimeMinute);
        TimePreference sedentaryEndTime = (TimePreference) screen.findPreference("sedentary_config_end_time");
        sedentaryEndTime.setTime(MainService.userSettings.sedentaryConfigEndTimeHour, MainService.userSettings.sedentaryConfigEndTimeMinute);
        TimePreference sedentarySilentStartTime = (TimePreference) screen.findPreference("sedentary_config_silent_start_time");
        sedentarySilentStartTime.setTime(MainService.userSettings.sedentaryConfigSilentStartTimeHour, MainService.userSettings.sedentaryConfigSilentStartTimeMinute);
        TimePreference sedentarySilentEndTime = (TimePreference) screen.findPreference("sedentary_config_silent_end_time");
        sedentarySilentEndTime.setTime(MainService.userSettings.sedentaryConfigSilentEndTimeHour, MainService.userSettings.sedentaryConfigSilentEndTimeMinute);

        // All dependent widgets are enabled first and then disabled by the rules below, so a
        // widget locked earlier comes back once its controlling setting is switched on.
        sedentaryInterval.setEnabled(true);
        sedentarySilentPeriod.setEnabled(true);
        sedentaryStartTime.setEnabled(true);
        sedentaryEndTime.setEnabled(true);
        sedentarySilentStartTime.setEnabled(true);
        sedentarySilentEndTime.setEnabled(true);
        // With the reminder off every other setting is locked.
        if(MainService.userSettings.sedentaryConfigEnabled == 0)
        {
            sedentaryInterval.setEnabled(false);
            sedentarySilentPeriod.setEnabled(false);
            sedentaryStartTime.setEnabled(false);
            sedentaryEndTime.setEnabled(false);
            sedentarySilentStartTime.setEnabled(false);
            sedentarySilentEndTime.setEnabled(false);
        }
        // Silent start and end apply only with the silent period on; for example reminder on and
        // silent period off leaves interval, silent checkbox and active hours enabled but the two
        // silent times locked.
        if(MainService.userSettings.sedentaryConfigSilentPeriod == 0)
        {
            sedentarySilentStartTime.setEnabled(false);
            sedentarySilentEndTime.setEnabled(false);
        }
    }

    @Override
    public void onReset()
    {
        PreferenceScreen screen = getPreferenceScreen();
        if(screen == null || MainService.userSettings == null) return;
        CheckBoxPreference sedentarySilentPeriod = (CheckBoxPreference) screen.findPreference("sedentary_config_silent_period");
        // The silent period summary shows its stored start and end, while the interval summary
        // uses the widget's current text followed by the minutes label.
        String silentPeriodStartText = AppUtils.formatTime(MainService.userSettings.sedentaryConfigSilentStartTimeHour, MainService.userSettings.sedentaryConfigSilentStartTimeMinute);
        String silentPeriodEndText = AppUtils.formatTime(MainService.userSettings.sedentaryConfigSilentEndTimeHour, MainService.userSettings.sedentaryConfigSilentEndTimeMinute);
        sedentarySilentPeriod.setSummary(String.format(getString(R.string.silent_period), silentPeriodStartText, silentPeriodEndText));
        IntEditTextPreference sedentaryInterval = (IntEditTextPreference) screen.findPreference("sedentary_config_interval");
        sedentaryInterval.setSummary(sedentaryInterval.getText() + " " + getString(R.string.minutes));
    }

    @Override
    public void onPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        if(saving) return;
        // Missing service state, like a failed connection check below, resets the widgets to the
        // stored values instead of writing.
        if(MainService.userSettings == null || MainService.bandManager == null || MainService.bandManager.miBand2Util == null)
        {
            AppUtils.logInfo("SedentaryConfigSettingsActivity.onPreferenceSettingsChanged MainService.mSettingsInfo == null || MainService.mMiBandApi == null || MainService.mMiBandApi.mMiBand2Util == null");
            onResult(false);
            onReset();
            return;
        }

        if(!MainService.bandManager.checkConnection())
        {
            onResult(false);
            onReset();
            return;
        }

        int sedentaryEnabled = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "sedentary_config_enabled", Constants.defaultSedentaryConfigEnabled);
        int sedentaryInterval = AppUtils.getIntPreference(sharedPreferences, "sedentary_config_interval", Constants.defaultSedentaryConfigInterval);
        // The interval is clamped to 20 to 120 minutes: 15 becomes 20, 150 becomes 120, and 45
        // stays 45.
        sedentaryInterval = sedentaryInterval < 20 ? 20 : sedentaryInterval;
        sedentaryInterval = sedentaryInterval > 120 ? 120 : sedentaryInterval;
        int sedentarySilentPeriod = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "sedentary_config_silent_period", Constants.defaultSedentaryConfigSilentPeriod);
        // Times are kept as hour and minute text split by the parse helpers; the fallback is built
        // the same way from the default constants.
        String sedentaryStartTime = sharedPreferences.getString("sedentary_config_start_time", Constants.defaultSedentaryConfigStartTimeHour + ":" + Constants.defaultSedentaryConfigStartTimeMinute);
        int sedentaryStartHour = AppUtils.parseHour(sedentaryStartTime);
        int sedentaryStartMinute = AppUtils.parseMinute(sedentaryStartTime);
        String sedentaryEndTime = sharedPreferences.getString("sedentary_config_end_time", Constants.defaultSedentaryConfigEndTimeHour + ":" + Constants.defaultSedentaryConfigEndTimeMinute);
        int sedentaryEndHour = AppUtils.parseHour(sedentaryEndTime);
        int sedentaryEndMinute = AppUtils.parseMinute(sedentaryEndTime);
        String sedentarySilentStartTime = sharedPreferences.getString("sedentary_config_silent_start_time", Constants.defaultSedentaryConfigSilentStartTimeHour + ":" + Constants.defaultSedentaryConfigSilentStartTimeMinute);
        int sedentarySilentStartHour = AppUtils.parseHour(sedentarySilentStartTime);
        int sedentarySilentStartMinute = AppUtils.parseMinute(sedentarySilentStartTime);
        String sedentarySilentEndTime = sharedPreferences.getString("sedentary_config_silent_end_time", Constants.defaultSedentaryConfigSilentEndTimeHour + ":" + Constants.defaultSedentaryConfigSilentEndTimeMinute);
        int sedentarySilentEndHour = AppUtils.parseHour(sedentarySilentEndTime);
        int sedentarySilentEndMinute = AppUtils.parseMinute(sedentarySilentEndTime);
        // With a silent period the reminder time is sent as two ranges: start to silent start and silent end to end
        int firstEndHour;
        int firstEndMinute;
        int secondStartHour;
        int secondStartMinute;
        int secondEndHour;
        int secondEndMinute;
        // Example: active 9:00 to 18:00 with silent 12:00 to 13:00 gives 9:00 to 12:00 and 13:00
        // to 18:00; with the silent period off the first range is 9:00 to 18:00 and the second is
        // all zeros.
        if(sedentarySilentPeriod == 0)
        {
            firstEndHour = sedentaryEndHour;
            firstEndMinute = sedentaryEndMinute;
            secondStartHour = 0;
            secondStartMinute = 0;
            secondEndHour = 0;
            secondEndMinute = 0;
        }
        else
        {
            firstEndHour = sedentarySilentStartHour;
            firstEndMinute = sedentarySilentStartMinute;
            secondStartHour = sedentarySilentEndHour;
            secondStartMinute = sedentarySilentEndMinute;
            secondEndHour = sedentaryEndHour;
            secondEndMinute = sedentaryEndMinute;
        }

        // Set before the thread starts and cleared only in the main-thread task at the end of the
        // write.
        saving = true;
        // The interval was reassigned while clamping, so a final copy is needed for the anonymous
        // class; the other locals are assigned once and are captured as they are.
        final int finalSedentaryInterval = sedentaryInterval;
        Runnable write = new Runnable()
        {
            @Override
            public void run()
            {
                // Hours and minutes fit in a byte; the first range always starts at the active
                // start, and its end depends on the silent period as chosen above.
                if(!MainService.bandManager.miBand2Util.setSedentaryConfig(
                        sedentaryEnabled == 1, finalSedentaryInterval, (byte) sedentaryStartHour,
                        (byte) sedentaryStartMinute, (byte) firstEndHour, (byte) firstEndMinute,
                        (byte) secondStartHour, (byte) secondStartMinute,
                        (byte) secondEndHour, (byte) secondEndMinute
                ))
                {
                    AppUtils.showToast(appContext, appContext.getString(R.string.write_error), Toast.LENGTH_SHORT);
                }
                else
                {
                    // Stored settings change only after the band accepts the write, so a rejected
                    // write leaves them as they were and the refresh below restores the old widget
                    // state.
                    MainService.userSettings.sedentaryConfigEnabled = sedentaryEnabled;
                    MainService.userSettings.sedentaryConfigInterval = finalSedentaryInterval;
                    MainService.userSettings.sedentaryConfigSilentPeriod = sedentarySilentPeriod;
                    MainService.userSettings.sedentaryConfigStartTimeHour = sedentaryStartHour;
                    MainService.userSettings.sedentaryConfigStartTimeMinute = sedentaryStartMinute;
                    MainService.userSettings.sedentaryConfigEndTimeHour = sedentaryEndHour;
                    MainService.userSettings.sedentaryConfigEndTimeMinute = sedentaryEndMinute;
                    MainService.userSettings.sedentaryConfigSilentStartTimeHour = sedentarySilentStartHour;
                    MainService.userSettings.sedentaryConfigSilentStartTimeMinute = sedentarySilentStartMinute;
                    MainService.userSettings.sedentaryConfigSilentEndTimeHour = sedentarySilentEndHour;
                    MainService.userSettings.sedentaryConfigSilentEndTimeMinute = sedentarySilentEndMinute;
                    SettingsDatabase.updateSettings();
                }
                // Refresh and the saving reset run on the main thread because they touch views.
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        onResult(false);
                        onReset();
                        saving = false;
                    }
                });
            }
        };
        // The band write runs off the main thread.
        new Thread(write).start();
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

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
}
