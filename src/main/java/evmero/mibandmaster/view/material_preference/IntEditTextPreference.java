/*
 * An EditTextPreference whose dialog limits its text field to digits, shows a phone keypad, blocks
 * long presses and puts the cursor at the end.
 */
package evmero.mibandmaster.view.material_preference;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import androidx.preference.EditTextPreference;

import androidx.preference.EditTextPreferenceDialogFragmentCompat;

public class IntEditTextPreference extends EditTextPreference {

	public IntEditTextPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public IntEditTextPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public IntEditTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IntEditTextPreference(Context context) {
		super(context);
	}

	public static class IntEditTextDialog extends EditTextPreferenceDialogFragmentCompat {

        /**
         * Stores the key under "key", the argument the base dialog fragment uses to find its
         * preference.
         */
        public static IntEditTextDialog createWithKey(String preferenceKey) {
            IntEditTextDialog dialog = new IntEditTextDialog();
            Bundle bundle = new Bundle(1);
            bundle.putString("key", preferenceKey);
            dialog.setArguments(bundle);
            return dialog;
        }

        @Override
        public void onBindDialogView(View root) {
            super.onBindDialogView(root);

			EditText edit = (EditText) root.findViewById(android.R.id.edit);
			// The number type sets the digit-only key listener; the raw phone type then changes
			// only the keyboard shown, keeping that listener.
			edit.setInputType(InputType.TYPE_CLASS_NUMBER);
			edit.setRawInputType(InputType.TYPE_CLASS_PHONE);
			// Turning off long clicks keeps a long press from opening the text selection menu.
			edit.setLongClickable(false);
			// Places the cursor after the existing text.
			edit.setSelection(edit.getText().length());
        }
}
}
