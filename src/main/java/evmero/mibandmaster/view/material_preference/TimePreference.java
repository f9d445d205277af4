/*
 * Holds a time of day as hour and minute fields, persisted as a string from AppUtils.formatTime
 * and mirrored into the summary. The static showTimePicker opens either the platform
 * TimePickerDialog or a WheelTimePickerDialog, chosen by AppUtils.useWheelTimePicker. Both are
 * seeded from the preference's current hour and minute, and both report the choice through
 * setTime, which updates the fields, persists and sets the summary in one step. The preference
 * passed in must be a TimePreference, because it is cast at each use.
 */
package evmero.mibandmaster.view.material_preference;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TimePicker;

import androidx.preference.DialogPreference;
import androidx.preference.Preference;

import evmero.mibandmaster.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import unnamed.AppUtils;
import unnamed.PickerType;
import unnamed.SignalListener;
import unnamed.WheelTimePickerDialog;

public class TimePreference extends DialogPreference {
    public int hour = 0;
    public int minute = 0;

    public TimePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Casts preference to TimePreference for both seeding and the callback, so any other
     * Preference fails here.
     */
    public static void showTimePicker(final Context context, final Preference preference) {

        if (!AppUtils.useWheelTimePicker()) {

            // Theme follows MainActivity.lightTheme, and the final true selects the 24-hour view.
            TimePickerDialog timePickerDialog = new TimePickerDialog(context,
                    MainActivity.lightTheme ? evmero.mibandmaster.R.style.AppThemeLightCalendarTheme : evmero.mibandmaster.R.style.AppThemeDarkCalendarTheme,
                    new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            ((TimePreference) preference).setTime(hourOfDay, minute);
                        }
                    }, ((TimePreference) preference).hour, ((TimePreference) preference).minute, true);

            // Tapping outside or pressing back dismisses without calling setTime.
            timePickerDialog.setCanceledOnTouchOutside(true);
            timePickerDialog.setCancelable(true);
            timePickerDialog.show();


        } else {

            // The wheel takes epoch millis, so today's date is combined with the stored time,
            // seconds and millis zeroed; 7:05 becomes today 07:05:00.000.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, ((TimePreference) preference).hour);
            calendar.set(Calendar.MINUTE, ((TimePreference) preference).minute);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            WheelTimePickerDialog.Builder dialogBuilder = new WheelTimePickerDialog.Builder()
                    .setType(PickerType.HOURS_MINS)
                    .setCallback(new SignalListener() {
                        @Override
                        public void onSignal(WheelTimePickerDialog object, long time) {
                            // Millis are formatted back to "HH:mm" in the default zone and split
                            // again, e.g. 07:05 gives "07:05", then hour 7 and minute 5.
                            String dateInString = new SimpleDateFormat("HH:mm").format(new Date(time));
                            int hour = AppUtils.parseHour(dateInString);
                            int minute = AppUtils.parseMinute(dateInString);
                            ((TimePreference) preference).setTime(hour, minute);
                        }
                    })
                    .setCancelText(context.getString(evmero.mibandmaster.R.string.close))
                    .setConfirmText("OK")
                    .setCurrentMillis(calendar.getTimeInMillis())
                    .setItemTextSize(16);

            WheelTimePickerDialog dialog = dialogBuilder.build();
            // Shown through MaterialMainActivity's static fragmentManager under the tag
            // "hour_minute".
            dialog.show(MaterialMainActivity.fragmentManager, "hour_minute");
        }
    }

    public String formatTime() {
        // Uses the same formatter as the persisted value, so summary and stored text agree.
        return AppUtils.formatTime(this.hour, this.minute);
    }

    public void setTime(int h, int m) {
        this.hour = h;
        this.minute = m;
        // Stored as one formatted string rather than two ints.
        persistString(AppUtils.formatTime(h, m));
        setSummary(formatTime());
    }

    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default is read as a string.
        return a.getString(index);
    }
}
