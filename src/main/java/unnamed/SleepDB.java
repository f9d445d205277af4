/*
 * Stores detected sleep periods in a SQLite table and keeps that table in step with stored
 * activity data. createTable must run first: it creates the table and also sets the shared static
 * handle that most methods check, logging an error and returning null or nothing when it is
 * missing. Rows are read through parseRow into SleepRow values, which most queries then copy into
 * SleepRecord objects for callers. updateSleepData reruns sleep detection over activity data,
 * deletes the regenerated span of unprotected rows and inserts the results that overlap nothing.
 * Like addSleep and updateRow, it passes the changed records to FitSyncHelper when
 * userSettings.gfSync is 1.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import evmero.mibandmaster.MainService;

import java.util.ArrayList;

public class SleepDB {

    public static String tableName = "sleep";
    /**
     * Set only by createTable; until then it is null, so earlier calls just log an error.
     */
    public static SQLiteDatabase db;

    /**
     * Inserts the record as a new row, with id left for SQLite to assign as the integer primary
     * key. When gfSync is 1, only this one record is then handed to FitSyncHelper.
     */
    public static void addSleep (SleepRecord sleepRecord)
    {
        ContentValues values = new ContentValues();
        values.put("start_time", sleepRecord.startTime);
        values.put("end_time", sleepRecord.endTime);
        values.put("awake", sleepRecord.awake);
        values.put("deep", sleepRecord.deep);
        values.put("light", sleepRecord.light);
        values.put("stages", sleepRecord.stages);
        values.put("deleted", sleepRecord.deleted);
        values.put("manually", sleepRecord.manually);

        if (db == null)
        {
            AppUtils.logError("SleepDB.AddSleep mDB == null");
            return;
        }
        db.insert(tableName, null, values);

        Log.d("MBM", "SleepDB.AddSleep row inserted, start_time=" + sleepRecord.startTime + ", end_time=" + sleepRecord.endTime
            + ", stages=" + sleepRecord.stages);

        // Not reached after the early return above, so nothing is synced when no handle was
        // available to write the row.
        if (MainService.userSettings.gfSync == 1)
        {
            ArrayList<SleepRecord> sleeps = new ArrayList<>();
            sleeps.add(sleepRecord);
            FitSyncHelper.syncSleepData(MainService.appContext, sleeps, false);
        }
    }

    /**
     * Must be called before the other methods: besides creating the table if it is absent, it
     * stores the given handle as the shared db. Only the getData overload that takes its own
     * handle does without it. stages is stored as text and every other field as integer.
     */
    public static void createTable (SQLiteDatabase _db)
    {
        db = _db;
        db.execSQL("CREATE TABLE IF NOT EXISTS `" + tableName + "` (" +
                "`id` integer primary key," +
                "`start_time` integer," +
                "`end_time` integer," +
                "`awake` integer," +
                "`deep` integer," +
                "`light` integer," +
                "`stages` text," +
                "`deleted` integer," +
                "`manually` integer" +
                ");");
    }

    /**
     * Returns every row whose interval overlaps [startTime, endTime], excluding the row with id
     * omitID and, unless includeDeleted is set, rows flagged deleted. The four OR clauses cover a
     * row inside the range, a row containing the range, a row starting inside and ending after,
     * and a row starting before and ending inside. Touching endpoints count as overlap: for the
     * range 100..200, a row 150..250 matches the third clause and a row 50..100 matches the
     * fourth. Returns null on a missing handle or a parse failure, which callers must tell apart
     * from an empty list.
     */
    public static ArrayList<SleepRecord> findSleep(int startTime, int endTime, int omitID,
                                                   boolean includeDeleted)
    {
        if (db == null)
        {
            AppUtils.logError("SleepDB.FindSleep mDB == null");
            return null;
        }
        // The argument array must match the placeholders one for one: omitID comes first, then the
        // values for each clause in turn. The third clause uses endTime twice and the fourth uses
        // startTime twice.
        Cursor cursor = db.query(tableName,
                null,
                "(id != ?) AND " + (includeDeleted ? "" : "(deleted = 0) AND ") +
                        "(" +
                        "(start_time >= ? AND end_time <= ?) OR (start_time <= ? AND end_time >= ?) OR " +
                        "(start_time >= ? AND end_time >= ? AND start_time <= ?) OR (start_time <= ? AND end_time <= ? AND end_time >= ?)" +
                        ")",
                new String[]{String.valueOf(omitID),
                        String.valueOf(startTime), String.valueOf(endTime),
                        String.valueOf(startTime), String.valueOf(endTime),
                        String.valueOf(startTime), String.valueOf(endTime), String.valueOf(endTime),
                        String.valueOf(startTime), String.valueOf(endTime), String.valueOf(startTime) },
                null,
                null,
                null);

        ArrayList<SleepRecord> sleeps = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                SleepRow rowInfo = parseRow(cursor);
                // A single unparsable row discards the whole result rather than returning a
                // partial list.
                if (rowInfo == null)
                {
                    AppUtils.logError("SleepDB.FindSleep rowInfo == null");
                    cursor.close();
                    return null;
                }

                SleepRecord sl = new SleepRecord(rowInfo.id, rowInfo.startTime, rowInfo.endTime, rowInfo.awake,
                        rowInfo.deep, rowInfo.light, rowInfo.stages, rowInfo.deleted, rowInfo.manually);

                sleeps.add(sl);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return sleeps;
    }

    /**
     * Builds the column values without id, so they suit an update keyed by id, as in updateRow.
     */
    public static ContentValues toContentValues(SleepRow row)
    {
        ContentValues values = new ContentValues();
        values.put("start_time", row.startTime);
        values.put("end_time", row.endTime);
        values.put("awake", row.awake);
        values.put("deep", row.deep);
        values.put("light", row.light);
        values.put("stages", row.stages);
        values.put("deleted", row.deleted);
        values.put("manually", row.manually);

        return values;
    }

    /**
     * Uses the shared handle; the overload below accepts any database that holds the same table.
     */
    public static ArrayList<SleepRecord> getData(int startTime, int endTime)
    {
        return getData(startTime, endTime, db);
    }

    /**
     * Returns rows lying fully inside the window, starting at or after startTime and ending
     * strictly before endTime. For the window 100..200, a row 120..200 is excluded and a row
     * 120..199 is included. Deleted rows are not filtered out.
     */
    public static ArrayList<SleepRecord> getData(int startTime, int endTime, SQLiteDatabase db2)
    {
        if (db2 == null)
        {
            AppUtils.logError("SleepDB.GetData db == null");
            return null;
        }
        Cursor cursor = db2.query(tableName,
                null,
                "start_time >= ? AND end_time < ?",
                new String[]{ String.valueOf(startTime), String.valueOf(endTime) },
                null,
                null,
                null);

        ArrayList<SleepRecord> sleeps = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                SleepRow rowInfo = parseRow(cursor);
                if (rowInfo == null)
                {
                    AppUtils.logError("SleepDB.GetData rowInfo == null");
                    cursor.close();
                    return null;
                }

                SleepRecord sl = new SleepRecord(rowInfo.id, rowInfo.startTime, rowInfo.endTime, rowInfo.awake,
                        rowInfo.deep, rowInfo.light, rowInfo.stages, rowInfo.deleted, rowInfo.manually);

                sleeps.add(sl);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return sleeps;
    }

    /**
     * Returns the raw SleepRow values, ids included, for rows flagged deleted = 1, where the other
     * queries wrap rows in SleepRecord. Gives an empty list when there are none, and null on a
     * missing handle or a parse failure.
     */
    public static ArrayList<SleepRow> getDeleted()
    {
        if (db == null)
        {
            AppUtils.logError("SleepDB.GetDeleted mDB == null");
            return null;
        }
        Cursor cursor = db.query(tableName,
        null,
                "(deleted = 1)",
                null,
                null,
                null,
                null);

        ArrayList<SleepRow> sleeps = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                SleepRow rowInfo = parseRow(cursor);
                if (rowInfo == null)
                {
                    AppUtils.logError("SleepDB.GetDeleted rowInfo == null");
                    cursor.close();
                    return null;
                }

                sleeps.add(rowInfo);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return sleeps;
    }

    /**
     * Sorts by end_time ascending and reads the last row, so the result is the row that ends
     * latest; ties follow whatever order SQLite returns. With false the selection string is empty,
     * so no filter applies and deleted rows count. Returns null when no row qualifies, the handle
     * is missing or parsing fails.
     */
    public static SleepRecord getLastSleep(boolean excludeDeleted)
    {
        if (db == null)
        {
            AppUtils.logError("SleepDB.GetLastSleep mDB == null");
            return null;
        }
        Cursor cursor = db.query(tableName,
                null,
                excludeDeleted ? "deleted = 0" : "",
                null,
                null,
                null,
                "end_time ASC");

        SleepRecord res = null;

        if (cursor.moveToLast()) {
            SleepRow rowInfo = parseRow(cursor);
            if (rowInfo == null)
            {
                AppUtils.logError("SleepDB.GetLastSleep rowInfo == null");
                cursor.close();
                return null;
            }

            res = new SleepRecord(rowInfo.id, rowInfo.startTime, rowInfo.endTime, rowInfo.awake,
                    rowInfo.deep, rowInfo.light, rowInfo.stages, rowInfo.deleted, rowInfo.manually);
        }
        cursor.close();

        return res;
    }

    /**
     * Looks up one row by id and returns it parsed. It logs an error and returns null both when no
     * row has this id and when parsing fails, and callers cannot tell the two cases apart.
     */
    public static SleepRow getRow(int id)
    {
        SleepRow sleepDBInfo = null;
        if (db == null)
        {
            AppUtils.logError("SleepDB.GetRow mDB == null");
            return null;
        }
        Cursor cursor = db.query(tableName,
                null,
                "id=" + id,
                null,
                null,
                null,
                null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                sleepDBInfo = parseRow(cursor);
            }
            cursor.close();
        }
        if (sleepDBInfo == null)
        {
            AppUtils.logError("SleepDB.GetRow sleepDBInfo == null");
            return null;
        }
        return sleepDBInfo;
    }

    /**
     * Reads the current cursor row by column name. The helper's shared failure flag is cleared
     * first and checked only after all nine reads, so any read that sets it makes the method
     * return null instead of a partly filled row. Clearing, reading and checking must stay
     * together in this order.
     */
    public static SleepRow parseRow(Cursor cursor)
    {
        MiBandDatabaseHelper.clearParseFailed();
        int id = MiBandDatabaseHelper.getIntColumn(cursor, "id");
        int start_time = MiBandDatabaseHelper.getIntColumn(cursor, "start_time");
        int end_time = MiBandDatabaseHelper.getIntColumn(cursor, "end_time");
        int awake = MiBandDatabaseHelper.getIntColumn(cursor, "awake");
        int deep = MiBandDatabaseHelper.getIntColumn(cursor, "deep");
        int light = MiBandDatabaseHelper.getIntColumn(cursor, "light");
        String stages = MiBandDatabaseHelper.getStringColumn(cursor, "stages");
        int deleted = MiBandDatabaseHelper.getIntColumn(cursor, "deleted");
        int manually = MiBandDatabaseHelper.getIntColumn(cursor, "manually");

        if (MiBandDatabaseHelper.hasParseFailed())
        {
            AppUtils.logError("SleepDB.ParseRow error");
            return null;
        }

        return new SleepRow(id, start_time, end_time, awake, deep, light, stages, deleted, manually);
    }

    /**
     * Deletes the row with this id whatever its deleted or manually flags, and logs the count of
     * deleted rows, which is 0 if none matched. No sync is triggered.
     */
    public static void removeSleep(int id)
    {
        if (db == null)
        {
            AppUtils.logError("SleepDB.RemoveSleep mDB == null");
            return;
        }
        else Log.d("MBM", "SleepDB.RemoveSleep mDB.delete");
        int rows = db.delete(tableName, "id = " + id, null);
        Log.d("MBM", "SleepDB.RemoveSleep " + rows + " rows deleted, id = " + id);
    }

    /**
     * Deletes rows that start at or after startTime. With 0, every row with a non-negative
     * start_time goes, including deleted and manual ones, as a full rebuild needs. Any other value
     * spares rows flagged deleted or manually, so user edits survive an incremental rebuild. For
     * example, removeSleepDataFrom(5000) removes an automatic row starting at 6000 but keeps a
     * manual row starting at 6000.
     */
    public static void removeSleepDataFrom(int startTime)
    {
        if (db == null)
        {
            AppUtils.logError("SleepDB.RemoveSleepDataFrom mDB == null");
            return;
        }
        else Log.d("MBM", "SleepDB.RemoveSleepDataFrom mDB.delete");
        int rows;
        if (startTime == 0)
            rows = db.delete(tableName, "(start_time >= " + startTime + ")", null);
        else
            rows = db.delete(tableName, "(deleted = 0) AND (manually = 0) AND (start_time >= " + startTime + ")", null);
        Log.d("MBM", "SleepDB.RemoveSleepDataFrom " + rows + " rows deleted, start_time = " + startTime);
    }

    /**
     * Overwrites every column except id in the row matching row.id. An update that touches any
     * number of rows other than one is logged as an error but not reported to the caller. When
     * gfSync is 1 the record is still passed on for sync.
     */
    public static void updateRow(SleepRow row)
    {
        ContentValues values = toContentValues(row);

        if (db == null)
        {
            AppUtils.logError("SleepDB.UpdateRow mDB == null");
            return;
        }
        else Log.d("MBM", "SleepDB.UpdateRow mDB.update");

        AppUtils.logContentValues(values, "SleepDB.UpdateRow");
        int numberOfRowsAffected = db.update(tableName, values, "id = ?", new String[] { String.valueOf(row.id) });
        if (numberOfRowsAffected == 1)
        {
            Log.d("MBM", "SleepDB.UpdateRow updated");
        }
        else
        {
            AppUtils.logError("SleepDB.UpdateRow error rows=" + numberOfRowsAffected);
        }

        if (MainService.userSettings.gfSync == 1)
        {
            ArrayList<SleepRecord> sleeps = new ArrayList<>();
            sleeps.add(new SleepRecord(row.id, row.startTime, row.endTime, row.awake, row.deep, row.light, row.stages, row.deleted, row.manually));
            FitSyncHelper.syncSleepData(MainService.appContext, sleeps, false);
        }
    }

    /**
     * Regenerates sleep rows from stored activity data up to userSettings.lastSyncTime. A full
     * update starts at 0. Otherwise it starts 1800 before the start of the latest-ending row,
     * clamped at 0: a last sleep starting at 10000 gives 8200, and one starting at 1000 gives 0.
     * With no rows yet, startDate stays 0.
     */
    public static void updateSleepData(boolean isFullUpdate)
    {
        int startDate = 0;
        if (!isFullUpdate)
        {
            SleepRecord lastSleep = getLastSleep(false);
            if (lastSleep != null)
                startDate = Math.max(lastSleep.startTime - 1800, 0);
        }

        ArrayList<ActivityRecord> activityData = ActivityStore.getActivityData(startDate, MainService.userSettings.lastSyncTime);
        if (activityData == null || activityData.size() == 0)
        {
            AppUtils.logError("SleepDB.UpdateSleepData activityData == null || activityData.size() == 0");
            return;
        }

        // The parser steps are run in this order, and getSleeps is read only after all four.
        SleepParser sleepParser = new SleepParser(activityData, false);

        sleepParser.prepareData();
        sleepParser.detectSleep();
        sleepParser.mergeSleeps();
        sleepParser.calculateStages();

        ArrayList<SleepRecord> sleeps = sleepParser.getSleeps();
        // Nothing is deleted when detection finds no sleeps, so existing rows survive an empty
        // result.
        if (sleeps.size() == 0) return;
        if (isFullUpdate)
        {
            removeSleepDataFrom(0);
        } else
        {
            // An incremental update clears from the start of the first sleep in the parser's list.
            // Deleted and manual rows in that span are kept and then act as collisions below.
            removeSleepDataFrom(sleeps.get(0).startTime);
        }
        ArrayList<SleepRecord> newSleepRows = new ArrayList<>();
        for (int i = 0; i < sleeps.size(); i++)
        {
            SleepRecord sleep = sleeps.get(i);
            // Any overlapping row, deleted ones included, blocks the insert. Passing -1 excludes
            // no id that SQLite assigned itself. A null result is treated as no collision.
            ArrayList<SleepRecord> collisions = findSleep(sleep.startTime, sleep.endTime, -1, true);
            if (collisions != null && collisions.size() != 0)
            {
                AppUtils.logInfo("SleepDB.UpdateSleepData found collision for " + sleep.startTime + " " + sleep.endTime +
                        " " + AppUtils.formatTime(sleep.startTime) + "->" + AppUtils.formatTime(sleep.endTime));
            }
            else {
                ContentValues values = new ContentValues();
                values.put("start_time", sleep.startTime);
                values.put("end_time", sleep.endTime);
                values.put("awake", sleep.awake);
                values.put("deep", sleep.deep);
                values.put("light", sleep.light);
                values.put("stages", sleep.stages);
                values.put("deleted", sleep.deleted);
                values.put("manually", sleep.manually);
                // A missing handle ends the whole method here, before the sync step, so rows
                // inserted earlier in this call are not synced.
                if (db == null) {
                    AppUtils.logError("SleepDB.UpdateSleepData mDB == null");
                    return;
                }
                newSleepRows.add(sleep);
                db.insert(tableName, null, values);
                Log.d("MBM", "SleepDB.UpdateSleepData row inserted, start_time=" + sleep.startTime +
                        ", end_time=" + sleep.endTime + " " + AppUtils.formatTime(sleep.startTime) + "->" + AppUtils.formatTime(sleep.endTime) + ", stages=" + sleep.stages);
            }
        }
        // Only the rows newly inserted by this run are synced, in one batch; sleeps skipped as
        // collisions are not sent.
        if (MainService.userSettings.gfSync == 1)
        {
            FitSyncHelper.syncSleepData(MainService.appContext, newSleepRows, false);
        }
    }
}
