/*
 * Fragment that inflates the preference xml named by rootKey and routes its events to the hosting
 * MaterialMainActivity. After inflating, it calls dispatchResult and then dispatchReset on the
 * activity. While resumed, it forwards every shared-preference change. It opens dialogs for the
 * custom preference types itself and leaves all other types to the library.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import evmero.mibandmaster.view.material_preference.AppMenuItemsPreference;
import evmero.mibandmaster.view.material_preference.ColorPreference;
import evmero.mibandmaster.view.material_preference.CustomEditTextPreference;
import evmero.mibandmaster.view.material_preference.DatePreference;
import evmero.mibandmaster.view.material_preference.DaysOfWeekPreference;
import evmero.mibandmaster.view.material_preference.DaysOfWeekRemindersPreference;
import evmero.mibandmaster.view.material_preference.FloatEditTextPreference;
import evmero.mibandmaster.view.material_preference.IconPreference;
import evmero.mibandmaster.view.material_preference.IntEditTextPreference;
import evmero.mibandmaster.view.material_preference.MaterialMainActivity;
import evmero.mibandmaster.view.material_preference.MiBandMenuItemsPreference;
import evmero.mibandmaster.view.material_preference.MiBandMenuItemsSortablePreference;
import evmero.mibandmaster.view.material_preference.PasswordPreference;
import evmero.mibandmaster.view.material_preference.TimeDurationPickerPreference;
import evmero.mibandmaster.view.material_preference.TimePreference;

/**
 * Shows the preference screen whose xml resource is named rootKey, lets the hosting
 * MaterialMainActivity fill it, and forwards every later change to the activity.
 */
public class PreferenceHost extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Name of an xml resource, set by whoever creates the fragment. Fragment arguments are not
     * used to keep it.
     */
    public String rootKey;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String key) {
        // A host restored with a recreated screen has no root key; the screen adds a new host.
        if (rootKey == null) return;
        // getIdentifier returns 0 when no xml resource has this name, and inflating id 0 then
        // fails. Passing null as the second argument means the framework's key parameter is never
        // used.
        setPreferencesFromResource(getResources().getIdentifier(rootKey, "xml", getActivity().getPackageName()), null);
        ((MaterialMainActivity) getActivity()).dispatchResult();
        ((MaterialMainActivity) getActivity()).dispatchReset();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so changes made while the fragment is paused are not
        // forwarded.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        // Unregistered before super.onPause, which pairs it with the registration in onResume.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    /**
     * The host activity must be a MaterialMainActivity, or the cast throws.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        ((MaterialMainActivity) getActivity()).dispatchPreferenceChanged(sharedPreferences, key);
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        // Each dialog factory gets only the key and finds the preference again by it.
        String key = preference.getKey();
        DialogFragment dialog;
        // Time and date pickers are shown directly and never become a DialogFragment, hence the
        // early returns.
        if (preference instanceof TimePreference) {
            TimePreference.showTimePicker(getContext(), preference);
            return;
        } else if (preference instanceof DatePreference) {
            DatePreference.showDatePicker(getContext(), preference);
            return;
        } else if (preference instanceof IntEditTextPreference) {
            dialog = IntEditTextPreference.IntEditTextDialog.createWithKey(key);
        } else if (preference instanceof FloatEditTextPreference) {
            dialog = FloatEditTextPreference.FloatEditTextDialog.newInstance(key);
        } else if (preference instanceof CustomEditTextPreference) {
            dialog = CustomEditTextPreference.CustomEditTextDialog.newInstance(key);
        } else if (preference instanceof ColorPreference) {
            dialog = ColorPreference.ColorDialog.newInstance(key);
        } else if (preference instanceof IconPreference) {
            dialog = IconPreference.IconDialog.createWithKey(key);
        } else if (preference instanceof DaysOfWeekPreference) {
            dialog = DaysOfWeekPreference.DaysOfWeekDialog.newInstance(key);
        } else if (preference instanceof DaysOfWeekRemindersPreference) {
            dialog = DaysOfWeekRemindersPreference.DaysOfWeekRemindersDialog.newInstance(key);
        } else if (preference instanceof MiBandMenuItemsPreference) {
            dialog = MiBandMenuItemsPreference.MiBandMenuItemsDialog.createWithKey(key);
        } else if (preference instanceof MiBandMenuItemsSortablePreference) {
            dialog = MiBandMenuItemsSortablePreference.MiBandMenuItemsSortableDialog.createWithKey(key);
        } else if (preference instanceof AppMenuItemsPreference) {
            dialog = AppMenuItemsPreference.AppMenuItemsDialog.newInstance(key);
        } else if (preference instanceof PasswordPreference) {
            dialog = PasswordPreference.PasswordDialog.createWithKey(key);
        } else if (preference instanceof TimeDurationPickerPreference) {
            dialog = TimeDurationPickerPreference.TimeDurationPickerDialog.newInstance(key);
        } else {
            // Any type not listed gets the library's default dialog handling.
            super.onDisplayPreferenceDialog(preference);
            return;
        }
        // The target fragment links the dialog back to this fragment. The tag is the one the
        // preference library uses for its own dialogs.
        dialog.setTargetFragment(this, 0);
        dialog.show(getParentFragmentManager(), "androidx.preference.PreferenceFragment.DIALOG");
    }
}
