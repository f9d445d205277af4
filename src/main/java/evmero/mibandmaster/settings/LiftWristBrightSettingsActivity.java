package evmero.mibandmaster.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.CheckBoxPreference;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.view.material_preference.MaterialMainActivity;
import evmero.mibandmaster.view.material_preference.MaterialPreferenceActivity;
import evmero.mibandmaster.view.material_preference.TimePreference;

import unnamed.AppUtils;
import unnamed.Constants;
import unnamed.PreferenceRoot;
import unnamed.SettingsDatabase;

/**
 * Lift-wrist screen backed by MainService.userSettings. An edit is written to the band first.
 * userSettings and the database only change after the band accepts it, so a failed write leaves
 * the stored values intact.
 */
public class LiftWristBrightSettingsActivity extends MaterialPreferenceActivity implements MaterialMainActivity.PreferenceListener {

    public Context appContext;

    /**
     * True while a band write is in flight. Preference changes are ignored during that time,
     * including those caused by onResult refreshing the widgets.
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
     * Pushes userSettings into the widgets, and reloadData is not used. Each key is assumed to
     * exist in the screen, because the lookups are cast and used without null checks.
     */
    @Override
    public void onResult(boolean reloadData) {
        PreferenceRoot prefScreen = getPreferenceRoot();
        if (prefScreen == null) {
            return;
        }

        CheckBoxPreference prefLiftWristBrightEnabled = (CheckBoxPreference) prefScreen.findPreference("lift_wrist_bright");
        prefLiftWristBrightEnabled.H0(MainService.userSettings.liftWristBright == 1);

        CheckBoxPreference prefLiftWristBrightAllDayEnabled = (CheckBoxPreference) prefScreen.findPreference("lift_wrist_bright_all_day");
        prefLiftWristBrightAllDayEnabled.H0(MainService.userSettings.liftWristBrightAllDay == 1);

        CheckBoxPreference prefLiftWristBrightFastSpeed = (CheckBoxPreference) prefScreen.findPreference("lift_wrist_bright_fast_speed");
        prefLiftWristBrightFastSpeed.H0(MainService.userSettings.liftWristBrightFastSpeed == 1);

        TimePreference prefLiftWristBrightStartTime = (TimePreference) prefScreen.findPreference("lift_wrist_bright_start_time");
        prefLiftWristBrightStartTime.setTime(MainService.userSettings.liftWristBrightStartHour, MainService.userSettings.liftWristBrightStartMinute);

        TimePreference prefLiftWristBrightEndTime = (TimePreference) prefScreen.findPreference("lift_wrist_bright_end_time");
        prefLiftWristBrightEndTime.setTime(MainService.userSettings.liftWristBrightEndHour, MainService.userSettings.liftWristBrightEndMinute);

        // The schedule preferences get A0(true) and n0(true) only on bands that support a
        // schedule. n0 is then passed false for all three when lift-wrist is off, and for the two
        // times alone when all-day is on.
        if (MainService.bandManager.supportsLiftWristSchedule()) {
            prefLiftWristBrightStartTime.A0(true);
            prefLiftWristBrightEndTime.A0(true);
            prefLiftWristBrightAllDayEnabled.A0(true);

            prefLiftWristBrightStartTime.n0(true);
            prefLiftWristBrightEndTime.n0(true);
            prefLiftWristBrightAllDayEnabled.n0(true);

            if (MainService.userSettings.liftWristBright == 0) {
                prefLiftWristBrightStartTime.n0(false);
                prefLiftWristBrightEndTime.n0(false);
                prefLiftWristBrightAllDayEnabled.n0(false);
            }
            else if (MainService.userSettings.liftWristBrightAllDay == 1) {
                prefLiftWristBrightStartTime.n0(false);
                prefLiftWristBrightEndTime.n0(false);
            }
        }
        else {
            prefLiftWristBrightStartTime.A0(false);
            prefLiftWristBrightEndTime.A0(false);
            prefLiftWristBrightAllDayEnabled.A0(false);
        }

        // The fast-speed preference is only ever passed A0(false) here, never true.
        if (!MainService.bandManager.supportsLiftWristFastSpeed()) {
            prefLiftWristBrightFastSpeed.A0(false);
        }
    }

    @Override
    public void onReset() {
        // not used
    }

    /**
     * The key is ignored, and every value is read again on any change.
     */
    @Override
    public void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (applyingSettings) {
            return;
        }

