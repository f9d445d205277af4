/*
 * Maps FuncButtonProfileDBInfo objects to and from the func_button_profile table. toContentValues
 * builds the column values for insert and update, and parseRow rebuilds an object from a cursor
 * row. createTable must run before any other method, because it is the only place that sets the
 * shared database handle.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

/**
 * Static access to the func_button_profile table. createTable sets the shared handle, and every
 * other method logs and returns a default while it is null.
 */
public class FuncButtonProfileDb {

    public static String tableName = "func_button_profile";
    public static SQLiteDatabase database;


    /**
     * Returns true when the probe query failed, which is taken to mean the table did not exist
     * yet. The CREATE TABLE IF NOT EXISTS then runs in either case.
     */
    public static boolean createTable(SQLiteDatabase db) {
        database = db;
        boolean createTable = false;
        try {
            // Any exception from the probe counts as a missing table, not only an unknown-table
            // error.
            Cursor cr = database.query(tableName, null, null, null, null, null, null);
            cr.close();
        } catch (Exception e) {
            createTable = true;
        }
        // The column DEFAULTs apply only when an insert leaves a column out. toContentValues sets
        // every non-id column, so rows written through insertProfile take the object's values.
        String query = "CREATE TABLE IF NOT EXISTS `" + tableName + "` (`id` integer primary key autoincrement," +
                "`name` text," +
                "`player_package` text," +
                "`time_interval` integer," +
                "`headset_connect` integer DEFAULT 0," +
                "`headset_disconnect` integer DEFAULT 0," +
                "`call_connect` integer DEFAULT 1," +
                "`low_latency_always` integer DEFAULT 1," +
                "`show_track_name` integer DEFAULT 0," +
                "`track_name_translit` integer DEFAULT 0," +
                "`long_tap_end_call` integer DEFAULT 1);";
        database.execSQL(query);
        return createTable;
    }


    /**
     * Nothing here checks for existing rows, so each call adds another profile with the same
     * default name.
     */
    public static void createDefaultRow() {
        Log.d("MBM", "FuncButtonProfileDB.CreateDefaultRow insert default row");
        insertProfile(new FuncButtonProfileDBInfo(-1,
                Constants.DEFAULT_PROFILE_NAME,
                Constants.NO_PLAYER_PACKAGE,
                Constants.DEFAULT_TIME_INTERVAL,
                Constants.DEFAULT_HEADSET_CONNECT,
                Constants.DEFAULT_HEADSET_DISCONNECT,
                Constants.DEFAULT_CALL_CONNECT,
                Constants.DEFAULT_LOW_LATENCY_ALWAYS,
                Constants.DEFAULT_SHOW_TRACK_NAME,
                Constants.DEFAULT_TRACK_NAME_TRANSLIT,
                Constants.DEFAULT_LONG_TAP_END_CALL));
    }


    /**
     * The id is left out, so an insert gets the autoincrement id and an update never changes a
     * row's id.
     */
    public static ContentValues toContentValues(FuncButtonProfileDBInfo rowInfo) {
        ContentValues cv = new ContentValues();
        cv.put("name", rowInfo.name);
        cv.put("player_package", rowInfo.playerPackage);
        cv.put("time_interval", rowInfo.timeInterval);
        cv.put("headset_connect", rowInfo.headsetConnect);
        cv.put("headset_disconnect", rowInfo.headsetDisconnect);
        cv.put("call_connect", rowInfo.callConnect);
        cv.put("low_latency_always", rowInfo.lowLatencyAlways);
        cv.put("show_track_name", rowInfo.showTrackName);
        cv.put("track_name_translit", rowInfo.trackNameTranslit);
        cv.put("long_tap_end_call", rowInfo.longTapEndCall);
        return cv;
    }


