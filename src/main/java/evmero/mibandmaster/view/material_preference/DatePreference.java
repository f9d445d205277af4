/*
 * Holds a date as separate day, month and year fields, kept in step with a stored "dd.MM.yyyy"
 * string. onSetInitialValue reads the stored or default string and splits it with getDay, getMonth
 * and getYear. showDatePicker opens a platform date picker set to the current fields. Its result
 * goes through setDate, which updates the fields, storage and summary.
 */
package evmero.mibandmaster.view.material_preference;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.DatePicker;

import androidx.preference.DialogPreference;
import androidx.preference.Preference;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import unnamed.Constants;

public class DatePreference extends DialogPreference {
    /**
     * Month runs from 1 to 12 here; the fields stay zero until onSetInitialValue or setDate sets
     * them.
     */
    public int year = 0;
    public int month = 0;
    public int day = 0;

    /**
     * The last string read by onSetInitialValue; setDate does not update it.
     */
    public String dateText;

    public DatePreference(Context context, AttributeSet attributeSet) {
        super(context,attributeSet);
    }

    // dd.MM.yyyy
    public static String formatDate(int day, int month, int year) {
        // Day and month are padded to two digits but the year is not: day 5, month 3, year 7 gives
        // "05.03.7".
        return String.format("%02d",day) + "." + String.format("%02d",month) + "." + year;
    }

    /**
     * Takes the part before the first dot; if that part is not a number, the error is logged and
     * Constants.DEFAULT_DAY is returned.
     */
    public static int getDay(String string) {
        try {
            return Integer.parseInt(string.split("\\.")[0]);
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.e("MBM","getDay ArrayIndexOutOfBoundsException");
        } catch (NumberFormatException e) {
            Log.e("MBM","getDay NumberFormatException");
        }

        return Constants.DEFAULT_DAY;
    }

    /**
     * Reads the second dot-separated part; "15" has no such part, so it gives
     * Constants.DEFAULT_MONTH.
     */
    public static int getMonth(String string) {
        try {
            return Integer.parseInt(string.split("\\.")[1]);
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.e("MBM","getMonth ArrayIndexOutOfBoundsException");
        } catch (NumberFormatException e) {
            Log.e("MBM","getMonth NumberFormatException");
        }

        return Constants.DEFAULT_MONTH;
    }

    /**
     * Reads the third part; "05.03" lacks it and gives Constants.DEFAULT_YEAR. Each parser falls
     * back on its own, so one bad part does not reset the other two.
     */
    public static int getYear(String string) {
        try {
            return Integer.parseInt(string.split("\\.")[2]);
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.e("MBM","getYear ArrayIndexOutOfBoundsException");
        } catch (NumberFormatException e) {
            Log.e("MBM","getYear NumberFormatException");
        }

        return Constants.DEFAULT_YEAR;
    }

    public String getFormattedDate() {
        return formatDate(this.day,this.month,this.year);
    }

    public Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    public void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        dateText = null;

        if (restoreValue) {
            if (defaultValue==null) {
                // With no default, today's date in the same pattern is the fallback when nothing
                // is stored.
                Calendar currentDate = Calendar.getInstance();
                dateText = getPersistedString(new SimpleDateFormat("dd.MM.yyyy").format(currentDate.getTime()));
            } else {
                dateText = getPersistedString(defaultValue.toString());
            }
        } else {
            // When not restoring, the default string is used as it is and is not persisted.
            dateText = defaultValue.toString();
        }

        this.year = getYear(dateText);
        this.month = getMonth(dateText);
        this.day = getDay(dateText);
    }

    public void setDate(int day, int month, int year) {
        this.year = year;
        this.month = month;
        this.day = day;

        // fields change first and the stored string and summary follow; no change listener is asked
        persistString(formatDate(day,month,year));
        setSummary(getFormattedDate());
    }

    public static void showDatePicker(Context context, final Preference preference) {
        // the picker counts months from 0, the preference from 1
        DatePickerDialog datePickerDialog = new DatePickerDialog(context,MainActivity.lightTheme?R.style.AppThemeLightCalendarTheme:R.style.AppThemeDarkCalendarTheme,new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                ((DatePreference)preference).setDate(dayOfMonth,monthOfYear+1,year);
            }
        },((DatePreference)preference).year,((DatePreference)preference).month-1,((DatePreference)preference).day);

        // Tapping outside the picker or pressing back closes it without calling setDate, so the
        // preference is left unchanged.
        datePickerDialog.setCanceledOnTouchOutside(true);
        datePickerDialog.setCancelable(true);

        datePickerDialog.show();
    }
}
