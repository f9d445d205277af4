package evmero.mibandmaster.weight;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Settings of the scale link: the scale's address, the reconnect delay and whether to stay
 * connected in the background (settings columns weight_mac_address, weight_reconnect_delay,
 * weight_reconnect_always).
 */
public class WeightConnectionSettingsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // TODO(gap) issue 7 (weight): the scale search and connection preferences.
        super.onCreate(savedInstanceState);
        finish();
    }
}
