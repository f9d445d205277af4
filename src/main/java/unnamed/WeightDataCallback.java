/*
 * Handles weight payloads received from the band. Each payload is parsed into measurements, the
 * app switches to the weight screen, and only the last measurement drives what happens next. A
 * removed or finished measurement triggers a display refresh on the main thread. Any other
 * measurement sets overlay text built from the weight, a unit and a status message. In every case
 * the last measurement is then stored against a profile matched by weight, and a stored record is
 * passed on for further processing.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.weight.WeightFragment;

import java.util.ArrayList;

public class WeightDataCallback implements BandDataListener {
    public final WeightUtil weightUtil;
    public WeightDataCallback(WeightUtil util) {weightUtil = util;}

    @Override
    public void onDataReceived(byte[] payload) {
        // A null payload is ignored: the screen does not change and nothing is stored.
        if (payload != null) {
            ArrayList<SyncUtils> result = weightUtil.parseWeightDataArray(payload, false);
            // If parsing yields no measurements, the method returns before switching screens or
            // storing anything.
            if (result.size() == 0) {
                return;
            }
            showWeightFragment();
            // When a payload parses into three measurements, only index 2 is used and the earlier
            // two are neither shown nor stored.
            SyncUtils measurementData = result.get(result.size()-1);
            if (measurementData.weightRemoved || measurementData.isFinished()) {
                // The refresh is posted to the main looper, so it runs on the UI thread; the
                // overlay calls in the else branch run on the calling thread.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        WeightFragment.refreshDisplay();
                    }
                };
                mainHandler.post(myRunnable);
            } else {
                String weightUnits = MainService.appContext.getString(R.string.kg);
                // A distanceUnit of 1 selects the pound label and any other value keeps kilograms;
                // only the label changes, and displayWeight is used as given.
                if (MainService.userSettings.distanceUnit == 1) weightUnits = MainService.appContext.getString(R.string.lbs);
                // The checks run in order and the first match wins. A stabilized reading whose
                // impedance is nonzero but neither in progress nor failed matches none of them and
                // leaves the overlay unchanged.
                if (!measurementData.stabilized) {
                    WeightFragment.setOverlayMessages(measurementData.displayWeight + " " + weightUnits, MainService.appContext.getString(R.string.measuring_weight));
                } else if (measurementData.impedance == 0) {
                    WeightFragment.setOverlayMessages(measurementData.displayWeight + " " + weightUnits, MainService.appContext.getString(R.string.your_weight));
                } else if (measurementData.isMeasuringImpedance()) {
                    WeightFragment.setOverlayMessages(measurementData.displayWeight + " " + weightUnits, MainService.appContext.getString(R.string.measuring_impedance));
                } else if (measurementData.isImpedanceFailed()){
                    WeightFragment.setOverlayMessages(measurementData.displayWeight + " " + weightUnits, MainService.appContext.getString(R.string.fail_measure_impedance));
                }
            }
            // Storage runs for every last measurement, including removed or finished ones.
            int weightProfileId = WeightUtil.findProfileByWeight(measurementData.weight);
            WeightRecord stored = WeightDatabase.addMeasurement(measurementData, weightProfileId);
            // A null result means no record was added, so nothing is processed; otherwise the
            // single record is wrapped in a mutable list.
            if (stored != null) WeightUtil.processNewWeightData(new ArrayList<>(java.util.Collections.singletonList(stored)));
        }
    }

    /**
     * Switches to the weight screen only when the main activity has a context, is not paused and
     * does not already show weight; otherwise it does nothing.
     */
    public void showWeightFragment() {
        if (MainActivity.appContext != null) {
            if (!MainActivity.paused) {
                if (MainActivity.selectedMenuId != R.id.action_weight) {
                    MainActivity.fragmentManager = MainActivity.fragmentActivity.getSupportFragmentManager();
                    Fragment fragment;
                    try {
                        fragment = WeightFragment.class.newInstance();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If the fragment cannot be created, the menu selection is left unchanged,
                        // so the next payload tries again.
                        return;
                    }
                    MainActivity.fragmentManager.beginTransaction()
                            .replace(R.id.content_main, fragment)
                            .commit();
                    // Recording the selection stops later payloads from replacing the fragment
                    // again.
                    MainActivity.selectedMenuId = R.id.action_weight;
                }
            }
        }
    }
}
