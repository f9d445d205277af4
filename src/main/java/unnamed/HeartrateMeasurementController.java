package unnamed;

import android.speech.tts.TextToSpeech;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.miband_api.heartrate.HeartrateIntervalMeasure;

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

    public MiBandApi bandManager;
    /** A measurement (single or constant) is running. */
    public boolean active;
    /** The interval alarm chain (HeartrateIntervalMeasure) is armed. */
    public boolean intervalMeasureInProcess;
    public TextToSpeech textToSpeech;

    /** Binds the controller to the band once its services are known; false stops the setup. */
    public boolean init(MiBandApi bandManager) {
        this.bandManager = bandManager;
        return true;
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

    public void startMeasure() {
        // TODO(gap): heart-rate measuring (issue 6) - one measurement on the band, stored and spoken.
    }

    public void startConstantMeasure() {
        // TODO(gap): heart-rate measuring (issue 6) - continuous measurement on the band.
    }

    public void stopMeasuring() {
        // TODO(gap): heart-rate measuring (issue 6) - stop the running measurement on the band.
    }

    public void disableMeasure() {
        // TODO(gap): heart-rate measuring (issue 6) - switch the band's measuring off.
    }

    public void applySettings() {
        // TODO(gap): heart-rate measuring (issue 6) - apply rest/max/interval settings to a running measurement.
    }

    /** Writes the band's heart-rate type; true when the band accepted it. */
    public boolean setType(int type) {
        // TODO(gap): heart-rate measuring (issue 6) - band write of the measure type.
        return false;
    }

    /** Writes the band's own measuring interval in minutes; true when the band accepted it. */
    public boolean writeMeasureInterval(byte minutes) {
        // TODO(gap): heart-rate measuring (issue 6) - band write of the measure interval.
        return false;
    }

    /** Arms the interval alarm chain; HeartrateIntervalMeasure measures and re-arms itself. */
    public void startSchedule() {
        intervalMeasureInProcess = true;
        AppUtils.scheduleAlarm(MainService.appContext, HeartrateIntervalMeasure.class, System.currentTimeMillis() + 1000);
    }

    public void cancelSchedule() {
        intervalMeasureInProcess = false;
        AppUtils.cancelAlarm(MainService.appContext, HeartrateIntervalMeasure.class);
    }
}
