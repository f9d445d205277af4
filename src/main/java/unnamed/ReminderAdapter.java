/*
 * Adapts a caller-owned reminder list for a ListView, one freshly inflated row per call. Row ids
 * come from each reminder's database id, and the switch saves through SleepTracker.saveReminder.
 * The repeat-mode text is looked up by index in the reminder_repeat_mode string array.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import evmero.mibandmaster.R;
import evmero.mibandmaster.reminder.ReminderEditActivity;

import java.util.ArrayList;

/**
 * One row per reminder: title, date and time, repeat mode and an enable switch. A tap opens the
 * editor.
 */
public class ReminderAdapter extends BaseAdapter {
    public ArrayList<Reminder> reminders;
    public Context context;
    public LayoutInflater inflater;

    public ReminderAdapter(Context context, ArrayList<Reminder> reminders) {
        this.context = context;
        this.reminders = reminders;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public boolean hasStableIds() {
        // Stable ids hold because getItemId returns the reminder's table id, which does not change
        // when the list is reordered.
        return true;
    }

    @Override
    public int getCount() {
        return reminders.size();
    }

    @Override
    public Object getItem(int position) {
        return reminders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return reminders.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Reminder reminder = reminders.get(position);
        // convertView is ignored and every row is new. As a result, setChecked below runs before
        // any listener is attached and cannot fire a save meant for another reminder.
        View view = inflater.inflate(R.layout.reminder_item, parent, false);

        TextView label = view.findViewById(R.id.label);
        label.setText(reminder.title);

        TextView time = view.findViewById(R.id.repeat_time);
        // Fields are zero padded, for example day 5 and month 3 give "05.03." followed by a
        // four-digit year, a space and the formatted time.
        time.setText(String.format("%02d.%02d.%04d ", reminder.day, reminder.month, reminder.year) + AppUtils.formatTime(reminder.hour, reminder.minute));

        TextView mode = view.findViewById(R.id.repeat_mode);
        String[] modes = context.getResources().getStringArray(R.array.reminder_repeat_mode);
        // A repeatMode outside the array leaves the label with whatever text the layout gives it,
        // instead of throwing.
        if (reminder.repeatMode >= 0 && reminder.repeatMode < modes.length)
            mode.setText(modes[reminder.repeatMode]);

        SwitchCompat enabledSwitch = view.findViewById(R.id.enabled_switch);
        // Only the value 1 shows as on; 0 and any other stored value show as off.
        enabledSwitch.setChecked(reminder.enabled == 1);
        enabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Runs only on a user change, since the listener is attached after the initial
                // state is set.
                SleepTracker.saveReminder(reminder, isChecked);
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ReminderEditActivity.class);
                intent.putExtra("id", reminder.id);
                // NEW_TASK lets the stored context start the editor even when it is not an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        return view;
    }
}
