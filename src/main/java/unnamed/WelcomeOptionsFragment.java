package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import evmero.mibandmaster.R;

/**
 * Fourth page of the setup wizard: what the following pages (units, height, weight) are used
 * for.
 */
public class WelcomeOptionsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.welcome_options_fragment, container, false);
    }
}
