/*
 * Stores a set of weekdays as a seven-bit mask and edits it with seven checkboxes in a dialog.
 * When the dialog binds, it checks each box whose bit is set in days. On OK it rebuilds the mask
 * from the boxes, offers its decimal string to the change listener and stores it if accepted.
 * setDays sets the mask directly and also refreshes the summary through AppUtils.getDaysSummary.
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

import unnamed.AppUtils;
import androidx.preference.PreferenceDialogFragmentCompat;

public class DaysOfWeekPreference extends DialogPreference {
    // bit 0 = Monday ... bit 6 = Sunday
    public byte days;

    public DaysOfWeekPreference(Context context, AttributeSet attributeSet) {
        super(context,attributeSet);
    }

    /**
     * Static helper the dialog uses to store the string.
     */
    public static boolean persistValue(DaysOfWeekPreference pref, String value) {
        return pref.persistString(value);
    }

    /**
     * Monday, Wednesday and Sunday give 1 + 4 + 0x40 = 69, stored as "69"; the listener is not
     * asked.
     */
    public void setDays(byte days) {
        this.days = days;
        setSummary(AppUtils.getDaysSummary(getContext(),days));
        persistString(String.valueOf(days));
    }

    public Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }
    public void onSetInitialValue(boolean restoreValue, Object defaultValue) {
    }

    public static class DaysOfWeekDialog extends PreferenceDialogFragmentCompat implements DialogPreference.TargetFragment {
        public CheckBox mondayBox;
        public CheckBox tuesdayBox;
        public CheckBox wednesdayBox;
        public CheckBox thursdayBox;
        public CheckBox fridayBox;
        public CheckBox saturdayBox;
        public CheckBox sundayBox;

        /**
         * The key goes under "key", the argument the base dialog fragment uses to find its
         * preference.
         */
        public static DaysOfWeekDialog newInstance(String key) {
            DaysOfWeekDialog fragment = new DaysOfWeekDialog();

            Bundle args = new Bundle(1);
            args.putString("key",key);
            fragment.setArguments(args);

            return fragment;
        }

        /**
         * Returns this dialog's own preference, whatever key is asked for.
         */
        public Preference findPreference(CharSequence key) {
            return getPreference();
        }

        public void onBindDialogView(View view) {
            super.onBindDialogView(view);

            DaysOfWeekPreference daysOfWeekPreference = (DaysOfWeekPreference)getPreference();

            this.mondayBox = (CheckBox)view.findViewById(R.id.monday_checkbox);
            // Each box is looked up on its own and skipped if the layout lacks it. The highest bit
            // used is 0x40, so the mask stays positive in a byte and the > 0 test holds for every
            // set bit.
            if (this.mondayBox!=null) this.mondayBox.setChecked((daysOfWeekPreference.days&1)>0);

            this.tuesdayBox = (CheckBox)view.findViewById(R.id.tuesday_checkbox);
            if (this.tuesdayBox!=null) this.tuesdayBox.setChecked((daysOfWeekPreference.days&2)>0);

            this.wednesdayBox = (CheckBox)view.findViewById(R.id.wednesday_checkbox);
            if (this.wednesdayBox!=null) this.wednesdayBox.setChecked((daysOfWeekPreference.days&4)>0);

            this.thursdayBox = (CheckBox)view.findViewById(R.id.thursday_checkbox);
            if (this.thursdayBox!=null) this.thursdayBox.setChecked((daysOfWeekPreference.days&8)>0);

            this.fridayBox = (CheckBox)view.findViewById(R.id.friday_checkbox);
            if (this.fridayBox!=null) this.fridayBox.setChecked((daysOfWeekPreference.days&0x10)>0);

            this.saturdayBox = (CheckBox)view.findViewById(R.id.saturday_checkbox);
            if (this.saturdayBox!=null) this.saturdayBox.setChecked((daysOfWeekPreference.days&0x20)>0);

            this.sundayBox = (CheckBox)view.findViewById(R.id.sunday_checkbox);
            if (this.sundayBox!=null) this.sundayBox.setChecked((daysOfWeekPreference.days&0x40)>0);
        }

        public void onDialogClosed(boolean positiveResult) {
            if (positiveResult) {
                DaysOfWeekPreference preference = (DaysOfWeekPreference)getPreference();
                // The mask is rebuilt from zero so unchecked days are cleared. It changes in the
                // preference before the listener is asked, so a refusal leaves it changed in
                // memory but not stored. Unlike setDays, this path does not refresh the summary.
                preference.days = 0x00;
                if (mondayBox.isChecked()) preference.days|=1;
                if (tuesdayBox.isChecked()) preference.days|=2;
                if (wednesdayBox.isChecked()) preference.days|=4;
                if (thursdayBox.isChecked()) preference.days|=8;
                if (fridayBox.isChecked()) preference.days|=0x10;
                if (saturdayBox.isChecked()) preference.days|=0x20;
                if (sundayBox.isChecked()) preference.days|=0x40;
                // Tuesday and Friday give 2 + 0x10 = 18, offered to the listener as "18".
                String str = String.valueOf(preference.days);
                if (preference.callChangeListener(str)) {
                    persistValue(preference,str);
                }
            }
        }
    }
}
