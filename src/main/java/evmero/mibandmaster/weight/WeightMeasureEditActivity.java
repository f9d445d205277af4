/*
 * Edits or adds one scale measurement in a dialog. onCreate loads the record named by the "time"
 * extra, or starts a new one for the "profile" extra, and fills in the time, weight and impedance
 * fields. The save button parses all three fields, and any parse failure or a weight of zero or
 * less shows a toast and keeps the dialog open. Valid input goes to save, which writes a fresh
 * record, drops the old key if the time changed, and runs the weight processing again.
 */
package evmero.mibandmaster.weight;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import unnamed.AppUtils;
import unnamed.WeightDatabase;
import unnamed.WeightRecord;
import unnamed.WeightUtil;

/**
 * Adds a measurement by hand (extra "profile": the profile it belongs to) or edits a stored one
 * (extra "time": the record's key, in seconds).
 */
public class WeightMeasureEditActivity extends AppCompatActivity {

    /**
     * The same pattern, in Locale.US, is used to show and to parse the time, so what is shown can
     * be read back.
     */
    public static final String TIME_FORMAT = "dd.MM.yy HH:mm";

    /** The record being edited, or a new one for the profile. */
    public WeightRecord record;
    /** The key of the edited record, -1 when adding. */
    public int oldTime = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(MainActivity.lightTheme ? R.style.AppThemeLight_Dialog : R.style.AppThemeDark_Dialog);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weight_measure_edit);

        int time = getIntent().getIntExtra("time", -1);
        // A missing "time" extra, or a time with no stored record, both lead to a new record.
        record = time == -1 ? null : WeightDatabase.getRecord(time);
        if (record == null) {
            record = new WeightRecord();
            // Without a "profile" extra the new record goes to the user's current weight profile.
            record.profileId = getIntent().getIntExtra("profile", MainService.userSettings.weightProfileId);
            record.time = (int) (System.currentTimeMillis() / 1000);
        } else {
            oldTime = record.time;
        }

        final EditText timeView = findViewById(R.id.measure_time);
        final EditText weightView = findViewById(R.id.measure_weight);
        final EditText impedanceView = findViewById(R.id.measure_impedance);
        // A distanceUnit of 1 switches both the shown and the typed weight to pounds.
        final boolean lbs = MainService.userSettings.distanceUnit == 1;
        // The stored time is in seconds; the 1000L keeps the multiplication in long, where an int
        // would overflow.
        timeView.setText(new SimpleDateFormat(TIME_FORMAT, Locale.US).format(new Date(record.time * 1000L)));
        // A new record has no weight yet, so the field is left empty for the user to type.
        if (record.weight > 0) {
            weightView.setText(String.format(Locale.US, "%.2f", lbs ? AppUtils.kilogramsToPounds(record.weight) : record.weight));
        }
        if (record.impedance > 0) impedanceView.setText(String.valueOf(record.impedance));

        findViewById(R.id.save_measure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Date date = new SimpleDateFormat(TIME_FORMAT, Locale.US).parse(timeView.getText().toString());
                    // A comma is accepted as the decimal separator, so "72,5" is read as 72.5.
                    float weight = Float.parseFloat(weightView.getText().toString().replace(',', '.'));
                    String impedance = impedanceView.getText().toString().trim();
                    // A weight of zero or less is rejected through the same catch as text that
                    // does not parse.
                    if (weight <= 0) throw new NumberFormatException();
                    // A weight typed in pounds is divided by kilogramsToPounds(1f) to store
                    // kilograms; an empty impedance field is stored as 0.
                    save((int) (date.getTime() / 1000), lbs ? weight / AppUtils.kilogramsToPounds(1f) : weight,
                            impedance.isEmpty() ? 0 : Integer.parseInt(impedance));
                } catch (Exception e) {
                    // A parse error or an empty time or weight field all end up here, and the
                    // dialog stays open so the user can correct it.
                    Toast.makeText(getApplicationContext(), R.string.weight_measure_wrong, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /** Stores the record under its (new) time; the body values are computed again when it is shown. */
    public void save(int time, float weight, int impedance) {
        // A fresh record is written, so only the profile carries over from the loaded one.
        WeightRecord stored = new WeightRecord();
        stored.profileId = record.profileId;
        stored.time = time;
        stored.weight = weight;
        stored.impedance = impedance;
        // When the time was edited, the entry under the old key is deleted, so the measurement is
        // not left under both times.
        if (oldTime != -1 && oldTime != time) WeightDatabase.delete(oldTime);
        WeightDatabase.save(stored);
        // The weight data is processed again after the write, before the dialog closes.
        WeightUtil.processNewWeightData(null);
        finish();
    }
}
