package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Static access to the counters table: one row (id 1) that holds the statistics counters.
 * createTable sets the shared handle; getInstance loads the row once and save writes the
 * loaded instance back.
 */
public class DataSync {

    public static String tableName = "counters";
    public static SQLiteDatabase database;
    public static BandDatabase instance;


    /**
     * Binds the shared handle and ensures the table exists. True when the table had no row before
     * this call, so that the caller adds the default row.
     */
    public static boolean createTable(SQLiteDatabase db) {
        database = db;
        boolean created = true;
        try {
            Cursor cursor = database.query(tableName, null, null, null, null, null, null);
            created = (cursor.getCount() == 0);
            cursor.close();
        } catch (Exception e) {
            AppUtils.logError("DataSync.createTable " + e.toString());
        }
        database.execSQL("CREATE TABLE IF NOT EXISTS `" + tableName + "` (`id` integer primary key," +
                "`count` integer DEFAULT 0," +
                "`notification_count` integer DEFAULT 0," +
                "`counter5` integer DEFAULT 0," +
                "`counter6` integer DEFAULT 0," +
                "`counter7` integer DEFAULT 0," +
                "`counter8` integer DEFAULT 0);");
        return created;
    }


    public static void createDefaultRow() {
        ContentValues cv = toContentValues(new BandDatabase(0, 0, 0, 0, 0, 0));
        cv.put("id", 1);
        database.insert(tableName, null, cv);
    }


    public static ContentValues toContentValues(BandDatabase row) {
        ContentValues cv = new ContentValues();
        cv.put("count", row.count);
        cv.put("notification_count", row.notificationCount);
        cv.put("counter5", row.counter5);
        cv.put("counter6", row.counter6);
        cv.put("counter7", row.counter7);
        cv.put("counter8", row.counter8);
        return cv;
    }


    /**
     * The counters object, read from row 1 on the first call. Without a database or a row the
     * counters start at zero.
     */
    public static BandDatabase getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new BandDatabase(0, 0, 0, 0, 0, 0);
        if (database == null) {
            AppUtils.logError("DataSync.getInstance database == null");
            return instance;
        }
        Cursor cursor = database.query(tableName, null, "id = ?", new String[]{"1"}, null, null, null);
        if (cursor.moveToFirst()) {
            MiBandDatabaseHelper.clearParseFailed();
            BandDatabase row = new BandDatabase(
                    MiBandDatabaseHelper.getIntColumn(cursor, "count"),
                    MiBandDatabaseHelper.getIntColumn(cursor, "notification_count"),
                    MiBandDatabaseHelper.getIntColumn(cursor, "counter5"),
                    MiBandDatabaseHelper.getIntColumn(cursor, "counter6"),
                    MiBandDatabaseHelper.getIntColumn(cursor, "counter7"),
                    MiBandDatabaseHelper.getIntColumn(cursor, "counter8"));
            if (!MiBandDatabaseHelper.hasParseFailed()) {
                instance = row;
            }
        }
        cursor.close();
        return instance;
    }


    /** Writes the counters object back to row 1. */
    public static void save() {
        if (database == null || instance == null) {
            AppUtils.logError("DataSync.save database or counters not ready");
            return;
        }
        database.update(tableName, toContentValues(instance), "id = ?", new String[]{"1"});
    }
}
