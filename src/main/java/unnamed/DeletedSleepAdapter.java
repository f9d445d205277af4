/*
 * List adapter for deleted sleeps. It lets ArrayAdapter inflate or recycle the one-line row, then
 * replaces the text with the sleep's start and end times joined by a dash.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the deleted-sleep list: the start and end time of each sleep.
 */
public class DeletedSleepAdapter extends ArrayAdapter<SleepRow> {

    public DeletedSleepAdapter(Context context, ArrayList<SleepRow> rows) {
        super(context, android.R.layout.simple_list_item_1, rows);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because the root of simple_list_item_1 is a TextView.
        TextView view = (TextView) super.getView(position, convertView, parent);
        SleepRow row = getItem(position);
        view.setText(AppUtils.formatTime(row.startTime) + " — " + AppUtils.formatTime(row.endTime));
        return view;
    }
}
