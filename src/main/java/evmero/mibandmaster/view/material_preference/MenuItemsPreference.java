package evmero.mibandmaster.view.material_preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.preference.DialogPreference;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

import evmero.mibandmaster.R;

import unnamed.kq;

/**
 * Dialog preference whose value is the set of shown menu items, held as bit flags and passed on as
 * a decimal string.
 */
public class MenuItemsPreference extends DialogPreference {
    // Bit flags: 1 steps, 2 distance, 4 calories, 8 pulse, 0x10 battery
    byte items;

    public MenuItemsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Object a(TypedArray a, int index) {
        return a.getString(index);
    }

    /**
     * The byte goes on as its decimal string; for example, steps and calories (1 | 4) give "5".
     */
    public void setItems(byte items) {
        this.items = items;
        this.e(String.valueOf(items));
    }

    @Override
    public void a(boolean restorePersistedValue, Object defaultValue) {
    }

    /**
     * Dialog with one checkbox per flag bit of items.
     */
    public static class ItemsDialog extends kq implements DialogPreference.a {
        CheckBox stepsCheckBox;
        CheckBox distanceCheckBox;
        CheckBox caloriesCheckBox;
        CheckBox pulseCheckBox;
        CheckBox batteryCheckBox;

        public ItemsDialog() {
        }

        public static ItemsDialog newInstance(String key) {
            ItemsDialog fragment = new ItemsDialog();
            // The preference key travels in the arguments under "key".
            Bundle args = new Bundle(1);
            args.putString("key", key);
            fragment.g(args);
            return fragment;
        }

        @Override
        public Preference a(CharSequence key) {
            return this.af();
        }

        @Override
        public void b(View view) {
            super.b(view);
            MenuItemsPreference pref = (MenuItemsPreference) this.af();
            this.stepsCheckBox = (CheckBox) view.findViewById(R.id.steps_checkbox);
            // Each box shows its own bit; a box missing from the layout is skipped.
            if (this.stepsCheckBox != null) {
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
        public void l(boolean positiveResult) {
            if (positiveResult) {
                MenuItemsPreference pref = (MenuItemsPreference) this.af();

                // Rebuild from zero so that unchecked boxes clear their bits instead of keeping
                // old ones.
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

                // All five bits together make 0x1F, so the string is a number from 0 to 31; for
                // example, steps and pulse give "9".
                String value = String.valueOf(pref.items);

                if ( pref.a( (Object)value ) ) pref.e(value);
            }
        }
    }
}
