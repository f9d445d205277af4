/*
 * Static helpers for the reminder table. createTable must run first, because it stores the shared
 * database handle that every other method reads. Rows go out through toContentValues and come back
 * through parseRow. parseRow depends on the parse-failure flag in MiBandDatabaseHelper, and
 * loadAll gives up on the whole list if any one row fails.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

/**
 * Static access to the reminder table. createTable sets the shared handle, and every other method
 * logs and returns a default while it is null.
 */
public class ReminderStore {

    /**
     * Every statement builds its SQL from this name in backticks, so changing it points all
     * methods at another table.
     */
    public static String tableName = "reminder";
    /**
     * Stays null until createTable runs; while it is null, each method logs an error and returns
     * its default.
     */
    public static SQLiteDatabase database;


    //*************************************************************
    // Create/Drop table
    //*************************************************************


    public static void createTable(SQLiteDatabase db) {
        // The given db becomes the shared handle for all later calls.
        database = db;
        // IF NOT EXISTS makes a second call harmless, but each call still replaces the shared
        // handle with the given db.
        database.execSQL("CREATE TABLE IF NOT EXISTS `" + tableName + "` (`id` integer primary key autoincrement," +
                "`slot` integer," +
                "`repeat_mode` integer," +
                "`repeat_days` integer," +
                "`extra` integer," +
                "`title` text," +
                "`enabled` integer," +
                "`day` integer," +
                "`month` integer," +
                "`year` integer," +
                "`hour` integer," +
                "`minute` integer);");
    }


    /**
     * Works on the given db only; the shared handle is kept, so later calls still go to it.
     */
    public static void dropTable(SQLiteDatabase db) {
        Log.d("MBM", "ReminderDB.DropTable");
        db.execSQL("DROP TABLE IF EXISTS `" + tableName + "`");
    }


    /**
     * Only opens a query, moves to the last row and closes it.
     */
    public static void commit() {
        if (database == null) {
            AppUtils.logError("ReminderDB.FixList mDB == null");
            return;
        }
        // No selection and no ordering are given, so the query covers every row.
        Cursor cursor = database.query(tableName, null, null, null, null, null, null);
        cursor.moveToLast();
        cursor.close();
    }


    //*************************************************************
    // Access rows
    //*************************************************************


    /**
     * id is left out, so inserts get an autoincrement id and updates never change the id.
     */
    public static ContentValues toContentValues(Reminder reminder) {
        ContentValues cv = new ContentValues();
        cv.put("slot", reminder.slot);
        cv.put("repeat_mode", reminder.repeatMode);
        cv.put("repeat_days", reminder.repeatDays);
        cv.put("extra", reminder.extra);
        cv.put("title", reminder.title);
        cv.put("enabled", reminder.enabled);
        cv.put("day", reminder.day);
        cv.put("month", reminder.month);
        cv.put("year", reminder.year);
        cv.put("hour", reminder.hour);
        cv.put("minute", reminder.minute);
        return cv;
    }


    /**
     * Returns null when a column does not parse.
     */
    public static Reminder parseRow(Cursor cursor) {
        // The failure flag is shared, so it must be cleared before the columns are read and
        // checked only after all of them are read.
        MiBandDatabaseHelper.clearParseFailed();
        Reminder reminder = new Reminder(
                MiBandDatabaseHelper.getIntColumn(cursor, "id"),
                MiBandDatabaseHelper.getIntColumn(cursor, "slot"),
                MiBandDatabaseHelper.getIntColumn(cursor, "repeat_mode"),
                MiBandDatabaseHelper.getIntColumn(cursor, "repeat_days"),
                MiBandDatabaseHelper.getIntColumn(cursor, "extra"),
                MiBandDatabaseHelper.getStringColumn(cursor, "title"),
                MiBandDatabaseHelper.getIntColumn(cursor, "enabled"),
                MiBandDatabaseHelper.getIntColumn(cursor, "day"),
                MiBandDatabaseHelper.getIntColumn(cursor, "month"),
                MiBandDatabaseHelper.getIntColumn(cursor, "year"),
                MiBandDatabaseHelper.getIntColumn(cursor, "hour"),
                MiBandDatabaseHelper.getIntColumn(cursor, "minute"));
        // Any single column that fails makes the whole row null, not a partly filled Reminder.
        if (MiBandDatabaseHelper.hasParseFailed()) {
            AppUtils.logError("ReminderDB.ParseRow parse failed");
            return null;
        }
        return reminder;
    }


    /**
     * Every reminder in table order, or null without a database or when a row does not parse.
     */
    public static ArrayList<Reminder> loadAll() {
        if (database == null) {
            AppUtils.logError("ReminderDB.GetList mDB == null");
            return null;
        }
        ArrayList<Reminder> list = new ArrayList<>();
        // No ORDER BY is given, so the order is whatever SQLite returns.
        Cursor cursor = database.query(tableName, null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                Reminder reminder = parseRow(cursor);
                // One bad row discards the whole result and closes the cursor before returning.
                if (reminder == null) {
                    cursor.close();
                    return null;
                }
                list.add(reminder);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }


    /**
     * The first row whose column holds the value, or null.
     */
    public static Reminder getReminder(int value, String column) {
        if (database == null) {
            AppUtils.logError("ReminderDB.GetRow mDB == null");
            return null;
        }
        Reminder reminder = null;
        // The column name goes into the SQL text, while the value is bound as an argument; if
        // several rows match, only the first is read.
        Cursor cursor = database.query(tableName, null, "`" + column + "`=?", new String[]{String.valueOf(value)}, null, null, null);
        if (cursor.moveToFirst()) {
            // A row that fails to parse also yields null, which callers cannot tell apart from no
            // match.
            reminder = parseRow(cursor);
        }
        cursor.close();
        return reminder;
    }


    public static Reminder getReminderBySlot(int slot) {
        return getReminder(slot, "slot");
    }


    public static boolean isSlotUsed(int slot) {
        // A slot whose row fails to parse counts as unused.
        return getReminderBySlot(slot) != null;
    }


    /**
     * Returns the new row id, or -1.
     */
    public static int insertReminder(Reminder reminder) {
        if (database == null) {
            AppUtils.logError("ReminderDB.InsertRow mDB == null");
            return -1;
        }
        // SQLite returns -1 on failure, and the cast keeps that -1. Ids beyond the int range would
        // wrap.
        int rowId = (int) database.insert(tableName, null, toContentValues(reminder));
        Log.d("MBM", "ReminderDB.InsertRow row inserted, ID = " + rowId);
        return rowId;
    }


    public static void updateReminder(Reminder reminder) {
        if (database == null) {
            AppUtils.logError("ReminderDB.UpdateRow mDB == null");
            return;
        }
        // Matches on reminder.id; if no row has that id, nothing changes and no error is reported.
        database.update(tableName, toContentValues(reminder), "id=?", new String[]{String.valueOf(reminder.id)});
    }


    public static void deleteReminder(int id) {
        if (database == null) {
            AppUtils.logError("ReminderDB.RemoveRow mDB == null");
            return;
        }
        // Deleting an id that does not exist changes nothing and reports no error.
        database.delete(tableName, "id=?", new String[]{String.valueOf(id)});
    }
}
