/*
 * Edits the order of items on the band's screen, held as an encoded string in sortOrder. The
 * dialog parses that string into a list of ScreenItem objects, shows it in a single-choice
 * DynamicRecyclingView through a MenuItemAdapter, and on OK encodes the same list with the encoder
 * for the connected band family. The result is stored in sortOrder and persisted if the change
 * listener accepts it.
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

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.view.DynamicRecyclingView;

import java.util.ArrayList;

import unnamed.MenuItemAdapter;
import androidx.preference.PreferenceDialogFragmentCompat;
import unnamed.ScreenItem;

public class MiBandMenuItemsSortablePreference extends DialogPreference {
    /**
     * Encoded layout string parsed by ScreenItem.parseLayout and rebuilt by the family encoders.
     */
    public String sortOrder;

    public MiBandMenuItemsSortablePreference(Context context, AttributeSet attrs) {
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
     * Stores the string as given, without parsing it.
     */
    public void setValue(String value) {
        sortOrder = value;
        persistString(value);
    }
    
    public static class MiBandMenuItemsSortableDialog extends
            PreferenceDialogFragmentCompat implements DialogPreference.TargetFragment {

        /**
         * Stores the key under "key", the argument the base dialog fragment uses to find its
         * preference.
         */
        public static MiBandMenuItemsSortableDialog createWithKey(String preferenceKey) {
            MiBandMenuItemsSortableDialog dialog = new MiBandMenuItemsSortableDialog();
            Bundle bundle = new Bundle(1);
            bundle.putString("key", preferenceKey);
            dialog.setArguments(bundle);
            return dialog;
        }

        public DynamicRecyclingView listView;
        /**
         * Shared by the view and the adapter, so changes made through the list are what
         * onDialogClosed encodes.
         */
        public ArrayList<ScreenItem> items;

        @Override
        public Preference findPreference(CharSequence key) {
            return getPreference();
        }

        @Override
        public void onBindDialogView(View root) {
            super.onBindDialogView(root);

            listView = (DynamicRecyclingView) root.findViewById(R.id.list);
            // Single choice mode lets at most one row be selected at a time.
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

            // Must run after listView is assigned, since populateList hands the list to it.
            populateList();
        }


        @Override
        public void onDialogClosed(boolean positiveResult) {
            // A layout that did not parse shows no list, and its OK stores nothing.
            if (positiveResult && listView.getAdapter() != null) {
                MiBandMenuItemsSortablePreference miBandMenuItemsPreference = (MiBandMenuItemsSortablePreference) getPreference();

                // The first matching family check picks the encoder; if none match, the empty
                // string stays and is stored as the order.
                String value = "";

                if(MainService.bandManager.isMiBand3Family()){
                    value = ScreenItem.encodeMiBand3Layout(items);
                }
                else if(MainService.bandManager.isMiBand4Family()){
                    value = ScreenItem.encodeMiBand4Layout(items);
                }
                else if(MainService.bandManager.isMiBand5OrLater()){
                    value = ScreenItem.encodeMiBand5Layout(items);
                }
                
                // A null from an encoder keeps the previous sortOrder.
                if(value!=null){
                    miBandMenuItemsPreference.sortOrder = value;
                }

                // The order is persisted only when it is non-null and the listener accepts it.
                if ((miBandMenuItemsPreference.sortOrder != null)&&miBandMenuItemsPreference.callChangeListener(miBandMenuItemsPreference.sortOrder)) {
                    persistValue(miBandMenuItemsPreference, miBandMenuItemsPreference.sortOrder);
                }
            }
        }

        /**
         * The same list goes to the view and to the adapter, and onDialogClosed encodes it. If
         * parsing fails, no new adapter is set and OK keeps the old value.
         */
        public void populateList() {
            MiBandMenuItemsSortablePreference miBandMenuItemsSortablePreference = (MiBandMenuItemsSortablePreference) getPreference();

            // A fresh list on each bind keeps items from an earlier opening out of the new one.
            items = new ArrayList<ScreenItem>();

            if (ScreenItem.parseLayout(items, miBandMenuItemsSortablePreference.sortOrder)) {
                listView.setArray(items);
                
                MenuItemAdapter adapter = new MenuItemAdapter(getContext(), listView, items);
                listView.setAdapter(adapter);
            }
        }
    }

    /**
     * Returns persistString's result; the dialog ignores it.
     */
    public static boolean persistValue(MiBandMenuItemsSortablePreference preference, String value) {
        return preference.persistString(value);
    }
}
