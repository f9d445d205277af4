/*
 * Lets the user pick which of five menu entries to show, kept as a byte of bit flags and saved as
 * its decimal string. The ItemsDialog fragment is made by newInstance. When its view is bound, it
 * ticks checkboxes from the owning preference's flags. On a positive close it rebuilds the byte
 * from the boxes, asks the change listener, and persists it. The preference's items field is the
 * state shared by setItems and the dialog.
 */
package evmero.mibandmaster.view.material_preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import androidx.preference.DialogPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

import evmero.mibandmaster.R;


public class MenuItemsPreference extends DialogPreference {
    // Bit flags: 1 steps, 2 distance, 4 calories, 8 pulse, 0x10 battery
    byte items;

    public MenuItemsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default is read as a string, matching the decimal-string form in which the flags
        // are persisted.
        return a.getString(index);
    }

    /**
     * Updates the in-memory flags and persists them as a decimal string, so flags 1 and 4 are
     * saved as "5".
     */
    public void setItems(byte items) {
        this.items = items;
        this.persistString(String.valueOf(items));
    }

    /**
     * items keeps whatever value it already has; it changes only through setItems or the dialog.
     */
    @Override
    public void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
    }

    public static class ItemsDialog extends PreferenceDialogFragmentCompat implements DialogPreference.TargetFragment {
        CheckBox stepsCheckBox;
        CheckBox distanceCheckBox;
        CheckBox caloriesCheckBox;
        CheckBox pulseCheckBox;
        CheckBox batteryCheckBox;

        public ItemsDialog() {
        }

        /**
         * "key" is the argument name PreferenceDialogFragmentCompat reads to locate its
         * preference.
         */
        public static ItemsDialog newInstance(String key) {
            ItemsDialog fragment = new ItemsDialog();
            Bundle args = new Bundle(1);
            args.putString("key", key);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Ignores the requested key and answers with this dialog's own preference.
         */
        @Override
        public Preference findPreference(CharSequence key) {
            return getPreference();
        }

        @Override
        public void onBindDialogView(View view) {
            super.onBindDialogView(view);
            MenuItemsPreference pref = (MenuItemsPreference) getPreference();
            this.stepsCheckBox = (CheckBox) view.findViewById(R.id.steps_checkbox);
            if (this.stepsCheckBox != null) {
                // A box is ticked when its bit is set, and a missing box is skipped; with items 9
                // (1|8), only steps and pulse start checked.
                this.stepsCheckBox.setChecked((pref.items & 1) > 0);
            }
            this.distanceCheckBox = (CheckBox) view.findViewById(R.id.distance_checkbox);
            if (this.distanceCheckBox != null) {
                this.distanceCheckBox.setChecked((pref.items & 2) > 0);
            }
            this.caloriesCheckBox = (CheckBox) view.findViewById(R.id.calories_checkbox);
            if (this.caloriesCheckBox != null) {
                this.caloriesCheckBox.setChecked((pref.items & 4) > 0);
            }
            this.pulseCheckBox = (CheckBox) view.findViewById(R.id.pulse_checkbox);
            if (this.pulseCheckBox != null) {
                this.pulseCheckBox.setChecked((pref.items & 8) > 0);
            }
            this.batteryCheckBox = (CheckBox) view.findViewById(R.id.battery_checkbox);
            if (this.batteryCheckBox != null) {
                this.batteryCheckBox.setChecked((pref.items & 0x10) > 0);
            }
        }

        @Override
        public void onDialogClosed(boolean positiveResult) {
            if (positiveResult) {
                MenuItemsPreference pref = (MenuItemsPreference) getPreference();

                // The mask is rebuilt from zero so unticked boxes clear their bits; ticking steps,
                // calories and battery gives 1|4|0x10 = 21.
                pref.items = 0;
                if (this.stepsCheckBox.isChecked()) {
                    pref.items |= 1;
                }
                if (this.distanceCheckBox.isChecked()) {
                    pref.items |= 2;
                }
                if (this.caloriesCheckBox.isChecked()) {
                    pref.items |= 4;
                }
                if (this.pulseCheckBox.isChecked()) {
                    pref.items |= 8;
                }
                if (this.batteryCheckBox.isChecked()) {
                    pref.items |= 0x10;
                }

                String value = String.valueOf(pref.items);

                // The listener receives the decimal string, not the byte, and can veto the save,
                // but items has already been updated either way.
                if ( pref.callChangeListener(value) ) pref.persistString(value);
            }
        }
    }
}
