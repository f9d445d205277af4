/*
 * Builds the heart-rate settings screen and keeps it in step with MainService.userSettings and the
 * band. onResult copies the stored settings into the preference widgets and sets which ones are
 * enabled or visible. onReset then rewrites their summaries. onPreferenceChanged goes the other
 * way: it reads SharedPreferences, clamps the values into userSettings and pushes changes to the
 * band, some of them on background threads. The static appContext and preferenceHost let
 * refreshMeasureModeState be called without an instance. updatingPreferences blocks further change
 * handling while a band write is still pending.
 */
package evmero.mibandmaster.heartrate;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.view.material_preference.FloatEditTextPreference;
import evmero.mibandmaster.view.material_preference.IntEditTextPreference;
import evmero.mibandmaster.view.material_preference.MaterialMainActivity;
import evmero.mibandmaster.view.material_preference.MaterialPreferenceActivity;
import evmero.mibandmaster.view.material_preference.TimePreference;

import unnamed.AppUtils;
import unnamed.BandController;
import unnamed.Constants;
import unnamed.HeartRateFragment;
import unnamed.HeartrateMeasurementController;
import unnamed.PreferenceHost;
import unnamed.SettingsDatabase;

public class HeartrateSettingsActivity extends MaterialPreferenceActivity implements MaterialMainActivity.SettingsListener {

