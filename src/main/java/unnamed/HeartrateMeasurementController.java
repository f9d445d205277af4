package unnamed;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.heartrate.HeartrateSettingsActivity;
import evmero.mibandmaster.miband_api.heartrate.HeartrateIntervalMeasure;

import java.util.ArrayList;

import java.util.Locale;
import java.util.UUID;

/**
 * Heart-rate measuring on the band: single, constant and interval measurements, the band's
 * measuring options, and spoken results. The measure modes are the indexes of the
 * hr_const_measure_mode list.
 */
public class HeartrateMeasurementController implements TextToSpeech.OnInitListener {

    public static final int MODE_DISABLED = 0;
    public static final int MODE_CONSTANT = 1;
    public static final int MODE_INTERVAL = 2;

    // Heart-rate service and characteristics, loaded by BandController.loadConfig.
    public static UUID primaryCode;
    public static UUID secondaryCode;
    public static UUID tertiaryCode;

    // Commands of the heart-rate control point (tertiaryCode): a code byte and its argument.
    public static final byte CMD_MEASURE = 1;
    public static final byte CMD_TYPE = 2;
    public static final byte CMD_INTERVAL = 3;
    // Arguments of CMD_MEASURE.
    public static final byte MEASURE_STOP = 0;
    public static final byte MEASURE_SINGLE = 1;
    public static final byte MEASURE_CONSTANT = 2;

    public BluetoothGattCharacteristic measurementChar;
    public BluetoothGattCharacteristic controlChar;
    /** The running measurement is constant (false: one value and stop). */
    public boolean constant;
    /** The last pulse's time (Unix seconds); the pulse itself is the band's heartRate. */
    public int lastTime;

    public MiBandApi bandManager;
    /** A measurement (single or constant) is running. */
    public boolean active;
    /** The interval alarm chain (HeartrateIntervalMeasure) is armed. */
    public boolean intervalMeasureInProcess;
    public TextToSpeech textToSpeech;

    /** Binds the controller to the band once its services are known; false stops the setup. */
    public boolean init(MiBandApi bandManager) {
        this.bandManager = bandManager;
        measurementChar = controlChar = null;
        // With the service's UUID unset (hidden, see README) the link goes on without heart rate.
        if (primaryCode == null || bandManager.gatt == null) {
            AppUtils.logError("HeartrateMeasurementController.init no heart-rate service");
            return true;
        }
        BluetoothGattService service = bandManager.gatt.getService(primaryCode);
        if (service == null) {
            AppUtils.logError("HeartrateMeasurementController.init service == null");
            return false;
        }
        if (secondaryCode != null) measurementChar = service.getCharacteristic(secondaryCode);
        if (tertiaryCode != null) controlChar = service.getCharacteristic(tertiaryCode);
        return measurementChar != null && controlChar != null;
    }

    /** A measurement notification: a flags byte, then the pulse. */
    public final BandDataListener measurementListener = new BandDataListener() {
        @Override
        public void onDataReceived(byte[] value) {
            if (value == null || value.length < 2) return;
            onHeartrate(value[1] & 0xff);
        }
    };

