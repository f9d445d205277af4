// Stand-in for TimeDurationPicker of the third-party time-duration-picker library
// (mobi.upod.timedurationpicker), which no registry serves here. It holds only the members that
// TimeDurationPickerPreference calls and its layout needs, and picks the duration on plain
// NumberPicker wheels (hours, minutes, seconds) under a coloured display row.
package mobi.upod.timedurationpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

public class TimeDurationPicker extends LinearLayout {
    public static final int HH_MM_SS = 0;
    public static final int HH_MM = 1;
    public static final int MM_SS = 2;

    private final NumberPicker hours;
    private final NumberPicker minutes;
    private final NumberPicker seconds;

    public TimeDurationPicker(Context context) {
        this(context, null);
    }

    public TimeDurationPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        hours = wheel(context, 99);
        minutes = wheel(context, 59);
        seconds = wheel(context, 59);
    }

    private NumberPicker wheel(Context context, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        addView(picker);
        return picker;
    }

    public void setTimeUnits(int timeUnits) {
        hours.setVisibility(timeUnits == MM_SS ? View.GONE : View.VISIBLE);
        seconds.setVisibility(timeUnits == HH_MM ? View.GONE : View.VISIBLE);
    }

    public void setDuration(long millis) {
        long totalSeconds = millis / 1000;
        hours.setValue((int) Math.min(99, totalSeconds / 3600));
        minutes.setValue((int) (totalSeconds / 60 % 60));
        seconds.setValue((int) (totalSeconds % 60));
    }

    public long getDuration() {
        long total = minutes.getValue() * 60L;
        if (hours.getVisibility() == View.VISIBLE) {
            total += hours.getValue() * 3600L;
        }
        if (seconds.getVisibility() == View.VISIBLE) {
            total += seconds.getValue();
        }
        return total * 1000;
    }

    /**
     * Colours the whole picker here, while the library colours only its duration display row.
     */
    public void setDurationDisplayBackgroundColor(int color) {
        setBackgroundColor(color);
    }
}
