/*
 * Keeps a list of menu item settings as a single string code and lets the user edit it in a
 * dialog. The dialog parses the preference's value into MenuItemConfig entries and shows them in a
 * single-choice list through ItemAdapter. On OK it rebuilds the code from that same list and
 * stores it if the change listener accepts it. MenuItemConfig.parseCode and buildCode do the
 * string round trip.
 */
package evmero.mibandmaster.view.material_preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import androidx.preference.DialogPreference;
import androidx.preference.Preference;

import evmero.mibandmaster.R;
import evmero.mibandmaster.view.DynamicRecyclingView;

import java.util.ArrayList;

import unnamed.ItemAdapter;
import unnamed.MenuItemConfig;
import androidx.preference.PreferenceDialogFragmentCompat;

public class AppMenuItemsPreference extends DialogPreference {
    /**
     * The code string last set or accepted in the dialog; the dialog reads it to fill the list.
     */
    public String value;

    public AppMenuItemsPreference(Context context, AttributeSet attributeSet) {
        super(context,attributeSet);
    }

    /**
     * Static helper the dialog uses to store a string for the given preference.
     */
    public static boolean persistValue(AppMenuItemsPreference pref, String value) {
        return pref.persistString(value);
    }

    public void setValue(String value) {
        this.value = value;
        // Stores the value without asking the change listener.
        persistString(value);
    }

    public Object onGetDefaultValue(TypedArray a,int index) {
        return a.getString(index);
    }
    public void onSetInitialValue(boolean restoreValue, Object defaultValue) {}

    public static class AppMenuItemsDialog extends PreferenceDialogFragmentCompat implements DialogPreference.TargetFragment {
        public DynamicRecyclingView listView;
        public ArrayList<MenuItemConfig> items;

        /**
         * The key goes under "key", the argument PreferenceDialogFragmentCompat reads to find its
         * preference.
         */
        public static AppMenuItemsDialog newInstance(String key) {
            AppMenuItemsDialog fragment = new AppMenuItemsDialog();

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

            this.listView = (DynamicRecyclingView)view.findViewById(R.id.list);
            this.listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

            setupAdapter();
        }

        public void onDialogClosed(boolean positiveResult) {
            if (positiveResult && listView.getAdapter() != null) {
                AppMenuItemsPreference preference = (AppMenuItemsPreference)getPreference();
                String str = MenuItemConfig.buildCode(AppMenuItemsDialog.this.items);
                // A null code keeps the previous value, which is then offered to the listener
                // again. A non-null code replaces value before the listener is asked, so a refusal
                // leaves it changed in memory but not in storage.
                if (str!=null) {
                    preference.value = str;
                }
                String value = preference.value;
                if (value!=null && preference.callChangeListener(value)) {
                    AppMenuItemsPreference.persistValue(preference, value);
                }
            }
        }

        public void setupAdapter() {
            AppMenuItemsPreference preference = (AppMenuItemsPreference)getPreference();

            items = new ArrayList<MenuItemConfig>();
            // items is replaced even when parsing fails; the list is then left without an adapter
            // and OK stores nothing
            if (MenuItemConfig.parseCode(items,preference.value)) {
                // The view, the adapter and onDialogClosed all use this same items list, so the
                // list's contents are what buildCode encodes.
                this.listView.setArray(items);

                ItemAdapter adapter = new ItemAdapter(getContext(),this.listView,items);
                this.listView.setAdapter(adapter);
            }
        }
    }
}