    /**
     * Stores a received pulse, ends a single measurement, redraws the heart-rate screens and the
     * status title and, in PRO with the setting on, speaks it.
     */
    public void onHeartrate(int heartrate) {
        if (heartrate <= 0) return;
        bandManager.heartRate = heartrate;
        bandManager.notifyStateChanged();
        lastTime = (int) (System.currentTimeMillis() / 1000L);
        ArrayList<HeartrateSample> samples = new ArrayList<>();
        samples.add(new HeartrateSample(lastTime, heartrate));
        HeartrateRepository.saveHeartrateData(samples);
        if (!constant) stopMeasuring();
        if (MainService.userSettings != null && MainService.userSettings.ttsEnabled == 1 && BandController.activateService()
                && textToSpeech != null)
            textToSpeech.speak(MainService.appContext.getString(R.string.hr_spoken_result, heartrate), TextToSpeech.QUEUE_FLUSH, null, "hr");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                HeartRateFragment.refreshView();
                HomeFragment.updateLabels();
                HeartrateSettingsActivity.refreshMeasureModeState();
            }
        });
    }

    /** Subscribes to the pulse and asks the band to measure once (false) or constantly (true). */
    public boolean measure(boolean constantMode) {
        if (bandManager == null || !bandManager.isConnected()) return false;
        if (!bandManager.enableNotification(measurementChar, measurementListener)) return false;
        if (!bandManager.writeCharacteristic(controlChar, new byte[] { CMD_MEASURE, constantMode ? MEASURE_CONSTANT : MEASURE_SINGLE }))
            return false;
        constant = constantMode;
        active = true;
        return true;
    }

    /** Saves the measure mode so that start() restores it. */
    public void saveMode(int mode) {
        if (MainService.userSettings == null) return;
        MainService.userSettings.hrConstMeasureMode = mode;
        SettingsDatabase.updateSettings();
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS && textToSpeech != null)
            textToSpeech.setLanguage(Locale.getDefault());
    }

    /** Restores the saved measure mode after the band is ready. */
    public void start() {
        if (MainService.userSettings == null) return;
        if (MainService.userSettings.hrConstMeasureMode == MODE_CONSTANT) startConstantMeasure();
        else if (MainService.userSettings.hrConstMeasureMode == MODE_INTERVAL) startSchedule();
    }

    /** Ends every measurement, used when the app resets its state. */
    public static void stop() {
        if (MainService.bandManager == null || MainService.bandManager.heartRateUtil == null) return;
        HeartrateMeasurementController controller = MainService.bandManager.heartRateUtil;
        if (controller.intervalMeasureInProcess) controller.cancelSchedule();
        if (controller.active) controller.stopMeasuring();
    }

    /** One measurement (notification button, shortcut, interval alarm); a running constant one goes on. */
    public void startMeasure() {
        if (active && constant) return;
        measure(false);
    }

    public void startConstantMeasure() {
        if (intervalMeasureInProcess) cancelSchedule();
        if (measure(true)) saveMode(MODE_CONSTANT);
    }

    public void stopMeasuring() {
        active = false;
        constant = false;
        if (bandManager != null && bandManager.isConnected())
            bandManager.writeCharacteristic(controlChar, new byte[] { CMD_MEASURE, MEASURE_STOP });
    }

    public void disableMeasure() {
        if (bandManager != null && bandManager.isConnected()) bandManager.disableNotification(measurementChar);
        saveMode(MODE_DISABLED);
    }

    /** Rest/max change the zones; a new interval takes effect when the alarm chain re-arms. */
    public void applySettings() {
        HeartRateFragment.refreshLimits();
        if (intervalMeasureInProcess) startSchedule();
    }

    /** Writes the band's heart-rate type; true when the band accepted it. */
    public boolean setType(int type) {
        if (bandManager == null || !bandManager.isConnected()) return false;
        return bandManager.writeCharacteristic(controlChar, new byte[] { CMD_TYPE, (byte) type });
    }

    /** Writes the band's own measuring interval in minutes; true when the band accepted it. */
    public boolean writeMeasureInterval(byte minutes) {
        if (bandManager == null || !bandManager.isConnected()) return false;
        return bandManager.writeCharacteristic(controlChar, new byte[] { CMD_INTERVAL, minutes });
    }

    /** Arms the interval alarm chain; HeartrateIntervalMeasure measures and re-arms itself. */
    public void startSchedule() {
        intervalMeasureInProcess = true;
        if (MainService.userSettings != null && MainService.userSettings.hrConstMeasureMode != MODE_INTERVAL) saveMode(MODE_INTERVAL);
        AppUtils.scheduleAlarm(MainService.appContext, HeartrateIntervalMeasure.class, System.currentTimeMillis() + 1000);
    }

    public void cancelSchedule() {
        intervalMeasureInProcess = false;
        AppUtils.cancelAlarm(MainService.appContext, HeartrateIntervalMeasure.class);
    }
}
