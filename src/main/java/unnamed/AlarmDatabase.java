/*
 * Stores alarms and timers in one SQLite table and turns rows into AlarmInfo objects and back.
 * createTable must run first: it creates the table and also stores the handle that every other
 * method reads, and until then reads return null or false and writes return without effect.
 * toContentValues and parseRow are the two halves of one column mapping, so a new column has to be
 * added to both and to the CREATE statement. Rows are told apart by mode: the slot queries look
 * only at mode 4 rows and the timer query only at mode 5 rows.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

/**
 * Static access to the alarm table. createTable sets the shared handle, and every other method
 * logs and returns a default while it is null.
 */
public class AlarmDatabase {

    /**
     * Read on every call, so each statement uses the current value of this field.
     */
    public static String tableName = "alarm";
    /**
     * Null until createTable runs; it is shared by all callers, so every method acts on whichever
     * database was passed last.
     */
    public static SQLiteDatabase db;


    //*************************************************************
    // Create table
    //*************************************************************


    public static void createTable(SQLiteDatabase database) {
        // The given database becomes the shared handle for all later calls.
        db = database;
        // IF NOT EXISTS lets createTable run on every open. An existing table keeps its rows and
        // is not altered, so a column added to this statement later will not appear in a table
        // that was created earlier. Defaults apply only to inserts that leave a column out, which
        // toContentValues never does, since it sets every column except id.
        String query = "CREATE TABLE IF NOT EXISTS `" + tableName + "` (`id` integer primary key autoincrement," +
                "`mode` integer," +
                "`name` text," +
                "`timer_id` integer," +
                "`native_alarm_id` integer," +
                "`repeat_enable` integer," +
                "`repeat_min` integer," +
                "`repeat_max` integer," +
                "`lazy` integer DEFAULT " + Constants.DEFAULT_LAZY + "," +
                "`smart_native` integer DEFAULT 0," +
                "`smart_time` integer," +
                "`smart_type` integer," +
                "`is_enable` integer," +
                "`repeat_interval_hour` integer," +
                "`repeat_interval_min` integer," +
                "`repeat_days` integer," +
                "`repeat_start_hour` integer," +
                "`repeat_start_min` integer," +
                "`repeat_end_hour` integer," +
                "`repeat_end_min` integer," +
                "`repeat_auto` integer," +
                "`notification_band` integer," +
                "`ringtone_mode` integer," +
                "`ringtone` text," +
                "`text_before` text," +
                "`timer_duration` integer DEFAULT 300000," +
                "`timer_last_time` integer," +
                "`timer_current_time` integer," +
                "`timer_is_running` integer," +
                "`hour` integer," +
                "`minute` integer," +
                "`notification_use_custom_icon` integer," +
                "`notification_icon` integer," +
                "`notification_icon2` integer," +
                "`notification_icon_swap_delay` integer," +
                "`vibration_time` integer," +
                "`vibration_delay` integer," +
                "`vibration_count` integer," +
                "`color` integer DEFAULT 393728," +
                "`user_text` text," +
                "`text_type` integer," +
                "`packages` text," +
                "`type_of_notify` integer," +
                "`repeat_alarm_count` integer," +
                "`repeat_alarm_delay` integer," +
                "`miband_version` integer DEFAULT 3," +
                "`one_time_alarm` integer DEFAULT 0," +
                "`pending_write` integer DEFAULT 0," +
                "`last_time` integer DEFAULT 0);";
        db.execSQL(query);
    }


    //*************************************************************
    // Access rows
    //*************************************************************


