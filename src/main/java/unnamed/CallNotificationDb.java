/*
 * Keeps call notification settings as rows of one SQLite table, keyed by a contact id text column.
 * FillValues maps a CallNotificationInfo to columns on every write, and ParseRow maps a cursor row
 * back on every read. Writes go straight to the database and set dirty. getList reloads the static
 * rows list and clears dirty, but only when every row parses. Row parsing relies on
 * MiBandDatabaseHelper's column readers and the parse-failure flag they share.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

/**
 * Static helper over the one call_notification table. All state is static and shared.
 * createTableIfMissing must run first to set mDB; until then every other method logs and returns
 * null, -1 or nothing.
 */
public class CallNotificationDb
{
    /**
     * Public and not final, so changing it at runtime sends every query, insert, delete and DDL
     * statement to another table.
     */
    public static String tableName = "call_notification";

    /**
     * A later createTableIfMissing call replaces it, so the last database passed in is the one all
     * the other methods use.
     */
    public static SQLiteDatabase mDB = null;

    /**
     * Returns true when the table did not exist before this call.
     */
    public static boolean createTableIfMissing(SQLiteDatabase db)
    {
        // Assigned before the probe, so both the probe query and the CREATE statement run on the
        // database just passed in.
        mDB = db;
        boolean createTable = true;
        // Querying a missing table throws, and the catch leaves createTable true. If the query
        // succeeds, the cursor is closed at once and the table counts as already present.
        try
        {
            mDB.query(tableName, null, null, null, null, null, null).close();
            createTable = false;
        }
        catch (Exception ex)
        {
        }
        // IF NOT EXISTS makes this a no-op for an existing table. Columns added to this list
        // therefore never reach a table created earlier.
        mDB.execSQL(
            "CREATE TABLE IF NOT EXISTS `" + tableName + "` ("
                + "`id` integer primary key autoincrement,"
                + "`contact_id` text,"
                + "`notification_use_custom_icon` integer,"
                + "`notification_icon` integer,"
                + "`notification_icon2` integer,"
                + "`notification_icon_swap_delay` integer,"
                + "`vibration_time` integer,"
                + "`vibration_delay` integer,"
                + "`vibration_count` integer,"
                + "`color` integer,"
                + "`user_text` text,"
                + "`text_type` integer,"
                + "`notification_template` text,"
                + "`notification_type` integer,"
                + "`notification_delay` integer,"
                + "`notification_repeat_count` integer,"
                + "`notification_repeat_delay` integer,"
                + "`miband_version` integer,"
                + "`notification_screen_on` integer,"
                + "`notification_silent_mode` integer,"
                + "`notification_vibrate_mode` integer,"
                + "`notification_normal_mode` integer,"
                + "`text_translit` integer,"
                + "`upper_case` integer,"
                + "`enabled` integer"
                + ");");
        return createTable;
    }

    /**
     * Works on the given db, not mDB, and leaves mDB, rows and dirty unchanged.
     */
    public static void DropTable(SQLiteDatabase db)
    {
        Log.d("MBM", "CallNotificationDB.DropTable");

        db.execSQL("DROP TABLE IF EXISTS `" + tableName + "`");
    }

    /**
     * Runs a full-table query, moves the cursor to the last row and closes it without reading any
     * value or returning anything.
     */
    public static void TouchTable()
    {
        if (mDB == null)
        {
            AppUtils.logError("CallNotificationDB.FixList mDB == null");
            return;
        }

        Cursor cursor = mDB.query(tableName, null, null, null, null, null, null);
        cursor.moveToLast();
        cursor.close();
    }

    /**
     * Leaves out id, so insert gets an autoincrement id and update never changes a row's id. The
     * keys must match the column names in the CREATE statement and in ParseRow. Because it does
     * not touch mDB, it works before setup.
     */
    public static ContentValues FillValues(CallNotificationInfo rowInfo)
    {
        ContentValues values = new ContentValues();
        values.put("contact_id", rowInfo.contactLookup);
        values.put("notification_use_custom_icon", rowInfo.useCustomIcon);
        values.put("notification_icon", rowInfo.icon);
        values.put("notification_icon2", rowInfo.icon2);
        values.put("notification_icon_swap_delay", rowInfo.iconSwapDelay);
        values.put("vibration_time", rowInfo.vibrationTime);
        values.put("vibration_delay", rowInfo.vibrationDelay);
        values.put("vibration_count", rowInfo.vibrationCount);
        values.put("color", rowInfo.color);
        values.put("user_text", rowInfo.userText);
        values.put("text_type", rowInfo.textType);
        values.put("notification_template", rowInfo.template);
        values.put("notification_type", rowInfo.notificationType);
        values.put("notification_delay", rowInfo.notificationDelay);
        values.put("notification_repeat_count", rowInfo.repeatCount);
        values.put("notification_repeat_delay", rowInfo.repeatDelay);
        values.put("miband_version", rowInfo.miBandVersion);
        values.put("notification_screen_on", rowInfo.screenOn);
        values.put("notification_silent_mode", rowInfo.silentMode);
        values.put("notification_vibrate_mode", rowInfo.vibrateMode);
        values.put("notification_normal_mode", rowInfo.normalMode);
        values.put("text_translit", rowInfo.textTranslit);
        values.put("upper_case", rowInfo.upperCase);
        values.put("enabled", rowInfo.enabled);
        return values;
    }

