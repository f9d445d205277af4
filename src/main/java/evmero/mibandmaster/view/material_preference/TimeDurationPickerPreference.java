/*
 * Keeps a duration as a long, persisted with persistLong and shown as the summary, and edits it
 * through the nested dialog fragment. The fragment inflates a TimeDurationPicker, stores it on the
 * preference's picker field, then seeds it from duration and hoursOnly when the view is bound. On
 * a positive close it reads the picker back and offers the value to the change listener; only if
 * accepted does it call setDuration and updateSummary. onCreateDialogView must run before
 * onBindDialogView or onDialogClosed, since both dereference the picker it sets.
 */
package evmero.mibandmaster.view.material_preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.preference.DialogPreference;
import androidx.preference.Preference;

import evmero.mibandmaster.MainActivity;
import mobi.upod.timedurationpicker.TimeDurationPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceDialogFragmentCompat;
import unnamed.TextFormatter;

public class TimeDurationPickerPreference extends DialogPreference {
    /**
     * Null until the dialog view is created; bind and close code read it without a null check.
     */
    public TimeDurationPicker picker = null;
    public long duration = 0;
    /**
     * When true, the picker uses HH_MM units and the summary uses the hours formatter; defaults to
     * false.
     */
    public boolean hoursOnly = false;

    public TimeDurationPickerPreference(Context context) {
        this(context, null);
    }

    public static class TimeDurationPickerDialog extends PreferenceDialogFragmentCompat implements DialogPreference.TargetFragment {
        /**
         * The argument key "key" is the one PreferenceDialogFragmentCompat reads to find its
         * preference through getPreference.
         */
        public static TimeDurationPickerDialog newInstance(String key) {
            TimeDurationPickerDialog fragment = new TimeDurationPickerDialog();
            Bundle bundle = new Bundle(1);
            bundle.putString("key", key);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public Preference findPreference(CharSequence charSequence) {
            return getPreference();
        }

        @Override
        public void onBindDialogView(View view) {
            super.onBindDialogView(view);
            TimeDurationPickerPreference pref = (TimeDurationPickerPreference) getPreference();
            // Units are switched before setDuration so the stored value is shown in hour/minute
            // form.
            if (pref.hoursOnly) {
                pref.picker.setTimeUnits(TimeDurationPicker.HH_MM);
            }
            pref.picker.setDuration(pref.duration);
        }

        @Override
        public View onCreateDialogView(Context context) {
            super.onCreateDialogView(context);

            // Inflated with a null root, so the layout's root element must itself be a
            // TimeDurationPicker or the cast fails.
            TimeDurationPicker picker = (TimeDurationPicker) LayoutInflater.from(getContext()).inflate(evmero.mibandmaster.R.layout.time_duration_picker_dialog, null);
            picker = configurePicker(picker);

            TimeDurationPickerPreference pref = (TimeDurationPickerPreference) getPreference();
            // Publishes the picker to the preference so onBindDialogView and onDialogClosed can
            // reach it.
            pref.picker = picker;

            return picker;
        }

        public TimeDurationPicker configurePicker(TimeDurationPicker timeDurationPicker) {
            timeDurationPicker.setDurationDisplayBackgroundColor(MainActivity.colorPrimary);
            return timeDurationPicker;
        }

        @Override
        public void onDialogClosed(boolean positiveResult) {

            // Cancel or dismiss leaves the stored duration untouched.
            if (!positiveResult) {
                return;
            }

            TimeDurationPickerPreference pref = (TimeDurationPickerPreference) getPreference();
            long duration = pref.picker.getDuration();

            // A listener returning false vetoes the value: nothing is persisted and the summary is
            // not changed.
            if (!pref.callChangeListener(duration))
                return;

            pref.setDuration(duration);
            pref.updateSummary();

        }

        @Override
        public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
            // Clears title and icon before the default setup, leaving only the picker and the
            // buttons.
            super.onPrepareDialogBuilder(builder.setTitle(null).setIcon(null));
        }

    }

    public void setDuration(long duration) {
        this.duration = duration;
        persistLong(duration);
        // Lets dependent preferences re-evaluate whether they should be disabled after the change.
        notifyDependencyChange(shouldDisableDependents());
        notifyChanged();
    }

    public void updateSummary() {
        if (hoursOnly) {
            setSummary(TextFormatter.formatHoursDuration(duration));
        } else {
            setSummary(TextFormatter.formatDuration(duration));
        }
    }

    @Override
    public Object onGetDefaultValue(TypedArray array, int index) {
        // The XML default is read as an int and widened, so "90000" becomes 90000L.
        return Long.valueOf(array.getInt(index, 0));
    }

    @Override
    public void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // Restores the persisted long, 0 when nothing is stored, or parses the default's text,
        // e.g. Long 90000 to "90000" to 90000.
        setDuration(restorePersistedValue ? getPersistedLong(0L) : Long.parseLong(defaultValue.toString()));
        updateSummary();
    }

    public TimeDurationPickerPreference(Context context, AttributeSet attributeSet) {

        super(context, attributeSet);
        // Uses the platform OK and Cancel strings for the dialog buttons.
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);

    }

}
