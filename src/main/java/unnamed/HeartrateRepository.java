package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Static access to the heart-rate table: one row per measurement, keyed by its time in Unix
 * seconds. db is set only by createTable, and every method logs and gives up while it is null.
 */
public class HeartrateRepository {

    public static String tableName = "heartrate";
    public static SQLiteDatabase db;
    private static HeartrateRepository instance;

    public static HeartrateRepository getInstance() {
        if (instance == null) instance = new HeartrateRepository();
        return instance;
    }

    public static void createTable(SQLiteDatabase _db) {
        db = _db;
        db.execSQL("CREATE TABLE IF NOT EXISTS `" + tableName + "` (" +
                "`timestamp` integer primary key," +
                "`heartrate` integer" +
                ");");
    }

    /**
     * Stores the samples, replacing a sample already stored for the same second.
     */
    public static void saveHeartrateData(ArrayList<HeartrateSample> samples) {
        if (db == null) {
            AppUtils.logError("HeartrateRepository.saveHeartrateData db == null");
            return;
        }
        db.beginTransaction();
        try {
            for (HeartrateSample sample : samples) {
                ContentValues values = new ContentValues();
                values.put("timestamp", sample.timestamp);
                values.put("heartrate", sample.heartrate);
                db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Samples with startTime <= timestamp < endTime, oldest first when ascending is true, else
     * newest first. Null if the table is not open.
     */
    public static ArrayList<HeartrateSample> getMeasurements(int startTime, int endTime, boolean ascending) {
        if (db == null) {
            AppUtils.logError("HeartrateRepository.getMeasurements db == null");
            return null;
        }
        Cursor cursor = db.query(tableName, null, "timestamp >= ? AND timestamp < ?",
                new String[] { String.valueOf(startTime), String.valueOf(endTime) }, null, null,
                ascending ? "timestamp ASC" : "timestamp DESC");
        ArrayList<HeartrateSample> samples = new ArrayList<>();
        while (cursor.moveToNext())
            samples.add(new HeartrateSample(cursor.getInt(cursor.getColumnIndexOrThrow("timestamp")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("heartrate"))));
        cursor.close();
        return samples;
    }

    public static void deleteMeasurement(int timestamp) {
        if (db == null) {
            AppUtils.logError("HeartrateRepository.deleteMeasurement db == null");
            return;
        }
        db.delete(tableName, "timestamp = ?", new String[] { String.valueOf(timestamp) });
    }

    public static int count() {
        if (db == null) {
            AppUtils.logError("HeartrateRepository.count db == null");
            return 0;
        }
        return (int) DatabaseUtils.queryNumEntries(db, tableName);
    }
}
