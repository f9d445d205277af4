/*
 * Lets the user reorder the menu entries in a dialog list and saves the new order as a code
 * string. When its view is bound, the dialog parses the preference's items string into
 * MenuItemConfig objects. It shows them in a DynamicRecyclingView through an ItemAdapter over that
 * same list. On a positive close it builds a code from the list and persists it.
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
import android.widget.ListView;

import evmero.mibandmaster.R;
import evmero.mibandmaster.view.DynamicRecyclingView;

import java.util.ArrayList;

import unnamed.ItemAdapter;
import unnamed.MenuItemConfig;

/**
 * Dialog preference whose value is the ordered menu list, kept as a string that MenuItemConfig
 * reads and writes.
 */
public class MenuItemsSortablePreference extends DialogPreference {
    /**
     * Code string that MenuItemConfig.parseCode reads and buildCode produces; setItems and the
     * dialog both write it.
     */
    String items;

    public MenuItemsSortablePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    public void setItems(String items) {
        this.items = items;
        this.persistString(items);
    }

    @Override
    public void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
    }

    public static class SortableDialog extends PreferenceDialogFragmentCompat implements DialogPreference.TargetFragment {
        DynamicRecyclingView list;
        ArrayList<MenuItemConfig> items;

        public SortableDialog() {
        }

        public static SortableDialog newInstance(String key) {
            SortableDialog fragment = new SortableDialog();
            Bundle args = new Bundle(1);
            args.putString("key", key);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Preference findPreference(CharSequence key) {
            return getPreference();
        }

        /**
         * The view and the adapter share one ArrayList, so reordering in the list changes what
         * buildCode later reads. If parseCode returns false, no array or adapter is set.
         */
        void populateList() {
            MenuItemsSortablePreference pref = ((MenuItemsSortablePreference) getPreference());
            items = new ArrayList<>();
            if ( MenuItemConfig.parseCode( items, pref.items ) ) {
                list.setArray(items);
                ItemAdapter adapter = new ItemAdapter(getContext(), list, items);
                list.setAdapter(adapter);
            }
        }

        @Override
        public void onBindDialogView(View view) {
            super.onBindDialogView(view);

            list = ((DynamicRecyclingView)view.findViewById(R.id.list));
            list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            populateList();
        }

        @Override
        public void onDialogClosed(boolean positiveResult) {
            if (positiveResult) {
                MenuItemsSortablePreference pref = ((MenuItemsSortablePreference) getPreference());

                String value = MenuItemConfig.buildCode(items);
                // When buildCode returns null the previous code is kept, so a failed build
                // re-saves the old value if there is one.
                if ( value != null ) pref.items = value;

                value = pref.items;
                // Nothing is saved when there is neither a built code nor a previous one.
                if ( value != null ) {
                    if ( pref.callChangeListener(value) ) pref.persistString(value);
                }
            }
        }
    }
}
