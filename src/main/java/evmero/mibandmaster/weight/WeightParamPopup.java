/*
 * Shows a dialog-styled screen that explains one body measurement, chosen by the launching
 * intent's "type" extra, and draws its "value" extra on a WeightParam gauge. Each type from 0 to 7
 * sets the title, the range levels from WeightFragment, the unit and the description text. Muscle
 * and bone mass (types 2 and 3) also read the unit setting from MainService. Pausing the popup
 * notifies MainActivity, and destroying it clears isPopupOpen.
 */
package evmero.mibandmaster.weight;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.view.WeightParam;

public class WeightParamPopup extends AppCompatActivity {

    /**
     * Application context stored in onCreate. The description strings below are read through it.
     */
    public static Context appContext = null;
    /**
     * Reset to false in onDestroy, so the flag drops once the popup is gone.
     */
    public static boolean isPopupOpen = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme has to be chosen before super.onCreate and setContentView, or the dialog style
        // would not apply to the window.
        if (MainActivity.lightTheme) {
            setTheme(R.style.AppThemeLight_Dialog);
        } else {
            setTheme(R.style.AppThemeDark_Dialog);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.weight_param_popup);

        // The portrait lock applies only below Android O. On O and later, no orientation is
        // requested.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        appContext = getApplicationContext();

        WeightParam weightParam = findViewById(R.id.weight_param);
        TextView description = findViewById(R.id.description);

        Intent intent = getIntent();

        // Both values default to -1 when there is no intent or an extra is missing. A type of -1
        // matches no branch below, so the gauge stays visible with no levels or unit set, and the
        // value -1 is still passed to it.
        int type = -1;
        float value = -1;

        if (intent != null) {
            type = intent.getIntExtra("type", -1);
            value = intent.getFloatExtra("value", -1);
        }

        // convertToLbs (types 2 and 3) only switches how the value and limits are drawn; the value
        // stays in kg.
        weightParam.setValue(value);
        // The gauge is visible by default. Only type 1 (impedance) hides it, which leaves just the
        // title and the description.
        weightParam.setVisibility(View.VISIBLE);

        // Types run 0 moisture, 1 impedance, 2 muscle mass, 3 bone mass, 4 visceral fat, 5 fat
        // rate, 6 BMR, 7 BMI.
        if (type == 0) {

            setTitle(getString(R.string.moisture));
            weightParam.setLevels(WeightFragment.moistureRanges);
            weightParam.setUnit("%");
            description.setText(appContext.getString(R.string.moisture_descr));

        } else if (type == 1) {

            setTitle(getString(R.string.impedance));
            weightParam.setVisibility(View.GONE);
            description.setText(appContext.getString(R.string.impedance_descr));

        } else if (type == 2) {

            setTitle(getString(R.string.muscle_mass));
            weightParam.setLevels(WeightFragment.muscleRanges);

            // The unit strings come from MainService's context, not this activity's.
            String unit = MainService.appContext.getString(R.string.kg);

            // A distanceUnit of 1 selects pounds, and any other value keeps kilograms. This reads
            // MainService statics, which must already be set when the popup opens.
            if (MainService.userSettings.distanceUnit == 1) {
                unit = MainService.appContext.getString(R.string.lbs);
                weightParam.convertToLbs();
            }

            weightParam.setUnit(unit);
            description.setText(appContext.getString(R.string.muscle_mass_descr));

        } else if (type == 3) {

            setTitle(getString(R.string.bone_mass));
            weightParam.setLevels(WeightFragment.boneMassRanges);

            String unit = MainService.appContext.getString(R.string.kg);

            if (MainService.userSettings.distanceUnit == 1) {
                unit = MainService.appContext.getString(R.string.lbs);
                weightParam.convertToLbs();
            }

            weightParam.setUnit(unit);
            description.setText(appContext.getString(R.string.bone_mass_descr));

        } else if (type == 4) {

            setTitle(getString(R.string.visceral));
            weightParam.setLevels(WeightFragment.visceralFatRanges);
            weightParam.setUnit("");
            description.setText(appContext.getString(R.string.visceral_descr));

        } else if (type == 5) {

            setTitle(getString(R.string.fat_rate));
            weightParam.setLevels(WeightFragment.fatRateRanges);
            weightParam.setUnit("%");
            description.setText(appContext.getString(R.string.fat_rate_descr));

        } else if (type == 6) {

            setTitle(getString(R.string.bmr));
            weightParam.setLevels(WeightFragment.bmrRanges);
            weightParam.setUnit(getString(R.string.kkal));
            description.setText(appContext.getString(R.string.bmr_descr));

        } else if (type == 7) {

            setTitle(getString(R.string.bmi));
            weightParam.setLevels(WeightFragment.bmiRanges);
            weightParam.setUnit("");
            description.setText(appContext.getString(R.string.bmi_descr));
        }

        // Forces a redraw so the gauge uses the levels, unit and value set above.
        weightParam.invalidate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        isPopupOpen = false;
    }

    @Override
    public void onPause() {
        super.onPause();

        // markPaused is called only once MainActivity has a context.
        if (MainActivity.appContext != null) {
            MainActivity.markPaused();
        }
    }
}
