/*
 * Edits the band's lift-wrist screen-wake settings on a preference screen and writes them to the
 * band. onPreCreate registers this activity as the SettingsListener and picks the preference root
 * key. onResult copies MainService.userSettings into the widgets, and onPreferenceChanged sends
 * edits to the band. An edit is read from SharedPreferences and written on a worker thread, then
 * copied into userSettings and saved only if the band write succeeds. The widgets are then redrawn
 * from userSettings on the main thread, so a failed write shows the old values again.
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
import evmero.mibandmaster.view.material_preference.MaterialMainActivity;
import evmero.mibandmaster.view.material_preference.MaterialPreferenceActivity;
import evmero.mibandmaster.view.material_preference.TimePreference;

import unnamed.AppUtils;
import unnamed.Constants;
import unnamed.SettingsDatabase;

public class LiftWristBrightSettingsActivity extends MaterialPreferenceActivity implements MaterialMainActivity.SettingsListener {

    /**
     * Application context used for the failure toasts shown from the worker thread; set in
     * onCreate.
     */
    public Context appContext;

    /**
     * True from the start of a band write until the main-thread redraw after it; while true,
     * onPreferenceChanged returns at once. This covers changes caused by onResult setting the
     * widgets, and also drops a user edit made in that window, which the redraw then overwrites.
     */
    public boolean applyingSettings;

    @Override
    public void onPreCreate(Bundle savedInstanceState) {
        setListener(this);

        setToolbarTitle(getString(R.string.lift_wrist_bright));
        setRootKey("lift_wrist_bright_settings_preferences");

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

    /**
     * Pushes userSettings into the widgets, and isInit is not used. Each key is assumed to
     * exist in the screen, because the lookups are cast and used without null checks.
     */
    @Override
    public void onResult(boolean isInit) {
        // Leaves the widgets untouched when the screen is not built yet or the service has no
        // settings or band manager; the band manager is needed for the capability checks below.
        PreferenceScreen prefScreen = getPreferenceScreen();
        if (prefScreen == null || MainService.userSettings == null || MainService.bandManager == null) {
            return;
        }

        CheckBoxPreference prefLiftWristBrightEnabled = (CheckBoxPreference) prefScreen.findPreference("lift_wrist_bright");
        prefLiftWristBrightEnabled.setChecked(MainService.userSettings.liftWristBright == 1);

        CheckBoxPreference prefLiftWristBrightAllDayEnabled = (CheckBoxPreference) prefScreen.findPreference("lift_wrist_bright_all_day");
        prefLiftWristBrightAllDayEnabled.setChecked(MainService.userSettings.liftWristBrightAllDay == 1);

        CheckBoxPreference prefLiftWristBrightFastSpeed = (CheckBoxPreference) prefScreen.findPreference("lift_wrist_bright_fast_speed");
        prefLiftWristBrightFastSpeed.setChecked(MainService.userSettings.liftWristBrightFastSpeed == 1);

        TimePreference prefLiftWristBrightStartTime = (TimePreference) prefScreen.findPreference("lift_wrist_bright_start_time");
        prefLiftWristBrightStartTime.setTime(MainService.userSettings.liftWristBrightStartTimeHour, MainService.userSettings.liftWristBrightStartTimeMinute);

        TimePreference prefLiftWristBrightEndTime = (TimePreference) prefScreen.findPreference("lift_wrist_bright_end_time");
        prefLiftWristBrightEndTime.setTime(MainService.userSettings.liftWristBrightEndTimeHour, MainService.userSettings.liftWristBrightEndTimeMinute);

        // The schedule preferences get setVisible(true) and setEnabled(true) only on bands that support a
        // schedule. setEnabled is then passed false for all three when lift-wrist is off, and for the two
        // times alone when all-day is on.
        if (MainService.bandManager.isMiBand3OrLaterFamily()) {
            prefLiftWristBrightStartTime.setVisible(true);
            prefLiftWristBrightEndTime.setVisible(true);
            prefLiftWristBrightAllDayEnabled.setVisible(true);

            prefLiftWristBrightStartTime.setEnabled(true);
            prefLiftWristBrightEndTime.setEnabled(true);
            prefLiftWristBrightAllDayEnabled.setEnabled(true);

            if (MainService.userSettings.liftWristBright == 0) {
                prefLiftWristBrightStartTime.setEnabled(false);
                prefLiftWristBrightEndTime.setEnabled(false);
                prefLiftWristBrightAllDayEnabled.setEnabled(false);
            }
            else if (MainService.userSettings.liftWristBrightAllDay == 1) {
                prefLiftWristBrightStartTime.setEnabled(false);
                prefLiftWristBrightEndTime.setEnabled(false);
            }
        }
        else {
            prefLiftWristBrightStartTime.setVisible(false);
            prefLiftWristBrightEndTime.setVisible(false);
            prefLiftWristBrightAllDayEnabled.setVisible(false);
        }

        // The fast-speed preference is only ever passed setVisible(false) here, never true.
        if (!MainService.bandManager.isMiBand4OrLater()) {
            prefLiftWristBrightFastSpeed.setVisible(false);
        }
    }

    @Override
    public void onReset() {
        // not used
    }

    /**
     * Reads every lift-wrist value, not just the changed key, so one edit sends the whole
     * schedule. When settings, the band helper or the connection are missing, onResult resets the
     * widgets from userSettings, which undoes the edit.
     */
    @Override
    public void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (applyingSettings) {
            return;
        }

        if (MainService.userSettings == null || MainService.bandManager == null || MainService.bandManager.miBand2Util == null) {
            AppUtils.logDebug("LiftWristBrightSettingsActivity.onPreferenceSettingsChanged MainService.mSettingsInfo == null || MainService.mMiBandApi == null || MainService.mMiBandApi.mMiBand2Util == null");
            onResult(false);
            return;
        }

        if (!MainService.bandManager.isConnected()) {
            onResult(false);
            return;
        }

        final int liftWristBright = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "lift_wrist_bright", Constants.defaultLiftWristBright);
        final int liftWristBrightAllDay = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "lift_wrist_bright_all_day", Constants.defaultLiftWristBrightAllDay);
        final int liftWristBrightFastSpeed = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "lift_wrist_bright_fast_speed", Constants.defaultLiftWristBrightFastSpeed);

        // The default is built as hour + ":" + minute with no zero padding, e.g. 8 and 0 give
        // "8:0", which parseHour and parseMinute then read back.
        String startTimeStr = sharedPreferences.getString("lift_wrist_bright_start_time", Constants.defaultLiftWristBrightStartTimeHour + ":" + Constants.defaultLiftWristBrightStartTimeMinute);
        final int startHour = AppUtils.parseHour(startTimeStr);
        final int startMinute = AppUtils.parseMinute(startTimeStr);

        String endTimeStr = sharedPreferences.getString("lift_wrist_bright_end_time", Constants.defaultLiftWristBrightEndTimeHour + ":" + Constants.defaultLiftWristBrightEndTimeMinute);
        final int endHour = AppUtils.parseHour(endTimeStr);
        final int endMinute = AppUtils.parseMinute(endTimeStr);

        // Set on the main thread before the worker starts and cleared only inside the posted
        // runnable after onResult, so the redraw cannot re-enter this method.
        applyingSettings = true;

        Thread thread = new Thread(new Runnable() {

            public void run() {
                // The schedule write is skipped when all six values already match userSettings;
                // fast speed is not part of this comparison and is handled separately below.
                if (MainService.userSettings.liftWristBright != liftWristBright || MainService.userSettings.liftWristBrightAllDay != liftWristBrightAllDay
                        || MainService.userSettings.liftWristBrightStartTimeHour != startHour || MainService.userSettings.liftWristBrightStartTimeMinute != startMinute
                        || MainService.userSettings.liftWristBrightEndTimeHour != endHour || MainService.userSettings.liftWristBrightEndTimeMinute != endMinute) {

                    // Hours and minutes are narrowed to byte for the band call. On failure only a
                    // toast is shown and userSettings keeps the old values, so the redraw puts the
                    // old values back into the widgets.
                    if (!MainService.bandManager.miBand2Util.setLiftWristBright(liftWristBright == 1, liftWristBrightAllDay == 1, (byte)startHour, (byte)startMinute, (byte)endHour, (byte)endMinute)) {
                        AppUtils.showToast(appContext, appContext.getString(R.string.write_error), Toast.LENGTH_SHORT);
                    }
                    else {
                        MainService.userSettings.liftWristBright = liftWristBright;
                        MainService.userSettings.liftWristBrightAllDay = liftWristBrightAllDay;
                        MainService.userSettings.liftWristBrightStartTimeHour = startHour;
                        MainService.userSettings.liftWristBrightStartTimeMinute = startMinute;
                        MainService.userSettings.liftWristBrightEndTimeHour = endHour;
                        MainService.userSettings.liftWristBrightEndTimeMinute = endMinute;
                        SettingsDatabase.updateSettings();
                    }
                }

                // Fast speed is written only when isMiBand4OrLater is true and the value differs
                // from userSettings; it is saved after its own successful write, independent of
                // the schedule write above.
                if (MainService.bandManager.isMiBand4OrLater()) {
                    if (liftWristBrightFastSpeed != MainService.userSettings.liftWristBrightFastSpeed) {
                        if (!MainService.bandManager.miBand2Util.setLiftWristBrightFastSpeed(liftWristBrightFastSpeed == 1)) {
                            AppUtils.showToast(appContext, appContext.getString(R.string.write_error), Toast.LENGTH_SHORT);
                        }
                        else {
                            MainService.userSettings.liftWristBrightFastSpeed = liftWristBrightFastSpeed;
                            SettingsDatabase.updateSettings();
                        }
                    }
                }

                // onResult touches preference widgets, so it is posted to the main looper rather
                // than called on this worker thread.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        LiftWristBrightSettingsActivity.this.onResult(false);
                        applyingSettings = false;
                    }
                });
            }
        });
        thread.start();
    }
}
