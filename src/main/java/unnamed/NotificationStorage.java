/*
 * Keeps SMS notification rules in one SQLite table through static methods that share mDB.
 * createTable sets mDB and makes the table, and only after that can getList, get, add, save and
 * delete work. Rows are read with parseRow, which reads every column through MiBandDatabaseHelper
 * and gives up on the whole row if any read failed. Rows are written through toContentValues,
 * which leaves out id. getList fills cachedList and clears dirty, and each write sets dirty again.
 * Callers use these two fields to decide when to reload.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

/**
 * Static access to the sms_notification table, the SMS rules. Every method uses mDB, which is set
 * by createTable. Until then, reads log and return null and add returns -1.
 */
public class NotificationStorage
{
    public static String tableName = "sms_notification";

    /**
     * Shared by all methods and set only in createTable, so every other method checks it for null
     * first.
     */
    public static SQLiteDatabase mDB;

    /**
     * Within this class these are only written. getList stores a full successful read here and
     * clears dirty, and add, save and delete set dirty.
     */
    public static ArrayList<SmsNotificationInfo> cachedList;
    public static boolean dirty = true;

    /**
     * Stores db in mDB. Returns true only when the table did not exist before the call.
     */
    public static boolean createTable(SQLiteDatabase db)
    {
        mDB = db;

        // A probe query decides the return value: if reading the table throws, it is taken as
        // missing. Any exception counts, not only a missing table.
        boolean createTable = true;
        try
        {
            Cursor cursor = mDB.query(tableName, null, null, null, null, null, null);
            cursor.close();
            createTable = false;
        }
        catch(Exception ignored) { }

        // IF NOT EXISTS leaves an existing table as it is, so columns added to this statement
        // later do not appear in a table created before.
        mDB.execSQL("CREATE TABLE IF NOT EXISTS `" + tableName + "` (" +
                "`id` integer primary key autoincrement," +
                "`contact_id` text," +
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
                "`filter_content_include` text," +
                "`filter_content_exclude` text," +
                "`miband_version` integer," +
                "`notification_screen_on` integer," +
                "`notification_silent_mode` integer," +
                "`notification_vibrate_mode` integer," +
                "`notification_normal_mode` integer," +
                "`notification_bt_off` integer," +
                "`text_translit` integer," +
                "`upper_case` integer," +
                "`enabled` integer);");

        return createTable;
    }

    /**
     * An empty table yields an empty list. If any row fails to parse, null is returned and the
     * cache keeps its old value.
     */
    public static ArrayList<SmsNotificationInfo> getList()
    {
        if(mDB == null)
        {
            AppUtils.logError("NotificationStorage.getList mDB == null");
            return null;
        }

        // No selection or order is given, so every row comes back in the order SQLite returns.
        Cursor cursor = mDB.query(tableName, null, null, null, null, null, null);
        ArrayList<SmsNotificationInfo> list = new ArrayList<>();
        // moveToFirst is false on an empty table, which leaves the list empty but still updates
        // the cache.
        if(cursor.moveToFirst())
        {
            do
            {
                SmsNotificationInfo rowInfo = parseRow(cursor);
                if(rowInfo == null)
                {
                    AppUtils.logError("NotificationStorage.getList rowInfo == null");
                    // The cursor is closed before the early return, so a failed parse doesn't
                    // leave it open.
                    cursor.close();
                    return null;
                }
                list.add(rowInfo);
            }
            while(cursor.moveToNext());
        }
        cursor.close();

        // Reached only after every row parsed, so a partial list never replaces the cache.
        cachedList = list;
        dirty = false;
        return list;
    }

    public static SmsNotificationInfo get(int id)
    {
        if(mDB == null)
        {
            AppUtils.logError("NotificationStorage.get mDB == null");
            return null;
        }

        SmsNotificationInfo info = null;
        // The id is bound as a query argument, not joined into the SQL text.
        Cursor cursor = mDB.query(tableName, null, "id = ?", new String[] { String.valueOf(id) }, null, null, null);
        if(cursor != null)
        {
            // When no row has this id, info stays null, and the error is logged below just as for
            // a parse failure.
            if(cursor.moveToFirst())
                info = parseRow(cursor);
            cursor.close();
        }
        if(info == null)
            AppUtils.logError("NotificationStorage.get info == null");
        return info;
    }

    /**
     * Returns the new row id, or -1 when mDB is unset or the insert fails.
     */
    public static int add(SmsNotificationInfo info)
    {
        if(mDB == null)
        {
            AppUtils.logError("NotificationStorage.add mDB == null");
            return -1;
        }

        // insert returns the new row id as a long, or -1 on failure, and this is cast to int.
        int id = (int)mDB.insert(tableName, null, toContentValues(info));
        Log.d("MBM", "NotificationStorage.add row inserted, ID = " + id);
        dirty = true;
        return id;
    }

    public static void save(SmsNotificationInfo info)
    {
        if(mDB == null)
        {
            AppUtils.logError("NotificationStorage.save mDB == null");
            return;
        }

        // Updates by info.id. A missing row gives 0 rows, which is logged, but dirty is still set.
        int rows = mDB.update(tableName, toContentValues(info), "id = ?", new String[] { String.valueOf(info.id) });
        if(rows != 1)
            AppUtils.logError("NotificationStorage.save error rows=" + rows);
        dirty = true;
    }

