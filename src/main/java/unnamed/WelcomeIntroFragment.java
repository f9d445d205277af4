package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import evmero.mibandmaster.R;

/**
 * First page of the setup wizard: what the app does and what the next pages ask for.
 */
public class WelcomeIntroFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.welcome_intro_fragment, container, false);
    }
}
