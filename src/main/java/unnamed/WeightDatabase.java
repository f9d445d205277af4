/*
 * Keeps scale measurements and their computed level limits in one SQLite table, and maps rows to
 * and from WeightRecord. Writes build a full ContentValues through toContentValues, then either
 * replace the row on its time key or update the row found by time. Reads go through db.query and
 * parseRow. A null from parseRow makes query discard its whole result. getLastWeight builds on
 * getLatestRecord for the main profile named in MainService.userSettings. addMeasurement filters
 * live scale readings before anything reaches the table.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import evmero.mibandmaster.MainService;

import java.util.ArrayList;

/**
 * Static access to the weight measurement table. Records are keyed by their time in seconds. db is
 * set only by createTable, and every method logs and gives up while it is null.
 */
public class WeightDatabase
{
    /**
     * Every statement builds its SQL or table argument from this name, so it has to hold the same
     * value from createTable onwards.
     */
    public static String tableName = "weight";
    /**
     * Shared by all methods; while it is unset, reads return null and writes do nothing.
     */
    public static SQLiteDatabase db;

    /**
     * Must run before any other call, because it is the only place db gets its value.
     */
    public static void createTable(SQLiteDatabase _db)
    {
        db = _db;
        // IF NOT EXISTS makes a repeat call keep the stored rows, but it also leaves an existing
        // table's columns as they are. Because time is the integer primary key, a second row with
        // the same time conflicts. The limit columns default to -1, the same "not computed" value
        // WeightRecord starts with.
        db.execSQL("CREATE TABLE IF NOT EXISTS `" + tableName + "` (" +
                "`time` integer primary key," +
                "`weight` real," +
                "`impedance` integer," +
                "`moisture` real," +
                "`muscle` real," +
                "`bone_mass` real," +
                "`visceral_fat` integer," +
                "`fat_rate` real," +
                "`bmi` real," +
                "`bmr` integer," +
                "`profile` integer DEFAULT " + Constants.defaultWeightProfileId + "," +
                "`moisture_p0` real DEFAULT -1," +
                "`moisture_p1` real DEFAULT -1," +
                "`muscle_p0` real DEFAULT -1," +
                "`muscle_p1` real DEFAULT -1," +
                "`fat_rate_p0` real DEFAULT -1," +
                "`fat_rate_p1` real DEFAULT -1," +
                "`fat_rate_p2` real DEFAULT -1," +
                "`fat_rate_p3` real DEFAULT -1," +
                "`bone_mass_p0` real DEFAULT -1," +
                "`bone_mass_p1` real DEFAULT -1," +
                "`visceral_fat_p0` integer DEFAULT -1," +
                "`visceral_fat_p1` integer DEFAULT -1," +
                "`bmr_p0` integer DEFAULT -1," +
                "`bmi_p0` real DEFAULT -1," +
                "`bmi_p1` real DEFAULT -1," +
                "`bmi_p2` real DEFAULT -1" +
                ");");
    }

    /**
     * Writes every column, limits included. A save or update therefore overwrites the whole stored
     * row with the record's values. The pNN column names map to the named fields here and in
     * parseRow, so a new column has to be added in both places and in createTable.
     */
    public static ContentValues toContentValues(WeightRecord record)
    {
        ContentValues values = new ContentValues();
        values.put("time", record.time);
        values.put("weight", record.weight);
        values.put("impedance", record.impedance);
        values.put("moisture", record.moisture);
        values.put("muscle", record.muscle);
        values.put("bone_mass", record.boneMass);
        values.put("visceral_fat", record.visceralFat);
        values.put("fat_rate", record.fatRate);
        values.put("bmi", record.bmi);
        values.put("bmr", record.bmr);
        // The profile is always put explicitly, so the column's DEFAULT never applies to rows
        // written through this class.
        values.put("profile", record.profileId);
        values.put("moisture_p0", record.moistureInsufficientMax);
        values.put("moisture_p1", record.moistureNormalMax);
        values.put("muscle_p0", record.muscleInsufficientMax);
        values.put("muscle_p1", record.muscleNormalMax);
        values.put("fat_rate_p0", record.fatRateVeryLowMax);
        values.put("fat_rate_p1", record.fatRateLowMax);
        values.put("fat_rate_p2", record.fatRateNormalMax);
        values.put("fat_rate_p3", record.fatRateAboveAverageMax);
        values.put("bone_mass_p0", record.boneMassInsufficientMax);
        values.put("bone_mass_p1", record.boneMassNormalMax);
        values.put("visceral_fat_p0", record.visceralFatNormalMax);
        values.put("visceral_fat_p1", record.visceralFatHighMax);
        values.put("bmr_p0", record.bmrGoal);
        values.put("bmi_p0", record.bmiLowMax);
        values.put("bmi_p1", record.bmiNormalMax);
        values.put("bmi_p2", record.bmiSlightObesityMax);
        return values;
    }

