/*
 * Height step of the welcome flow. The EditText enables WelcomePageActivity.nextButton only while
 * it holds text. Every text change parses the entry into MainService.userSettings.userInfoHeight,
 * clamps it to 50–300 and saves it through SettingsDatabase. The field starts with the stored
 * height, and setting it runs the watcher once, so opening the view re-saves that value.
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

import androidx.fragment.app.Fragment;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.settings.WelcomePageActivity;

public class HeightFragment extends Fragment
{
	public EditText heightText;
	public static Context appContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View inflate = inflater.inflate(R.layout.height_fragment, container, false);
		if(inflate == null) { return null; }

		// Kept in a static field that is overwritten on every onCreateView.
		appContext = getActivity().getApplicationContext();

		heightText = inflate.findViewById(R.id.height);
		heightText.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Runs on key events only, so text set by code does not change the button.
				// Returning false leaves the key to the EditText.
				if(HeightFragment.this.heightText.getText().toString().length() > 0) { WelcomePageActivity.nextButton.setEnabled(true); }
				else { WelcomePageActivity.nextButton.setEnabled(false); }
				return false;
			}
		});

		heightText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			@Override
			public void afterTextChanged(Editable s)
			{
				// Empty or non-numeric text falls back to Constants.defaultUserInfoHeight before
				// the clamp below.
				try { MainService.userSettings.userInfoHeight = Integer.valueOf(s.toString()); }
				catch(NumberFormatException e) { MainService.userSettings.userInfoHeight = Constants.defaultUserInfoHeight; }

				// Clamp example: 30 is saved as 50 and 400 as 300, while the field still shows
				// what was typed.
				if(MainService.userSettings.userInfoHeight < 50) { MainService.userSettings.userInfoHeight = 50; }
				else if(MainService.userSettings.userInfoHeight > 300) { MainService.userSettings.userInfoHeight = 300; }

				SettingsDatabase.updateSettings();
			}
		});

		heightText.setText(String.valueOf(MainService.userSettings.userInfoHeight));
		return inflate;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) { super.onActivityCreated(savedInstanceState); }
}
