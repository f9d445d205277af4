/*
 * Fills the alarm list screen from a shared list of AlarmInfo records. Each getView call inflates
 * a row with the themed inflater built in the constructor and picks its texts by the alarm's mode
 * (0 to 5, or 10). The row's listeners then call AlarmUtil, AlarmDatabase and AlarmFragment's
 * deleter. Mode 10 rows have no label or switch and are deleted by a tap. Changes to mode 4 rows
 * depend on BandController.isVeryHighLevel().
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.alarm.AlarmEditActivity;

import java.util.ArrayList;

/**
 * Builds one row per alarm. The text and visibility depend on the alarm's mode, and each row wires up
 * its switch, tap and long-tap actions.
 */
public class AlarmListAdapter extends BaseAdapter {

    /**
     * The adapter reads the caller's list directly rather than a copy, so changes to it show on
     * the next getCount or getView call.
     */
    public ArrayList<AlarmInfo> alarms;
    public LayoutInflater inflater;
    public Context context;
    public AlarmListAdapter(Context c, ArrayList<AlarmInfo> pAlarms) {
        context = c;
        alarms = pAlarms;
        // The inflater is set only when MainActivity.actionBar and its themed context both exist.
        // getView uses it without a check, so the adapter must be built once the action bar is
        // available.
        ActionBar actionBar = MainActivity.actionBar;
        if (actionBar != null) {
            Context themedContext = actionBar.getThemedContext();
            if (themedContext != null) {

                // The theme goes onto the themed context before the inflater is taken from it, so
                // rows get the light or dark transparent style that matches
                // MainActivity.lightTheme.
                if (MainActivity.lightTheme) {
                    themedContext.setTheme(R.style.AppThemeLight_Transparent);
                } else {
                    themedContext.setTheme(R.style.AppThemeDark_Transparent);
                }
                inflater = (LayoutInflater) themedContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
        }
    }

    /**
     * Declares that getItemId returns each alarm's own id, which does not change with the row's
     * position.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getCount() {
        return alarms.size();
    }

    @Override
    public Object getItem(int position) {
        return alarms.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id; a position outside the list gives -1 instead of throwing. The long-tap
        // handler passes this id straight to deleteAlarm.
        try {
            return alarms.get(position).id;
        } catch (IndexOutOfBoundsException e) {
            return -1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AlarmInfo alarm = (AlarmInfo) getItem(position);
        View list_view = inflater.inflate(R.layout.alarm_item, parent, false);
        TextView label = (TextView) list_view.findViewById(R.id.label);
        if (alarm.label.isEmpty()) {
            label.setText(R.string.alarm_no_label);
        } else {
            label.setText(alarm.label);
        }
        // For mode 10 the label text is still set above, but the view is gone.
        if (alarm.mode == 10) {
            label.setVisibility(View.GONE);
        }

        TextView repeat_mode = (TextView) list_view.findViewById(R.id.repeat_mode);
        // A mode not listed here leaves the layout's default text in place.
        switch (alarm.mode) {
            case 0: repeat_mode.setText(R.string.alarm_repeat_mode0); break;
            case 1: repeat_mode.setText(R.string.alarm_repeat_mode1); break;
            case 2: repeat_mode.setText(R.string.alarm_repeat_mode2); break;
            case 3: repeat_mode.setText(R.string.alarm_repeat_mode3); break;
            case 4: repeat_mode.setText(R.string.alarm_repeat_mode4); break;
            case 5: repeat_mode.setText(R.string.alarm_repeat_mode5); break;
            case 10: repeat_mode.setText(R.string.alarm_repeat_mode10); break;
        }

        TextView repeat_time = (TextView) list_view.findViewById(R.id.repeat_time);
        TextView repeat_days = (TextView) list_view.findViewById(R.id.repeat_days);

        // The byte cast passes only the low 8 bits of days to getDaysSummary; for example 0x17F
        // arrives as 0x7F.
        String daysText = AppUtils.getDaysSummary(context, (byte) alarm.days);

        switch (alarm.mode) {
            // Mode 0 puts the alarm time in the days field and hides the second line, as mode 10
            // does below.
            case 0:
                repeat_days.setText(AppUtils.formatTime(alarm.hour, alarm.minute));
                repeat_time.setVisibility(View.GONE);
                break;

            case 1: // interval between alarms, shown in minutes or hours
                int intHours = alarm.repeatIntervalHour;
                int intMinutes = alarm.repeatIntervalMinute;
                // Whole minutes or whole hours are shown as integers. For example, 0 h 45 min
                // gives every_minutes with "45", and 2 h 0 min gives every_hours with "2".
                if (intHours == 0) {
                    repeat_time.setText(String.format(context.getString(R.string.every_minutes), String.valueOf(intMinutes)));
                } else if (intMinutes == 0) {
                    repeat_time.setText(String.format(context.getString(R.string.every_hours), String.valueOf(intHours)));
                } else {
                    // hours with two decimal places
                    float minuteHours = intMinutes / 60.0F;
                    float totalHours = intHours + minuteHours;
                    // Trace: 1 h 20 min gives 1.3333 hours; times 100 is 133.33, which rounds to
                    // 133, and dividing back gives 1.33. Likewise 1 h 30 min gives 1.5.
                    float roundedHours = Math.round(totalHours * 100.0F) / 100.0F;

                    repeat_time.setText(String.format(context.getString(R.string.every_hours), String.valueOf(roundedHours)));
                }
                // The days line also carries the repeat window, from start time to end time.
                String daysTimeText = AppUtils.formatTime(alarm.repeatStartHour, alarm.repeatStartMinute) + " -> " + AppUtils.formatTime(alarm.repeatEndHour, alarm.repeatEndMinute);
                repeat_days.setText(daysText + " (" + daysTimeText + ")");
                break;

            case 2:
                repeat_time.setText(AppUtils.formatTime(alarm.hour, alarm.minute));
                repeat_days.setText(daysText);
                break;

            case 3:
                // The first time is the smart window's start; the second is the alarm
                // time itself.
                String offsetText = AppUtils.formatSmartStartTime(alarm.hour, alarm.minute, alarm.smartTime);
                String alarmText = AppUtils.formatTime(alarm.hour, alarm.minute);
                repeat_time.setText(offsetText + " -> " + alarmText);
                repeat_days.setText(daysText);
                break;

            case 4:
                repeat_time.setText(AppUtils.formatTime(alarm.hour, alarm.minute));
                repeat_days.setText(daysText);
                break;

            // Mode 5 shows the timer length instead of a time of day.
            case 5:
                repeat_days.setText(TextFormatter.formatDuration(alarm.timerDuration));
                repeat_time.setVisibility(View.GONE);
                break;

            case 10:
                repeat_days.setText(AppUtils.formatTime(alarm.hour, alarm.minute));
                repeat_time.setVisibility(View.GONE);
                break;
        }


        final SwitchCompat enabledSwitch = (SwitchCompat) list_view.findViewById(R.id.enabled_switch);
        // A mode 4 alarm with pendingWrite 1 gets the highlight background and a visible retry
        // icon in place of the switch.
        if ((alarm.mode == 4) &&
                (alarm.pendingWrite == 1)) {
            // was not possible to write this alarm
            RelativeLayout back = (RelativeLayout) list_view.findViewById(R.id.back);
            back.setBackgroundColor(MainActivity.moduleHeartrate);
            enabledSwitch.setVisibility(View.GONE);
            ImageView retry_write = (ImageView) list_view.findViewById(R.id.retry_write);
            retry_write.setVisibility(View.VISIBLE);
            retry_write.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Try to write again
                    if (BandController.isVeryHighLevel()) {
                        AlarmUtil.writeAlarm(alarm, false, null);
                    }
                }
            });
        }

        // The old listener is cleared and the stored state applied before the new listener is
        // attached, so showing the alarm's state does not call AlarmUtil.setEnabled.
        enabledSwitch.setOnCheckedChangeListener(null);
        enabledSwitch.setChecked(alarm.enabled == 1);
        enabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // For mode 4 without the very high level, the switch snaps back to the stored state.
            // That setChecked runs this listener once more with the old value, which takes the
            // same branch and changes nothing, so the calls stop there.
            if ((alarm.mode == 4) && !BandController.isVeryHighLevel())
                buttonView.setChecked(alarm.enabled == 1);
            else {
                AlarmUtil.setEnabled(alarm, isChecked);
            }
            }
        });

        // The switch and its listener are set up for every mode; mode 10 only hides the switch
        // afterwards.
        if (alarm.mode == 10) {
            enabledSwitch.setVisibility(View.GONE);
        }

        list_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Other modes open AlarmEditActivity with the alarm id in the "id" extra, started
                // through the static AlarmFragment.activity.
                if (alarm.mode != 10) {
                    // normal alarm
                    Intent intent = new Intent(AlarmFragment.activity, AlarmEditActivity.class);
                    intent.putExtra("id", alarm.id);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AlarmFragment.activity.startActivity(intent);
                } else {
                    // Mode 10 rows are removed on a tap. The database row is deleted first, then
                    // the next alarm is scheduled and the list is refreshed.
                    AlarmDatabase.delete(alarm.id);
                    MainService.alarmUtil.scheduleNextAlarm();
                    AlarmFragment.refreshList();
                }
            }
        });
        list_view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The id is the row id, or -1 for a stale position. The long press is consumed, so
                // the release does not also open the editor.
                AlarmFragment.alarmDeleter.deleteAlarm(getItemId(position));
                return true;
            }
        });
        // Rows whose alarm was made for another band model than the one in the settings get the
        // highlight background.
        if (MainService.userSettings.mibandVersion != alarm.miBandVersion) {
            RelativeLayout back = (RelativeLayout) list_view.findViewById(R.id.back);
            back.setBackgroundColor(MainActivity.moduleHeartrate);
        }

        return list_view;
    }
}