    /**
     * Returns null when any column is missing, so one bad row cannot pass as a record.
     */
    public static WeightRecord parseRow(Cursor cursor)
    {
        // Resets the helper's failure flag before reading. All columns are read first and checked
        // once through hasParseFailed, so without this reset a failure from an earlier row would
        // reject this one.
        MiBandDatabaseHelper.clearParseFailed();
        WeightRecord record = new WeightRecord();
        record.time = MiBandDatabaseHelper.getIntColumn(cursor, "time");
        record.weight = MiBandDatabaseHelper.getFloatColumn(cursor, "weight");
        record.impedance = MiBandDatabaseHelper.getIntColumn(cursor, "impedance");
        record.moisture = MiBandDatabaseHelper.getFloatColumn(cursor, "moisture");
        record.muscle = MiBandDatabaseHelper.getFloatColumn(cursor, "muscle");
        record.boneMass = MiBandDatabaseHelper.getFloatColumn(cursor, "bone_mass");
        record.visceralFat = MiBandDatabaseHelper.getIntColumn(cursor, "visceral_fat");
        record.fatRate = MiBandDatabaseHelper.getFloatColumn(cursor, "fat_rate");
        record.bmi = MiBandDatabaseHelper.getFloatColumn(cursor, "bmi");
        record.bmr = MiBandDatabaseHelper.getIntColumn(cursor, "bmr");
        record.profileId = MiBandDatabaseHelper.getIntColumn(cursor, "profile");
        record.moistureInsufficientMax = MiBandDatabaseHelper.getFloatColumn(cursor, "moisture_p0");
        record.moistureNormalMax = MiBandDatabaseHelper.getFloatColumn(cursor, "moisture_p1");
        record.muscleInsufficientMax = MiBandDatabaseHelper.getFloatColumn(cursor, "muscle_p0");
        record.muscleNormalMax = MiBandDatabaseHelper.getFloatColumn(cursor, "muscle_p1");
        record.fatRateVeryLowMax = MiBandDatabaseHelper.getFloatColumn(cursor, "fat_rate_p0");
        record.fatRateLowMax = MiBandDatabaseHelper.getFloatColumn(cursor, "fat_rate_p1");
        record.fatRateNormalMax = MiBandDatabaseHelper.getFloatColumn(cursor, "fat_rate_p2");
        record.fatRateAboveAverageMax = MiBandDatabaseHelper.getFloatColumn(cursor, "fat_rate_p3");
        record.boneMassInsufficientMax = MiBandDatabaseHelper.getFloatColumn(cursor, "bone_mass_p0");
        record.boneMassNormalMax = MiBandDatabaseHelper.getFloatColumn(cursor, "bone_mass_p1");
        record.visceralFatNormalMax = MiBandDatabaseHelper.getIntColumn(cursor, "visceral_fat_p0");
        record.visceralFatHighMax = MiBandDatabaseHelper.getIntColumn(cursor, "visceral_fat_p1");
        record.bmrGoal = MiBandDatabaseHelper.getIntColumn(cursor, "bmr_p0");
        record.bmiLowMax = MiBandDatabaseHelper.getFloatColumn(cursor, "bmi_p0");
        record.bmiNormalMax = MiBandDatabaseHelper.getFloatColumn(cursor, "bmi_p1");
        record.bmiSlightObesityMax = MiBandDatabaseHelper.getFloatColumn(cursor, "bmi_p2");

        // Any failed column discards the whole record, including the values read before the
        // failure.
        if (MiBandDatabaseHelper.hasParseFailed())
        {
            AppUtils.logError("WeightDatabase.parseRow error");
            return null;
        }
        return record;
    }