    /**
     * id is left out, so inserts get an autoincrement id and updates never change the id.
     */
    public static ContentValues toContentValues(AlarmInfo alarm) {
        // Several column names differ from field names: label goes to name, slot to
        // native_alarm_id, repeatInterval to repeat_min, timerStart to timer_last_time, template
        // to packages and expireTime to one_time_alarm. parseRow must read the same columns back.
        ContentValues cv = new ContentValues();
        cv.put("mode", alarm.mode);
        cv.put("name", alarm.label);
        cv.put("timer_id", alarm.timerId);
        cv.put("native_alarm_id", alarm.slot);
        cv.put("repeat_enable", alarm.repeatEnabled);
        cv.put("repeat_min", alarm.repeatInterval);
        cv.put("repeat_max", alarm.repeatMax);
        cv.put("lazy", alarm.lazy);
        cv.put("smart_native", alarm.smartNative);
        cv.put("smart_time", alarm.smartTime);
        cv.put("smart_type", alarm.smartType);
        cv.put("is_enable", alarm.enabled);
        cv.put("repeat_interval_hour", alarm.repeatIntervalHour);
        cv.put("repeat_interval_min", alarm.repeatIntervalMinute);
        cv.put("repeat_days", alarm.days);
        cv.put("repeat_start_hour", alarm.repeatStartHour);
        cv.put("repeat_start_min", alarm.repeatStartMinute);
        cv.put("repeat_end_hour", alarm.repeatEndHour);
        cv.put("repeat_end_min", alarm.repeatEndMinute);
        cv.put("repeat_auto", alarm.repeatAuto);
        cv.put("notification_band", alarm.notificationBand);
        cv.put("ringtone_mode", alarm.ringtoneMode);
        cv.put("ringtone", alarm.ringtonePath);
        cv.put("text_before", alarm.textBefore);
        cv.put("timer_duration", alarm.timerDuration);
        cv.put("timer_last_time", alarm.timerStart);
        cv.put("timer_current_time", alarm.timerCurrentTime);
        cv.put("timer_is_running", alarm.timerRunning);
        cv.put("hour", alarm.hour);
        cv.put("minute", alarm.minute);
        cv.put("notification_use_custom_icon", alarm.useCustomIcon);
        cv.put("notification_icon", alarm.icon);
        cv.put("notification_icon2", alarm.icon2);
        cv.put("notification_icon_swap_delay", alarm.iconSwapDelay);
        cv.put("vibration_time", alarm.vibrationTime);
        cv.put("vibration_delay", alarm.vibrationDelay);
        cv.put("vibration_count", alarm.vibrationCount);
        cv.put("color", alarm.color);
        cv.put("user_text", alarm.userText);
        cv.put("text_type", alarm.textType);
        cv.put("packages", alarm.template);
        cv.put("type_of_notify", alarm.notificationType);
        cv.put("repeat_alarm_count", alarm.repeatCount);
        cv.put("repeat_alarm_delay", alarm.repeatDelay);
        cv.put("miband_version", alarm.miBandVersion);
        cv.put("one_time_alarm", alarm.expireTime);
        cv.put("pending_write", alarm.pendingWrite);
        cv.put("last_time", alarm.lastTime);
        return cv;
    }


