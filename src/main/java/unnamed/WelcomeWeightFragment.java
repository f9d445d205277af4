/*
 * Collects the user's body weight during the welcome flow and saves it to MainService.userSettings
 * on every text change. userSettings.distanceUnit decides the unit: 0 means kilograms and any
 * other value pounds, for both the label and the value shown. Pound input is converted with
 * AppUtils.poundsToKilograms before it is stored. The text watcher is attached before the field is
 * filled, so the initial fill also goes through parsing, clamping and
 * SettingsDatabase.updateSettings.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.settings.WelcomePageActivity;

public class WelcomeWeightFragment extends Fragment
{

	public static Context appContext;

	public EditText weightInput;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View content = inflater.inflate(R.layout.weight_welcome_fragment, container, false);
		appContext = getActivity().getApplicationContext();

		weightInput = content.findViewById(R.id.weight);
		// Enables the activity's next button only while the field holds text; returning false lets
		// the EditText still handle the key.
		weightInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (weightInput.getText().toString().length() > 0) {
					WelcomePageActivity.nextButton.setEnabled(true);
				} else {
					WelcomePageActivity.nextButton.setEnabled(false);
				}
				return false;
			}
		});

		final TextView weightUnit = content.findViewById(R.id.weight_unit);
		// distanceUnit 0 shows kilograms; any other value shows pounds.
		if (MainService.userSettings.distanceUnit == 0) weightUnit.setText(getString(R.string.kg));
		else weightUnit.setText(getString(R.string.lbs));

		weightInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty or non-numeric text throws NumberFormatException and falls back to
				// Constants.defaultUserInfoWeight, which is then clamped like typed input.
				try {
					MainService.userSettings.userInfoWeight = Float.valueOf(s.toString());
				} catch (NumberFormatException e) {
					MainService.userSettings.userInfoWeight = Constants.defaultUserInfoWeight;
				}

				// Clamps in the unit shown: 20 to 450 for kilograms and 45 to 1000 for pounds. For
				// example, typing 10 in kilograms stores 20, and typing 1200 in pounds stores the
				// kilogram value of 1000.
				if (MainService.userSettings.distanceUnit == 0) {
					if (MainService.userSettings.userInfoWeight < 20) MainService.userSettings.userInfoWeight = 20;
					else if (MainService.userSettings.userInfoWeight > 450) MainService.userSettings.userInfoWeight = 450;
				} else {
					if (MainService.userSettings.userInfoWeight < 45) MainService.userSettings.userInfoWeight = 45;
					else if (MainService.userSettings.userInfoWeight > 1000) MainService.userSettings.userInfoWeight = 1000;
					MainService.userSettings.userInfoWeight = AppUtils.poundsToKilograms(MainService.userSettings.userInfoWeight);
				}

				// Runs on every text change, so each edit writes the settings.
				SettingsDatabase.updateSettings();
			}
		});

		// Shows the stored kilograms, or their pound equivalent, cut to two decimals: 70.456 kg
		// becomes floor(7045.6) / 100 = 70.45. This setText fires the watcher above, which stores
		// the truncated value back.
		if (MainService.userSettings.distanceUnit == 0) weightInput.setText(String.valueOf(Math.floor(MainService.userSettings.userInfoWeight * 100) / 100));
		else weightInput.setText(String.valueOf(Math.floor(AppUtils.kilogramsToPounds(MainService.userSettings.userInfoWeight) * 100) / 100));

		return content;
	}

	@Override
	public void onActivityCreated(Bundle state)
	{
		super.onActivityCreated(state);
	}
}
