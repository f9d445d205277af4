/*
 * Takes a four-character code built from buttons for the digits 1 to 4 and a backspace button, all
 * editing one EditText. The field is static and is reset on each bind, so the button handlers and
 * onDialogClosed work on the most recently bound dialog's field. On OK a short code is filled out
 * with "1" to four characters, stored in password and persisted if the change listener accepts it;
 * cancel changes nothing.
 */
package evmero.mibandmaster.view.material_preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.preference.DialogPreference;
import androidx.preference.Preference;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.R;

import androidx.preference.PreferenceDialogFragmentCompat;

public class PasswordPreference extends DialogPreference {
	/**
	 * Static, so all instances and dialogs share it; each onBindDialogView replaces it.
	 */
	public static EditText passwordField;
    /**
     * Set only when the dialog closes with OK, after any padding.
     */
    public String password;

	/**
	 * The constructor only passes context and attributes to DialogPreference.
	 */
	public PasswordPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    public void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {

    }
    
	public static class PasswordDialog extends PreferenceDialogFragmentCompat
			implements DialogPreference.TargetFragment {

		/**
		 * Stores the key under "key", the argument the base dialog fragment uses to find its
		 * preference.
		 */
		public static PasswordDialog createWithKey(String preferenceKey) {
			PasswordDialog dialog = new PasswordDialog();
			Bundle bundle = new Bundle(1);
			bundle.putString("key", preferenceKey);
			dialog.setArguments(bundle);
			return dialog;
		}

		@Override
		public Preference findPreference(CharSequence key) {
			return getPreference();
		}

		@Override
		public void onBindDialogView(View root) {
			super.onBindDialogView(root);

			dialogView = root;

			// Stays null if the layout has no password view; every handler checks for that.
			passwordField = (EditText) root.findViewById(R.id.password);

			Button button = (Button) root.findViewById(R.id.button1);
			if (button != null) {
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (passwordField != null) {
							// Each digit button appends only while the code is under four
							// characters, so the buttons never grow it past four.
							if (passwordField.length() < 4) {
								passwordField.setText(passwordField.getText().toString() + "1");
							}
						}
					}
				});
			}

			button = (Button) root.findViewById(R.id.button2);
			if (button != null) {
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (passwordField != null) {
							if (passwordField.length() < 4) {
								passwordField.setText(passwordField.getText().toString() + "2");
							}
						}
					}
				});
			}

			button = (Button) root.findViewById(R.id.button3);
			if (button != null) {
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (passwordField != null) {
							if (passwordField.length() < 4) {
								passwordField.setText(passwordField.getText().toString() + "3");
							}
						}
					}
				});
			}

			button = (Button) root.findViewById(R.id.button4);
			if (button != null) {
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (passwordField != null) {
							if (passwordField.length() < 4) {
								passwordField.setText(passwordField.getText().toString() + "4");
							}
						}
					}
				});
			}


			ImageButton imageButton = (ImageButton) root.findViewById(R.id.backspace_button);
			if (imageButton != null) {
				// Tints the backspace icon black on the light theme and white on the dark one.
				if (MainActivity.lightTheme) {
					imageButton.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
				} else {
					imageButton.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_ATOP);
				}
				imageButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (passwordField != null) {
							// Drops the last character, so "231" becomes "23"; an empty field is
							// left alone.
							if (passwordField.length() > 0) {
								passwordField.setText(passwordField.getText().toString()
										.substring(0, passwordField.getText().length() - 1));
							}
						}
					}
				});
			}
		}

		public View dialogView;

		@Override
		public void onDialogClosed(boolean positiveResult) {
			if (positiveResult) {
				PasswordPreference passwordPreference = (PasswordPreference) getPreference();

				// Nothing is saved if the field was never bound. Example: "23" is padded to "2311"
				// before it is stored.
				if(passwordField != null){
					// Pad a short code up to four digits
					while(passwordField.length() < 4){
						passwordField.setText(passwordField.getText().toString() + "1");
					}

					passwordPreference.password = passwordField.getText().toString();

					// A vetoing listener still leaves the new code in password; only persisting is
					// skipped.
					if (passwordPreference.callChangeListener(passwordPreference.password)) {
						persistValue(passwordPreference, passwordPreference.password);
					}
				}
			}
		}
	}

    /**
     * Returns persistString's result; the dialog ignores it.
     */
    public static boolean persistValue(PasswordPreference preference, String value) {
	    return preference.persistString(value);
	}
}