    /**
     * The list loaded by the last successful getList.
     */
    public static ArrayList<CallNotificationInfo> rows = null;

    /**
     * True means rows may be stale. It starts true, every write sets it, and only a successful
     * getList clears it.
     */
    public static boolean dirty = true;

    /**
     * Returns an empty list for an empty table. Returns null when mDB is unset or any row fails to
     * parse; in that case rows and dirty keep their old values.
     */
    public static ArrayList<CallNotificationInfo> getList()
    {
        if (mDB == null)
        {
            AppUtils.logError("CallNotificationDB.GetList mDB == null");

            return null;
        }

        // The query has no selection and no ORDER BY, so the list follows whatever order SQLite
        // returns.
        Cursor cursor = mDB.query(tableName, null, null, null, null, null, null);

        ArrayList<CallNotificationInfo> list = new ArrayList<CallNotificationInfo>();

        // On an empty table moveToFirst is false, so the loop is skipped and an empty list is
        // stored with dirty cleared.
        if (cursor.moveToFirst())
        {
            do
            {
                CallNotificationInfo rowInfo = ParseRow(cursor);
                // One bad row aborts the whole load. For example, with three rows and a bad second
                // row, the method returns null and the first parsed row is discarded. The cursor
                // is closed first so it is not left open.
                if (rowInfo == null)
                {
                    AppUtils.logError("CallNotificationDB.GetList rowInfo == null");
                    cursor.close();
                    return null;
                }

                list.add(rowInfo);
            }
            while (cursor.moveToNext());
        }

        cursor.close();

        // rows and dirty change only after every row has parsed, so a failed load leaves the
        // previous cache in place.
        rows = list;

        dirty = false;

        return list;
    }

    public static CallNotificationInfo getRow(int id)
    {
        if (mDB == null)
        {
            AppUtils.logError("CallNotificationDB.GetRow mDB == null");
            return null;
        }

        // The id is an int, so the concatenated selection can only hold a number.
        Cursor cursor = mDB.query(tableName, null, "id=" + id,
                null, null, null, null);
        CallNotificationInfo notificationDBInfo = null;
        // A null cursor, no matching row and a parse failure all end in the same null return and
        // log line, so callers cannot tell these cases apart.
        if (cursor != null)
        {
            // id is the primary key, so at most one row matches and only the first is parsed.
            if (cursor.moveToFirst())
                notificationDBInfo = ParseRow(cursor);
            cursor.close();
        }
        if (notificationDBInfo == null)
        {
            AppUtils.logError("CallNotificationDB.GetRow notificationDBInfo == null");
            return null;
        }

        return notificationDBInfo;
    }

    public static int insertRow(CallNotificationInfo rowInfo)
    {
        if (mDB == null)
        {
            AppUtils.logError("CallNotificationDB.InsertRow mDB == null");
            return -1;
        }

        Log.d("MBM", "CallNotificationDB.InsertRow mDB.insert");

        ContentValues values = FillValues(rowInfo);
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails. A -1 here
        // therefore looks the same as the unset-mDB return.
        int id = (int)mDB.insert(tableName, null, values);

        Log.d("MBM", "CallNotificationDB.InsertRow row inserted, " + "ID = " + id);

        // dirty is set even when the insert returned -1.
        dirty = true;

        return id;
    }

