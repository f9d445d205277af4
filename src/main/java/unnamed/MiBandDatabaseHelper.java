/*
 * Opens the app's single SQLite database file at a fixed path under the storage directory, makes
 * sure every feature table exists, and migrates older files one version at a time. The constructor
 * opens the database, which lets SQLiteOpenHelper run onCreate or onUpgrade first, and then calls
 * createTables again so that tables introduced later also appear in existing files; if opening
 * fails, a toast is shown and the process ends. onUpgrade walks every version between the stored
 * one and dbVersion and hands each one to applyUpgradeStep, which adds columns or adjusts data for
 * that version. importDatabaseFile copies a backup next to the live file and passes control to
 * DatabaseImporter. The static cursor readers look columns up by name and record any missing
 * column in one flag that all callers share until it is cleared.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

/**
 * Extends SQLiteOpenHelper, so the framework supplies version bookkeeping, the choice between
 * onCreate, onUpgrade and onDowngrade, and the transaction around them; this class supplies the
 * schema and the steps for each version.
 */
public class MiBandDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Schema version given to SQLiteOpenHelper. It matches the highest branch in applyUpgradeStep
     * (95), because opening a file stored at a lower number runs every step above that number.
     * Raising it without adding a branch for the new number leaves the schema unchanged for that
     * step.
     */
    public static int dbVersion = 95;
    /**
     * Joined to the storage directory and appFolderName to form the full database path used by the
     * constructor.
     */
    public static String dbFileName = "db.sqlite";
    /**
     * Folder under the storage directory that holds both the live database file and the temporary
     * copy made by importDatabaseFile.
     */
    public static String appFolderName = "mibandmaster";
    /**
     * Set by the get*Column readers when a requested column is missing. It is static, so one flag
     * covers every cursor read in the process, and it stays set until clearParseFailed is called.
     */
    public static boolean parseFailed;

    /**
     * Building an instance opens or creates the file at once rather than on first use, so any
     * schema or file problem surfaces in this constructor.
     */
    public MiBandDatabaseHelper(Context context) {
        // Passes a full path instead of a bare name, so SQLiteOpenHelper uses that file rather
        // than one in the app's private database folder; the null factory selects the default
        // cursor factory.
        super(context, AppUtils.getStorageDir() + "/" + appFolderName + "/" + dbFileName, null, dbVersion);
        try {
            // getWritableDatabase runs onCreate for a new file, or onUpgrade for an older version,
            // before it returns. createTables then runs again on the open database, so tables
            // missing from an upgraded file are created here. On a fresh file, createTables
            // therefore runs twice (once from onCreate and once here), so each createTable call
            // has to accept a table that already exists.
            createTables(this.getWritableDatabase());
        } catch (Exception e) {
            // Any exception from opening, upgrading or creating tables is logged with its message
            // only; the shutdown below follows.
            AppUtils.logError("DBHelper.Exception " + e.getMessage());
            // The toast is posted to the main looper because the constructor may run on a thread
            // without a looper, and a Toast has to be shown from a looper thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MainService.appContext, R.string.db_open_error, Toast.LENGTH_LONG).show();
                }
            });
            // A second post to the same main queue delays System.exit by 3000 ms. The toast
            // runnable is therefore handled first and has time to appear before the process ends.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Ends the whole process with status 0, including any service running in it.
                    System.exit(0);
                }
            }, 3000);
        }
    }

    /**
     * SQLiteOpenHelper calls this only when the file has no version yet. It builds the current
     * schema directly, so no applyUpgradeStep step runs for a fresh file, and each createTable has
     * to already define every column those steps add.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    /**
     * Creates each feature table in turn. For the settings, function button profile, weight
     * profile and DataSync tables, the boolean returned by the create call decides whether
     * createDefaultRow runs, so a default row is written only when that call returns true.
     */
    public static void createTables(SQLiteDatabase db) {
        AppNotificationDb.createTable(db);
        CallNotificationDb.createTableIfMissing(db);
        NotificationStorage.createTable(db);
        // This table is also created by upgrade step 29, so fresh and upgraded files reach the
        // same set of tables.
        NotificationDatabase.createTable(db);
        if (SettingsDatabase.createTable(db))
            SettingsDatabase.createDefaultRow();
        ActivityStore.createTable(db);
        SleepDB.createTable(db);
        HeartrateRepository.createTable(db);
        ReminderStore.createTable(db);
        AlarmDatabase.createTable(db);
        BatteryHistory.createTable(db);
        FuncButtonActionDb.createTable(db);
        if (FuncButtonProfileDb.createTable(db))
            FuncButtonProfileDb.createDefaultRow();
        WeightDatabase.createTable(db);
        if (WeightProfileDB.initTable(db))
            WeightProfileDB.createDefaultRow();

        // DataSync follows the same pattern as the settings table: its default row depends on
        // createTable returning true.
        if (DataSync.createTable(db))
            DataSync.createDefaultRow();

    }

    /**
     * SQLiteOpenHelper calls this inside its transaction when the stored version is below
     * dbVersion, and stores newVersion once it returns.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppUtils.logInfo("DBHelper.onUpgrade oldVersion=" + oldVersion + ", newVersion=" + newVersion);
        // oldVersion is incremented before each step, so the step for the stored version itself is
        // not repeated: going from 92 to 95 runs steps 93, 94 and 95, in that order. Later steps
        // rely on earlier ones (step 90 alters the table that step 29 creates), so the order has
        // to stay ascending.
        while (oldVersion < newVersion) {
            oldVersion++;
            // A failing step is logged and the loop moves on to the next version, so one failed
            // statement, such as adding a column that already exists, does not stop later steps.
            // Within a step, the statements after the failing one are skipped, because the
            // exception leaves applyUpgradeStep.
            try {
                applyUpgradeStep(db, oldVersion);
            } catch (SQLException e) {
                AppUtils.logError("DBHelper.onUpgrade SQLException " + e.getMessage());
            }
        }
    }

    /**
     * Overriding this replaces SQLiteOpenHelper's default behaviour, which throws on a downgrade.
     * Here a file from a higher version is only logged and is opened with its schema as it is.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppUtils.logInfo("DBHelper.onDowngrade oldVersion=" + oldVersion + ", newVersion=" + newVersion);
    }

    /**
     * Applies the change for exactly one version number and assumes the changes of all lower
     * versions are already in place. Versions 28, 34, 42, 56, 61, 76, 88 and 92 have explicit
     * empty branches, and any number with no branch at all also changes nothing.
     */
    public static void applyUpgradeStep(SQLiteDatabase db, int version) throws SQLException {
        AppUtils.logInfo("DBHelper.DoUpdate version=" + String.valueOf(version));

        // Most steps are ALTER TABLE ... ADD COLUMN with a DEFAULT, so existing rows read the
        // default value instead of NULL. Running such a statement a second time throws
        // SQLException because the column already exists.
        if (version == 2) {
            db.execSQL("ALTER TABLE " + AlarmDatabase.tableName + " ADD COLUMN `smart_native` integer DEFAULT 0;");
        } else if (version == 3) {
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `sleep_assist` integer DEFAULT 0;");
        } else if (version == 4) {
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `last_hr_sync_time` integer DEFAULT 0;");
        } else if (version == 5) {
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `hr_chart_period` integer DEFAULT 0;");
        } else if (version == 6) {
            // Step 6 adds the same column to four tables; if one statement fails, the tables that
            // follow it in this step are left without the column.
            db.execSQL("ALTER TABLE " + AppNotificationDb.tableName + " ADD COLUMN `miband_version` integer DEFAULT 3;");
            db.execSQL("ALTER TABLE " + AlarmDatabase.tableName + " ADD COLUMN `miband_version` integer DEFAULT 3;");
            db.execSQL("ALTER TABLE " + NotificationStorage.tableName + " ADD COLUMN `miband_version` integer DEFAULT 3;");
            db.execSQL("ALTER TABLE " + CallNotificationDb.tableName + " ADD COLUMN `miband_version` integer DEFAULT 3;");
        } else if (version == 7) {
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `way_location` integer DEFAULT 1;");
        } else if (version == 8) {
            db.execSQL("ALTER TABLE " + AppNotificationDb.tableName + " ADD COLUMN `text_pieces` integer DEFAULT 1;");
            db.execSQL("ALTER TABLE " + NotificationStorage.tableName + " ADD COLUMN `text_pieces` integer DEFAULT 1;");
        } else if (version == 9) {
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `notification_enabled` integer DEFAULT 1;");
        } else if (version == 10) {
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `func_button_enabled` integer DEFAULT 1;");
        } else if (version == 11) {
            db.execSQL("ALTER TABLE " + FuncButtonProfileDb.tableName + " ADD COLUMN `headset_connect` integer DEFAULT 0;");
            db.execSQL("ALTER TABLE " + FuncButtonProfileDb.tableName + " ADD COLUMN `headset_disconnect` integer DEFAULT 0;");
        } else if (version == 12) {
            db.execSQL("ALTER TABLE " + FuncButtonProfileDb.tableName + " ADD COLUMN `call_connect` integer DEFAULT 1;");
        } else if (version == 15) {
            db.execSQL("ALTER TABLE " + FuncButtonProfileDb.tableName + " ADD COLUMN `low_latency_always` integer DEFAULT 1;");
        } else if (version == 16) {
            db.execSQL("ALTER TABLE " + AppNotificationDb.tableName + " ADD COLUMN `notification_ignore_time` integer DEFAULT 3;");
            db.execSQL("ALTER TABLE " + AppNotificationDb.tableName + " ADD COLUMN `notification_screen_on` integer DEFAULT 1;");
            db.execSQL("ALTER TABLE " + AppNotificationDb.tableName + " ADD COLUMN `notification_silent_mode` integer DEFAULT 1;");
            db.execSQL("ALTER TABLE " + AppNotificationDb.tableName + " ADD COLUMN `notification_vibrate_mode` integer DEFAULT 1;");
            db.execSQL("ALTER TABLE " + AppNotificationDb.tableName + " ADD COLUMN `notification_normal_mode` integer DEFAULT 1;");
            db.execSQL("ALTER TABLE " + NotificationStorage.tableName + " ADD COLUMN `notification_screen_on` integer DEFAULT 1;");
            db.execSQL("ALTER TABLE " + NotificationStorage.tableName + " ADD COLUMN `notification_silent_mode` integer DEFAULT 1;");
            db.execSQL("ALTER TABLE " + NotificationStorage.tableName + " ADD COLUMN `notification_vibrate_mode` integer DEFAULT 1;");
            db.execSQL("ALTER TABLE " + NotificationStorage.tableName + " ADD COLUMN `notification_normal_mode` integer DEFAULT 1;");
            db.execSQL("ALTER TABLE " + CallNotificationDb.tableName + " ADD COLUMN `notification_screen_on` integer DEFAULT 1;");
            db.execSQL("ALTER TABLE " + CallNotificationDb.tableName + " ADD COLUMN `notification_silent_mode` integer DEFAULT 1;");
            db.execSQL("ALTER TABLE " + CallNotificationDb.tableName + " ADD COLUMN `notification_vibrate_mode` integer DEFAULT 1;");
            db.execSQL("ALTER TABLE " + CallNotificationDb.tableName + " ADD COLUMN `notification_normal_mode` integer DEFAULT 1;");
        } else if (version == 17) {
            db.execSQL("ALTER TABLE " + AppNotificationDb.tableName + " ADD COLUMN `enabled` integer DEFAULT 1;");
            db.execSQL("ALTER TABLE " + NotificationStorage.tableName + " ADD COLUMN `enabled` integer DEFAULT 1;");
            db.execSQL("ALTER TABLE " + CallNotificationDb.tableName + " ADD COLUMN `enabled` integer DEFAULT 1;");
        } else if (version == 18) {
            db.execSQL("ALTER TABLE " + AppNotificationDb.tableName + " ADD COLUMN `text_translit` integer DEFAULT 0;");
            db.execSQL("ALTER TABLE " + NotificationStorage.tableName + " ADD COLUMN `text_translit` integer DEFAULT 0;");
            db.execSQL("ALTER TABLE " + CallNotificationDb.tableName + " ADD COLUMN `text_translit` integer DEFAULT 0;");
        } else if (version == 19) {
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `priority` integer DEFAULT 0;");
        } else if (version == 20) {
            db.execSQL("ALTER TABLE " + AppNotificationDb.tableName + " ADD COLUMN `color` integer DEFAULT 393728;");
            db.execSQL("ALTER TABLE " + AlarmDatabase.tableName + " ADD COLUMN `color` integer DEFAULT 393728;");
            db.execSQL("ALTER TABLE " + NotificationStorage.tableName + " ADD COLUMN `color` integer DEFAULT 393728;");
            db.execSQL("ALTER TABLE " + CallNotificationDb.tableName + " ADD COLUMN `color` integer DEFAULT 393728;");
        } else if (version == 21) {
            db.execSQL("ALTER TABLE " + AppNotificationDb.tableName + " ADD COLUMN `category` integer DEFAULT 2;");
        } else if (version == 22) {
            // Text columns added before step 41 use a literal default written in the SQL, here an
            // empty string.
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `name` text DEFAULT '';");
        } else if (version == 23) {
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `hr_chart_interval` integer DEFAULT 0;");
        } else if (version == 24) {
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `hr_avg` integer DEFAULT 0;");
        } else if (version == 25) {
            db.execSQL("ALTER TABLE " + SleepDB.tableName + " ADD COLUMN `deleted` integer DEFAULT 0;");
        } else if (version == 26) {
            db.execSQL("ALTER TABLE " + SleepDB.tableName + " ADD COLUMN `manually` integer DEFAULT 0;");
        } else if (version == 27) {
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `log_file` integer DEFAULT 1;");
        } else if (version == 28) {
            // no schema change for this version
        } else if (version == 29) {
            // Step 29 creates a whole table instead of altering one; step 90 relies on that table
            // existing.
            NotificationDatabase.createTable(db);
        } else if (version == 30) {
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `tts_enabled` integer DEFAULT 0;");
        } else if (version == 31) {
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `heartrate_use_absolute_values` integer DEFAULT 0;");
        } else if (version == 32) {
            db.execSQL("ALTER TABLE " + FuncButtonProfileDb.tableName + " ADD COLUMN `show_track_name` integer DEFAULT 0;");
            db.execSQL("ALTER TABLE " + FuncButtonProfileDb.tableName + " ADD COLUMN `track_name_translit` integer DEFAULT 0;");
        } else if (version == 33) {
            db.execSQL("ALTER TABLE " + AlarmDatabase.tableName + " ADD COLUMN `timer_duration` integer DEFAULT 300000;");
        } else if (version == 34) {
            // no schema change for this version
        } else if (version == 35) {
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `realtime_steps` integer DEFAULT 1;");
        } else if (version == 36) {
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `check_update` integer DEFAULT 1;");
        } else if (version == 37) {
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `discovery_on_connect` integer DEFAULT 0;");
        } else if (version == 38) {
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `interval_sync` integer DEFAULT 0;");
        } else if (version == 39) {
            db.execSQL("ALTER TABLE " + FuncButtonProfileDb.tableName + " ADD COLUMN `long_tap_end_call` integer DEFAULT 1;");
        } else if (version == 40) {
            // Step 40 changes data, not schema: any manually value other than 0 or 1 is reset to
            // 0, so afterwards the column holds only those two values.
            db.execSQL("UPDATE " + SleepDB.tableName + " SET manually=0 WHERE manually != 0 and manually != 1;");
        } else if (version == 41) {
            // From this step on, defaults come from Constants and are concatenated into the SQL.
            // The value used is the one compiled in when the step actually runs on a device, not
            // when the column was introduced. Integer defaults are turned into text with
            // String.valueOf.
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `weather_enabled` integer DEFAULT " + String.valueOf(Constants.defaultWeatherEnabled) + ";");
            // Text defaults are wrapped in single quotes with no escaping, so the constant must
            // not contain a single quote or the statement fails.
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `weather_city` text DEFAULT '" + Constants.defaultWeatherCity + "';");
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `weather_interval` integer DEFAULT " + String.valueOf(Constants.defaultWeatherInterval) + ";");
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `weather_city_id` integer DEFAULT " + String.valueOf(Constants.defaultWeatherCityId) + ";");
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `weather_provider` integer DEFAULT " + String.valueOf(Constants.defaultWeatherProvider) + ";");
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `weather_last_time` integer DEFAULT " + String.valueOf(Constants.defaultWeatherLastTime) + ";");
        } else if (version == 42) {
            // no schema change for this version
        } else if (version == 43) {
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `lock_screen` integer DEFAULT " + String.valueOf(Constants.defaultLockScreen) + ";");
        } else if (version == 44) {
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `gf_sync` integer DEFAULT " + String.valueOf(Constants.defaultGfSync) + ";");
        } else if (version == 45) {
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `check_update_app` integer DEFAULT " + String.valueOf(Constants.defaultCheckUpdateApp) + ";");
        } else if (version == 46) {
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `nightmode_config_mode` integer DEFAULT " + String.valueOf(Constants.defaultNightmodeConfigMode) + ";");
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `nightmode_config_start_time_hour` integer DEFAULT " + String.valueOf(Constants.defaultNightmodeConfigStartTimeHour) + ";");
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `nightmode_config_start_time_minute` integer DEFAULT " + String.valueOf(Constants.defaultNightmodeConfigStartTimeMinute) + ";");
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `nightmode_config_end_time_hour` integer DEFAULT " + String.valueOf(Constants.defaultNightmodeConfigEndTimeHour) + ";");
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `nightmode_config_end_time_minute` integer DEFAULT " + String.valueOf(Constants.defaultNightmodeConfigEndTimeMinute) + ";");
        } else if (version == 47) {
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `toast_run_mifit` integer DEFAULT " + String.valueOf(Constants.defaultToastRunMifit) + ";");
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `toast_auth_ok` integer DEFAULT " + String.valueOf(Constants.defaultToastAuthOk) + ";");
        } else if (version == 48) {
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `weight_mac_address` text DEFAULT '" + Constants.NONE + "';");
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `weight_version` integer DEFAULT " + String.valueOf(Constants.defaultMibandVersion) + ";");
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `weight_is_paired` integer DEFAULT " + String.valueOf(Constants.defaultIsPaired) + ";");
        } else if (version == 49) {
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `language_miband` text DEFAULT '" + Constants.defaultLanguageMiband + "';");
        } else if (version == 50) {
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `weight_last_sync_time` integer DEFAULT " + String.valueOf(Constants.defaultWeightLastSyncTime) + ";");
        } else if (version == 51) {
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `weight_reconnect_delay` integer DEFAULT " + String.valueOf(Constants.defaultWeightReconnectDelay) + ";");
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `weight_reconnect_always` integer DEFAULT " + String.valueOf(Constants.defaultWeightReconnectAlways) + ";");
        } else if (version == 52) {
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `notification_data_type` integer DEFAULT " + String.valueOf(Constants.defaultNotificationDataType) + ";");
        } else if (version == 53) {
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `connection_debug` integer DEFAULT " + String.valueOf(Constants.defaultConnectionDebug) + ";");
        } else if (version == 54) {
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `emoticons` integer DEFAULT " + String.valueOf(Constants.defaultEmoticons) + ";");
        } else if (version == 55) {
            db.execSQL("ALTER TABLE " + AppNotificationDb.tableName + " ADD COLUMN `show_app_name` integer DEFAULT " + String.valueOf(Constants.DEFAULT_SHOW_APP_NAME) + ";");
        } else if (version == 56) {
            // no schema change for this version
        } else if (version == 57) {
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `weather_use_location` integer DEFAULT " + String.valueOf(Constants.defaultWeatherUseLocation) + ";");
        } else if (version == 58) {
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `menu_items_mb3_str` text DEFAULT '" + Constants.defaultMenuItemsMb3Str + "';");
        } else if (version == 59) {
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `weather_use_cached_location` integer DEFAULT " + String.valueOf(Constants.defaultWeatherUseCachedLocation) + ";");
            // Real columns take the decimal text that String.valueOf produces for the constant as
            // their default.
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `weather_cached_lat` real DEFAULT " + String.valueOf(Constants.defaultWeatherCachedLat) + ";");
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `weather_cached_lon` real DEFAULT " + String.valueOf(Constants.defaultWeatherCachedLon) + ";");
        } else if (version == 60) {
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `mute_method` integer DEFAULT " + String.valueOf(Constants.defaultMuteMethod) + ";");
        } else if (version == 61) {
            // no schema change for this version
        } else if (version == 62) {
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `weight_profile_id` integer DEFAULT " + String.valueOf(Constants.defaultWeightProfileId) + ";");
        } else if (version == 63) {
            // Step 63 gives existing weight rows the same default profile id that step 62 gives
            // the settings row, so both columns start out agreeing.
            db.execSQL("ALTER TABLE " + WeightDatabase.tableName + " ADD COLUMN `profile` integer DEFAULT " + String.valueOf(Constants.defaultWeightProfileId) + ";");
        } else if (version == 64) {
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `lift_wrist_bright_all_day` integer DEFAULT " + String.valueOf(Constants.defaultLiftWristBrightAllDay) + ";");
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `lift_wrist_bright_start_time_hour` integer DEFAULT " + String.valueOf(Constants.defaultLiftWristBrightStartTimeHour) + ";");
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `lift_wrist_bright_start_time_minute` integer DEFAULT " + String.valueOf(Constants.defaultLiftWristBrightStartTimeMinute) + ";");
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `lift_wrist_bright_end_time_hour` integer DEFAULT " + String.valueOf(Constants.defaultLiftWristBrightEndTimeHour) + ";");
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `lift_wrist_bright_end_time_minute` integer DEFAULT " + String.valueOf(Constants.defaultLiftWristBrightEndTimeMinute) + ";");
        } else if (version == 65) {
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `weight_auto_profile` integer DEFAULT " + String.valueOf(Constants.defaultWeightAutoProfile) + ";");
        } else if (version == 66) {
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `weight_main_profile` integer DEFAULT " + String.valueOf(Constants.defaultWeightMainProfile) + ";");
        } else if (version == 67) {
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `custom_home_block` integer DEFAULT " + String.valueOf(Constants.defaultCustomHomeBlock) + ";");
        } else if (version == 68) {
            // Every existing weight row gets -1 in each new body-composition column. A stored -1
            // looks the same as the -1 that getFloatColumn and getIntColumn return for a missing
            // column.
            db.execSQL("ALTER TABLE " + WeightDatabase.tableName + " ADD COLUMN `moisture_p0` real DEFAULT -1;");
            db.execSQL("ALTER TABLE " + WeightDatabase.tableName + " ADD COLUMN `moisture_p1` real DEFAULT -1;");
            db.execSQL("ALTER TABLE " + WeightDatabase.tableName + " ADD COLUMN `muscle_p0` real DEFAULT -1;");
            db.execSQL("ALTER TABLE " + WeightDatabase.tableName + " ADD COLUMN `muscle_p1` real DEFAULT -1;");
            db.execSQL("ALTER TABLE " + WeightDatabase.tableName + " ADD COLUMN `fat_rate_p0` real DEFAULT -1;");
            db.execSQL("ALTER TABLE " + WeightDatabase.tableName + " ADD COLUMN `fat_rate_p1` real DEFAULT -1;");
            db.execSQL("ALTER TABLE " + WeightDatabase.tableName + " ADD COLUMN `fat_rate_p2` real DEFAULT -1;");
            db.execSQL("ALTER TABLE " + WeightDatabase.tableName + " ADD COLUMN `fat_rate_p3` real DEFAULT -1;");
            db.execSQL("ALTER TABLE " + WeightDatabase.tableName + " ADD COLUMN `bone_mass_p0` real DEFAULT -1;");
            db.execSQL("ALTER TABLE " + WeightDatabase.tableName + " ADD COLUMN `bone_mass_p1` real DEFAULT -1;");
            db.execSQL("ALTER TABLE " + WeightDatabase.tableName + " ADD COLUMN `visceral_fat_p0` integer DEFAULT -1;");
            db.execSQL("ALTER TABLE " + WeightDatabase.tableName + " ADD COLUMN `visceral_fat_p1` integer DEFAULT -1;");
            db.execSQL("ALTER TABLE " + WeightDatabase.tableName + " ADD COLUMN `bmr_p0` integer DEFAULT -1;");
            db.execSQL("ALTER TABLE " + WeightDatabase.tableName + " ADD COLUMN `bmi_p0` real DEFAULT -1;");
            db.execSQL("ALTER TABLE " + WeightDatabase.tableName + " ADD COLUMN `bmi_p1` real DEFAULT -1;");
            db.execSQL("ALTER TABLE " + WeightDatabase.tableName + " ADD COLUMN `bmi_p2` real DEFAULT -1;");
        } else if (version == 69) {
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `app_menu_items` text DEFAULT '" + Constants.defaultAppMenuItems + "';");
        } else if (version == 70) {
            db.execSQL("ALTER TABLE " + AppNotificationDb.tableName + " ADD COLUMN `title_custom_type` integer DEFAULT " + String.valueOf(Constants.DEFAULT_TITLE_CUSTOM_TYPE) + ";");
            db.execSQL("ALTER TABLE " + AppNotificationDb.tableName + " ADD COLUMN `content_custom_type` integer DEFAULT " + String.valueOf(Constants.DEFAULT_CONTENT_CUSTOM_TYPE) + ";");
        } else if (version == 71) {
            db.execSQL("ALTER TABLE " + AppNotificationDb.tableName + " ADD COLUMN `group_summary` integer DEFAULT " + String.valueOf(Constants.DEFAULT_GROUP_SUMMARY) + ";");
            db.execSQL("ALTER TABLE " + AppNotificationDb.tableName + " ADD COLUMN `only_alert_once` integer DEFAULT " + String.valueOf(Constants.DEFAULT_ONLY_ALERT_ONCE) + ";");
        } else if (version == 72) {
            db.execSQL("ALTER TABLE " + AlarmDatabase.tableName + " ADD COLUMN `one_time_alarm` integer DEFAULT " + String.valueOf(Constants.oneTimeAlarm) + ";");
        } else if (version == 73) {
            db.execSQL("ALTER TABLE " + AlarmDatabase.tableName + " ADD COLUMN `ringtone` text DEFAULT '" + Constants.DEFAULT_RINGTONE_PATH + "';");
        } else if (version == 74) {
            db.execSQL("ALTER TABLE " + AlarmDatabase.tableName + " ADD COLUMN `ringtone_mode` integer DEFAULT " + String.valueOf(Constants.DEFAULT_RINGTONE_MODE) + ";");
        } else if (version == 75) {
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `set_priority_startup` integer DEFAULT " + String.valueOf(Constants.defaultSetPriorityStartup) + ";");
        } else if (version == 76) {
            // no schema change for this version
        } else if (version == 77) {
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `pump` text DEFAULT '" + Constants.defaultPump + "';");
        } else if (version == 78) {
            db.execSQL("ALTER TABLE " + AlarmDatabase.tableName + " ADD COLUMN `lazy` integer DEFAULT " + String.valueOf(Constants.DEFAULT_LAZY) + ";");
        } else if (version == 79) {
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `date_format` integer DEFAULT " + String.valueOf(Constants.defaultDateFormat) + ";");
        } else if (version == 80) {
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `weather_current_temp` integer DEFAULT " + String.valueOf(Constants.defaultWeatherCurrentTemp) + ";");
        } else if (version == 81) {
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `lift_wrist_bright_fast_speed` integer DEFAULT " + String.valueOf(Constants.defaultLiftWristBrightFastSpeed) + ";");
        } else if (version == 82) {
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `password_enabled` integer DEFAULT " + String.valueOf(Constants.defaultPasswordEnabled) + ";");
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `password` text DEFAULT '" + Constants.defaultPassword + "';");
        } else if (version == 83) {
            db.execSQL("ALTER TABLE " + NotificationStorage.tableName + " ADD COLUMN `notification_bt_off` integer DEFAULT " + String.valueOf(Constants.DEFAULT_BT_OFF) + ";");
        } else if (version == 84) {
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `hr_type` integer DEFAULT " + String.valueOf(Constants.defaultHrType) + ";");
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `hr_interval` integer DEFAULT " + String.valueOf(Constants.defaultHrInterval) + ";");
        } else if (version == 85) {
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `hr_reminder` integer DEFAULT " + String.valueOf(Constants.defaultHrReminder) + ";");
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `hr_detect_activity` integer DEFAULT " + String.valueOf(Constants.defaultHrDetectActivity) + ";");
        } else if (version == 86) {
            db.execSQL("ALTER TABLE " + AppNotificationDb.tableName + " ADD COLUMN `ignore_non_clearable` integer DEFAULT " + String.valueOf(Constants.DEFAULT_IGNORE_NON_CLEARABLE) + ";");
        } else if (version == 87) {
            db.execSQL("ALTER TABLE " + AppNotificationDb.tableName + " ADD COLUMN `upper_case` integer DEFAULT " + String.valueOf(Constants.DEFAULT_UPPER_CASE) + ";");
            db.execSQL("ALTER TABLE " + NotificationStorage.tableName + " ADD COLUMN `upper_case` integer DEFAULT " + String.valueOf(Constants.DEFAULT_UPPER_CASE) + ";");
            db.execSQL("ALTER TABLE " + CallNotificationDb.tableName + " ADD COLUMN `upper_case` integer DEFAULT " + String.valueOf(Constants.DEFAULT_UPPER_CASE) + ";");
        } else if (version == 88) {
            // no schema change for this version
        } else if (version == 89) {
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `notifications_fast_button` integer DEFAULT " + String.valueOf(Constants.defaultNotificationsFastButton) + ";");
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `heartrate_fast_button` integer DEFAULT " + String.valueOf(Constants.defaultHeartrateFastButton) + ";");
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `func_button_fast_button` integer DEFAULT " + String.valueOf(Constants.defaultFuncButtonFastButton) + ";");
        } else if (version == 90) {
            db.execSQL("ALTER TABLE " + AppNotificationDb.tableName + " ADD COLUMN `notification_use_custom_icon` integer DEFAULT " + String.valueOf(Constants.DEFAULT_USE_CUSTOM_ICON) + ";");
            db.execSQL("ALTER TABLE " + AlarmDatabase.tableName + " ADD COLUMN `notification_use_custom_icon` integer DEFAULT " + String.valueOf(Constants.DEFAULT_USE_CUSTOM_ICON) + ";");
            db.execSQL("ALTER TABLE " + NotificationStorage.tableName + " ADD COLUMN `notification_use_custom_icon` integer DEFAULT " + String.valueOf(Constants.DEFAULT_USE_CUSTOM_ICON) + ";");
            db.execSQL("ALTER TABLE " + CallNotificationDb.tableName + " ADD COLUMN `notification_use_custom_icon` integer DEFAULT " + String.valueOf(Constants.DEFAULT_USE_CUSTOM_ICON) + ";");
            // Step 90 also alters the table created by step 29 or by createTables, which is one
            // reason the steps must run in ascending order.
            db.execSQL("ALTER TABLE " + NotificationDatabase.tableName + " ADD COLUMN `notification_use_custom_icon` integer DEFAULT " + String.valueOf(Constants.DEFAULT_USE_CUSTOM_ICON) + ";");
        } else if (version == 92) {
            // no schema change for this version
        } else if (version == 93) {
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `menu_items_mb5_str` text DEFAULT '" + Constants.defaultMenuItemsMb5Str + "';");
        } else if (version == 94) {
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `pump5` text DEFAULT '" + Constants.defaultPump + "';");
        } else if (version == 95) {
            // Last branch; its number equals dbVersion.
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `dont_show_discount_2020_09` integer DEFAULT " + String.valueOf(Constants.defaultDontShowDiscount202009) + ";");
        }
    }

    /**
     * Copies the backup byte for byte into import_temp_db.sqlite in the app folder, then lets
     * DatabaseImporter work from there; the copy itself does not touch db.sqlite. Returns false if
     * the storage directory is not writable, if copying throws, or if the importer reports
     * failure.
     */
    public boolean importDatabaseFile(File backupDbFile) {
        boolean dbFileCopied = false;
        String filePath = backupDbFile.getPath();
        AppUtils.logInfo("DBHelpert.ImportDB path=" + filePath);
        try {
            File destinationFolder = AppUtils.getStorageDir();
            // When the directory is not writable, nothing is copied or logged, and the method
            // returns false.
            if (destinationFolder.canWrite()) {
                // Channels are closed in nested finally blocks, the destination first, so both are
                // released even if transferFrom throws.
                FileChannel src = new FileInputStream(filePath).getChannel();
                try {
                    // File joins the child name onto the storage directory, giving the
                    // mibandmaster folder's import_temp_db.sqlite. FileOutputStream truncates an
                    // existing temp file before writing.
                    FileChannel dst = new FileOutputStream(new File(destinationFolder, "/" + appFolderName + "/import_temp_db.sqlite")).getChannel();
                    try {
                        // Requests the full source length, written from position 0 of the
                        // destination.
                        dst.transferFrom(src, 0, src.size());
                    } finally {
                        dst.close();
                    }
                } finally {
                    src.close();
                }
                // Set only after both channels have closed without an exception.
                dbFileCopied = true;
            }
        } catch (Exception e) {
            // Any I/O failure, such as a missing backup file, is logged and leaves dbFileCopied
            // false.
            AppUtils.logError(e.toString());
        }

        if (dbFileCopied) {
            // The importer is built on MainService.appContext rather than on a context passed in,
            // and its imported field is read right after construction.
            DatabaseImporter dbHelper = new DatabaseImporter(MainService.appContext);
            return dbHelper.imported;
        }
        return false;
    }

    /**
     * Looks the column up by name on the cursor's current row. Cursor.getColumnIndex gives -1 when
     * the name is absent; the reader then sets the shared flag and returns -1. Because weight
     * columns can hold -1 as real data, callers have to use hasParseFailed rather than the return
     * value to detect a missing column.
     */
    public static float getFloatColumn(Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex == -1) {
            AppUtils.logError("DBHelper.ParseInt " + columnName + " == -1");
            parseFailed = true;
            return -1;
        }
        // The cursor must already be positioned on a row before this read.
        return cursor.getFloat(columnIndex);
    }

    /**
     * Same lookup as getFloatColumn but reads an int; a missing column again returns -1 and sets
     * parseFailed.
     */
    public static int getIntColumn(Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex == -1) {
            AppUtils.logError("DBHelper.ParseInt " + columnName + " == -1");
            parseFailed = true;
            return -1;
        }
        // For a NULL cell, a SQLite cursor's getInt returns 0, which cannot be told apart from a
        // stored 0.
        return cursor.getInt(columnIndex);
    }

    /**
     * A missing column returns an empty string rather than null and sets parseFailed.
     */
    public static String getStringColumn(Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex == -1) {
            AppUtils.logError("DBHelper.ParseString " + columnName + " == -1");
            parseFailed = true;
            return "";
        }
        // For a NULL cell, Cursor.getString returns null, so callers still need a null check even
        // though a missing column yields "".
        return cursor.getString(columnIndex);
    }

    /**
     * Reports whether any column lookup has failed since the last clearParseFailed. The readers
     * only set the flag and never reset it, so a failure from one caller is visible to every other
     * caller.
     */
    public static boolean hasParseFailed() {
        return parseFailed;
    }

    /**
     * Call before a batch of reads and check hasParseFailed afterwards, so a failure left over
     * from an earlier batch is not taken as one in this batch.
     */
    public static void clearParseFailed() {
        parseFailed = false;
    }

}