    /**
     * Returns null when a column does not parse.
     */
    public static AlarmInfo parseRow(Cursor cursor) {
        // The helper's parse state is reset first, so the check below reports only failures from
        // this row's reads.
        MiBandDatabaseHelper.clearParseFailed();
        // The arguments are positional and must follow the constructor's parameter order. The
        // three columns after miband_version are set on the object afterwards instead.
        AlarmInfo alarm = new AlarmInfo(
                MiBandDatabaseHelper.getIntColumn(cursor, "id"),
                MiBandDatabaseHelper.getIntColumn(cursor, "mode"),
                MiBandDatabaseHelper.getStringColumn(cursor, "name"),
                MiBandDatabaseHelper.getIntColumn(cursor, "timer_id"),
                MiBandDatabaseHelper.getIntColumn(cursor, "native_alarm_id"),
                MiBandDatabaseHelper.getIntColumn(cursor, "repeat_enable"),
                MiBandDatabaseHelper.getIntColumn(cursor, "repeat_min"),
                MiBandDatabaseHelper.getIntColumn(cursor, "repeat_max"),
                MiBandDatabaseHelper.getIntColumn(cursor, "lazy"),
                MiBandDatabaseHelper.getIntColumn(cursor, "smart_native"),
                MiBandDatabaseHelper.getIntColumn(cursor, "smart_time"),
                MiBandDatabaseHelper.getIntColumn(cursor, "smart_type"),
                MiBandDatabaseHelper.getIntColumn(cursor, "is_enable"),
                MiBandDatabaseHelper.getIntColumn(cursor, "repeat_interval_hour"),
                MiBandDatabaseHelper.getIntColumn(cursor, "repeat_interval_min"),
                MiBandDatabaseHelper.getIntColumn(cursor, "repeat_days"),
                MiBandDatabaseHelper.getIntColumn(cursor, "repeat_start_hour"),
                MiBandDatabaseHelper.getIntColumn(cursor, "repeat_start_min"),
                MiBandDatabaseHelper.getIntColumn(cursor, "repeat_end_hour"),
                MiBandDatabaseHelper.getIntColumn(cursor, "repeat_end_min"),
                MiBandDatabaseHelper.getIntColumn(cursor, "repeat_auto"),
                MiBandDatabaseHelper.getIntColumn(cursor, "notification_band"),
                MiBandDatabaseHelper.getIntColumn(cursor, "ringtone_mode"),
                MiBandDatabaseHelper.getStringColumn(cursor, "ringtone"),
                MiBandDatabaseHelper.getStringColumn(cursor, "text_before"),
                MiBandDatabaseHelper.getIntColumn(cursor, "timer_duration"),
                MiBandDatabaseHelper.getIntColumn(cursor, "timer_last_time"),
                MiBandDatabaseHelper.getIntColumn(cursor, "timer_current_time"),
                MiBandDatabaseHelper.getIntColumn(cursor, "timer_is_running"),
                MiBandDatabaseHelper.getIntColumn(cursor, "hour"),
                MiBandDatabaseHelper.getIntColumn(cursor, "minute"),
                MiBandDatabaseHelper.getIntColumn(cursor, "notification_use_custom_icon"),
                MiBandDatabaseHelper.getIntColumn(cursor, "notification_icon"),
                MiBandDatabaseHelper.getIntColumn(cursor, "notification_icon2"),
                MiBandDatabaseHelper.getIntColumn(cursor, "notification_icon_swap_delay"),
                MiBandDatabaseHelper.getIntColumn(cursor, "vibration_time"),
                MiBandDatabaseHelper.getIntColumn(cursor, "vibration_delay"),
                MiBandDatabaseHelper.getIntColumn(cursor, "vibration_count"),
                MiBandDatabaseHelper.getIntColumn(cursor, "color"),
                MiBandDatabaseHelper.getStringColumn(cursor, "user_text"),
                MiBandDatabaseHelper.getIntColumn(cursor, "text_type"),
                MiBandDatabaseHelper.getStringColumn(cursor, "packages"),
                MiBandDatabaseHelper.getIntColumn(cursor, "type_of_notify"),
                MiBandDatabaseHelper.getIntColumn(cursor, "repeat_alarm_count"),
                MiBandDatabaseHelper.getIntColumn(cursor, "repeat_alarm_delay"),
                MiBandDatabaseHelper.getIntColumn(cursor, "miband_version"));
        alarm.expireTime = MiBandDatabaseHelper.getIntColumn(cursor, "one_time_alarm");
        alarm.pendingWrite = MiBandDatabaseHelper.getIntColumn(cursor, "pending_write");
        alarm.lastTime = MiBandDatabaseHelper.getIntColumn(cursor, "last_time");
        // One unreadable column rejects the whole row, and getAll then rejects the whole list.
        if (MiBandDatabaseHelper.hasParseFailed()) {
            AppUtils.logError("AlarmDB.ParseRow parse failed");
            return null;
        }
        return alarm;
    }


    /**
     * The first row whose column holds the value, or null.
     */
    public static AlarmInfo getAlarm(int value, String column) {
        // The column name is spliced into the SQL between backticks, so it must be one of the
        // table's column names; only the value is bound. When several rows match, the result is
        // whichever row SQLite yields first, because no order is given.
        return queryOne("`" + column + "`=?", new String[]{String.valueOf(value)});
    }


    /**
     * The band alarm (mode 4) stored in the given band slot, or null.
     */
    public static AlarmInfo getAlarm(int slot) {
        // For example, getAlarm(2) matches the row with mode 4 and native_alarm_id 2. If more than
        // one such row exists, the first one returned is used.
        return queryOne("mode=4 AND native_alarm_id=?", new String[]{String.valueOf(slot)});
    }


