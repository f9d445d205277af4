package evmero.mibandmaster.weight;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Adds a measurement by hand (extra "profile": the profile it belongs to) or edits a stored one
 * (extra "time": the record's key, in seconds).
 */
public class WeightMeasureEditActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // TODO(gap) issue 7 (weight): the editor form (time, weight, impedance, profile) writing WeightDatabase.
        super.onCreate(savedInstanceState);
        finish();
    }
}
