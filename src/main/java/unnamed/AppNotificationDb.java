/*
 * Stores per-app notification settings in one SQLite table through static methods that share a
 * single database handle. createTable must run first because it saves the handle in mDB; the
 * row-reading and row-writing methods log an error and return null, -1 or nothing while mDB is
 * null. getList reads all rows into NotificationInfo objects via parseRow, caches them in
 * mCachedList and clears mDirty, while insertRow, updateRow and removeRow set mDirty again so the
 * cache counts as stale. toContentValues and parseRow are the two directions of the same column
 * mapping.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class AppNotificationDb
{
    /**
     * Table name spliced into every statement and query below.
     */
    public static String tableName = "app_notification";

    /**
     * Set only by createTable and null until then, which is what the other methods test before
     * touching the database.
     */
    public static SQLiteDatabase mDB;

    /**
     * Last list built by getList; inserts, updates and deletes do not change it, they only set
     * mDirty.
     */
    public static ArrayList<NotificationInfo> mCachedList;
    /**
     * Starts true so the cache counts as stale before the first getList; each write method sets it
     * back to true.
     */
    public static boolean mDirty = true;

    /**
     * Returns true when the table did not exist before this call and false when it did. The probe
     * query throws on a missing table, leaving the flag true; otherwise the cursor is closed and
     * the flag cleared. The CREATE TABLE IF NOT EXISTS then runs in both cases and does nothing to
     * an existing table, so it never drops rows or adds new columns to an older table.
     */
    public static boolean createTable(SQLiteDatabase db)
    {
        mDB = db;

        boolean createTable = true;

        try
        {
            Cursor cursor = mDB.query(tableName, null, null, null, null, null, null);
            cursor.close();
            createTable = false;
        }
        catch(Exception ignored) { }

        // The id column autoincrements, so SQLite assigns ids on insert and toContentValues never
        // supplies one.
        mDB.execSQL("CREATE TABLE IF NOT EXISTS `" + tableName + "` (" +
                "`id` integer primary key autoincrement," +
                "`package_name` text," +
                "`notification_use_custom_icon` integer," +
                "`notification_icon` integer," +
                "`notification_icon2` integer," +
                "`notification_icon_swap_delay` integer," +
                "`vibration_time` integer," +
                "`vibration_delay` integer," +
                "`vibration_count` integer," +
                "`color` integer," +
                "`user_text` text," +
                "`text_type` integer," +
                "`text_pieces` integer," +
                "`notification_template` text," +
                "`notification_type` integer," +
                "`notification_delay` integer," +
                "`notification_repeat_count` integer," +
                "`notification_repeat_delay` integer," +
                "`filter_header_include` text," +
                "`filter_content_include` text," +
                "`filter_header_exclude` text," +
                "`filter_content_exclude` text," +
                "`category` integer," +
                "`miband_version` integer," +
                "`notification_ignore_time` integer," +
                "`notification_screen_on` integer," +
                "`notification_silent_mode` integer," +
                "`notification_vibrate_mode` integer," +
                "`notification_normal_mode` integer," +
                "`text_translit` integer," +
                "`show_app_name` integer," +
                "`title_custom_type` integer," +
                "`content_custom_type` integer," +
                "`group_summary` integer," +
                "`only_alert_once` integer," +
                "`ignore_non_clearable` integer," +
                "`upper_case` integer," +
                "`enabled` integer);");

        return createTable;
    }

    /**
     * Uses the db argument rather than mDB, and leaves mDB, mCachedList and mDirty as they were.
     */
    public static void dropTable(SQLiteDatabase db)
    {
        Log.d("MBM", "AppNotificationDB.DropTable");
        db.execSQL("DROP TABLE IF EXISTS `" + tableName + "`");
    }

    public static void fixList()
    {
        if(mDB == null)
        {
            AppUtils.logError("AppNotificationDB.FixList mDB == null");
            return;
        }

        Cursor cursor = mDB.query(tableName, null, null, null, null, null, null);

        cursor.moveToLast();

        cursor.close();
    }

    /**
     * Returns a new list of every row in the order the query yields them, or null if mDB is null
     * or any row fails to parse; an empty table gives an empty list. On a null result the cache
     * and mDirty are left unchanged.
     */
    public static ArrayList<NotificationInfo> getList()
    {
        if(mDB == null)
        {
            AppUtils.logError("AppNotificationDB.GetList mDB == null");
            return null;
        }

        Cursor cursor = mDB.query(tableName, null, null, null, null, null, null);

        ArrayList<NotificationInfo> list = new ArrayList<>();

        // moveToFirst is false on an empty table, which skips the loop and leaves the list empty.
        if(cursor.moveToFirst())
        {
            do
            {
                NotificationInfo rowInfo = parseRow(cursor);

                // One bad row aborts the whole read, so callers never get a partial list; the
                // cursor is closed before returning.
                if(rowInfo == null)
                {
                    AppUtils.logError("AppNotificationDB.GetList rowInfo == null");
                    cursor.close();
                    return null;
                }

                list.add(rowInfo);
            }
            while(cursor.moveToNext());
        }

        cursor.close();

        // Only a complete, successful read refreshes the cache and clears the dirty flag.
        mCachedList = list;
        mDirty = false;

        return list;
    }

    /**
     * Returns the row with this primary key, or null when mDB is null, no row has that id, or the
     * row fails to parse; the last two cases log the same error.
     */
    public static NotificationInfo getRow(int id)
    {
        NotificationInfo appNotificationDBInfo = null;

        if(mDB == null)
        {
            AppUtils.logError("AppNotificationDB.GetRow mDB == null");
            return null;
        }

        Cursor cursor = mDB.query(tableName, null, "id=" + id, null, null, null, null);

        if(cursor != null)
        {
            // Only the first matching row is read; id is the primary key, so at most one row can
            // match.
            if (cursor.moveToFirst())
                appNotificationDBInfo = parseRow(cursor);

            cursor.close();
        }

        if (appNotificationDBInfo == null)
        {
            AppUtils.logError("AppNotificationDB.GetRow appNotificationDBInfo == null");
            return null;
        }

        return appNotificationDBInfo;
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, which reports -1 on failure, the same
     * value returned when mDB is null. The long id is narrowed to int.
     */
    public static int insertRow(NotificationInfo info)
    {
        if(mDB == null)
        {
            AppUtils.logError("AppNotificationDB.InsertRow mDB == null");
            return -1;
        }

        Log.d("MBM", "AppNotificationDB.InsertRow mDB.insert");

        int id = (int)mDB.insert(tableName, null, toContentValues(info));

        Log.d("MBM", "AppNotificationDB.InsertRow row inserted, ID = " + id);

        // The cache is flagged stale whether or not the insert succeeded.
        mDirty = true;

        return id;
    }

    /**
     * Writes every column of info to the row whose id equals info.id; id is not among the values,
     * so it never changes. One affected row is logged as success; zero means no row had that id.
     */
    public static void updateRow(NotificationInfo info)
    {
        ContentValues values = toContentValues(info);

        if(mDB == null)
        {
            AppUtils.logError("AppNotificationDB.UpdateRow mDB == null");
            return;
        }

        Log.d("MBM", "AppNotificationDB.UpdateRow mDB.update");
        AppUtils.logContentValues(values, "AppNotificationDB.UpdateRow");

        int rows = mDB.update(tableName, values, "id = ?", new String[] { String.valueOf(info.id) });

        if(rows == 1)
            Log.d("MBM", "AppNotificationDB.UpdateRow updated");
        else
            AppUtils.logError("AppNotificationDB.UpdateRow error rows=" + rows);

        // As with insert, the cache is flagged stale whether or not a row changed.
        mDirty = true;
    }

    /**
     * Deletes the row with the given id; the log line and the mDirty update run whether or not a
     * row matched.
     */
    public static void removeRow(int id)
    {
        if(mDB == null)
        {
            AppUtils.logError("AppNotificationDB.RemoveRow mDB == null");
            return;
        }

        Log.d("MBM", "AppNotificationDB.RemoveRow mDB.delete");

        mDB.delete(tableName, "id = " + id, null);

        Log.d("MBM", "AppNotificationDB.RemoveRow row deleted, ID = " + id);

        mDirty = true;
    }

    /**
     * Reads the row at the cursor's current position into a NotificationInfo, or returns null if
     * any column read failed. The helper's failure flag is cleared first so an earlier row's
     * failure cannot carry into this one, and every column is read before the flag is checked.
     */
    public static NotificationInfo parseRow(Cursor cursor)
    {
        MiBandDatabaseHelper.clearParseFailed();

        int id = MiBandDatabaseHelper.getIntColumn(cursor, "id");
        String packageName = MiBandDatabaseHelper.getStringColumn(cursor, "package_name");
        int notificationUseCustomIcon = MiBandDatabaseHelper.getIntColumn(cursor, "notification_use_custom_icon");
        int notificationIcon = MiBandDatabaseHelper.getIntColumn(cursor, "notification_icon");
        int notificationIcon2 = MiBandDatabaseHelper.getIntColumn(cursor, "notification_icon2");
        int notificationIconSwapDelay = MiBandDatabaseHelper.getIntColumn(cursor, "notification_icon_swap_delay");
        int vibrationTime = MiBandDatabaseHelper.getIntColumn(cursor, "vibration_time");
        int vibrationDelay = MiBandDatabaseHelper.getIntColumn(cursor, "vibration_delay");
        int vibrationCount = MiBandDatabaseHelper.getIntColumn(cursor, "vibration_count");
        int color = MiBandDatabaseHelper.getIntColumn(cursor, "color");
        String userText = MiBandDatabaseHelper.getStringColumn(cursor, "user_text");
        int textType = MiBandDatabaseHelper.getIntColumn(cursor, "text_type");
        int textPieces = MiBandDatabaseHelper.getIntColumn(cursor, "text_pieces");
        String notificationTemplate = MiBandDatabaseHelper.getStringColumn(cursor, "notification_template");
        int notificationType = MiBandDatabaseHelper.getIntColumn(cursor, "notification_type");
        int notificationDelay = MiBandDatabaseHelper.getIntColumn(cursor, "notification_delay");
        int notificationRepeatCount = MiBandDatabaseHelper.getIntColumn(cursor, "notification_repeat_count");
        int notificationRepeatDelay = MiBandDatabaseHelper.getIntColumn(cursor, "notification_repeat_delay");
        String filterHeaderInclude = MiBandDatabaseHelper.getStringColumn(cursor, "filter_header_include");
        String filterContentInclude = MiBandDatabaseHelper.getStringColumn(cursor, "filter_content_include");
        String filterHeaderExclude = MiBandDatabaseHelper.getStringColumn(cursor, "filter_header_exclude");
        String filterContentExclude = MiBandDatabaseHelper.getStringColumn(cursor, "filter_content_exclude");
        int category = MiBandDatabaseHelper.getIntColumn(cursor, "category");
        int mibandVersion = MiBandDatabaseHelper.getIntColumn(cursor, "miband_version");
        int notificationIgnoreTime = MiBandDatabaseHelper.getIntColumn(cursor, "notification_ignore_time");
        int notificationScreenOn = MiBandDatabaseHelper.getIntColumn(cursor, "notification_screen_on");
        int notificationSilentMode = MiBandDatabaseHelper.getIntColumn(cursor, "notification_silent_mode");
        int notificationVibrateMode = MiBandDatabaseHelper.getIntColumn(cursor, "notification_vibrate_mode");
        int notificationNormalMode = MiBandDatabaseHelper.getIntColumn(cursor, "notification_normal_mode");
        int textTranslit = MiBandDatabaseHelper.getIntColumn(cursor, "text_translit");
        int showAppName = MiBandDatabaseHelper.getIntColumn(cursor, "show_app_name");
        int titleCustomType = MiBandDatabaseHelper.getIntColumn(cursor, "title_custom_type");
        int contentCustomType = MiBandDatabaseHelper.getIntColumn(cursor, "content_custom_type");
        int groupSummary = MiBandDatabaseHelper.getIntColumn(cursor, "group_summary");
        int onlyAlertOnce = MiBandDatabaseHelper.getIntColumn(cursor, "only_alert_once");
        int ignoreNonClearable = MiBandDatabaseHelper.getIntColumn(cursor, "ignore_non_clearable");
        int upperCase = MiBandDatabaseHelper.getIntColumn(cursor, "upper_case");
        int enabled = MiBandDatabaseHelper.getIntColumn(cursor, "enabled");

        if(MiBandDatabaseHelper.hasParseFailed())
        {
            AppUtils.logError("AppNotificationDB.ParseRow error");
            return null;
        }

        // Arguments follow this declaration order, which must match the NotificationInfo
        // constructor's parameters; swapping two ints compiles but stores values in the wrong
        // fields.
        NotificationInfo info = new NotificationInfo(id, packageName, notificationUseCustomIcon, notificationIcon,
                notificationIcon2, notificationIconSwapDelay, vibrationTime, vibrationDelay, vibrationCount, color,
                userText, textType, textPieces, notificationTemplate,
                notificationType, notificationDelay, notificationRepeatCount,
                notificationRepeatDelay, filterHeaderInclude, filterContentInclude,
                filterHeaderExclude, filterContentExclude, category, mibandVersion,
                notificationIgnoreTime, notificationScreenOn, notificationSilentMode,
                notificationVibrateMode, notificationNormalMode, textTranslit, showAppName,
                titleCustomType, contentCustomType, groupSummary, onlyAlertOnce,
                ignoreNonClearable, upperCase, enabled);

        return info;
    }

    /**
     * Maps each NotificationInfo field to its column, the inverse of parseRow; id is left out so
     * insert lets SQLite assign it and update keeps the existing one. Some names differ:
     * useCustomIcon, icon, icon2 and iconSwapDelay map to the notification_ prefixed columns. A
     * new column needs an entry here, in parseRow and in createTable.
     */
    public static ContentValues toContentValues(NotificationInfo info)
    {
        ContentValues values = new ContentValues();
        values.put("package_name", info.packageName);
        values.put("notification_use_custom_icon", info.useCustomIcon);
        values.put("notification_icon", info.icon);
        values.put("notification_icon2", info.icon2);
        values.put("notification_icon_swap_delay", info.iconSwapDelay);
        values.put("vibration_time", info.vibrationTime);
        values.put("vibration_delay", info.vibrationDelay);
        values.put("vibration_count", info.vibrationCount);
        values.put("color", info.color);
        values.put("user_text", info.userText);
        values.put("text_type", info.textType);
        values.put("text_pieces", info.textPieces);
        values.put("notification_template", info.notificationTemplate);
        values.put("notification_type", info.notificationType);
        values.put("notification_delay", info.notificationDelay);
        values.put("notification_repeat_count", info.notificationRepeatCount);
        values.put("notification_repeat_delay", info.notificationRepeatDelay);
        values.put("filter_header_include", info.filterHeaderInclude);
        values.put("filter_content_include", info.filterContentInclude);
        values.put("filter_header_exclude", info.filterHeaderExclude);
        values.put("filter_content_exclude", info.filterContentExclude);
        values.put("category", info.category);
        values.put("miband_version", info.mibandVersion);
        values.put("notification_ignore_time", info.notificationIgnoreTime);
        values.put("notification_screen_on", info.notificationScreenOn);
        values.put("notification_silent_mode", info.notificationSilentMode);
        values.put("notification_vibrate_mode", info.notificationVibrateMode);
        values.put("notification_normal_mode", info.notificationNormalMode);
        values.put("text_translit", info.textTranslit);
        values.put("show_app_name", info.showAppName);
        values.put("title_custom_type", info.titleCustomType);
        values.put("content_custom_type", info.contentCustomType);
        values.put("group_summary", info.groupSummary);
        values.put("only_alert_once", info.onlyAlertOnce);
        values.put("ignore_non_clearable", info.ignoreNonClearable);
        values.put("upper_case", info.upperCase);
        values.put("enabled", info.enabled);

        return values;
    }
}
