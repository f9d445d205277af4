// Stand-in for the wheel time-picker dialog of a third-party picker library (a "TimePickerDialog"
// with a Builder, shown as a DialogFragment), which no registry serves here. It holds only the
// members TimePreference calls and picks the hour and minute on two plain NumberPicker wheels.
package unnamed;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class WheelTimePickerDialog extends DialogFragment {
    public PickerType type = PickerType.HOURS_MINS;
    public SignalListener callback;
    public String cancelText;
    public String confirmText;
    public long currentMillis = System.currentTimeMillis();
    public int itemTextSize;

    public static class Builder {
        private final WheelTimePickerDialog dialog = new WheelTimePickerDialog();

        public Builder setType(PickerType type) {
            dialog.type = type;
            return this;
        }

        public Builder setCallback(SignalListener callback) {
            dialog.callback = callback;
            return this;
        }

        public Builder setCancelText(String text) {
            dialog.cancelText = text;
            return this;
        }

        public Builder setConfirmText(String text) {
            dialog.confirmText = text;
            return this;
        }

        public Builder setCurrentMillis(long millis) {
            dialog.currentMillis = millis;
            return this;
        }

        public Builder setItemTextSize(int size) {
            dialog.itemTextSize = size;
            return this;
        }

        public WheelTimePickerDialog build() {
            return dialog;
        }
    }

    private NumberPicker wheel(int max, int value) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setValue(value);
        if (itemTextSize > 0 && Build.VERSION.SDK_INT >= 29) {
            picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, itemTextSize, getResources().getDisplayMetrics()));
        }
        return picker;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentMillis);
        final NumberPicker hours = wheel(23, calendar.get(Calendar.HOUR_OF_DAY));
        final NumberPicker minutes = wheel(59, calendar.get(Calendar.MINUTE));
        LinearLayout layout = new LinearLayout(getContext());
        layout.setGravity(Gravity.CENTER);
        layout.addView(hours);
        layout.addView(minutes);
        return new AlertDialog.Builder(getContext())
                .setView(layout)
                .setNegativeButton(cancelText, null)
                .setPositiveButton(confirmText, (dialog, which) -> {
                    calendar.set(Calendar.HOUR_OF_DAY, hours.getValue());
                    calendar.set(Calendar.MINUTE, minutes.getValue());
                    if (callback != null) {
                        callback.onSignal(this, calendar.getTimeInMillis());
                    }
                })
                .create();
    }
}