    /**
     * Used by both getAlarm overloads. It returns null when there is no database, no matching row,
     * or a matching row that fails to parse, and callers cannot tell these cases apart.
     */
    public static AlarmInfo queryOne(String selection, String[] args) {
        if (db == null) {
            AppUtils.logError("AlarmDB.GetRow mDB == null");
            return null;
        }
        AlarmInfo alarm = null;
        Cursor cursor = db.query(tableName, null, selection, args, null, null, null);
        if (cursor.moveToFirst()) {
            alarm = parseRow(cursor);
        }
        cursor.close();
        return alarm;
    }


    /**
     * Every alarm, or null without a database or when a row does not parse.
     */
    public static ArrayList<AlarmInfo> getAll() {
        // Null is kept for failure. An empty table gives an empty list, which AlarmFragment shows
        // as its empty state.
        if (db == null) {
            AppUtils.logError("AlarmDB.GetList mDB == null");
            return null;
        }
        ArrayList<AlarmInfo> list = new ArrayList<>();
        Cursor cursor = db.query(tableName, null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                AlarmInfo alarm = parseRow(cursor);
                // The cursor is closed before the early return. Rows already read are dropped
                // along with the bad one.
                if (alarm == null) {
                    cursor.close();
                    return null;
                }
                list.add(alarm);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }


    /**
     * Returns the new row id, or -1.
     */
    public static int insert(AlarmInfo alarm) {
        // SQLiteDatabase.insert returns -1 when the insert fails, and -1 passes through the int
        // cast unchanged. A successful row id is narrowed from long to int.
        if (db == null) {
            AppUtils.logError("AlarmDB.InsertRow mDB == null");
            return -1;
        }
        int rowId = (int) db.insert(tableName, null, toContentValues(alarm));
        Log.d("MBM", "AlarmDB.InsertRow row inserted, ID = " + rowId);
        return rowId;
    }


    /**
     * Matches the row by alarm.id and overwrites every other column. If no row has that id,
     * nothing changes and nothing is reported, so a new alarm must go through insert first to get
     * its id.
     */
    public static void save(AlarmInfo alarm) {
        if (db == null) {
            AppUtils.logError("AlarmDB.UpdateRow mDB == null");
            return;
        }
        db.update(tableName, toContentValues(alarm), "id=?", new String[]{String.valueOf(alarm.id)});
    }


    /**
     * Deleting an id that has no row changes nothing.
     */
    public static void delete(int id) {
        if (db == null) {
            AppUtils.logError("AlarmDB.RemoveRow mDB == null");
            return;
        }
        db.delete(tableName, "id=?", new String[]{String.valueOf(id)});
    }


    /**
     * True when some mode 4 row already claims the band slot. Without a database it returns false,
     * which callers will read as a free slot.
     */
    public static boolean isNativeAlarmIdUsed(int slot) {
        return exists("mode=4 AND native_alarm_id=?", slot);
    }


    /**
     * The same check for timers: a mode 5 row that already holds this timer id.
     */
    public static boolean isTimerIdUsed(int timerId) {
        return exists("mode=5 AND timer_id=?", timerId);
    }


    /**
     * selection must contain exactly one ? placeholder, which is bound to value. Only whether a
     * first row exists is checked, so duplicates do not change the result.
     */
    public static boolean exists(String selection, int value) {
        if (db == null) {
            AppUtils.logError("AlarmDB.Exists mDB == null");
            return false;
        }
        Cursor cursor = db.query(tableName, null, selection, new String[]{String.valueOf(value)}, null, null, null);
        boolean found = cursor.moveToFirst();
        cursor.close();
        return found;
    }


    /**
     * Stores the enabled state the band reports for a slot (value 0 = off).
     */
    public static void applyDeviceState(int slot, int value) {
        if (db == null) {
            AppUtils.logError("AlarmDB.ApplyDeviceState mDB == null");
            return;
        }
        // Any nonzero band value is stored as 1, so 3 becomes 1 and 0 stays 0. Every mode 4 row
        // with that slot is updated, and a slot with no row changes nothing.
        ContentValues cv = new ContentValues();
        cv.put("is_enable", value != 0 ? 1 : 0);
        db.update(tableName, cv, "mode=4 AND native_alarm_id=?", new String[]{String.valueOf(slot)});
    }
}
