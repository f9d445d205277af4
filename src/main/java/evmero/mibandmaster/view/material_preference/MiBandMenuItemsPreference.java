/*
 * Edits which of five band menu items are shown, kept as bit flags in one byte and stored as its
 * decimal string. The dialog sets one checkbox per bit from menuItemsMask when bound and rebuilds
 * the mask from the boxes when OK closes it. Bits are steps 0x1, distance 0x2, calories 0x4, pulse
 * 0x8 and battery 0x10.
 */
package evmero.mibandmaster.view.material_preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

import androidx.preference.DialogPreference;
import androidx.preference.Preference;

import evmero.mibandmaster.R;

import androidx.preference.PreferenceDialogFragmentCompat;

public class MiBandMenuItemsPreference extends DialogPreference {
    /**
     * Uses the five low bits, so it ranges from 0 to 31 and stays positive in a byte.
     */
    public byte menuItemsMask;

	public MiBandMenuItemsPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    public void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {

    }

    /**
     * Sets the mask and persists its decimal text, so 0x19 is stored as "25".
     */
    public void setValue(byte value) {
        menuItemsMask = value;
        persistString(String.valueOf(value));
    }

	public static class MiBandMenuItemsDialog extends
            PreferenceDialogFragmentCompat implements DialogPreference.TargetFragment {

        /**
         * Stores the key under "key", the argument the base dialog fragment uses to find its
         * preference.
         */
        public static MiBandMenuItemsDialog createWithKey(String preferenceKey) {
            MiBandMenuItemsDialog dialog = new MiBandMenuItemsDialog();
            Bundle bundle = new Bundle(1);
            bundle.putString("key", preferenceKey);
            dialog.setArguments(bundle);
            return dialog;
        }

        /**
         * The box fields are set in onBindDialogView and read back in onDialogClosed.
         */
        public CheckBox stepsBox;
        public CheckBox distanceBox;
        public CheckBox caloriesBox;
        public CheckBox pulseBox;
        public CheckBox batteryBox;

        @Override
        public Preference findPreference(CharSequence key) {
            // Returns the dialog's own preference for any key.
            return getPreference();
        }

        @Override
        public void onBindDialogView(View root) {
            super.onBindDialogView(root);

            MiBandMenuItemsPreference miBandMenuItemsPreference = (MiBandMenuItemsPreference) getPreference();

            stepsBox = (CheckBox) root.findViewById(R.id.steps_checkbox);
            if (stepsBox != null) {
                // The AND yields 0 or the flag value, so the test is true only when that bit is
                // set.
                stepsBox.setChecked((miBandMenuItemsPreference.menuItemsMask & 0x1) > 0);
            }

            distanceBox = (CheckBox) root.findViewById(R.id.distance_checkbox);
            if (distanceBox != null) {
                distanceBox.setChecked((miBandMenuItemsPreference.menuItemsMask & 0x2) > 0);
            }

            caloriesBox = (CheckBox) root.findViewById(R.id.calories_checkbox);
            if (caloriesBox != null) {
                caloriesBox.setChecked((miBandMenuItemsPreference.menuItemsMask & 0x4) > 0);
            }

            pulseBox = (CheckBox) root.findViewById(R.id.pulse_checkbox);
            if (pulseBox != null) {
               pulseBox.setChecked((miBandMenuItemsPreference.menuItemsMask & 0x8) > 0);
            }

            batteryBox = (CheckBox) root.findViewById(R.id.battery_checkbox);
            if (batteryBox != null) {
                batteryBox.setChecked((miBandMenuItemsPreference.menuItemsMask & 0x10) > 0);
            }
        }


        @Override
		public void onDialogClosed(boolean positiveResult) {
			if (positiveResult) {
				MiBandMenuItemsPreference miBandMenuItemsPreference = (MiBandMenuItemsPreference) getPreference();
                
                // Cleared first so unchecked boxes leave their bits off rather than keeping old
                // ones.
                miBandMenuItemsPreference.menuItemsMask = 0;

                // Relies on the box fields set in onBindDialogView, which runs before the dialog
                // can close.
                if (stepsBox.isChecked()) {
                    miBandMenuItemsPreference.menuItemsMask |= 0x1;
                }
                if (distanceBox.isChecked()) {
                    miBandMenuItemsPreference.menuItemsMask |= 0x2;
                }
                if (caloriesBox.isChecked()) {
                    miBandMenuItemsPreference.menuItemsMask |= 0x4;
                }
                if (pulseBox.isChecked()) {
                    miBandMenuItemsPreference.menuItemsMask |= 0x8;
                }
                if (batteryBox.isChecked()) {
                    miBandMenuItemsPreference.menuItemsMask |= 0x10;
                }

                // Example: steps, pulse and battery checked give 0x1|0x8|0x10 = 0x19, so the value
                // is "25".
                String value = String.valueOf(miBandMenuItemsPreference.menuItemsMask);
                // The field already holds the new mask; a vetoing listener only stops it from
                // being persisted.
                if (miBandMenuItemsPreference.callChangeListener(value)) {
					persistValue(miBandMenuItemsPreference, value);
				}
			}
		}
	}

    /**
     * Returns persistString's result; the dialog ignores it.
     */
    public static boolean persistValue(MiBandMenuItemsPreference preference, String value) {
	    return preference.persistString(value);
	}
}