    public static void delete(int id)
    {
        if(mDB == null)
        {
            AppUtils.logError("NotificationStorage.delete mDB == null");
            return;
        }

        // Deleting an id that does not exist changes nothing, yet it is still logged and dirty is
        // still set.
        mDB.delete(tableName, "id = ?", new String[] { String.valueOf(id) });
        Log.d("MBM", "NotificationStorage.delete row deleted, ID = " + id);
        dirty = true;
    }

    /**
     * Returns null if any column fails to read.
     */
    public static SmsNotificationInfo parseRow(Cursor cursor)
    {
        // All columns are read before the single hasParseFailed check, so one failed column does
        // not stop the later reads.
        MiBandDatabaseHelper.clearParseFailed();

        int id = MiBandDatabaseHelper.getIntColumn(cursor, "id");
        String sender = MiBandDatabaseHelper.getStringColumn(cursor, "contact_id");
        int useCustomIcon = MiBandDatabaseHelper.getIntColumn(cursor, "notification_use_custom_icon");
        int icon = MiBandDatabaseHelper.getIntColumn(cursor, "notification_icon");
        int icon2 = MiBandDatabaseHelper.getIntColumn(cursor, "notification_icon2");
        int iconSwapDelay = MiBandDatabaseHelper.getIntColumn(cursor, "notification_icon_swap_delay");
        int vibrationTime = MiBandDatabaseHelper.getIntColumn(cursor, "vibration_time");
        int vibrationDelay = MiBandDatabaseHelper.getIntColumn(cursor, "vibration_delay");
        int vibrationCount = MiBandDatabaseHelper.getIntColumn(cursor, "vibration_count");
        int color = MiBandDatabaseHelper.getIntColumn(cursor, "color");
        String userText = MiBandDatabaseHelper.getStringColumn(cursor, "user_text");
        int textType = MiBandDatabaseHelper.getIntColumn(cursor, "text_type");
        int textPieces = MiBandDatabaseHelper.getIntColumn(cursor, "text_pieces");
        String template = MiBandDatabaseHelper.getStringColumn(cursor, "notification_template");
        int type = MiBandDatabaseHelper.getIntColumn(cursor, "notification_type");
        int notificationDelay = MiBandDatabaseHelper.getIntColumn(cursor, "notification_delay");
        int repeatCount = MiBandDatabaseHelper.getIntColumn(cursor, "notification_repeat_count");
        int repeatDelay = MiBandDatabaseHelper.getIntColumn(cursor, "notification_repeat_delay");
        String filterInclude = MiBandDatabaseHelper.getStringColumn(cursor, "filter_content_include");
        String filterExclude = MiBandDatabaseHelper.getStringColumn(cursor, "filter_content_exclude");
        int bandVersion = MiBandDatabaseHelper.getIntColumn(cursor, "miband_version");
        int screenOn = MiBandDatabaseHelper.getIntColumn(cursor, "notification_screen_on");
        int silentMode = MiBandDatabaseHelper.getIntColumn(cursor, "notification_silent_mode");
        int vibrateMode = MiBandDatabaseHelper.getIntColumn(cursor, "notification_vibrate_mode");
        int normalMode = MiBandDatabaseHelper.getIntColumn(cursor, "notification_normal_mode");
        int btOff = MiBandDatabaseHelper.getIntColumn(cursor, "notification_bt_off");
        int textTranslit = MiBandDatabaseHelper.getIntColumn(cursor, "text_translit");
        int upperCase = MiBandDatabaseHelper.getIntColumn(cursor, "upper_case");
        int enabled = MiBandDatabaseHelper.getIntColumn(cursor, "enabled");

        if(MiBandDatabaseHelper.hasParseFailed())
        {
            AppUtils.logError("NotificationStorage.parseRow error");
            return null;
        }

        // The argument order must match the SmsNotificationInfo constructor exactly. Most
        // arguments are int, so a swap still compiles.
        return new SmsNotificationInfo(id, sender, useCustomIcon, icon, icon2, iconSwapDelay, vibrationTime,
                vibrationDelay, vibrationCount, color, userText, textType, textPieces, template, type,
                notificationDelay, repeatCount, repeatDelay, filterInclude, filterExclude, bandVersion,
                screenOn, silentMode, vibrateMode, normalMode, btOff, textTranslit, upperCase, enabled);
    }

    /** id is left out, so inserts get a fresh id and updates never change it. */
    public static ContentValues toContentValues(SmsNotificationInfo info)
    {
        // The keys must match the column names in createTable. A new column needs the same name in
        // createTable, parseRow and here.
        ContentValues values = new ContentValues();
        values.put("contact_id", info.sender);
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
        values.put("notification_template", info.template);
        values.put("notification_type", info.type);
        values.put("notification_delay", info.notificationDelay);
        values.put("notification_repeat_count", info.repeatCount);
        values.put("notification_repeat_delay", info.repeatDelay);
        values.put("filter_content_include", info.filterInclude);
        values.put("filter_content_exclude", info.filterExclude);
        values.put("miband_version", info.bandVersion);
        values.put("notification_screen_on", info.screenOn);
        values.put("notification_silent_mode", info.silentMode);
        values.put("notification_vibrate_mode", info.vibrateMode);
        values.put("notification_normal_mode", info.normalMode);
        values.put("notification_bt_off", info.btOff);
        values.put("text_translit", info.textTranslit);
        values.put("upper_case", info.upperCase);
        values.put("enabled", info.enabled);
        return values;
    }
}
