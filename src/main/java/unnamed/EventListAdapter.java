/*
 * Adapter for the event picker over the caller's list, which it keeps without copying. Each row
 * shows only the item's name; callers get the chosen EventItem, and with it its eventIndex,
 * through getItem.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import evmero.mibandmaster.R;

import java.util.ArrayList;

/**
 * One text row per EventItem (choose_item layout).
 */
public class EventListAdapter extends BaseAdapter {
    public ArrayList<EventItem> items;
    public LayoutInflater inflater;

    public EventListAdapter(Context context, ArrayList<EventItem> items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the list position, not the item's eventIndex.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused, and only a missing one is inflated from choose_item.
        if (view == null)
            view = inflater.inflate(R.layout.choose_item, parent, false);
        ((TextView) view.findViewById(R.id.name)).setText(items.get(position).name);
        return view;
    }
}