    /**
     * Static so that refreshMeasureModeState can reach the context and the preference fragment
     * without an activity instance. They stay null until onCreate and onResult have run.
     */
    public static Context appContext;
    public static PreferenceHost preferenceHost;
    /**
     * Set to true on the main thread just before a band write thread starts. It is cleared only
     * inside the main-thread runnable that the thread posts afterwards.
     */
    public boolean updatingPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
    }

    @Override
    public void onPreCreate(Bundle savedInstanceState) {
        // Registers this activity as the SettingsListener and chooses the "heartrate_preferences"
        // root, so the callbacks below serve that preference tree.
        setListener(this);
        setToolbarTitle(this.getString(R.string.heartrate_settings));
        setRootKey("heartrate_preferences");
        setStatusBarColor(MainActivity.moduleHeartrate);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public void onResult(boolean isInit) {

        // Without loaded settings there is nothing to copy into the widgets, so the method only
        // logs and returns.
        if (MainService.userSettings == null) {
            AppUtils.logError("HeartrateSettingsActivity.onCreatePreferences MainService.mSettingsInfo == null");
            return;
        }

        // load settings

        PreferenceHost host = getFragment();
        if (host == null)
            return;
        // Stored statically before refreshMeasureModeState runs, because that method reads
        // preferenceHost and does nothing while it is null.
        preferenceHost = host;

        refreshMeasureModeState();

        FloatEditTextPreference mHrIntervalMeasure = (FloatEditTextPreference) host.findPreference("hr_interval_measure");
        // A whole-number interval is shown without a decimal part and any other value as is. For
        // example, 5.0 becomes "5", while 2.5 stays "2.5".
        if (MainService.userSettings.hrIntervalMeasure == (long) MainService.userSettings.hrIntervalMeasure)
            mHrIntervalMeasure.setText(String.format("%d", (long) MainService.userSettings.hrIntervalMeasure));
        else
            mHrIntervalMeasure.setText(String.format("%s", MainService.userSettings.hrIntervalMeasure));

        TimePreference mHrStartTimeMeasure = (TimePreference) host.findPreference("hr_start_time_measure");
        mHrStartTimeMeasure.setTime(MainService.userSettings.hrMeasureStartTimeHour, MainService.userSettings.hrMeasureStartTimeMinute);
        TimePreference mHrEndTimeMeasure = (TimePreference) host.findPreference("hr_end_time_measure");
        mHrEndTimeMeasure.setTime(MainService.userSettings.hrMeasureEndTimeHour, MainService.userSettings.hrMeasureEndTimeMinute);

        IntEditTextPreference mHrRest = (IntEditTextPreference) host.findPreference("hr_rest");
        mHrRest.setText(String.valueOf(MainService.userSettings.hrRest));

        IntEditTextPreference mHrMax = (IntEditTextPreference) host.findPreference("hr_max");
        mHrMax.setText(String.valueOf(MainService.userSettings.hrMax));

        ListPreference mHrMeasureType = (ListPreference) host.findPreference("hr_type");
        mHrMeasureType.setValueIndex(MainService.userSettings.hrType);

        IntEditTextPreference mHrInterval = (IntEditTextPreference) host.findPreference("hr_interval");
        mHrInterval.setText(String.valueOf(MainService.userSettings.hrInterval));
        // Only hrType 2 or 3 enables the interval, reminder and activity-detection fields. Any
        // other type greys out all three.
        if (MainService.userSettings.hrType == 2 || MainService.userSettings.hrType == 3)
            mHrInterval.setEnabled(true);
        else
            mHrInterval.setEnabled(false);

        ListPreference mHrReminder = (ListPreference) host.findPreference("hr_reminder");
        mHrReminder.setValueIndex(MainService.userSettings.hrReminder);
        if (MainService.userSettings.hrType == 2 || MainService.userSettings.hrType == 3)
            mHrReminder.setEnabled(true);
        else
            mHrReminder.setEnabled(false);

        CheckBoxPreference mHrActivity = (CheckBoxPreference) host.findPreference("hr_detect_activity");
        mHrActivity.setChecked(MainService.userSettings.hrDetectActivity == 1);
        if (MainService.userSettings.hrType == 2 || MainService.userSettings.hrType == 3)
            mHrActivity.setEnabled(true);
        else
            mHrActivity.setEnabled(false);

        // When the band manager reports no heart-rate reminder, the reminder and
        // activity-detection entries are hidden entirely rather than only disabled.
        if (!MainService.bandManager.hasHeartrateReminder()) {
            mHrReminder.setVisible(false);
            mHrActivity.setVisible(false);
        }

        CheckBoxPreference mTtsEnabled = (CheckBoxPreference) host.findPreference("tts_enabled");
        mTtsEnabled.setChecked(MainService.userSettings.ttsEnabled == 1);

        // The extra click listener from BandController is attached only when activateService()
        // returns false.
        if (!BandController.activateService())
            mTtsEnabled.setOnPreferenceClickListener(
                    BandController.createClickListener(appContext));

        ((CheckBoxPreference) host.findPreference("heartrate_use_absolute_values")).setChecked(MainService.userSettings.heartrateUseAbsoluteValues == 1);
    }

    @Override
    public void onReset() {

        PreferenceHost host = getFragment();
        if (host == null)
            return;

        FloatEditTextPreference mHrIntervalMeasure = (FloatEditTextPreference) host.findPreference("hr_interval_measure");
        // Each summary is built from the widget's current text, so this should run after onResult
        // has set that text. The every_minutes string receives the text as its format argument.
        mHrIntervalMeasure.setSummary(String.format(this.getString(R.string.every_minutes), mHrIntervalMeasure.getText()));

        IntEditTextPreference mHrInterval = (IntEditTextPreference) host.findPreference("hr_interval");
        mHrInterval.setSummary(String.format(this.getString(R.string.every_minutes), mHrInterval.getText()));

        IntEditTextPreference mHrRest = (IntEditTextPreference) host.findPreference("hr_rest");
        // Rest and maximum summaries are the stored text, a space, then the bpm string.
        mHrRest.setSummary(mHrRest.getText() + " " + this.getString(R.string.bpm));

        IntEditTextPreference mHrMax = (IntEditTextPreference) host.findPreference("hr_max");
        mHrMax.setSummary(mHrMax.getText() + " " + this.getString(R.string.bpm));
    }

    @Override
    public void onPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {

        // Changes that arrive while a background band write is still pending are ignored. This
        // includes any change events caused by onResult resetting the widgets inside the posted
        // runnable, because the flag is cleared only after that call.
        if (updatingPreferences)
            return;

        // If settings are missing, onResult just logs, so only the summaries refresh. If the band
        // is disconnected, the widgets are reloaded from userSettings, so the screen shows the
        // stored values instead of the unapplied edit.
        if (MainService.userSettings == null) {
            AppUtils.logError("HeartrateSettingsActivity.onPreferenceSettingsChanged MainService.mSettingsInfo == null");
            onResult(false);
            onReset();
            return;
        } else if (!MainService.bandManager.isConnected()) {
            onResult(false);
            onReset();
            return;
        }

        // A measure-mode change is handled on its own and returns before the shared reads below.
        // Disabling first cancels a running schedule and stops an active measurement. Switching to
        // interval mode stops an active measurement before starting the schedule.
        if (key.equals("hr_const_measure_mode")) {

            int value = AppUtils.getIntPreference(sharedPreferences, "hr_const_measure_mode", Constants.defaultHrConstMeasureMode);

            if (value == HeartrateMeasurementController.MODE_CONSTANT)
                MainService.bandManager.heartRateUtil.startConstantMeasure();
            else if (value == HeartrateMeasurementController.MODE_DISABLED) {
                if (MainService.bandManager.heartRateUtil.intervalMeasureInProcess)
                    MainService.bandManager.heartRateUtil.cancelSchedule();
                if (MainService.bandManager.heartRateUtil.active)
                    MainService.bandManager.heartRateUtil.stopMeasuring();
                MainService.bandManager.heartRateUtil.disableMeasure();
            } else if (value == HeartrateMeasurementController.MODE_INTERVAL) {
                if (MainService.bandManager.heartRateUtil.active)
                    MainService.bandManager.heartRateUtil.stopMeasuring();
                MainService.bandManager.heartRateUtil.startSchedule();
            }

            onResult(false);
            onReset();
            return;
        }

        // Every key other than the measure mode passes through these shared reads. Rest, maximum,
        // start and end times and the measure interval are all refreshed from SharedPreferences
        // whichever key actually changed.
        MainService.userSettings.hrRest = AppUtils.getIntPreference(sharedPreferences, "hr_rest", Constants.defaultHrRest);

        // Out-of-range values are clamped to the nearest limit, and a toast reports that limit.
        // For example, a rest value below MIN_HR_REST is stored as MIN_HR_REST.
        if (MainService.userSettings.hrRest < Constants.MIN_HR_REST) {
            MainService.userSettings.hrRest = Constants.MIN_HR_REST;
            AppUtils.showToast(MainService.appContext, String.format(this.getString(R.string.hr_rest_min), Constants.MIN_HR_REST), Toast.LENGTH_SHORT);
        } else if (MainService.userSettings.hrRest > Constants.MAX_HR_REST) {
            MainService.userSettings.hrRest = Constants.MAX_HR_REST;
            AppUtils.showToast(MainService.appContext, String.format(this.getString(R.string.hr_rest_max), Constants.MAX_HR_REST), Toast.LENGTH_SHORT);
        }

        MainService.userSettings.hrMax = AppUtils.getIntPreference(sharedPreferences, "hr_max", Constants.defaultHrMax);

        if (MainService.userSettings.hrMax < Constants.MIN_HR_MAX) {
            MainService.userSettings.hrMax = Constants.MIN_HR_MAX;
            AppUtils.showToast(MainService.appContext, String.format(this.getString(R.string.hr_max_min), Constants.MIN_HR_MAX), Toast.LENGTH_SHORT);
        } else if (MainService.userSettings.hrMax > Constants.MAX_HR_MAX) {
            MainService.userSettings.hrMax = Constants.MAX_HR_MAX;
            AppUtils.showToast(MainService.appContext, String.format(this.getString(R.string.hr_max_max), Constants.MAX_HR_MAX), Toast.LENGTH_SHORT);
        }

        // The heart-rate fragment recomputes its limits and redraws its chart here, after hrRest
        // and hrMax have their clamped values.
        HeartRateFragment.refreshLimits();
        HeartRateFragment.refreshChart();

        // When the key is missing, the fallback string is the default hour and minute joined by a
        // colon. parseHour and parseMinute then split it into the two fields.
        String timeStart = sharedPreferences.getString("hr_start_time_measure", Constants.defaultHrMeasureStartTimeHour + ":" + Constants.defaultHrMeasureStartTimeMinute);
        MainService.userSettings.hrMeasureStartTimeHour = AppUtils.parseHour(timeStart);
        MainService.userSettings.hrMeasureStartTimeMinute = AppUtils.parseMinute(timeStart);

        String timeEnd = sharedPreferences.getString("hr_end_time_measure", Constants.defaultHrMeasureEndTimeHour + ":" + Constants.defaultHrMeasureEndTimeMinute);
        MainService.userSettings.hrMeasureEndTimeHour = AppUtils.parseHour(timeEnd);
        MainService.userSettings.hrMeasureEndTimeMinute = AppUtils.parseMinute(timeEnd);

        // The interval is clamped in order: first up to MIN_HR_INTERVAL_MEASURE, then up to 5 when
        // activateService() is false, then down to 1440. For example, 2000 becomes 1440, and 1
        // becomes 5 in the false case if the minimum allows it. These values reach storage only
        // through a later updateSettings call in the branches below.
        MainService.userSettings.hrIntervalMeasure = AppUtils.getFloatPreference(sharedPreferences, "hr_interval_measure", Constants.defaultHrIntervalMeasure);

        if (MainService.userSettings.hrIntervalMeasure < Constants.MIN_HR_INTERVAL_MEASURE) {
            MainService.userSettings.hrIntervalMeasure = Constants.MIN_HR_INTERVAL_MEASURE;
            AppUtils.showToast(MainService.appContext, String.format(this.getString(R.string.hr_measure_interval_min), Constants.MIN_HR_INTERVAL_MEASURE), Toast.LENGTH_SHORT);
        }
        if (!BandController.activateService()) {
            if (MainService.userSettings.hrIntervalMeasure < 5) {
                MainService.userSettings.hrIntervalMeasure = 5;
                BandController.applyRefreshState(appContext, R.string.pro_hr_interval_limit);
            }
        }
        if (MainService.userSettings.hrIntervalMeasure > 1440) {
            MainService.userSettings.hrIntervalMeasure = 1440;
        }

        // When activateService() is false, the TTS change is not stored. The widgets are reloaded
        // from userSettings, so the checkbox shows the unchanged setting again.
        if (key.equals("tts_enabled")) {
            if (!BandController.activateService()) {
                onResult(false);
                onReset();
                return;
            }

            MainService.userSettings.ttsEnabled = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "tts_enabled", Constants.defaultTtsEnabled);
            SettingsDatabase.updateSettings();

            // The TextToSpeech engine is created lazily with heartRateUtil as its init listener.
            // Disabling it stops, shuts down and nulls the engine, so a later re-enable builds a
            // fresh one.
            if (MainService.userSettings.ttsEnabled == 1) {
                if (MainService.bandManager.heartRateUtil.textToSpeech == null)
                    MainService.bandManager.heartRateUtil.textToSpeech = new TextToSpeech(MainService.appContext, MainService.bandManager.heartRateUtil);
            } else {
                if (MainService.bandManager.heartRateUtil.textToSpeech != null) {
                    MainService.bandManager.heartRateUtil.textToSpeech.stop();
                    MainService.bandManager.heartRateUtil.textToSpeech.shutdown();
                    MainService.bandManager.heartRateUtil.textToSpeech = null;
                }
            }
        } else if (key.equals("hr_type")) {

            // The type is written to the band off the main thread. userSettings is updated and
            // saved only if the write succeeds; on failure a write_error toast appears. Either way
            // the posted runnable reloads the widgets on the main thread, so a failed write puts
            // the old type back on screen, and only then clears updatingPreferences.
            final int type = AppUtils.getIntPreference(sharedPreferences, "hr_type", Constants.defaultHrType);
            updatingPreferences = true;

            (new Thread(new Runnable() {
                @Override
                public void run() {

                    boolean result = MainService.bandManager.heartRateUtil.setType(type);

                    if (!result)
                        AppUtils.showToast(appContext, appContext.getString(R.string.write_error), Toast.LENGTH_SHORT);
                    else {
                        MainService.userSettings.hrType = type;
                        SettingsDatabase.updateSettings();
                    }

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            onResult(false);
                            onReset();
                            updatingPreferences = false;
                        }
                    });
                }
            })).start();
        } else if (key.equals("hr_interval")) {

            // The interval is clamped to 1..30 before the byte cast, so it always fits. For
            // example, 45 is sent as 30 and 0 is sent as 1.
            int interval = AppUtils.getIntPreference(sharedPreferences, "hr_interval", Constants.defaultHrInterval);
            if (interval < 1)
                interval = 1;
            if (interval > 30)
                interval = 30;

            final int measureInterval = interval;
            updatingPreferences = true;

            (new Thread(new Runnable() {
                @Override
                public void run() {

                    boolean result = MainService.bandManager.heartRateUtil.writeMeasureInterval((byte) measureInterval);

                    if (!result)
                        AppUtils.showToast(appContext, appContext.getString(R.string.write_error), Toast.LENGTH_SHORT);
                    else {
                        MainService.userSettings.hrInterval = measureInterval;
                        SettingsDatabase.updateSettings();
                    }

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            onResult(false);
                            onReset();
                            updatingPreferences = false;
                        }
                    });
                }
            })).start();
        } else if (key.equals("hr_reminder")) {

            // Follows the same background write, save-on-success and main-thread reload pattern as
            // the type. Here the value goes to the reminder setting as a byte, with no range
            // clamp.
            final int reminder = AppUtils.getIntPreference(sharedPreferences, "hr_reminder", Constants.defaultHrReminder);
            updatingPreferences = true;

            (new Thread(new Runnable() {
                @Override
                public void run() {

                    boolean result = MainService.bandManager.miBand2Util.setHrReminder((byte) reminder);

                    if (!result)
                        AppUtils.showToast(appContext, appContext.getString(R.string.write_error), Toast.LENGTH_SHORT);
                    else {
                        MainService.userSettings.hrReminder = reminder;
                        SettingsDatabase.updateSettings();
                    }

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            onResult(false);
                            onReset();
                            updatingPreferences = false;
                        }
                    });
                }
            })).start();
        } else if (key.equals("hr_detect_activity")) {

            // The stored 0/1 value is sent to the band as a boolean, and saved as the same int
            // only if the write succeeds.
            final int detect = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "hr_detect_activity", Constants.defaultHrDetectActivity);
            updatingPreferences = true;

            (new Thread(new Runnable() {
                @Override
                public void run() {

                    boolean result = MainService.bandManager.miBand2Util.setDetectActivity(detect == 1);

                    if (!result)
                        AppUtils.showToast(appContext, appContext.getString(R.string.write_error), Toast.LENGTH_SHORT);
                    else {
                        MainService.userSettings.hrDetectActivity = detect;
                        SettingsDatabase.updateSettings();
                    }

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            onResult(false);
                            onReset();
                            updatingPreferences = false;
                        }
                    });
                }
            })).start();
        } else if (key.equals("heartrate_use_absolute_values")) {

            // This option is only stored locally and saved. Nothing is written to the band and the
            // widgets are not reloaded.
            MainService.userSettings.heartrateUseAbsoluteValues = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "heartrate_use_absolute_values", Constants.defaultHeartrateUseAbsoluteValues);
            SettingsDatabase.updateSettings();

        } else {
            // Any other key, such as rest, maximum, the times or the measure interval read above,
            // is pushed through applySettings and saved. The widgets are then reloaded so they
            // show the clamped values.
            MainService.bandManager.heartRateUtil.applySettings();
            SettingsDatabase.updateSettings();
            onResult(false);
            onReset();
        }
    }

    /**
     * Enables the interval fields only in MODE_INTERVAL. It does nothing until an instance has set
     * appContext and preferenceHost.
     */
    public static void refreshMeasureModeState() {

        // Returns early until an instance has stored both statics and settings exist, so calls
        // made before the screen is built are harmless no-ops.
        if (appContext == null || preferenceHost == null || MainService.userSettings == null)
            return;

        ListPreference mHrMeasureMode = (ListPreference) preferenceHost.findPreference("hr_const_measure_mode");
        if (mHrMeasureMode != null)
            mHrMeasureMode.setValueIndex(MainService.userSettings.hrConstMeasureMode);

        // Only MODE_INTERVAL enables the interval and time fields. The constant and disabled modes
        // both leave them greyed out.
        boolean enable = false;
        if (MainService.userSettings.hrConstMeasureMode == HeartrateMeasurementController.MODE_INTERVAL)
            enable = true;

        FloatEditTextPreference mHrIntervalMeasure = (FloatEditTextPreference) preferenceHost.findPreference("hr_interval_measure");
        if (mHrIntervalMeasure != null)
            mHrIntervalMeasure.setEnabled(enable);
        TimePreference mHrStartTimeMeasure = (TimePreference) preferenceHost.findPreference("hr_start_time_measure");
        if (mHrStartTimeMeasure != null)
            mHrStartTimeMeasure.setEnabled(enable);
        TimePreference mHrEndTimeMeasure = (TimePreference) preferenceHost.findPreference("hr_end_time_measure");
        if (mHrEndTimeMeasure != null)
            mHrEndTimeMeasure.setEnabled(enable);
    }
}
