/*
 * Shows each HeartrateSample as one simple_list_item_1 text row: the formatted time, a dash, the
 * pulse and the bpm unit.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import evmero.mibandmaster.R;

import java.util.ArrayList;

/**
 * Rows of the manage-measurements list: the time and the pulse of each sample.
 */
public class MeasurementAdapter extends ArrayAdapter<HeartrateSample> {

    public MeasurementAdapter(Context context, ArrayList<HeartrateSample> measurements) {
        super(context, android.R.layout.simple_list_item_1, measurements);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter supplies or recycles the TextView, and its default text is then
        // overwritten below.
        TextView view = (TextView) super.getView(position, convertView, parent);
        HeartrateSample sample = getItem(position);
        view.setText(AppUtils.formatTime(sample.timestamp) + " — " + sample.heartrate + " " + getContext().getString(R.string.bpm));
        return view;
    }
}
