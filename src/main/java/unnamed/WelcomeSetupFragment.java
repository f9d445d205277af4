package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import evmero.mibandmaster.R;

/**
 * Third page of the setup wizard: how to get the band ready for pairing with this app.
 */
public class WelcomeSetupFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.welcome_setup_fragment, container, false);
    }
}