        // With no band connection, onResult puts the widgets back to the stored values, so the
        // edit is dropped rather than kept.
        if (MainService.userSettings == null || MainService.bandManager == null || MainService.bandManager.miBand2Util == null) {
            AppUtils.log("LiftWristBrightSettingsActivity.onPreferenceSettingsChanged MainService.mSettingsInfo == null || MainService.mMiBandApi == null || MainService.mMiBandApi.mMiBand2Util == null");
            onResult(false);
            return;
        }

        if (!MainService.bandManager.isConnected()) {
            onResult(false);
            return;
        }

        final int liftWristBright = AppUtils.readCheckBoxPreference(sharedPreferences, "lift_wrist_bright", Constants.liftWristBrightDefault);
        final int liftWristBrightAllDay = AppUtils.readCheckBoxPreference(sharedPreferences, "lift_wrist_bright_all_day", Constants.liftWristBrightAllDayDefault);
        final int liftWristBrightFastSpeed = AppUtils.readCheckBoxPreference(sharedPreferences, "lift_wrist_bright_fast_speed", Constants.liftWristBrightFastSpeedDefault);

        // The default is built as "hour:minute" without zero padding, e.g. hour 7 and minute 0
        // give "7:0".
        String startTimeStr = sharedPreferences.getString("lift_wrist_bright_start_time", Constants.liftWristBrightStartHourDefault + ":" + Constants.liftWristBrightStartMinuteDefault);
        final int startHour = AppUtils.parseHour(startTimeStr);
        final int startMinute = AppUtils.parseMinute(startTimeStr);

        String endTimeStr = sharedPreferences.getString("lift_wrist_bright_end_time", Constants.liftWristBrightEndHourDefault + ":" + Constants.liftWristBrightEndMinuteDefault);
        final int endHour = AppUtils.parseHour(endTimeStr);
        final int endMinute = AppUtils.parseMinute(endTimeStr);

        // Set before the thread starts so that changes arriving during the write are dropped.
        applyingSettings = true;

        Thread thread = new Thread(new Runnable() {

            public void run() {
                // The schedule is only written when one of these six values differs from what is
                // stored. Fast speed is compared and written separately, so one write can succeed
                // while the other fails.
                if (MainService.userSettings.liftWristBright != liftWristBright || MainService.userSettings.liftWristBrightAllDay != liftWristBrightAllDay
                        || MainService.userSettings.liftWristBrightStartHour != startHour || MainService.userSettings.liftWristBrightStartMinute != startMinute
                        || MainService.userSettings.liftWristBrightEndHour != endHour || MainService.userSettings.liftWristBrightEndMinute != endMinute) {

                    if (!MainService.bandManager.miBand2Util.setLiftWristBright(liftWristBright == 1, liftWristBrightAllDay == 1, (byte)startHour, (byte)startMinute, (byte)endHour, (byte)endMinute)) {
                        // On failure userSettings keeps its old values, and the onResult below
                        // reverts the widgets to them.
                        AppUtils.showToastWithLength(appContext, appContext.getString(R.string.write_error), 0);
                    }
                    else {
                        MainService.userSettings.liftWristBright = liftWristBright;
                        MainService.userSettings.liftWristBrightAllDay = liftWristBrightAllDay;
                        MainService.userSettings.liftWristBrightStartHour = startHour;
                        MainService.userSettings.liftWristBrightStartMinute = startMinute;
                        MainService.userSettings.liftWristBrightEndHour = endHour;
                        MainService.userSettings.liftWristBrightEndMinute = endMinute;
                        SettingsDatabase.updateSettings();
                    }
                }

                if (MainService.bandManager.supportsLiftWristFastSpeed()) {
                    if (liftWristBrightFastSpeed != MainService.userSettings.liftWristBrightFastSpeed) {
                        if (!MainService.bandManager.miBand2Util.setLiftWristBrightFastSpeed(liftWristBrightFastSpeed == 1)) {
                            AppUtils.showToastWithLength(appContext, appContext.getString(R.string.write_error), 0);
                        }
                        else {
                            MainService.userSettings.liftWristBrightFastSpeed = liftWristBrightFastSpeed;
                            SettingsDatabase.updateSettings();
                        }
                    }
                }

                // Widget updates must run on the main thread. The flag is cleared only after
                // onResult, so changes fired by that refresh are still ignored.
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