    /**
     * Returns every column, oldest first, and limit is the SQL LIMIT text (null means no limit).
     * An empty list means no row matched. null means db is unset or some row failed to parse, and
     * callers have to treat those two results differently.
     */
    public static ArrayList<WeightRecord> query(String selection, String[] selectionArgs, String limit)
    {
        if (db == null)
        {
            AppUtils.logError("WeightDatabase.query db == null");
            return null;
        }
        // The fixed time ordering is what makes getRecords and getRecord results come oldest
        // first.
        Cursor cursor = db.query(tableName, null, selection, selectionArgs, null, null, "time ASC", limit);
        ArrayList<WeightRecord> records = new ArrayList<>();
        // moveToFirst is false on an empty result, so the loop is skipped and the empty list is
        // returned.
        if (cursor.moveToFirst())
        {
            do
            {
                WeightRecord record = parseRow(cursor);
                if (record == null)
                {
                    // The cursor is closed before the early return. One bad row drops the rows
                    // already collected, so callers never see a partial list.
                    cursor.close();
                    return null;
                }
                records.add(record);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return records;
    }

    /**
     * The profile's records from fromTime (seconds, inclusive) on, oldest first. null on a read
     * error.
     */
    public static ArrayList<WeightRecord> getRecords(long fromTime, int profileId)
    {
        // Both values are passed as bound arguments. For example, fromTime 1000 and profile 2
        // return that profile's rows with time 1000 or later, without any limit.
        return query("time >= ? AND profile = ?", new String[]{ String.valueOf(fromTime), String.valueOf(profileId) }, null);
    }

    /**
     * The profile's newest record, or null when it has none.
     */
    public static WeightRecord getLatestRecord(int profileId)
    {
        if (db == null)
        {
            AppUtils.logError("WeightDatabase.getLatestRecord db == null");
            return null;
        }
        // Sorting by time in descending order with LIMIT 1 yields only the newest row of the
        // profile. A row that fails to parse also comes back as null, so it looks the same as an
        // empty profile.
        Cursor cursor = db.query(tableName, null, "profile = ?", new String[]{ String.valueOf(profileId) }, null, null, "time DESC", "1");
        WeightRecord record = null;
        if (cursor.moveToFirst()) record = parseRow(cursor);
        cursor.close();
        return record;
    }

    /**
     * The newest weight (kg) of the main profile, or -1 when there is none.
     */
    public static float getLastWeight()
    {
        // Before the settings exist there is no main profile to look up, so this reports -1 just
        // as for an empty profile. WeightData reads -1 as "fall back to the entered weight".
        if (MainService.userSettings == null) return -1f;
        WeightRecord record = getLatestRecord(MainService.userSettings.weightMainProfile);
        return record != null ? record.weight : -1f;
    }

    /**
     * Stores a reading from the scale for the profile. A reading from the scale's history is
     * always kept; a live one only when it is stable, still on the scale and not waiting for its
     * impedance. Readings of one weighing share their time, so a later reading of the same weighing
     * replaces the earlier one. Returns the stored record, or null when nothing was stored.
     */
    public static WeightRecord addMeasurement(SyncUtils data, int profileId)
    {
        // Nothing to store.
        if (data == null) return null;
        // This filter runs before the db check, so a live reading that is merely unstable is
        // dropped without logging an error. Example: a live reading with stabilized true,
        // weightRemoved false and impedance still being measured returns null here; the same
        // weighing is stored once its impedance is done.
        if (!data.fromHistory && (!data.stabilized || data.weightRemoved || data.isMeasuringImpedance())) return null;

        if (db == null)
        {
            AppUtils.logError("WeightDatabase.addMeasurement db == null");
            return null;
        }

        // Only time, weight, impedance and profile are set here. The body values stay 0 and the
        // limits stay -1 from WeightRecord's defaults.
        WeightRecord record = new WeightRecord();
        record.time = data.timestamp;
        record.weight = data.weight;
        record.impedance = data.impedance;
        record.profileId = profileId;

        // A replace deletes the row that had the same time and inserts this one. Body values and
        // limits computed earlier for that weighing are lost with it.
        db.insertWithOnConflict(tableName, null, toContentValues(record), SQLiteDatabase.CONFLICT_REPLACE);
        Log.d("MBM", "WeightDatabase.addMeasurement time=" + record.time + ", weight=" + record.weight + ", profile=" + profileId);
        return record;
    }

    /**
     * The record stored under time (seconds), or null.
     */
    public static WeightRecord getRecord(int time)
    {
        // Matches on time alone, from any profile. Because time is the primary key, at most one
        // row can match. A null from query (no db or a bad row) is also turned into null here.
        ArrayList<WeightRecord> records = query("time = ?", new String[]{ String.valueOf(time) }, "1");
        return records != null && records.size() > 0 ? records.get(0) : null;
    }

    /**
     * Stores the record under its time, replacing one stored there.
     */
    public static void save(WeightRecord record)
    {
        // Unlike update, this inserts the row when no row has that time yet.
        if (db == null)
        {
            AppUtils.logError("WeightDatabase.save db == null");
            return;
        }
        db.insertWithOnConflict(tableName, null, toContentValues(record), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Changes only an existing row whose time matches record.time. When there is none, nothing is
     * written, and no error is logged.
     */
    public static void update(WeightRecord record)
    {
        if (db == null)
        {
            AppUtils.logError("WeightDatabase.update db == null");
            return;
        }
        db.update(tableName, toContentValues(record), "time = ?", new String[]{ String.valueOf(record.time) });
    }

    /**
     * Removes the row with that time whatever its profile; a time with no row changes nothing.
     */
    public static void delete(int time)
    {
        if (db == null)
        {
            AppUtils.logError("WeightDatabase.delete db == null");
            return;
        }
        db.delete(tableName, "time = ?", new String[]{ String.valueOf(time) });
    }

    /**
     * Gives the records of one profile to another (a measurement assigned to no profile, -1, to the
     * profile its user chose).
     */
    public static void moveToProfile(int fromProfileId, int toProfileId)
    {
        // Example: moveToProfile(-1, 3) gives every unassigned record to profile 3. When both ids
        // are equal, the rows keep their profile.
        if (db == null)
        {
            AppUtils.logError("WeightDatabase.moveToProfile db == null");
            return;
        }
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("profile", toProfileId);
        db.update(tableName, values, "profile = ?", new String[]{ String.valueOf(fromProfileId) });
    }

    /**
     * Removes every record of the profile, at any time.
     */
    public static void deleteByProfile(int profileId)
    {
        if (db == null)
        {
            AppUtils.logError("WeightDatabase.deleteByProfile db == null");
            return;
        }
        db.delete(tableName, "profile = ?", new String[]{ String.valueOf(profileId) });
    }
}
