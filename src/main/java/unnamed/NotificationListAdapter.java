/*
 * Fills each row of the notification history list from one AlarmIcon: icon, title, formatted time
 * and a state label, plus the ignore reason when one is set. The list is the one passed in, not a
 * copy, so the caller changes it and refreshes the adapter. Each bound row gets a click listener
 * that starts NotificationDebugInfoPopup with the title and a text block of the record's fields.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import evmero.mibandmaster.R;
import evmero.mibandmaster.notification.NotificationDebugInfoPopup;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Rows of the notification history: icon, title, time and state. A tap shows the record's
 * details in NotificationDebugInfoPopup.
 */
public class NotificationListAdapter extends BaseAdapter {
    public Context context;
    /**
     * Shared with the caller, so any change to it has to be followed by a refresh of the adapter.
     */
    public ArrayList<AlarmIcon> items;

    public NotificationListAdapter(Context context, ArrayList<AlarmIcon> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the item's hashCode, so two items with the same hash share an id.
        return items.get(i).hashCode();
    }

    @Override
    public boolean hasStableIds() {
        // Tells the list that an item's id stays the same when the data changes.
        return true;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row is reused, so every view in it is set again below.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.notification_debug_item, viewGroup, false);
        }
        final AlarmIcon item = items.get(i);
        ((ImageView) view.findViewById(R.id.icon)).setImageDrawable(item.icon);
        ((TextView) view.findViewById(R.id.title)).setText(item.title);
        ((TextView) view.findViewById(R.id.time)).setText(DateFormat.getDateTimeInstance().format(new Date(item.time)));
        String[] states = context.getResources().getStringArray(R.array.notification_debug_states);
        // state indexes the string array. A value outside it is shown as the bare number; for
        // example, state 5 with a three-entry array shows "5".
        String state = item.state >= 0 && item.state < states.length ? states[item.state] : String.valueOf(item.state);
        // ignoreReason must not be null here, because isEmpty is called on it directly.
        if (!item.ignoreReason.isEmpty()) {
            state += ": " + item.ignoreReason;
        }
        ((TextView) view.findViewById(R.id.state)).setText(state);
        // Set again on every bind, so a recycled row opens the item it now shows, held in the
        // final local item.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, NotificationDebugInfoPopup.class);
                intent.putExtra("title", item.title);
                intent.putExtra("text", "package: " + item.packageName
                        + "\nflags: " + item.flags
                        + "\ncategory: " + item.category
                        + "\nclearable: " + item.clearable
                        + "\ngroupSummary: " + item.groupSummary
                        + "\nignoreReason: " + item.ignoreReason
                        + "\nheader: " + item.header
                        + "\ncontent: " + item.content);
                // Needed because the context may not be an activity, and starting an activity from
                // a non-activity context requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        return view;
    }
}
