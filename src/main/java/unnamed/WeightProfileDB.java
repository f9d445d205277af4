/*
 * Stores user profiles (name, gender, height, birth day, month and year) in one SQLite table,
 * using static methods that share one database handle. initTable must run first, because it stores
 * the handle and makes sure the table exists. While the handle is null, every other method except
 * toContentValues and parseRow logs an error and then does nothing or returns null, -1 or false.
 * getProfileList reads all rows into the static profiles cache and clears profilesStale, and
 * insert, remove and update set profilesStale again so callers can tell the cache is out of date.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class WeightProfileDB
{
    /**
     * Last list read by getProfileList; null until the first successful read.
     */
    public static ArrayList<ProfileData> profiles = null;
    /**
     * Starts true because no list has been read yet; every write sets it, and only a full
     * getProfileList read clears it.
     */
    public static boolean profilesStale = true;
    public static String TABLE_NAME = "weight_profile";
    public static SQLiteDatabase mDB;

    /**
     * The id -1 is never written: toContentValues leaves id out, so the database assigns the next
     * autoincrement id.
     */
    public static void createDefaultRow()
    {
        Log.d("", "WeightProfileDB.CreateDefaultRow insert default row");
        insertProfile(new ProfileData(-1,
                Constants.DEFAULT_PROFILE_NAME,
                Constants.defaultUserInfoGender,
                Constants.defaultUserInfoHeight,
                Constants.defaultUserInfoDay,
                Constants.defaultUserInfoMonth,
                Constants.defaultUserInfoYear));
    }

    /**
     * Returns true when the probe query fails, which is treated as the table not existing before
     * this call; an existing table gives false.
     */
    public static boolean initTable(SQLiteDatabase db)
    {
        boolean wasCreated = false;
        mDB = db;
        try
        {
            // Any exception from this probe counts as a missing table, not only a missing-table
            // error.
            Cursor mCursor = mDB.query(TABLE_NAME, null, null, null, null, null, null);
            mCursor.close();
        }
        catch (Exception e)
        {
            wasCreated = true;
        }
        // IF NOT EXISTS makes this a no-op when the table is already there, so initTable can be
        // called repeatedly.
        mDB.execSQL("CREATE TABLE IF NOT EXISTS `" + TABLE_NAME +
                "` ("
                + "`id` integer primary key autoincrement,"
                + "`name` text,"
                + "`gender` integer,"
                + "`height` integer,"
                + "`day` integer,"
                + "`month` integer,"
                + "`year` integer"
                + ");");
        return wasCreated;
    }

    /**
     * Maps every column except id, so the same values work for insert, where the database picks
     * the id, and for update, where the id goes in the where clause.
     */
    public static ContentValues toContentValues(ProfileData rowInfo) {
        ContentValues cv = new ContentValues();
        cv.put("name", rowInfo.name);
        cv.put("gender", rowInfo.gender);
        cv.put("height", rowInfo.height);
        cv.put("day", rowInfo.birthDay);
        cv.put("month", rowInfo.birthMonth);
        cv.put("year", rowInfo.birthYear);
        return cv;
    }

    /**
     * Returns an empty list for an empty table, and null if the handle is missing or any row fails
     * to parse. Only a complete successful read replaces the cache and clears profilesStale.
     */
    public static ArrayList<ProfileData> getProfileList() {
        if (mDB == null) {
            AppUtils.logError("WeightProfileDB.GetList mDB == null");
            return null;
        }
        Cursor mCursor = mDB.query(TABLE_NAME, null, null, null, null, null, null);
        ArrayList<ProfileData> rowList = new ArrayList<>();
        if (mCursor.moveToFirst())
        {
            do
            {
                // One bad row discards the whole list, so callers never receive a partial list and
                // the cache keeps its previous value.
                ProfileData rowInfo = parseRow(mCursor);
                if (rowInfo == null)
                {
                    AppUtils.logError("WeightProfileDB.GetList rowInfo == null");
                    mCursor.close();
                    return null;
                }
                else
                {
                    rowList.add(rowInfo);
                }
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        profiles = rowList;
        profilesStale = false;
        return rowList;
    }

    // return ProfileData, return null if not found
    public static ProfileData getProfile(int rowId) {
        if (mDB == null) {
            AppUtils.logError("WeightProfileDB.GetRow mDB == null");
            return null;
        }
        // id is the primary key, so at most one row matches; a row that fails to parse also gives
        // null, the same as a missing id.
        Cursor mCursor = mDB.query(TABLE_NAME, null, "id=?", new String[] { String.valueOf(rowId) }, null, null, null);
        ProfileData rowInfo = null;
        if (mCursor != null)
        {
            if (mCursor.moveToFirst())
            {
                rowInfo = parseRow(mCursor);
            }
            mCursor.close();
        }
        if (rowInfo == null) {
            AppUtils.logError("WeightProfileDB.GetRow notificationDBInfo == null");
            return null;
        }
        return rowInfo;
    }

    public static int insertProfile(ProfileData rowInfo) {
        if (mDB == null) {
            AppUtils.logError("WeightProfileDBInfo.InsertRow mDB == null");
            return -1;
        }
        Log.d("", "WeightProfileDB.InsertRow mDB.insert");
        // SQLiteDatabase.insert returns the new row id or -1 on failure, so -1 here means either
        // no handle or a failed insert; the long id is narrowed to int.
        int rowId = (int) mDB.insert(TABLE_NAME, null, toContentValues(rowInfo));
        Log.d("", "WeightProfileDB.InsertRow row inserted, ID = " + rowId);
        // Set even when the insert returned -1.
        profilesStale = true;
        return rowId;
    }

    public static boolean isProfileNameExists(String profileName) {
        if (mDB == null) {
            AppUtils.logError("WeightProfileDB.IsProfileNameExists mDB == null");
            return false;
        }
        // String.valueOf turns a null name into the text "null", so a null argument searches for a
        // profile literally named null.
        Cursor mCursor = mDB.query(TABLE_NAME, null, "name=?", new String[] { String.valueOf(profileName) }, null, null, null);
        // One matching row is enough; how many rows match is never read.
        if (mCursor != null && mCursor.moveToFirst()) {
            mCursor.close();
            return true;
        } else {
            if (mCursor != null) mCursor.close();
            return false;
        }
    }

    /**
     * Clears the helper's failure flag before the reads so an earlier failure cannot carry over.
     * The flag is checked once after all seven reads, so a failure in any column returns null.
     */
    public static ProfileData parseRow(Cursor mCursor) {
        MiBandDatabaseHelper.clearParseFailed();
        int rowId = MiBandDatabaseHelper.getIntColumn(mCursor, "id");
        String name = MiBandDatabaseHelper.getStringColumn(mCursor, "name");
        int gender = MiBandDatabaseHelper.getIntColumn(mCursor, "gender");
        int height = MiBandDatabaseHelper.getIntColumn(mCursor, "height");
        int day = MiBandDatabaseHelper.getIntColumn(mCursor, "day");
        int month = MiBandDatabaseHelper.getIntColumn(mCursor, "month");
        int year = MiBandDatabaseHelper.getIntColumn(mCursor, "year");

        if (MiBandDatabaseHelper.hasParseFailed()) {
            AppUtils.logError("WeightProfileDB.ParseRow error");
            return null;
        }
        return new ProfileData(rowId, name, gender, height, day, month, year);
    }

    public static void removeProfile(int rowId) {
        if (mDB == null) {
            AppUtils.logError("WeightProfileDB.RemoveRow mDB == null");
            return;
        }
        Log.d("", "WeightProfileDB.RemoveRow mDB.delete");
        // An id with no row deletes nothing and is not reported, but the cache is still marked
        // stale.
        mDB.delete(TABLE_NAME, "id=?", new String[] { String.valueOf(rowId) });
        Log.d("", "WeightProfileDB.RemoveRow row deleted, ID = " + rowId);
        profilesStale = true;
    }

    public static void updateProfile(ProfileData rowInfo) {
        ContentValues cv = toContentValues(rowInfo);

        if (mDB == null) {
            AppUtils.logError("WeightProfileDB.UpdateRow mDB == null");
            return;
        }
        Log.d("", "WeightProfileDB.UpdateRow mDB.update");
        AppUtils.logContentValues(cv, "WeightProfileDB.UpdateRow");
        // Matches on rowInfo.id, so the object must carry an id read from the table. An id of -1,
        // or one whose row is gone, updates 0 rows and is logged as an error.
        int rows = mDB.update(TABLE_NAME, cv, "id=?", new String[] { String.valueOf(rowInfo.id) });
        if (rows == 1)
            Log.d("", "WeightProfileDB.UpdateRow updated");
        else
            AppUtils.logError("WeightProfileDB.UpdateRow error rows=" + rows);

        // Set whatever the row count was.
        profilesStale = true;
    }
}
