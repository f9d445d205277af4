/*
 * Lists the MenuItemConfig rows that a DynamicRecyclingView lets the user reorder. Each row is
 * labelled through LABELS by the item's type, its switch writes the item's enabled flag, and a
 * touch starts a drag. Row ids are item hash codes, declared stable, and startDrag receives that
 * same id.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import evmero.mibandmaster.R;
import evmero.mibandmaster.view.DynamicRecyclingView;

import java.util.ArrayList;

/**
 * Rows of the app menu order dialog: the module name, a switch that shows or hides it, and a drag
 * on touch that moves it.
 */
public class ItemAdapter extends BaseAdapter {
    /**
     * Indexed by MenuItemConfig.getType(): 14 entries, so types 0 to 13 get a label and any other
     * type shows "--".
     */
    public static final int[] LABELS = {R.string.menu_sleep, R.string.menu_steps, R.string.menu_heartrate,
            R.string.menu_weight, R.string.menu_alarm, R.string.menu_app, R.string.menu_call, R.string.menu_sms,
            R.string.menu_func_button, R.string.menu_events, R.string.menu_reminders, R.string.menu_stats,
            R.string.menu_find, R.string.menu_more};

    public Context context;
    public LayoutInflater inflater;
    public ArrayList<MenuItemConfig> items;
    public DynamicRecyclingView recyclerView;

    public ItemAdapter(Context context, DynamicRecyclingView dynamicRecyclingView, ArrayList<MenuItemConfig> arrayList) {
        this.context = context;
        this.items = arrayList;
        this.recyclerView = dynamicRecyclingView;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public long getItemId(int i) {
        try {
            // The id is the item's hashCode; an index past the end of the list gives -1 instead of
            // throwing.
            return this.items.get(i).hashCode();
        } catch (IndexOutOfBoundsException unused) {
            return -1L;
        }
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        MenuItemConfig item = (MenuItemConfig) getItem(i);
        // Each call inflates a fresh row, so the listeners set below are attached once per row
        // view.
        View inflate = this.inflater.inflate(R.layout.miband_menu_item_sortable, viewGroup, false);
        // For example, type 2 shows the heart-rate label, while type 14 or -1 shows "--".
        int type = item.getType();
        ((TextView) inflate.findViewById(R.id.name)).setText(type >= 0 && type < LABELS.length ? this.context.getString(LABELS[type]) : "--");
        SwitchCompat switchCompat = (SwitchCompat) inflate.findViewById(R.id.enabled);
        switchCompat.setChecked(item.isEnabled());
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Toggling writes straight into the shared items list at index i.
                ItemAdapter.this.items.get(i).setEnabled(isChecked);
            }
        });
        inflate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view2, MotionEvent motionEvent) {
                // Any touch starts a drag for this row's id; returning false leaves the event
                // unconsumed, so the row's own touch handling still runs.
                ItemAdapter.this.recyclerView.startDrag(ItemAdapter.this.getItemId(i));
                return false;
            }
        });
        return inflate;
    }
}
