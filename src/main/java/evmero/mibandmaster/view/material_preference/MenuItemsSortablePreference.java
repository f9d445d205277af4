package evmero.mibandmaster.view.material_preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.preference.DialogPreference;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import evmero.mibandmaster.R;
import evmero.mibandmaster.view.DynamicRecyclingView;

import java.util.ArrayList;

import unnamed.kq;
import unnamed.MenuEntry;
import unnamed.MenuEntriesCodec;
import unnamed.SortableMenuAdapter;

/**
 * Dialog preference whose value is the ordered menu list, kept as a string that MenuEntriesCodec
 * reads and writes.
 */
public class MenuItemsSortablePreference extends DialogPreference {
    String items;

    public MenuItemsSortablePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Object a(TypedArray a, int index) {
        return a.getString(index);
    }

    public void setItems(String items) {
        this.items = items;
        this.e(items);
    }

    @Override
    public void a(boolean restorePersistedValue, Object defaultValue) {
    }

    public static class SortableDialog extends kq implements DialogPreference.a {
        DynamicRecyclingView list;
        ArrayList<MenuEntry> items;

        public SortableDialog() {
        }

        public static SortableDialog newInstance(String key) {
            SortableDialog fragment = new SortableDialog();
            Bundle args = new Bundle(1);
            args.putString("key", key);
            fragment.g(args);
            return fragment;
        }

        @Override
        public Preference a(CharSequence key) {
            return this.af();
        }

        void populateList() {
            MenuItemsSortablePreference pref = ((MenuItemsSortablePreference) this.af());
            // A fresh list on each call, so a repeat call does not append to the old entries.
            items = new ArrayList<>();
            // The array and adapter are set only when decoding succeeds; otherwise items stays
            // empty.
            if ( MenuEntriesCodec.decode( items, pref.items ) ) {
                list.setArray(items);
                SortableMenuAdapter adapter = new SortableMenuAdapter(k(), list, items);
                list.setAdapter(adapter);
            }
        }

        @Override
        public void b(View view) {
            super.b(view);

            MenuItemsSortablePreference pref = ((MenuItemsSortablePreference) this.af());

            // The list must be found before populateList, which uses it.
            list = ((DynamicRecyclingView)view.findViewById(R.id.list));
            // single choice mode
            list.setChoiceMode( 1 );
            populateList();
        }

        @Override
        public void l(boolean positiveResult) {
            if (positiveResult) {
                MenuItemsSortablePreference pref = ((MenuItemsSortablePreference) this.af());

                // If encoding yields null, the earlier string is kept.
                String value = MenuEntriesCodec.encode(items);
                if ( value != null ) pref.items = value;

                value = pref.items;
                // Still null when nothing was ever set and encoding failed; then nothing is passed
                // on.
                if ( value != null ) {
                    if ( pref.a( (Object)value ) ) pref.e(value);
                }
            }
        }
    }
}
