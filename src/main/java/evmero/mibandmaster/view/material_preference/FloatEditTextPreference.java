/*
 * An edit text preference whose dialog field accepts only digits, a minus sign, a dot or a comma.
 * The field opens with the cursor after the existing text. The value is still stored as text by
 * EditTextPreference.
 */
package evmero.mibandmaster.view.material_preference;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import androidx.preference.EditTextPreference;

import androidx.preference.EditTextPreferenceDialogFragmentCompat;

public class FloatEditTextPreference extends EditTextPreference {
    public FloatEditTextPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context,attrs,defStyleAttr,defStyleRes);
    }

    public FloatEditTextPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
    }

    public FloatEditTextPreference(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    public FloatEditTextPreference(Context context) {
        super(context);
    }

    public static class FloatEditTextDialog extends EditTextPreferenceDialogFragmentCompat {
        /**
         * The key goes under "key", the argument the base dialog fragment uses to find its
         * preference.
         */
        public static FloatEditTextDialog newInstance(String key) {
            FloatEditTextDialog fragment = new FloatEditTextDialog();

            Bundle args = new Bundle(1);
            args.putString("key",key);
            fragment.setArguments(args);

            return fragment;
        }

        public void onBindDialogView(View view) {
            super.onBindDialogView(view);

            EditText editText = (EditText)view.findViewById(android.R.id.edit);
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            // Both separators are taken whatever the locale, as the stored value is read with either.
            editText.setKeyListener(DigitsKeyListener.getInstance("0123456789-.,"));
            // setKeyListener resets the input type to match its listener, so this raw type, set
            // last, decides the keyboard: the phone pad, while the listener still limits input to
            // the listed characters.
            editText.setRawInputType(InputType.TYPE_CLASS_PHONE);
            // Turns off long press, so the long-press text menu, and pasting through it, is not
            // offered.
            editText.setLongClickable(false);
            // Places the cursor after the stored text, which the base class put into the field
            // during super.onBindDialogView.
            editText.setSelection(editText.getText().length());
        }
    }
}
