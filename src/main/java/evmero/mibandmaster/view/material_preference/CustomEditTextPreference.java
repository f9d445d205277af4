/*
 * An edit text preference whose dialog opens with the cursor after the text already in the field.
 * In all other respects it behaves like EditTextPreference, and all four constructors pass
 * straight through.
 */
package evmero.mibandmaster.view.material_preference;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import androidx.preference.EditTextPreference;

import androidx.preference.EditTextPreferenceDialogFragmentCompat;

public class CustomEditTextPreference extends EditTextPreference {
    public CustomEditTextPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context,attrs,defStyleAttr,defStyleRes);
    }

    public CustomEditTextPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
    }

    public CustomEditTextPreference(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    public CustomEditTextPreference(Context context) {
        super(context);
    }

    public static class CustomEditTextDialog extends EditTextPreferenceDialogFragmentCompat {
        /**
         * The key goes under "key", the argument the base dialog fragment uses to find its
         * preference, so callers must pass the preference's own key.
         */
        public static CustomEditTextDialog newInstance(String key) {
            CustomEditTextDialog fragment = new CustomEditTextDialog();

            Bundle args = new Bundle(1);
            args.putString("key",key);
            fragment.setArguments(args);

            return fragment;
        }

        public void onBindDialogView(View view) {
            super.onBindDialogView(view);

            // put the cursor after the existing text
            EditText editText = (EditText)view.findViewById(android.R.id.edit);
            // This comes after super.onBindDialogView, which fills the field with the stored text,
            // so the length is that of the stored value.
            editText.setSelection(editText.getText().length());
        }
    }
}
