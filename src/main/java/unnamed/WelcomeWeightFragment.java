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
	public View onCreateView(LayoutInflater howManyRowsChanged, ViewGroup notified, Bundle serializedKeys)
	{
		final View content = howManyRowsChanged.inflate(R.layout.weight_welcome_fragment, notified, false);
		appContext = k().getApplicationContext();

		weightInput = content.findViewById(R.id.weight);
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
		if (MainService.userSettings.weightUnit == 0) weightUnit.setText(a0(R.string.kg));
		else weightUnit.setText(a0(R.string.lbs));

		weightInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					MainService.userSettings.weight = Float.valueOf(s.toString());
				} catch (NumberFormatException e) {
					MainService.userSettings.weight = Constants.defaultWeight;
				}

				if (MainService.userSettings.weightUnit == 0) {
					if (MainService.userSettings.weight < 20) MainService.userSettings.weight = 20;
					else if (MainService.userSettings.weight > 450) MainService.userSettings.weight = 450;
				} else {
					if (MainService.userSettings.weight < 45) MainService.userSettings.weight = 45;
					else if (MainService.userSettings.weight > 1000) MainService.userSettings.weight = 1000;
					MainService.userSettings.weight = AppUtils.poundsToKilograms(MainService.userSettings.weight);
				}

				SettingsDatabase.updateSettings();
			}
		});

		if (MainService.userSettings.weightUnit == 0) weightInput.setText(String.valueOf(Math.floor((double) (MainService.userSettings.weight * 100)) / 100));
		else weightInput.setText(String.valueOf(Math.floor((double) (AppUtils.kilogramsToPounds(MainService.userSettings.weight) * 100)) / 100));

		return content;
	}

	@Override
	public void y0(Bundle state)
	{
		super.y0(state);
	}
}