    public static CallNotificationInfo ParseRow(Cursor cursor)
    {
        // The shared flag is cleared first so that a failure from an earlier parse does not mark
        // this row bad. Every column is then read before one check at the end.
        MiBandDatabaseHelper.clearParseFailed();

        int id = MiBandDatabaseHelper.getIntColumn(cursor, "id");
        String ContactId = MiBandDatabaseHelper.getStringColumn(cursor, "contact_id");
        int NotificationUseCustomIcon = MiBandDatabaseHelper.getIntColumn(cursor, "notification_use_custom_icon");
        int NotificationIcon = MiBandDatabaseHelper.getIntColumn(cursor, "notification_icon");
        int NotificationIcon2 = MiBandDatabaseHelper.getIntColumn(cursor, "notification_icon2");
        int NotificationIconSwapDelay = MiBandDatabaseHelper.getIntColumn(cursor, "notification_icon_swap_delay");
        int VibrationTime = MiBandDatabaseHelper.getIntColumn(cursor, "vibration_time");
        int VibrationDelay = MiBandDatabaseHelper.getIntColumn(cursor, "vibration_delay");
        int VibrationCount = MiBandDatabaseHelper.getIntColumn(cursor, "vibration_count");
        int Color = MiBandDatabaseHelper.getIntColumn(cursor, "color");
        String UserText = MiBandDatabaseHelper.getStringColumn(cursor, "user_text");
        int TextType = MiBandDatabaseHelper.getIntColumn(cursor, "text_type");
        String NotificationTemplate = MiBandDatabaseHelper.getStringColumn(cursor, "notification_template");
        int NotificationType = MiBandDatabaseHelper.getIntColumn(cursor, "notification_type");
        int NotificationDelay = MiBandDatabaseHelper.getIntColumn(cursor, "notification_delay");
        int NotificationRepeatCount = MiBandDatabaseHelper.getIntColumn(cursor, "notification_repeat_count");
        int NotificationRepeatDelay = MiBandDatabaseHelper.getIntColumn(cursor, "notification_repeat_delay");
        int MibandVersion = MiBandDatabaseHelper.getIntColumn(cursor, "miband_version");
        int NotificationScreenOn = MiBandDatabaseHelper.getIntColumn(cursor, "notification_screen_on");
        int NotificationSilentMode = MiBandDatabaseHelper.getIntColumn(cursor, "notification_silent_mode");
        int NotificationVibrateMode = MiBandDatabaseHelper.getIntColumn(cursor, "notification_vibrate_mode");
        int NotificationNormalMode = MiBandDatabaseHelper.getIntColumn(cursor, "notification_normal_mode");
        int TextTranslit = MiBandDatabaseHelper.getIntColumn(cursor, "text_translit");
        int UpperCase = MiBandDatabaseHelper.getIntColumn(cursor, "upper_case");
        int Enabled = MiBandDatabaseHelper.getIntColumn(cursor, "enabled");

        if (MiBandDatabaseHelper.hasParseFailed())
        {
            AppUtils.logError("CallNotificationDB.ParseRow error");
            return null;
        }

        // The arguments are matched by position only. Most are ints, so swapping two of them still
        // compiles and silently stores values in the wrong fields.
        return new CallNotificationInfo(
            id,
            ContactId,
            NotificationUseCustomIcon,
            NotificationIcon,
            NotificationIcon2,
            NotificationIconSwapDelay,
            VibrationTime,
            VibrationDelay,
            VibrationCount,
            Color,
            UserText,
            TextType,
            NotificationTemplate,
            NotificationType,
            NotificationDelay,
            NotificationRepeatCount,
            NotificationRepeatDelay,
            MibandVersion,
            NotificationScreenOn,
            NotificationSilentMode,
            NotificationVibrateMode,
            NotificationNormalMode,
            TextTranslit,
            UpperCase,
            Enabled);
    }

    public static void removeRow(int id)
    {
        if (mDB == null)
        {
            AppUtils.logError("CallNotificationDB.RemoveRow mDB == null");

            return;
        }

        Log.d("MBM", "CallNotificationDB.RemoveRow mDB.delete");

        // The deleted-row count is ignored, so removing an id that does not exist still logs
        // success and sets dirty.
        mDB.delete(tableName, "id = " + id, null);

        Log.d("MBM", "CallNotificationDB.RemoveRow row deleted, ID = " + id);

        dirty = true;
    }

    /**
     * Matches on rowInfo.id. Any row count other than exactly 1 is logged as an error, and the
     * cache is marked dirty either way.
     */
    public static void updateRow(CallNotificationInfo rowInfo)
    {
        ContentValues values = FillValues(rowInfo);

        if (mDB == null)
        {
            AppUtils.logError("CallNotificationDB.UpdateRow mDB == null");

            return;
        }

        Log.d("MBM", "CallNotificationDB.UpdateRow mDB.update");

        AppUtils.logContentValues(values, "CallNotificationDB.UpdateRow");

        // The id is passed as a bound string argument. The update returns 0 when no row has that
        // id.
        int updated = mDB.update(tableName, values, "id = ?",
            new String[]
            {
                String.valueOf(rowInfo.id)
            });
        if (updated == 1)
        {
            Log.d("MBM", "CallNotificationDB.UpdateRow updated");
        }
        else
        {
            AppUtils.logError("CallNotificationDB.UpdateRow error rows=" + updated);
        }

        dirty = true;
    }
}
