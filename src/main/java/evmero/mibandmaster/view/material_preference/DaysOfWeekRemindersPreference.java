/*
 * Stores reminder weekdays as bits 0x20 to 0x800 of an int and edits them with seven checkboxes in
 * a dialog. When the dialog binds, it checks each box whose bit is set in reminderDays. On OK it
 * rebuilds the value from the boxes, offers its decimal string to the change listener and stores
 * it if accepted. setReminderDays sets the value directly and also refreshes the summary through
 * AppUtils.getRemindersSummary.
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

public class DaysOfWeekRemindersPreference extends DialogPreference {
    // bit 5 = Monday ... bit 11 = Sunday
    public int reminderDays;

    public DaysOfWeekRemindersPreference(Context context, AttributeSet attributeSet) {
        super(context,attributeSet);
    }

    /**
     * Static helper the dialog uses to store the string.
     */
    public static boolean persistValue(DaysOfWeekRemindersPreference pref, String value) {
        return pref.persistString(value);
    }

    /**
     * Monday and Friday give 0x20 + 0x200 = 0x220 = 544, stored as "544"; the listener is not
     * asked.
     */
    public void setReminderDays(int days) {
        this.reminderDays = days;
        setSummary(AppUtils.getRemindersSummary(getContext(),days));
        persistString(String.valueOf(days));
    }

    public Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }
    public void onSetInitialValue(boolean restoreValue, Object defaultValue) {
    }

    public static class DaysOfWeekRemindersDialog extends PreferenceDialogFragmentCompat implements DialogPreference.TargetFragment {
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
        public static DaysOfWeekRemindersDialog newInstance(String key) {
            DaysOfWeekRemindersDialog fragment = new DaysOfWeekRemindersDialog();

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

            DaysOfWeekRemindersPreference daysOfWeekRemindersPreference = (DaysOfWeekRemindersPreference)getPreference();

            this.mondayBox = (CheckBox)view.findViewById(R.id.monday_checkbox);
            // Only bits 0x20 to 0x800 are read, so any lower bits in reminderDays do not affect
            // the boxes. A box missing from the layout is skipped.
            if (this.mondayBox!=null) this.mondayBox.setChecked((daysOfWeekRemindersPreference.reminderDays&0x20)>0);

            this.tuesdayBox = (CheckBox)view.findViewById(R.id.tuesday_checkbox);
            if (this.tuesdayBox!=null) this.tuesdayBox.setChecked((daysOfWeekRemindersPreference.reminderDays&0x40)>0);

            this.wednesdayBox = (CheckBox)view.findViewById(R.id.wednesday_checkbox);
            if (this.wednesdayBox!=null) this.wednesdayBox.setChecked((daysOfWeekRemindersPreference.reminderDays&0x80)>0);

            this.thursdayBox = (CheckBox)view.findViewById(R.id.thursday_checkbox);
            if (this.thursdayBox!=null) this.thursdayBox.setChecked((daysOfWeekRemindersPreference.reminderDays&0x100)>0);

            this.fridayBox = (CheckBox)view.findViewById(R.id.friday_checkbox);
            if (this.fridayBox!=null) this.fridayBox.setChecked((daysOfWeekRemindersPreference.reminderDays&0x200)>0);

            this.saturdayBox = (CheckBox)view.findViewById(R.id.saturday_checkbox);
            if (this.saturdayBox!=null) this.saturdayBox.setChecked((daysOfWeekRemindersPreference.reminderDays&0x400)>0);

            this.sundayBox = (CheckBox)view.findViewById(R.id.sunday_checkbox);
            if (this.sundayBox!=null) this.sundayBox.setChecked((daysOfWeekRemindersPreference.reminderDays&0x800)>0);
        }

        public void onDialogClosed(boolean positiveResult) {
            if (positiveResult) {
                DaysOfWeekRemindersPreference preference = (DaysOfWeekRemindersPreference)getPreference();
                // Starting from 0 clears unchecked days and drops any bits below 0x20 that the old
                // value had. The field changes before the listener is asked, so a refusal leaves
                // it changed in memory but not stored. The summary is not refreshed on this path.
                preference.reminderDays = 0;
                if (mondayBox.isChecked()) preference.reminderDays|=0x20;
                if (tuesdayBox.isChecked()) preference.reminderDays|=0x40;
                if (wednesdayBox.isChecked()) preference.reminderDays|=0x80;
                if (thursdayBox.isChecked()) preference.reminderDays|=0x100;
                if (fridayBox.isChecked()) preference.reminderDays|=0x200;
                if (saturdayBox.isChecked()) preference.reminderDays|=0x400;
                if (sundayBox.isChecked()) preference.reminderDays|=0x800;
                // All seven days give 0x20 + 0x40 + 0x80 + 0x100 + 0x200 + 0x400 + 0x800 = 0xFE0 =
                // 4064, offered as "4064".
                String str = String.valueOf(preference.reminderDays);
                if (preference.callChangeListener(str)) {
                    persistValue(preference,str);
                }
            }
        }
    }
}
