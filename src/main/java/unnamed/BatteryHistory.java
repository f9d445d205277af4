package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Static access to the band's battery history table, one reading (time in seconds, percent) a
 * row. db is set only by createTable.
 */
public class BatteryHistory
{
    public static String tableName = "battery_history";
    public static SQLiteDatabase db;

    public static void createTable(SQLiteDatabase _db)
    {
        db = _db;
        db.execSQL("CREATE TABLE IF NOT EXISTS `" + tableName + "` (" +
                "`timestamp` integer primary key," +
                "`percent` integer" +
                ");");
    }

    /**
     * Keeps one reading; a second one within the same second replaces it.
     */
    public static void addRecord(int timestamp, int percent)
    {
        if (db == null)
        {
            AppUtils.logError("BatteryHistory.addRecord db == null");
            return;
        }
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("timestamp", timestamp);
        values.put("percent", percent);
        db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The readings from fromTime (seconds, inclusive) on, oldest first. Empty while the table is
     * not open.
     */
    public static ArrayList<BatteryRecord> getRecords(int fromTime)
    {
        ArrayList<BatteryRecord> records = new ArrayList<>();
        if (db == null)
        {
            AppUtils.logError("BatteryHistory.getRecords db == null");
            return records;
        }
        Cursor cursor = db.query(tableName, null, "timestamp >= ?", new String[]{ String.valueOf(fromTime) }, null, null, "timestamp ASC");
        if (cursor.moveToFirst())
        {
            do
            {
                records.add(new BatteryRecord(MiBandDatabaseHelper.getIntColumn(cursor, "timestamp"),
                        MiBandDatabaseHelper.getIntColumn(cursor, "percent")));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return records;
    }
}
