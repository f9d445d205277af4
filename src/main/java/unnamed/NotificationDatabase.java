/*
 * Keeps event notification rules as rows of one SQLite table, with each field of
 * EventNotificationInfo stored in a column of the same meaning. toContentValues and parseRow are
 * the two halves of that mapping: insert and update write through the first, while getList and
 * getById read through the second. createTable has to run before any other call, because it
 * supplies the handle the rest depend on. Rows are keyed by the autoincrement id column, which
 * every single-row call matches with a bound "id=?" argument.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

/**
 * Static access to the event notification table. createTable sets the shared handle, and every
 * other method logs and returns a default while it is null.
 */
public class NotificationDatabase {

    /**
     * Used by every query here; the columns it holds are fixed in createTable and must match the
     * keys used by toContentValues and parseRow.
     */
    public static String tableName = "custom_notification";
    /**
     * Stays null until createTable runs.
     */
    public static SQLiteDatabase database;


    /**
     * Can run on every open: IF NOT EXISTS leaves an existing table and its rows as they are, so a
     * table made earlier with other columns is kept unchanged.
     */
    public static void createTable(SQLiteDatabase db) {
        // The given db becomes the shared handle for all later calls.
        database = db;
        // These column names are shared with toContentValues and parseRow, so adding or renaming a
        // column means changing all three; user_text and notification_template are the only text
        // columns.
        database.execSQL("CREATE TABLE IF NOT EXISTS `" + tableName + "` (`id` integer primary key autoincrement," +
                "`event` integer," +
                "`param_n` integer," +
                "`notification_use_custom_icon` integer," +
                "`notification_icon` integer," +
                "`notification_icon2` integer," +
                "`notification_icon_swap_delay` integer," +
                "`vibration_time` integer," +
                "`vibration_delay` integer," +
                "`vibration_count` integer," +
                "`color` integer," +
                "`user_text` text," +
                "`text_type` integer," +
                "`notification_template` text," +
                "`notification_type` integer," +
                "`notification_delay` integer," +
                "`notification_repeat_count` integer," +
                "`notification_repeat_delay` integer," +
                "`miband_version` integer," +
                "`notification_screen_on` integer," +
                "`notification_silent_mode` integer," +
                "`notification_vibrate_mode` integer," +
                "`notification_normal_mode` integer," +
                "`text_translit` integer," +
                "`priority` integer," +
                "`flags` integer);");
    }


    /**
     * id is left out, so inserts get an autoincrement id and updates never change the id.
     */
    public static ContentValues toContentValues(EventNotificationInfo info) {
        ContentValues cv = new ContentValues();
        cv.put("event", info.eventType);
        cv.put("param_n", info.paramN);
        cv.put("notification_use_custom_icon", info.useCustomIcon);
        cv.put("notification_icon", info.icon);
        cv.put("notification_icon2", info.icon2);
        cv.put("notification_icon_swap_delay", info.iconSwapDelay);
        cv.put("vibration_time", info.vibrationTime);
        cv.put("vibration_delay", info.vibrationDelay);
        cv.put("vibration_count", info.vibrationCount);
        cv.put("color", info.color);
        cv.put("user_text", info.userText);
        cv.put("text_type", info.textType);
        cv.put("notification_template", info.template);
        cv.put("notification_type", info.notificationType);
        cv.put("notification_delay", info.notificationDelay);
        cv.put("notification_repeat_count", info.repeatCount);
        cv.put("notification_repeat_delay", info.repeatDelay);
        cv.put("miband_version", info.bandVersion);
        cv.put("notification_screen_on", info.screenOn);
        cv.put("notification_silent_mode", info.silentMode);
        cv.put("notification_vibrate_mode", info.vibrateMode);
        cv.put("notification_normal_mode", info.normalMode);
        cv.put("text_translit", info.translit);
        cv.put("priority", info.priority);
        cv.put("flags", info.flags);
        return cv;
    }


