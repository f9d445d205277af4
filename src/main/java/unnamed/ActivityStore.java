package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Static access to the activity table: one row per minute of band data, keyed by its start time
 * in Unix seconds. db is set only by createTable, and every method logs and gives up while it is
 * null.
 */
public class ActivityStore {

    public static String tableName = "activity";
    public static SQLiteDatabase db;

    public static void createTable(SQLiteDatabase _db) {
        db = _db;
        db.execSQL("CREATE TABLE IF NOT EXISTS `" + tableName + "` (" +
                "`timestamp` integer primary key," +
                "`category` integer," +
                "`intensity` integer," +
                "`steps` integer," +
                "`heartrate` integer" +
                ");");
    }

    /**
     * Stores the entries as consecutive minutes from startTime, replacing rows already stored for
     * those minutes. Returns the time just after the last stored minute, the new last sync time.
     */
    public static int saveEntries(ArrayList<ActivityDataEntry> entries, int startTime) {
        int time = startTime;
        if (db == null) {
            AppUtils.logError("ActivityStore.saveEntries db == null");
            return time;
        }
        db.beginTransaction();
        try {
            for (ActivityDataEntry entry : entries) {
                ContentValues values = new ContentValues();
                values.put("timestamp", time);
                values.put("category", entry.kind);
                values.put("intensity", entry.intensity);
                values.put("steps", entry.steps);
                values.put("heartrate", entry.heartRate);
                db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                time += 60;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return time;
    }

    /**
     * Rows with startTime <= timestamp < endTime, oldest first. Null if the table is not open.
     */
    public static ArrayList<ActivityRecord> getActivityData(int startTime, int endTime) {
        if (db == null) {
            AppUtils.logError("ActivityStore.getActivityData db == null");
            return null;
        }
        Cursor cursor = db.query(tableName, null, "timestamp >= ? AND timestamp < ?",
                new String[] { String.valueOf(startTime), String.valueOf(endTime) }, null, null, "timestamp ASC");
        ArrayList<ActivityRecord> records = new ArrayList<>();
        while (cursor.moveToNext()) records.add(parseRow(cursor));
        cursor.close();
        return records;
    }

    /**
     * The newest row, or null if there is none.
     */
    public static ActivityRecord getLastRecord() {
        if (db == null) {
            AppUtils.logError("ActivityStore.getLastRecord db == null");
            return null;
        }
        Cursor cursor = db.query(tableName, null, null, null, null, null, "timestamp DESC", "1");
        ActivityRecord record = null;
        if (cursor.moveToFirst()) record = parseRow(cursor);
        cursor.close();
        return record;
    }

    public static ActivityRecord parseRow(Cursor cursor) {
        return new ActivityRecord(
                cursor.getInt(cursor.getColumnIndexOrThrow("timestamp")),
                cursor.getInt(cursor.getColumnIndexOrThrow("category")),
                cursor.getInt(cursor.getColumnIndexOrThrow("intensity")),
                cursor.getInt(cursor.getColumnIndexOrThrow("steps")),
                cursor.getInt(cursor.getColumnIndexOrThrow("heartrate")));
    }
}
