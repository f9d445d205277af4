package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

import evmero.mibandmaster.R;
import evmero.mibandmaster.settings.WelcomePageActivity;

/**
 * Second page of the setup wizard. WelcomePageActivity disables Next on arriving here; it is
 * enabled again while the user confirms the notes on this page.
 */
public class WelcomeConfirmFragment extends Fragment {
    public CheckBox confirmCheck;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.welcome_confirm_fragment, container, false);

        confirmCheck = view.findViewById(R.id.confirm_check);
        confirmCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (WelcomePageActivity.nextButton != null) {
                    WelcomePageActivity.nextButton.setEnabled(isChecked);
                }
            }
        });
        return view;
    }
}