    public static FuncButtonProfileDBInfo parseRow(Cursor cursor) {
        // The failure flag is cleared first so that a failure left over from an earlier row does
        // not reject this one. All columns are then read before a single check.
        MiBandDatabaseHelper.clearParseFailed();
        int id = MiBandDatabaseHelper.getIntColumn(cursor, "id");
        String name = MiBandDatabaseHelper.getStringColumn(cursor, "name");
        String playerPackage = MiBandDatabaseHelper.getStringColumn(cursor, "player_package");
        int timeInterval = MiBandDatabaseHelper.getIntColumn(cursor, "time_interval");
        int headsetConnect = MiBandDatabaseHelper.getIntColumn(cursor, "headset_connect");
        int headsetDisconnect = MiBandDatabaseHelper.getIntColumn(cursor, "headset_disconnect");
        int callConnect = MiBandDatabaseHelper.getIntColumn(cursor, "call_connect");
        int lowLatencyAlways = MiBandDatabaseHelper.getIntColumn(cursor, "low_latency_always");
        int showTrackName = MiBandDatabaseHelper.getIntColumn(cursor, "show_track_name");
        int trackNameTranslit = MiBandDatabaseHelper.getIntColumn(cursor, "track_name_translit");
        int longTapEndCall = MiBandDatabaseHelper.getIntColumn(cursor, "long_tap_end_call");
        if (MiBandDatabaseHelper.hasParseFailed()) {
            AppUtils.logError("FuncButtonProfileDB.ParseRow error");
            return null;
        }
        return new FuncButtonProfileDBInfo(id, name, playerPackage, timeInterval, headsetConnect, headsetDisconnect,
                callConnect, lowLatencyAlways, showTrackName, trackNameTranslit, longTapEndCall);
    }


    /**
     * All profiles in id order; null when the database is missing or a row does not parse.
     */
    public static ArrayList<FuncButtonProfileDBInfo> getProfiles() {
        if (database == null) {
            AppUtils.logError("FuncButtonProfileDB.GetList mDB == null");
            return null;
        }
        // Rows are ordered by id, which is the order they were inserted.
        Cursor cursor = database.query(tableName, null, null, null, null, null, "id");
        ArrayList<FuncButtonProfileDBInfo> list = new ArrayList<>();
        try {
            if (cursor.moveToFirst()) {
                do {
                    FuncButtonProfileDBInfo rowInfo = parseRow(cursor);
                    // One row that fails to parse discards the whole list and returns null; the
                    // finally block still closes the cursor.
                    if (rowInfo == null) {
                        AppUtils.logError("FuncButtonProfileDB.GetList rowInfo == null");
                        return null;
                    }
                    list.add(rowInfo);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return list;
    }


    /**
     * Returns null when no row has that id or the row does not parse.
     */
    public static FuncButtonProfileDBInfo getProfile(int rowId) {
        if (database == null) {
            AppUtils.logError("FuncButtonProfileDB.GetRow mDB == null");
            return null;
        }
        FuncButtonProfileDBInfo rowInfo = null;
        Cursor cursor = database.query(tableName, null, "id=?", new String[] { String.valueOf(rowId) }, null, null, null);
        if (cursor.moveToFirst()) {
            rowInfo = parseRow(cursor);
        }
        cursor.close();
        // The same error is logged whether no row has the id or the row failed to parse.
        if (rowInfo == null) {
            AppUtils.logError("FuncButtonProfileDB.GetRow rowInfo == null");
        }
        return rowInfo;
    }


    /**
     * Matches the name exactly. Without a database it returns false, the same as for a free name.
     */
    public static boolean isNameExists(String name) {
        if (database == null) {
            AppUtils.logError("FuncButtonProfileDB.IsNameExists mDB == null");
            return false;
        }
        Cursor cursor = database.query(tableName, null, "name=?", new String[] { name }, null, null, null);
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }


    /**
     * Returns the new row id, or -1 when the insert fails.
     */
    public static int insertProfile(FuncButtonProfileDBInfo rowInfo) {
        if (database == null) {
            AppUtils.logError("FuncButtonProfileDB.InsertRow mDB == null");
            return -1;
        }
        // SQLiteDatabase.insert returns -1 on failure, and that value is passed through unchanged.
        int rowId = (int) database.insert(tableName, null, toContentValues(rowInfo));
        Log.d("MBM", "FuncButtonProfileDB.InsertRow row inserted, ID = " + rowId);
        return rowId;
    }


    public static void updateProfile(FuncButtonProfileDBInfo rowInfo) {
        if (database == null) {
            AppUtils.logError("FuncButtonProfileDB.UpdateRow mDB == null");
            return;
        }
        // An id that matches no row updates 0 rows; this is logged, not reported to the caller.
        int rows = database.update(tableName, toContentValues(rowInfo), "id = ?", new String[] { String.valueOf(rowInfo.id) });
        if (rows != 1) {
            AppUtils.logError("FuncButtonProfileDB.UpdateRow error rows=" + rows);
        }
    }


    public static void removeProfile(int rowId) {
        if (database == null) {
            AppUtils.logError("FuncButtonProfileDB.RemoveRow mDB == null");
            return;
        }
        // Deleting an id that does not exist changes nothing but is still logged as deleted.
        database.delete(tableName, "id = ?", new String[] { String.valueOf(rowId) });
        Log.d("MBM", "FuncButtonProfileDB.RemoveRow row deleted, ID = " + rowId);
    }
}