    /**
     * Returns null when a column does not parse.
     */
    public static EventNotificationInfo parseRow(Cursor cursor) {
        // The parse-failed flag is helper state shared across rows, so it is cleared first;
        // otherwise a failure from an earlier row would reject this one.
        MiBandDatabaseHelper.clearParseFailed();
        // Arguments follow the constructor's parameter order, id first; nearly all are ints, so
        // two swapped columns would still compile and silently load into the wrong fields.
        EventNotificationInfo info = new EventNotificationInfo(
                MiBandDatabaseHelper.getIntColumn(cursor, "id"),
                MiBandDatabaseHelper.getIntColumn(cursor, "event"),
                MiBandDatabaseHelper.getIntColumn(cursor, "param_n"),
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
                MiBandDatabaseHelper.getStringColumn(cursor, "notification_template"),
                MiBandDatabaseHelper.getIntColumn(cursor, "notification_type"),
                MiBandDatabaseHelper.getIntColumn(cursor, "notification_delay"),
                MiBandDatabaseHelper.getIntColumn(cursor, "notification_repeat_count"),
                MiBandDatabaseHelper.getIntColumn(cursor, "notification_repeat_delay"),
                MiBandDatabaseHelper.getIntColumn(cursor, "miband_version"),
                MiBandDatabaseHelper.getIntColumn(cursor, "notification_screen_on"),
                MiBandDatabaseHelper.getIntColumn(cursor, "notification_silent_mode"),
                MiBandDatabaseHelper.getIntColumn(cursor, "notification_vibrate_mode"),
                MiBandDatabaseHelper.getIntColumn(cursor, "notification_normal_mode"),
                MiBandDatabaseHelper.getIntColumn(cursor, "text_translit"),
                MiBandDatabaseHelper.getIntColumn(cursor, "priority"),
                MiBandDatabaseHelper.getIntColumn(cursor, "flags"));
        // A single failed column read rejects the whole row instead of returning a partly filled
        // info.
        if (MiBandDatabaseHelper.hasParseFailed()) {
            AppUtils.logError("CustomNotificationDB.ParseRow parse failed");
            return null;
        }
        return info;
    }


    /**
     * Every rule, or null without a database or when a row does not parse.
     */
    public static ArrayList<EventNotificationInfo> getList() {
        if (database == null) {
            AppUtils.logError("CustomNotificationDB.GetList mDB == null");
            return null;
        }
        ArrayList<EventNotificationInfo> list = new ArrayList<>();
        // Null selection and order: every column of every row, in whatever order SQLite returns
        // them.
        Cursor cursor = database.query(tableName, null, null, null, null, null, null);
        // An empty table skips the loop and gives an empty list, so callers can tell no rules
        // apart from a failure, which gives null.
        if (cursor.moveToFirst()) {
            do {
                EventNotificationInfo info = parseRow(cursor);
                if (info == null) {
                    // One unparsable row discards the rows already read and makes the whole result
                    // null; the cursor is closed before this early return.
                    cursor.close();
                    return null;
                }
                list.add(info);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }


    public static EventNotificationInfo getById(int id) {
        if (database == null) {
            AppUtils.logError("CustomNotificationDB.GetRow mDB == null");
            return null;
        }
        EventNotificationInfo info = null;
        // Since id is the primary key, at most one row can match.
        Cursor cursor = database.query(tableName, null, "id=?", new String[]{String.valueOf(id)}, null, null, null);
        // No matching row leaves info null, and a row that fails to parse also yields null, so the
        // caller cannot tell these two cases apart.
        if (cursor.moveToFirst()) {
            info = parseRow(cursor);
        }
        cursor.close();
        return info;
    }


    /**
     * Returns the new row id, or -1.
     */
    public static int insert(EventNotificationInfo info) {
        if (database == null) {
            AppUtils.logError("CustomNotificationDB.InsertRow mDB == null");
            return -1;
        }
        // SQLiteDatabase.insert returns the new rowid as a long, or -1 on error; for example a new
        // row 7 returns 7, and the -1 survives the int cast unchanged.
        int rowId = (int) database.insert(tableName, null, toContentValues(info));
        Log.d("MBM", "CustomNotificationDB.InsertRow row inserted, ID = " + rowId);
        return rowId;
    }


    public static void update(EventNotificationInfo info) {
        if (database == null) {
            AppUtils.logError("CustomNotificationDB.UpdateRow mDB == null");
            return;
        }
        // Matches on info.id; when no row has that id nothing changes, and the count of changed
        // rows is not returned.
        database.update(tableName, toContentValues(info), "id=?", new String[]{String.valueOf(info.id)});
    }


    public static void delete(int id) {
        if (database == null) {
            AppUtils.logError("CustomNotificationDB.RemoveRow mDB == null");
            return;
        }
        // A missing id deletes nothing; with AUTOINCREMENT, SQLite never gives a deleted id to a
        // later insert.
        database.delete(tableName, "id=?", new String[]{String.valueOf(id)});
    }
}
