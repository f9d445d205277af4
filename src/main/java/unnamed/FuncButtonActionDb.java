/*
 * Static helpers for the func_button_action SQLite table, whose rows hold per-profile actions with
 * a tap count. createTable must run first, because it stores the database in a static field that
 * every other method checks; when that field is null they log and return null, -1 or false. Rows
 * map to and from FuncButtonActionInfo through toContentValues and parseRow. getList fills
 * cachedList and clears listStale, and insert, remove and update set listStale again.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class FuncButtonActionDb {

    public static String tableName = "func_button_action";
    public static SQLiteDatabase database;
    /**
     * True until getList succeeds, and true again after every insert, remove or update.
     */
    public static boolean listStale = true;
    public static ArrayList<FuncButtonActionInfo> cachedList;


    //*************************************************************
    // Create/Drop table
    //*************************************************************


    public static boolean createTable(SQLiteDatabase db) {
        // The probe query throws when the table is absent, so the result is true only when the
        // table did not exist before this call. CREATE TABLE IF NOT EXISTS leaves an existing
        // table untouched.
        database = db;
        boolean createTable = false;
        try {
            Cursor cr = database.query(tableName, null, null, null, null, null, null);
            cr.close();
        } catch (Exception e) {
            createTable = true;
        }
        String query = "CREATE TABLE IF NOT EXISTS `" + tableName + "` (`id` integer primary key autoincrement," +
                "`profile_id` integer," +
                "`tap_count` integer," +
                "`action` integer," +
                "`action_on_call` integer," +
                "`timer_id` integer," +
                "`timer_state_on_screen` integer," +
                "`vibration_time` integer," +
                "`vibration_delay` integer," +
                "`vibration_count` integer);";
        database.execSQL(query);
        return createTable;
    }


    public static void dropTable(SQLiteDatabase db) {
        Log.d("MBM", "FuncButtonActionDB.DropTable");
        db.execSQL("DROP TABLE IF EXISTS `" + tableName + "`");
    }


    //*************************************************************
    // Get list
    //*************************************************************


    public static void checkTable() {
        if (database == null) {
            AppUtils.logError("FuncButtonActionDB.FixList mDB == null");
            return;
        }
        final Cursor cursor = database.query(tableName, null, null, null, null, null, null);
        // The cursor is only positioned on the last row and closed; nothing is read or returned.
        cursor.moveToLast(); // get last record
        cursor.close();
    }


    /**
     * The id is left out, so insert lets the autoincrement key choose it and update never changes
     * it.
     */
    public static ContentValues toContentValues(FuncButtonActionInfo rowInfo) {
        ContentValues cv = new ContentValues();
        cv.put("profile_id", rowInfo.profileId);
        cv.put("tap_count", rowInfo.tapCount);
        cv.put("action", rowInfo.action);
        cv.put("action_on_call", rowInfo.actionOnCall);
        cv.put("timer_id", rowInfo.timerId);
        cv.put("timer_state_on_screen", rowInfo.timerStateOnScreen);
        cv.put("vibration_time", rowInfo.vibrationTime);
        cv.put("vibration_delay", rowInfo.vibrationDelay);
        cv.put("vibration_count", rowInfo.vibrationCount);
        return cv;
    }


    public static ArrayList<FuncButtonActionInfo> getList(final int profileId) {
        if (database == null) {
            AppUtils.logError("FuncButtonActionDB.GetList mDB == null");
            return null;
        }
        // The profile id goes straight into the WHERE text. A profile with no rows gives an empty
        // list, not null.
        final Cursor cursor = database.query(tableName, null, "profile_id=" + profileId, null, null, null, null);
        final ArrayList<FuncButtonActionInfo> list = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                FuncButtonActionInfo rowInfo = parseRow(cursor);
                // One row that fails to parse makes the whole call return null, and cachedList and
                // listStale then stay as they were.
                if (rowInfo == null) {
                    AppUtils.logError("FuncButtonActionDB.GetList rowInfo == null");
                    cursor.close();
                    return null;
                }
                list.add(rowInfo);
            } while (cursor.moveToNext());
        }
        cursor.close();
        cachedList = list;
        listStale = false;
        return list;
    }


    public static FuncButtonActionInfo getRow(final int rowId) {
        if (database == null) {
            AppUtils.logError("FuncButtonActionDB.GetRow mDB == null");
            return null;
        }
        FuncButtonActionInfo funcButtonActionInfo = null;
        Cursor cursor = database.query(tableName, null, "id=" + rowId, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                funcButtonActionInfo = parseRow(cursor);
            }
            cursor.close();
        }

        // A missing id and a row that fails to parse both end here as null.
        if (funcButtonActionInfo == null) {
            AppUtils.logError("FuncButtonActionDB.GetRow notificationDBInfo == null");
            return null;
        }

        return funcButtonActionInfo;
    }


    public static int insertRow(final FuncButtonActionInfo rowInfo) {
        if (database == null) {
            AppUtils.logError("FuncButtonActionDB.InsertRow mDB == null");
            return -1;
        }
        Log.d("MBM", "FuncButtonActionDB.InsertRow mDB.insert");
        // SQLiteDatabase.insert returns -1 on failure, and that value is passed on after the int
        // cast; listStale is set even then.
        int rowId = (int) database.insert(tableName, null, toContentValues(rowInfo));
        Log.d("MBM", "FuncButtonActionDB.InsertRow row inserted, ID = " + rowId);
        listStale = true;
        return rowId;
    }


    public static boolean isTapCountExists(final int tapCount, final int profileId) {
        if (database == null) {
            AppUtils.logError("FuncButtonActionDB.IsTapCountExists mDB == null");
            return false;
        }
        // True when at least one row has this tap count in this profile. The cursor is closed on
        // both paths.
        Cursor cursor = database.query(tableName, null, "tap_count=" + tapCount + " AND profile_id=" + profileId, null, null, null, null);
        if ((cursor == null) || !cursor.moveToFirst()) {
            if (cursor != null) {
                cursor.close();
            }
            return false;
        } else {
            cursor.close();
            return true;
        }
    }


    //*************************************************************
    // Access rows
    //*************************************************************


    public static FuncButtonActionInfo parseRow(Cursor cursor) {
        // The helper's failure flag is cleared before the ten column reads and checked only after
        // all of them, so any read that sets it makes the whole row null.
        MiBandDatabaseHelper.clearParseFailed();
        int id = MiBandDatabaseHelper.getIntColumn(cursor, "id");
        int profileId = MiBandDatabaseHelper.getIntColumn(cursor, "profile_id");
        int tapCount = MiBandDatabaseHelper.getIntColumn(cursor, "tap_count");
        int action = MiBandDatabaseHelper.getIntColumn(cursor, "action");
        int actionOnCall = MiBandDatabaseHelper.getIntColumn(cursor, "action_on_call");
        int timerId = MiBandDatabaseHelper.getIntColumn(cursor, "timer_id");
        int timerStateOnScreen = MiBandDatabaseHelper.getIntColumn(cursor, "timer_state_on_screen");
        int vibrationTime = MiBandDatabaseHelper.getIntColumn(cursor, "vibration_time");
        int vibrationDelay = MiBandDatabaseHelper.getIntColumn(cursor, "vibration_delay");
        int vibrationCount = MiBandDatabaseHelper.getIntColumn(cursor, "vibration_count");
        // check and set
        if (MiBandDatabaseHelper.hasParseFailed()) {
            AppUtils.logError("FuncButtonActionDB.ParseRow error");
            return null;
        }
        return new FuncButtonActionInfo(id, profileId, tapCount, action, actionOnCall,
                timerId, timerStateOnScreen, vibrationTime, vibrationDelay, vibrationCount);
    }


    public static void removeRow(final int rowId) {
        if (database == null) {
            AppUtils.logError("FuncButtonActionDB.RemoveRow mDB == null");
            return;
        }
        Log.d("MBM", "FuncButtonActionDB.RemoveRow mDB.delete");
        // The id goes straight into the WHERE text. Deleting an id that does not exist changes
        // nothing but still marks the list stale.
        database.delete(tableName, "id = " + rowId, null);
        Log.d("MBM", "FuncButtonActionDB.RemoveRow row deleted, ID = " + rowId);
        listStale = true;
    }


    public static void updateRow(final FuncButtonActionInfo newRowInfo) {
        ContentValues cv = toContentValues(newRowInfo);
        if (database == null) {
            AppUtils.logError("FuncButtonActionDB.UpdateRow mDB == null");
            return;
        }
        Log.d("MBM", "FuncButtonActionDB.UpdateRow mDB.update");
        AppUtils.logContentValues(cv, "FuncButtonActionDB.UpdateRow");
        // The row is matched on newRowInfo.id. Any count other than 1, including 0 for an unknown
        // id, is logged as an error, and listStale is set either way.
        int rows = database.update(tableName, cv, "id = ?",
                new String[] { String.valueOf(newRowInfo.id) });
        if (rows == 1) {
            Log.d("MBM", "FuncButtonActionDB.UpdateRow updated");
        } else {
            AppUtils.logError("FuncButtonActionDB.UpdateRow error rows=" + rows);
        }
        listStale = true;
    }

}
