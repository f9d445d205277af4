package evmero.mibandmaster.weight;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Asks which profile a new measurement that no profile was found for (profile -1) belongs to.
 */
public class WeightChooseProfile extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // TODO(gap) issue 7 (weight): list the profiles and move the unassigned measurement to the chosen one.
        super.onCreate(savedInstanceState);
        finish();
    }
}
