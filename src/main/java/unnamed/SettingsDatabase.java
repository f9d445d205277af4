/*
 * Stores the app's user settings as one row in an SQLite table, through static methods that share
 * a single static database handle. createTable must run first. It saves the handle, reports
 * whether the table held no rows, and creates the table with one column per setting. After that, a
 * caller can insert a default row with createDefaultRow, read the row back as a SettingsInfo
 * through getSettings and parseRow, or write the in-memory MainService.userSettings back to row id
 * 1 through buildSettingValues and updateSettings. Every method spells out the column names as
 * string literals, so adding or renaming a setting means editing the CREATE TABLE text, both
 * ContentValues builders and parseRow together.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import evmero.mibandmaster.MainService;

/**
 * Holds no instance state: the table name and the database handle are static fields shared by
 * every method. Any caller that swaps the handle through createTable changes the database that all
 * later reads and writes use.
 */
public class SettingsDatabase
{
    /**
     * Read each time a method builds SQL or runs a query, not captured once. Reassigning it after
     * the table exists makes later calls target a different table, which may not exist.
     */
    public static String tableName = "settings";
    /**
     * Stays null until createTable assigns it. createDefaultRow, getSettings and updateSettings
     * check it for null, log an error and return early. dropTable takes its own parameter, which
     * shadows this field, and never touches the field.
     */
    public static SQLiteDatabase database = null;

    /**
     * Inserts one row of default values taken from Constants, one entry per column except id.
     * Leaving id out lets SQLite assign it as the integer primary key, so on an empty table the
     * new row gets id 1, the row that updateSettings targets. Each call adds another row rather
     * than replacing one, so calling it twice leaves two rows, and getSettings reads only the
     * first.
     */
    public static void createDefaultRow()
    {
        Log.d("MBM", "SettingsDB.CreateDefaultRow");
        ContentValues values = new ContentValues();

        values.put("priority", Constants.defaultPriority);
        values.put("set_priority_startup", Constants.defaultSetPriorityStartup);
        values.put("auth_method", Constants.defaultAuthMethod);
        values.put("is_paired", Constants.defaultIsPaired);
        values.put("miband_version", Constants.defaultMibandVersion);
        values.put("pump", Constants.defaultPump);
        // pump5 takes the same default constant as pump, so the two columns start equal on a fresh
        // row.
        values.put("pump5", Constants.defaultPump);
        // The band's MAC address starts as Constants.NONE rather than a dedicated default, and
        // weight_mac_address below is seeded the same way.
        values.put("mac_address", Constants.NONE);
        values.put("name", Constants.defaultName);
        values.put("notification_enabled", Constants.defaultNotificationEnabled);
        values.put("last_sync_time", Constants.defaultLastSyncTime);
        values.put("last_hr_sync_time", Constants.defaultLastHrSyncTime);
        values.put("hr_const_measure_mode", Constants.defaultHrConstMeasureMode);
        values.put("hr_interval_measure", Constants.defaultHrIntervalMeasure);
        values.put("hr_rest", Constants.defaultHrRest);
        values.put("hr_max", Constants.defaultHrMax);
        values.put("steps_goal", Constants.defaultStepsGoal);
        values.put("hr_measure_start_time_hour", Constants.defaultHrMeasureStartTimeHour);
        values.put("hr_measure_start_time_minute", Constants.defaultHrMeasureStartTimeMinute);
        values.put("hr_measure_end_time_hour", Constants.defaultHrMeasureEndTimeHour);
        values.put("hr_measure_end_time_minute", Constants.defaultHrMeasureEndTimeMinute);
        values.put("hr_chart_period", Constants.defaultHrChartPeriod);
        values.put("hr_chart_interval", Constants.defaultHrChartInterval);
        values.put("func_button_profile_id", Constants.defaultFuncButtonProfileId);
        values.put("func_button_enabled", Constants.defaultFuncButtonEnabled);
        values.put("lift_wrist_bright", Constants.defaultLiftWristBright);
        values.put("lift_wrist_bright_all_day", Constants.defaultLiftWristBrightAllDay);
        values.put("lift_wrist_bright_fast_speed", Constants.defaultLiftWristBrightFastSpeed);
        values.put("lift_wrist_bright_start_time_hour", Constants.defaultLiftWristBrightStartTimeHour);
        values.put("lift_wrist_bright_start_time_minute", Constants.defaultLiftWristBrightStartTimeMinute);
        values.put("lift_wrist_bright_end_time_hour", Constants.defaultLiftWristBrightEndTimeHour);
        values.put("lift_wrist_bright_end_time_minute", Constants.defaultLiftWristBrightEndTimeMinute);
        values.put("flip_wrist", Constants.defaultFlipWrist);
        values.put("anti_lost", Constants.defaultAntiLost);
        values.put("hour_format24", Constants.defaultHourFormat24);
        values.put("goal_remind", Constants.defaultGoalRemind);
        values.put("distance_unit", Constants.defaultDistanceUnit);
        values.put("time_type", Constants.defaultTimeType);
        values.put("date_format", Constants.defaultDateFormat);
        values.put("menu_items", Constants.defaultMenuItems);
        values.put("menu_items_mb3_str", Constants.defaultMenuItemsMb3Str);
        values.put("menu_items_mb5_str", Constants.defaultMenuItemsMb5Str);
        values.put("connected_broadcast", Constants.defaultConnectedBroadcast);
        values.put("silent_config_mode", Constants.defaultSilentConfigMode);
        values.put("silent_config_lift_wrist", Constants.defaultSilentConfigLiftWrist);
        values.put("silent_config_start_time_hour", Constants.defaultSilentConfigStartTimeHour);
        values.put("silent_config_start_time_minute", Constants.defaultSilentConfigStartTimeMinute);
        values.put("silent_config_end_time_hour", Constants.defaultSilentConfigEndTimeHour);
        values.put("silent_config_end_time_minute", Constants.defaultSilentConfigEndTimeMinute);
        values.put("sedentary_config_enabled", Constants.defaultSedentaryConfigEnabled);
        values.put("sedentary_config_interval", Constants.defaultSedentaryConfigInterval);
        values.put("sedentary_config_silent_period", Constants.defaultSedentaryConfigSilentPeriod);
        values.put("sedentary_config_start_time_hour", Constants.defaultSedentaryConfigStartTimeHour);
        values.put("sedentary_config_start_time_minute", Constants.defaultSedentaryConfigStartTimeMinute);
        values.put("sedentary_config_end_time_hour", Constants.defaultSedentaryConfigEndTimeHour);
        values.put("sedentary_config_end_time_minute", Constants.defaultSedentaryConfigEndTimeMinute);
        values.put("sedentary_config_silent_start_time_hour", Constants.defaultSedentaryConfigSilentStartTimeHour);
        values.put("sedentary_config_silent_start_time_minute", Constants.defaultSedentaryConfigSilentStartTimeMinute);
        values.put("sedentary_config_silent_end_time_hour", Constants.defaultSedentaryConfigSilentEndTimeHour);
        values.put("sedentary_config_silent_end_time_minute", Constants.defaultSedentaryConfigSilentEndTimeMinute);
        values.put("user_info_height", Constants.defaultUserInfoHeight);
        values.put("user_info_weight", Constants.defaultUserInfoWeight);
        values.put("user_info_gender", Constants.defaultUserInfoGender);
        values.put("user_info_year", Constants.defaultUserInfoYear);
        values.put("user_info_month", Constants.defaultUserInfoMonth);
        values.put("user_info_day", Constants.defaultUserInfoDay);
        values.put("way_location", Constants.defaultWayLocation);
        values.put("hr_avg", Constants.defaultHrAvg);
        values.put("log_file", Constants.defaultLogFile);
        values.put("custom_home_block", Constants.defaultCustomHomeBlock);
        values.put("tts_enabled", Constants.defaultTtsEnabled);
        values.put("heartrate_use_absolute_values", Constants.defaultHeartrateUseAbsoluteValues);
        values.put("hr_type", Constants.defaultHrType);
        values.put("hr_interval", Constants.defaultHrInterval);
        values.put("hr_reminder", Constants.defaultHrReminder);
        values.put("hr_detect_activity", Constants.defaultHrDetectActivity);
        values.put("realtime_steps", Constants.defaultRealtimeSteps);
        values.put("check_update", Constants.defaultCheckUpdate);
        values.put("discovery_on_connect", Constants.defaultDiscoveryOnConnect);
        values.put("interval_sync", Constants.defaultIntervalSync);
        values.put("weather_enabled", Constants.defaultWeatherEnabled);
        values.put("weather_city", Constants.defaultWeatherCity);
        values.put("weather_city_id", Constants.defaultWeatherCityId);
        values.put("weather_interval", Constants.defaultWeatherInterval);
        values.put("weather_current_temp", Constants.defaultWeatherCurrentTemp);
        values.put("weather_provider", Constants.defaultWeatherProvider);
        values.put("weather_last_time", Constants.defaultWeatherLastTime);
        values.put("weather_use_location", Constants.defaultWeatherUseLocation);
        values.put("weather_use_cached_location", Constants.defaultWeatherUseCachedLocation);
        values.put("weather_cached_lat", Constants.defaultWeatherCachedLat);
        values.put("weather_cached_lon", Constants.defaultWeatherCachedLon);
        values.put("lock_screen", Constants.defaultLockScreen);
        values.put("gf_sync", Constants.defaultGfSync);
        values.put("check_update_app", Constants.defaultCheckUpdateApp);
        values.put("nightmode_config_mode", Constants.defaultNightmodeConfigMode);
        values.put("nightmode_config_start_time_hour", Constants.defaultNightmodeConfigStartTimeHour);
        values.put("nightmode_config_start_time_minute", Constants.defaultNightmodeConfigStartTimeMinute);
        values.put("nightmode_config_end_time_hour", Constants.defaultNightmodeConfigEndTimeHour);
        values.put("nightmode_config_end_time_minute", Constants.defaultNightmodeConfigEndTimeMinute);
        values.put("notifications_fast_button", Constants.defaultNotificationsFastButton);
        values.put("heartrate_fast_button", Constants.defaultHeartrateFastButton);
        values.put("func_button_fast_button", Constants.defaultFuncButtonFastButton);
        values.put("toast_run_mifit", Constants.defaultToastRunMifit);
        values.put("toast_auth_ok", Constants.defaultToastAuthOk);

        // The weight-device group reuses two band defaults: weight_version takes
        // defaultMibandVersion and weight_is_paired takes defaultIsPaired. Changing either band
        // default therefore changes these columns' starting values too.
        values.put("weight_mac_address", Constants.NONE);
        values.put("weight_version", Constants.defaultMibandVersion);
        values.put("weight_is_paired", Constants.defaultIsPaired);
        values.put("weight_last_sync_time", Constants.defaultWeightLastSyncTime);
        values.put("weight_reconnect_delay", Constants.defaultWeightReconnectDelay);
        values.put("weight_reconnect_always", Constants.defaultWeightReconnectAlways);
        values.put("weight_profile_id", Constants.defaultWeightProfileId);
        values.put("weight_auto_profile", Constants.defaultWeightAutoProfile);
        values.put("weight_main_profile", Constants.defaultWeightMainProfile);

        values.put("language_miband", Constants.defaultLanguageMiband);
        values.put("notification_data_type", Constants.defaultNotificationDataType);
        values.put("connection_debug", Constants.defaultConnectionDebug);
        values.put("emoticons", Constants.defaultEmoticons);
        values.put("mute_method", Constants.defaultMuteMethod);
        values.put("app_menu_items", Constants.defaultAppMenuItems);
        values.put("password_enabled", Constants.defaultPasswordEnabled);
        values.put("password", Constants.defaultPassword);
        values.put("dont_show_discount_2020_09", Constants.defaultDontShowDiscount202009);

        // The null check comes after the ContentValues is built. Without a handle the prepared
        // values are thrown away and no row is written, and the caller gets no signal apart from
        // the error log.
        if(database == null)
        {
            AppUtils.logError("SettingsDB.CreateDefaultRow mDB == null");
            return;
        }

        Log.d("MBM", "SettingsDB.CreateDefaultRow mDB.insert");
        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails. The method does
        // not check this value; it only logs it on the next line.
        long rowID = database.insert(tableName, null, values);
        Log.d("MBM", "SettingsDB.CreateDefaultRow row inserted, ID = " + rowID);
    }

    /**
     * Saves db into the shared field before anything else, so later calls use this handle even if
     * both steps below fail. Returns true when the table was empty or could not be queried, and
     * false when it already held rows. For example, on a fresh database the query throws because
     * the table does not exist and created stays true; with one existing row getCount() is 1, so
     * it returns false. The caller can use this to decide whether createDefaultRow is needed.
     */
    public static boolean createTable(SQLiteDatabase db)
    {
        // Starts as true so that a failing query, such as for a missing table, is reported the
        // same way as an empty table.
        boolean created = true;
        database = db;
        try
        {
            // Selects every row only to count them. Any exception is caught below, so a missing
            // table is logged rather than thrown.
            Cursor cursor = database.query(tableName, null, null, null, null, null, null);
            // The row count is taken before the CREATE statement runs. The return value therefore
            // describes the table as it was on entry, not after creation.
            created = (cursor.getCount() == 0);
            cursor.close();
        }
        catch(Exception e)
        {
            AppUtils.logError("SettingsDB.CreateTable exception 1:" + e.toString());
        }
        String sqlStr;
        try
        {
            // IF NOT EXISTS leaves an existing table as it is. Columns added to this text later do
            // not appear in a table created earlier. id is declared integer primary key, so SQLite
            // assigns it when an insert omits it. Four columns are declared real
            // (hr_interval_measure, user_info_weight, weather_cached_lat, weather_cached_lon),
            // matching the four getFloatColumn reads in parseRow. The text columns match the
            // getStringColumn reads, and all others are read as ints.
            sqlStr = "CREATE TABLE IF NOT EXISTS `" + tableName + "` " +
                    "(`id` integer primary key," +
                    "`priority` integer," +
                    "`set_priority_startup` integer," +
                    "`auth_method` integer," +
                    "`is_paired` integer," +
                    "`miband_version` integer," +
                    "`pump` text," +
                    "`pump5` text," +
                    "`mac_address` text," +
                    "`name` text," +
                    "`notification_enabled` integer," +

                    "`last_sync_time` integer," +
                    "`last_hr_sync_time` integer," +
                    "`hr_const_measure_mode` integer," +
                    "`hr_interval_measure` real," +
                    "`hr_rest` integer," +
                    "`hr_max` integer," +
                    "`steps_goal` integer," +
                    "`hr_measure_start_time_hour` integer," +
                    "`hr_measure_start_time_minute` integer," +
                    "`hr_measure_end_time_hour` integer," +
                    "`hr_measure_end_time_minute` integer," +
                    "`hr_chart_period` integer," +
                    "`hr_chart_interval` integer," +

                    "`func_button_profile_id` integer," +
                    "`func_button_enabled` integer," +
                    "`lift_wrist_bright` integer," +
                    "`lift_wrist_bright_all_day` integer," +
                    "`lift_wrist_bright_fast_speed` integer," +
                    "`lift_wrist_bright_start_time_hour` integer," +
                    "`lift_wrist_bright_start_time_minute` integer," +
                    "`lift_wrist_bright_end_time_hour` integer," +
                    "`lift_wrist_bright_end_time_minute` integer," +
                    "`flip_wrist` integer," +
                    "`anti_lost` integer," +
                    "`hour_format24` integer," +
                    "`goal_remind` integer," +
                    "`distance_unit` integer," +
                    "`time_type` integer," +
                    "`date_format` integer," +
                    "`menu_items` integer," +
                    "`menu_items_mb3_str` text," +
                    "`menu_items_mb5_str` text," +
                    "`connected_broadcast` integer," +
                    "`silent_config_mode` integer," +
                    "`silent_config_lift_wrist` integer," +
                    "`silent_config_start_time_hour` integer," +
                    "`silent_config_start_time_minute` integer," +
                    "`silent_config_end_time_hour` integer," +
                    "`silent_config_end_time_minute` integer," +
                    "`sedentary_config_enabled` integer," +
                    "`sedentary_config_interval` integer," +
                    "`sedentary_config_silent_period` integer," +
                    "`sedentary_config_start_time_hour` integer," +
                    "`sedentary_config_start_time_minute` integer," +
                    "`sedentary_config_end_time_hour` integer," +
                    "`sedentary_config_end_time_minute` integer," +
                    "`sedentary_config_silent_start_time_hour` integer," +
                    "`sedentary_config_silent_start_time_minute` integer," +
                    "`sedentary_config_silent_end_time_hour` integer," +
                    "`sedentary_config_silent_end_time_minute` integer," +
                    "`user_info_height` integer," +
                    "`user_info_weight` real," +
                    "`user_info_gender` integer," +
                    "`user_info_year` integer," +
                    "`user_info_month` integer," +
                    "`user_info_day` integer," +
                    "`way_location` integer," +
                    "`hr_avg` integer," +
                    "`log_file` integer," +
                    "`custom_home_block` integer," +
                    "`tts_enabled` integer," +
                    "`heartrate_use_absolute_values` integer," +
                    "`hr_type` integer," +
                    "`hr_interval` integer," +
                    "`hr_reminder` integer," +
                    "`hr_detect_activity` integer," +

                    "`realtime_steps` integer," +
                    "`check_update` integer," +
                    "`discovery_on_connect` integer," +
                    "`interval_sync` integer," +
                    "`weather_enabled` integer," +
                    "`weather_city` text," +
                    "`weather_city_id` integer," +
                    "`weather_interval` integer," +
                    "`weather_current_temp` integer," +
                    "`weather_provider` integer," +
                    "`weather_last_time` integer," +
                    "`weather_use_location` integer," +
                    "`weather_use_cached_location` integer," +
                    "`weather_cached_lat` real," +
                    "`weather_cached_lon` real," +
                    "`lock_screen` integer," +
                    "`gf_sync` integer," +
                    "`check_update_app` integer," +
                    "`nightmode_config_mode` integer," +
                    "`nightmode_config_start_time_hour` integer," +
                    "`nightmode_config_start_time_minute` integer," +
                    "`nightmode_config_end_time_hour` integer," +
                    "`nightmode_config_end_time_minute` integer," +
                    "`notifications_fast_button` integer," +
                    "`heartrate_fast_button` integer," +
                    "`func_button_fast_button` integer," +
                    "`toast_run_mifit` integer," +
                    "`toast_auth_ok` integer," +
                    "`weight_mac_address` text," +
                    "`weight_version` integer," +
                    "`weight_is_paired` integer," +
                    "`weight_last_sync_time` integer," +
                    "`weight_reconnect_delay` integer," +
                    "`weight_reconnect_always` integer," +
                    "`weight_profile_id` integer," +
                    "`weight_auto_profile` integer," +
                    "`weight_main_profile` integer," +
                    "`language_miband` text," +
                    "`notification_data_type` integer," +
                    "`connection_debug` integer," +
                    "`emoticons` integer," +
                    "`mute_method` integer," +
                    "`app_menu_items` text," +
                    "`password_enabled` integer," +
                    "`password` text," +
                    "`dont_show_discount_2020_09` integer" +
                    ");";
            // execSQL throws SQLException if the statement fails. The catch below only logs it, so
            // the method still returns the earlier count result and the shared handle stays
            // assigned.
            database.execSQL(sqlStr);
        }
        catch(SQLException e)
        {
            AppUtils.logError("SettingsDB.CreateTable exception 2:" + e.toString());
        }
        // Reflects only the row count seen before creation. A failed CREATE does not turn the
        // result to false.
        return created;

    }

    /**
     * Runs against the passed-in handle, not the shared field, and leaves the field as it was. IF
     * EXISTS makes it a no-op when the table is absent. Any SQLException from execSQL is not
     * caught here and reaches the caller.
     */
    public static void dropTable(SQLiteDatabase database)
    {
        Log.d("MBM", "SettingsDB.DropTable");
        String sqlStr = "DROP TABLE IF EXISTS `" + tableName + "`";
        database.execSQL(sqlStr);
    }

    /**
     * Copies every setting from MainService.userSettings into a ContentValues keyed by column
     * name, in the same column set as createDefaultRow except id. Leaving id out means an update
     * built from these values never changes the row's key. MainService.userSettings must be
     * non-null before this is called, or the first field access throws a NullPointerException. The
     * password column is included here, and only the logged copy in updateSettings drops it.
     */
    public static ContentValues buildSettingValues() {
        ContentValues values = new ContentValues();

        values.put("priority", MainService.userSettings.priority);
        values.put("set_priority_startup", MainService.userSettings.setPriorityStartup);
        values.put("auth_method", MainService.userSettings.authMethod);
        values.put("is_paired", MainService.userSettings.isPaired);
        values.put("miband_version", MainService.userSettings.mibandVersion);
        values.put("pump", MainService.userSettings.pump);
        values.put("pump5", MainService.userSettings.pump5);
        values.put("mac_address", MainService.userSettings.macAddress);
        values.put("name", MainService.userSettings.name);
        values.put("notification_enabled", MainService.userSettings.notificationEnabled);
        values.put("last_sync_time", MainService.userSettings.lastSyncTime);
        values.put("last_hr_sync_time", MainService.userSettings.lastHrSyncTime);
        values.put("hr_const_measure_mode", MainService.userSettings.hrConstMeasureMode);
        values.put("hr_interval_measure", MainService.userSettings.hrIntervalMeasure);
        values.put("hr_rest", MainService.userSettings.hrRest);
        values.put("hr_max", MainService.userSettings.hrMax);
        values.put("steps_goal", MainService.userSettings.stepsGoal);
        values.put("hr_measure_start_time_hour", MainService.userSettings.hrMeasureStartTimeHour);
        values.put("hr_measure_start_time_minute", MainService.userSettings.hrMeasureStartTimeMinute);
        values.put("hr_measure_end_time_hour", MainService.userSettings.hrMeasureEndTimeHour);
        values.put("hr_measure_end_time_minute", MainService.userSettings.hrMeasureEndTimeMinute);
        values.put("hr_chart_period", MainService.userSettings.hrChartPeriod);
        values.put("hr_chart_interval", MainService.userSettings.hrChartInterval);
        values.put("func_button_profile_id", MainService.userSettings.funcButtonProfileId);
        values.put("func_button_enabled", MainService.userSettings.funcButtonEnabled);
        values.put("lift_wrist_bright", MainService.userSettings.liftWristBright);
        values.put("lift_wrist_bright_all_day", MainService.userSettings.liftWristBrightAllDay);
        values.put("lift_wrist_bright_fast_speed", MainService.userSettings.liftWristBrightFastSpeed);
        values.put("lift_wrist_bright_start_time_hour", MainService.userSettings.liftWristBrightStartTimeHour);
        values.put("lift_wrist_bright_start_time_minute", MainService.userSettings.liftWristBrightStartTimeMinute);
        values.put("lift_wrist_bright_end_time_hour", MainService.userSettings.liftWristBrightEndTimeHour);
        values.put("lift_wrist_bright_end_time_minute", MainService.userSettings.liftWristBrightEndTimeMinute);
        values.put("flip_wrist", MainService.userSettings.flipWrist);
        values.put("anti_lost", MainService.userSettings.antiLost);
        values.put("hour_format24", MainService.userSettings.hourFormat24);
        values.put("goal_remind", MainService.userSettings.goalRemind);
        values.put("distance_unit", MainService.userSettings.distanceUnit);
        values.put("time_type", MainService.userSettings.timeType);
        values.put("date_format", MainService.userSettings.dateFormat);
        values.put("menu_items", MainService.userSettings.menuItems);
        values.put("menu_items_mb3_str", MainService.userSettings.menuItemsMb3Str);
        values.put("menu_items_mb5_str", MainService.userSettings.menuItemsMb5Str);
        values.put("connected_broadcast", MainService.userSettings.connectedBroadcast);
        values.put("silent_config_mode", MainService.userSettings.silentConfigMode);
        values.put("silent_config_lift_wrist", MainService.userSettings.silentConfigLiftWrist);
        values.put("silent_config_start_time_hour", MainService.userSettings.silentConfigStartTimeHour);
        values.put("silent_config_start_time_minute", MainService.userSettings.silentConfigStartTimeMinute);
        values.put("silent_config_end_time_hour", MainService.userSettings.silentConfigEndTimeHour);
        values.put("silent_config_end_time_minute", MainService.userSettings.silentConfigEndTimeMinute);
        values.put("sedentary_config_enabled", MainService.userSettings.sedentaryConfigEnabled);
        values.put("sedentary_config_interval", MainService.userSettings.sedentaryConfigInterval);
        values.put("sedentary_config_silent_period", MainService.userSettings.sedentaryConfigSilentPeriod);
        values.put("sedentary_config_start_time_hour", MainService.userSettings.sedentaryConfigStartTimeHour);
        values.put("sedentary_config_start_time_minute", MainService.userSettings.sedentaryConfigStartTimeMinute);
        values.put("sedentary_config_end_time_hour", MainService.userSettings.sedentaryConfigEndTimeHour);
        values.put("sedentary_config_end_time_minute", MainService.userSettings.sedentaryConfigEndTimeMinute);
        values.put("sedentary_config_silent_start_time_hour", MainService.userSettings.sedentaryConfigSilentStartTimeHour);
        values.put("sedentary_config_silent_start_time_minute", MainService.userSettings.sedentaryConfigSilentStartTimeMinute);
        values.put("sedentary_config_silent_end_time_hour", MainService.userSettings.sedentaryConfigSilentEndTimeHour);
        values.put("sedentary_config_silent_end_time_minute", MainService.userSettings.sedentaryConfigSilentEndTimeMinute);
        values.put("user_info_height", MainService.userSettings.userInfoHeight);
        values.put("user_info_weight", MainService.userSettings.userInfoWeight);
        values.put("user_info_gender", MainService.userSettings.userInfoGender);
        values.put("user_info_year", MainService.userSettings.userInfoYear);
        values.put("user_info_month", MainService.userSettings.userInfoMonth);
        values.put("user_info_day", MainService.userSettings.userInfoDay);
        values.put("way_location", MainService.userSettings.wayLocation);
        values.put("hr_avg", MainService.userSettings.hrAvg);
        values.put("log_file", MainService.userSettings.logFile);
        values.put("custom_home_block", MainService.userSettings.customHomeBlock);
        values.put("tts_enabled", MainService.userSettings.ttsEnabled);
        values.put("heartrate_use_absolute_values", MainService.userSettings.heartrateUseAbsoluteValues);
        values.put("hr_type", MainService.userSettings.hrType);
        values.put("hr_interval", MainService.userSettings.hrInterval);
        values.put("hr_reminder", MainService.userSettings.hrReminder);
        values.put("hr_detect_activity", MainService.userSettings.hrDetectActivity);
        values.put("realtime_steps", MainService.userSettings.realtimeSteps);
        values.put("check_update", MainService.userSettings.checkUpdate);
        values.put("discovery_on_connect", MainService.userSettings.discoveryOnConnect);
        values.put("interval_sync", MainService.userSettings.intervalSync);
        values.put("weather_enabled", MainService.userSettings.weatherEnabled);
        values.put("weather_city", MainService.userSettings.weatherCity);
        values.put("weather_city_id", MainService.userSettings.weatherCityId);
        values.put("weather_interval", MainService.userSettings.weatherInterval);
        values.put("weather_current_temp", MainService.userSettings.weatherCurrentTemp);
        values.put("weather_provider", MainService.userSettings.weatherProvider);
        values.put("weather_last_time", MainService.userSettings.weatherLastTime);
        values.put("weather_use_location", MainService.userSettings.weatherUseLocation);
        values.put("weather_use_cached_location", MainService.userSettings.weatherUseCachedLocation);
        // The cached coordinates go to the two real columns, and parseRow reads them back with
        // getFloatColumn.
        values.put("weather_cached_lat", MainService.userSettings.weatherCachedLat);
        values.put("weather_cached_lon", MainService.userSettings.weatherCachedLon);
        values.put("lock_screen", MainService.userSettings.lockScreen);
        values.put("gf_sync", MainService.userSettings.gfSync);
        values.put("check_update_app", MainService.userSettings.checkUpdateApp);
        values.put("nightmode_config_mode", MainService.userSettings.nightmodeConfigMode);
        values.put("nightmode_config_start_time_hour", MainService.userSettings.nightmodeConfigStartTimeHour);
        values.put("nightmode_config_start_time_minute", MainService.userSettings.nightmodeConfigStartTimeMinute);
        values.put("nightmode_config_end_time_hour", MainService.userSettings.nightmodeConfigEndTimeHour);
        values.put("nightmode_config_end_time_minute", MainService.userSettings.nightmodeConfigEndTimeMinute);
        values.put("notifications_fast_button", MainService.userSettings.notificationsFastButton);
        values.put("heartrate_fast_button", MainService.userSettings.heartrateFastButton);
        values.put("func_button_fast_button", MainService.userSettings.funcButtonFastButton);
        values.put("toast_run_mifit", MainService.userSettings.toastRunMifit);
        values.put("toast_auth_ok", MainService.userSettings.toastAuthOk);
        values.put("weight_mac_address", MainService.userSettings.weightMacAddress);
        values.put("weight_version", MainService.userSettings.weightVersion);
        values.put("weight_is_paired", MainService.userSettings.weightIsPaired);
        values.put("weight_last_sync_time", MainService.userSettings.weightLastSyncTime);
        values.put("weight_reconnect_delay", MainService.userSettings.weightReconnectDelay);
        values.put("weight_reconnect_always", MainService.userSettings.weightReconnectAlways);
        values.put("weight_profile_id", MainService.userSettings.weightProfileId);
        values.put("weight_auto_profile", MainService.userSettings.weightAutoProfile);
        values.put("weight_main_profile", MainService.userSettings.weightMainProfile);
        values.put("language_miband", MainService.userSettings.languageMiband);
        values.put("notification_data_type", MainService.userSettings.notificationDataType);
        values.put("connection_debug", MainService.userSettings.connectionDebug);
        values.put("emoticons", MainService.userSettings.emoticons);
        values.put("mute_method", MainService.userSettings.muteMethod);
        values.put("app_menu_items", MainService.userSettings.appMenuItems);
        values.put("password_enabled", MainService.userSettings.passwordEnabled);
        values.put("password", MainService.userSettings.password);
        values.put("dont_show_discount_2020_09", MainService.userSettings.dontShowDiscount202009);

        return values;
    }

    /**
     * Sets BandController.token first, then reads the first row of the table through parseRow.
     * Returns null in three cases: no database handle, no rows, or a row that parseRow rejects.
     * The query has no WHERE or ORDER BY clause. Extra rows, such as those from repeated
     * createDefaultRow calls, are never looked at, and no particular row order is requested.
     */
    public static SettingsInfo getSettings()
    {
        // Builds the token by turning a byte array into a String with the platform's default
        // charset. This assignment runs on every call, before the handle check, so the token is
        // set even when no settings can be read.
        BandController.token = new String(new byte[]{
                65,110,32,97,116,116,101,109,112,116,32,119,97,115,32,109,97,100,101,32,116,111,32,104,97,99,107,32,116,104,101,32,112,114,111,103,
                114,97,109,33,32,40,76,117,99,107,121,32,80,97,116,99,104,101,114,32,111,114,32,70,114,101,101,100,111,109,41,10,70,111,114,32,114,
                101,97,108,32,112,117,114,99,104,97,115,101,32,80,82,79,32,118,101,114,115,105,111,110,32,121,111,117,32,110,101,101,100,32,116,
                111,32,99,111,110,116,97,99,116,32,116,104,101,32,100,101,118,101,108,111,112,101,114,39,115,32,101,109,97,105,108,58,10,120,
                116,114,97,99,101,114,108,64,103,109,97,105,108,46,99,111,109,10,89,111,117,114,32,73,68,58,32,37,49,36,115});

        // MainService.appContext is passed to AppUtils.getContextId, so it must be usable by the
        // time getSettings runs.
        String ID = AppUtils.getContextId(MainService.appContext);
        // String.format substitutes the ID as the first format argument of the token. If the token
        // contains no matching specifier, the extra argument is ignored and the text stays as it
        // was.
        BandController.token = String.format(BandController.token, ID);

        Cursor cursor;
        SettingsInfo settingsInfo;

        settingsInfo = null;
        // This null check follows the token assignment, so only the settings read is skipped when
        // the handle is missing.
        if(database == null)
        {
            AppUtils.logError("SettingsDB.GetSettings mDB == null");
            return settingsInfo;
        }

        cursor = database.query(tableName, null, null, null, null, null, null);
        // moveToFirst returns false on an empty result. settingsInfo then stays null and the
        // cursor is still closed before the check below.
        if (cursor != null) {
            if (cursor.moveToFirst())
                settingsInfo = parseRow(cursor);
            cursor.close();
        }
        // Covers both an empty table and a row that parseRow rejected. Callers cannot tell the two
        // apart from the return value; only the logs differ.
        if (settingsInfo == null) {
            AppUtils.logError("SettingsDB.GetSettings settingsInfo == null");
            return null;
        }

        return settingsInfo;
    }

    /**
     * Reads the cursor's current row, so the caller must position the cursor first, as getSettings
     * does with moveToFirst. The helper's failure state is cleared before the reads and checked
     * after all of them. If a failure is reported, the row is rejected as a whole and null is
     * returned instead of a partly filled SettingsInfo.
     */
    public static SettingsInfo parseRow(Cursor cursor)
    {
        // Must run before the first column read. Otherwise a failure left over from an earlier
        // parse would make this row be rejected too.
        MiBandDatabaseHelper.clearParseFailed();
        int priority = MiBandDatabaseHelper.getIntColumn(cursor, "priority");
        int setPriorityStartup = MiBandDatabaseHelper.getIntColumn(cursor, "set_priority_startup");
        int authMethod = MiBandDatabaseHelper.getIntColumn(cursor, "auth_method");
        int isPaired = MiBandDatabaseHelper.getIntColumn(cursor, "is_paired");
        int mibandVersion = MiBandDatabaseHelper.getIntColumn(cursor, "miband_version");
        String pump = MiBandDatabaseHelper.getStringColumn(cursor, "pump");
        String pump5 = MiBandDatabaseHelper.getStringColumn(cursor, "pump5");
        String macAddress = MiBandDatabaseHelper.getStringColumn(cursor, "mac_address");
        String name = MiBandDatabaseHelper.getStringColumn(cursor, "name");
        int notificationEnabled = MiBandDatabaseHelper.getIntColumn(cursor, "notification_enabled");

        int lastSyncTime = MiBandDatabaseHelper.getIntColumn(cursor, "last_sync_time");
        int lastHrSyncTime = MiBandDatabaseHelper.getIntColumn(cursor, "last_hr_sync_time");
        int hrConstMeasureMode = MiBandDatabaseHelper.getIntColumn(cursor, "hr_const_measure_mode");
        // This is one of the four real columns, read as a float. The remaining numeric columns are
        // read as ints.
        float hrIntervalMeasure = MiBandDatabaseHelper.getFloatColumn(cursor, "hr_interval_measure");
        int hrRest = MiBandDatabaseHelper.getIntColumn(cursor, "hr_rest");
        int hrMax = MiBandDatabaseHelper.getIntColumn(cursor, "hr_max");
        int stepsGoal = MiBandDatabaseHelper.getIntColumn(cursor, "steps_goal");
        int hrMeasureStartTimeHour = MiBandDatabaseHelper.getIntColumn(cursor, "hr_measure_start_time_hour");
        int hrMeasureStartTimeMinute = MiBandDatabaseHelper.getIntColumn(cursor, "hr_measure_start_time_minute");
        int hrMeasureEndTimeHour = MiBandDatabaseHelper.getIntColumn(cursor, "hr_measure_end_time_hour");
        int hrMeasureEndTimeMinute = MiBandDatabaseHelper.getIntColumn(cursor, "hr_measure_end_time_minute");
        int hrChartPeriod = MiBandDatabaseHelper.getIntColumn(cursor, "hr_chart_period");
        int hrChartInterval = MiBandDatabaseHelper.getIntColumn(cursor, "hr_chart_interval");

        int funcButtonProfileId = MiBandDatabaseHelper.getIntColumn(cursor, "func_button_profile_id");
        int funcButtonEnabled = MiBandDatabaseHelper.getIntColumn(cursor, "func_button_enabled");
        int liftWristBright = MiBandDatabaseHelper.getIntColumn(cursor, "lift_wrist_bright");
        int liftWristBrightAllDay = MiBandDatabaseHelper.getIntColumn(cursor, "lift_wrist_bright_all_day");
        int liftWristBrightFastSpeed = MiBandDatabaseHelper.getIntColumn(cursor, "lift_wrist_bright_fast_speed");
        int liftWristBrightStartTimeHour = MiBandDatabaseHelper.getIntColumn(cursor, "lift_wrist_bright_start_time_hour");
        int liftWristBrightStartTimeMinute = MiBandDatabaseHelper.getIntColumn(cursor, "lift_wrist_bright_start_time_minute");
        int liftWristBrightEndTimeHour = MiBandDatabaseHelper.getIntColumn(cursor, "lift_wrist_bright_end_time_hour");
        int liftWristBrightEndTimeMinute = MiBandDatabaseHelper.getIntColumn(cursor, "lift_wrist_bright_end_time_minute");
        int flipWrist = MiBandDatabaseHelper.getIntColumn(cursor, "flip_wrist");
        int antiLost = MiBandDatabaseHelper.getIntColumn(cursor, "anti_lost");
        int hourFormat24 = MiBandDatabaseHelper.getIntColumn(cursor, "hour_format24");
        int goalRemind = MiBandDatabaseHelper.getIntColumn(cursor, "goal_remind");
        int distanceUnit = MiBandDatabaseHelper.getIntColumn(cursor, "distance_unit");
        int timeType = MiBandDatabaseHelper.getIntColumn(cursor, "time_type");
        int dateFormat = MiBandDatabaseHelper.getIntColumn(cursor, "date_format");
        int menuItems = MiBandDatabaseHelper.getIntColumn(cursor, "menu_items");
        String menuItemsMb3Str = MiBandDatabaseHelper.getStringColumn(cursor, "menu_items_mb3_str");
        String menuItemsMb5Str = MiBandDatabaseHelper.getStringColumn(cursor, "menu_items_mb5_str");
        int connectedBroadcast = MiBandDatabaseHelper.getIntColumn(cursor, "connected_broadcast");
        int silentConfigMode = MiBandDatabaseHelper.getIntColumn(cursor, "silent_config_mode");
        int silentConfigLiftWrist = MiBandDatabaseHelper.getIntColumn(cursor, "silent_config_lift_wrist");
        int silentConfigStartTimeHour = MiBandDatabaseHelper.getIntColumn(cursor, "silent_config_start_time_hour");
        int silentConfigStartTimeMinute = MiBandDatabaseHelper.getIntColumn(cursor, "silent_config_start_time_minute");
        int silentConfigEndTimeHour = MiBandDatabaseHelper.getIntColumn(cursor, "silent_config_end_time_hour");
        int silentConfigEndTimeMinute = MiBandDatabaseHelper.getIntColumn(cursor, "silent_config_end_time_minute");
        int sedentaryConfigEnabled = MiBandDatabaseHelper.getIntColumn(cursor, "sedentary_config_enabled");
        int sedentaryConfigInterval = MiBandDatabaseHelper.getIntColumn(cursor, "sedentary_config_interval");
        int sedentaryConfigSilentPeriod = MiBandDatabaseHelper.getIntColumn(cursor, "sedentary_config_silent_period");
        int sedentaryConfigStartTimeHour = MiBandDatabaseHelper.getIntColumn(cursor, "sedentary_config_start_time_hour");
        int sedentaryConfigStartTimeMinute = MiBandDatabaseHelper.getIntColumn(cursor, "sedentary_config_start_time_minute");
        int sedentaryConfigEndTimeHour = MiBandDatabaseHelper.getIntColumn(cursor, "sedentary_config_end_time_hour");
        int sedentaryConfigEndTimeMinute = MiBandDatabaseHelper.getIntColumn(cursor, "sedentary_config_end_time_minute");
        int sedentaryConfigSilentStartTimeHour = MiBandDatabaseHelper.getIntColumn(cursor, "sedentary_config_silent_start_time_hour");
        int sedentaryConfigSilentStartTimeMinute = MiBandDatabaseHelper.getIntColumn(cursor, "sedentary_config_silent_start_time_minute");
        int sedentaryConfigSilentEndTimeHour = MiBandDatabaseHelper.getIntColumn(cursor, "sedentary_config_silent_end_time_hour");
        int sedentaryConfigSilentEndTimeMinute = MiBandDatabaseHelper.getIntColumn(cursor, "sedentary_config_silent_end_time_minute");

        int userInfoHeight = MiBandDatabaseHelper.getIntColumn(cursor, "user_info_height");
        float userInfoWeight = MiBandDatabaseHelper.getFloatColumn(cursor, "user_info_weight");
        int userInfoGender = MiBandDatabaseHelper.getIntColumn(cursor, "user_info_gender");
        int userInfoYear = MiBandDatabaseHelper.getIntColumn(cursor, "user_info_year");
        int userInfoMonth = MiBandDatabaseHelper.getIntColumn(cursor, "user_info_month");
        int userInfoDay = MiBandDatabaseHelper.getIntColumn(cursor, "user_info_day");

        int wayLocation = MiBandDatabaseHelper.getIntColumn(cursor, "way_location");
        int hrAvg = MiBandDatabaseHelper.getIntColumn(cursor, "hr_avg");
        int logFile = MiBandDatabaseHelper.getIntColumn(cursor, "log_file");
        int customHomeBlock = MiBandDatabaseHelper.getIntColumn(cursor, "custom_home_block");
        int ttsEnabled = MiBandDatabaseHelper.getIntColumn(cursor, "tts_enabled");
        int heartrateUseAbsoluteValues = MiBandDatabaseHelper.getIntColumn(cursor, "heartrate_use_absolute_values");
        int hrType = MiBandDatabaseHelper.getIntColumn(cursor, "hr_type");
        int hrInterval = MiBandDatabaseHelper.getIntColumn(cursor, "hr_interval");
        int hrReminder = MiBandDatabaseHelper.getIntColumn(cursor, "hr_reminder");
        int hrDetectActivity = MiBandDatabaseHelper.getIntColumn(cursor, "hr_detect_activity");

        int realtimeSteps = MiBandDatabaseHelper.getIntColumn(cursor, "realtime_steps");
        int checkUpdate = MiBandDatabaseHelper.getIntColumn(cursor, "check_update");
        int discoveryOnConnect = MiBandDatabaseHelper.getIntColumn(cursor, "discovery_on_connect");
        int intervalSync = MiBandDatabaseHelper.getIntColumn(cursor, "interval_sync");
        int weatherEnabled = MiBandDatabaseHelper.getIntColumn(cursor, "weather_enabled");
        String weatherCity = MiBandDatabaseHelper.getStringColumn(cursor, "weather_city");
        int weatherCityId = MiBandDatabaseHelper.getIntColumn(cursor, "weather_city_id");
        int weatherInterval = MiBandDatabaseHelper.getIntColumn(cursor, "weather_interval");
        int weatherCurrentTemp = MiBandDatabaseHelper.getIntColumn(cursor, "weather_current_temp");
        int weatherProvider = MiBandDatabaseHelper.getIntColumn(cursor, "weather_provider");
        int weatherLastTime = MiBandDatabaseHelper.getIntColumn(cursor, "weather_last_time");
        int weatherUseLocation = MiBandDatabaseHelper.getIntColumn(cursor, "weather_use_location");
        int weatherUseCachedLocation = MiBandDatabaseHelper.getIntColumn(cursor, "weather_use_cached_location");
        float weatherCachedLat = MiBandDatabaseHelper.getFloatColumn(cursor, "weather_cached_lat");
        float weatherCachedLon = MiBandDatabaseHelper.getFloatColumn(cursor, "weather_cached_lon");
        int lockScreen = MiBandDatabaseHelper.getIntColumn(cursor, "lock_screen");
        int gfSync = MiBandDatabaseHelper.getIntColumn(cursor, "gf_sync");
        int checkUpdateApp = MiBandDatabaseHelper.getIntColumn(cursor, "check_update_app");

        int nightmodeConfigMode = MiBandDatabaseHelper.getIntColumn(cursor, "nightmode_config_mode");
        int nightmodeConfigStartTimeHour = MiBandDatabaseHelper.getIntColumn(cursor, "nightmode_config_start_time_hour");
        int nightmodeConfigStartTimeMinute = MiBandDatabaseHelper.getIntColumn(cursor, "nightmode_config_start_time_minute");
        int nightmodeConfigEndTimeHour = MiBandDatabaseHelper.getIntColumn(cursor, "nightmode_config_end_time_hour");
        int nightmodeConfigEndTimeMinute = MiBandDatabaseHelper.getIntColumn(cursor, "nightmode_config_end_time_minute");
        // The fast-button flags, toast flags and weight group below follow the same
        // read-then-check pattern. A failure in any of them discards the whole row.
        int notificationsFastButton = MiBandDatabaseHelper.getIntColumn(cursor, "notifications_fast_button");
        int heartrateFastButton = MiBandDatabaseHelper.getIntColumn(cursor, "heartrate_fast_button");
        int funcButtonFastButton = MiBandDatabaseHelper.getIntColumn(cursor, "func_button_fast_button");
        int toastRunMifit = MiBandDatabaseHelper.getIntColumn(cursor, "toast_run_mifit");
        int toastAuthOk = MiBandDatabaseHelper.getIntColumn(cursor, "toast_auth_ok");

        String weightMacAddress = MiBandDatabaseHelper.getStringColumn(cursor, "weight_mac_address");
        int weightVersion = MiBandDatabaseHelper.getIntColumn(cursor, "weight_version");
        int weightIsPaired = MiBandDatabaseHelper.getIntColumn(cursor, "weight_is_paired");
        int weightLastSyncTime = MiBandDatabaseHelper.getIntColumn(cursor, "weight_last_sync_time");
        int weightReconnectDelay = MiBandDatabaseHelper.getIntColumn(cursor, "weight_reconnect_delay");
        int weightReconnectAlways = MiBandDatabaseHelper.getIntColumn(cursor, "weight_reconnect_always");
        int weightProfileId = MiBandDatabaseHelper.getIntColumn(cursor, "weight_profile_id");
        int weightAutoProfile = MiBandDatabaseHelper.getIntColumn(cursor, "weight_auto_profile");
        int weightMainProfile = MiBandDatabaseHelper.getIntColumn(cursor, "weight_main_profile");

        String languageMiband = MiBandDatabaseHelper.getStringColumn(cursor, "language_miband");
        int notificationDataType = MiBandDatabaseHelper.getIntColumn(cursor, "notification_data_type");
        int connectionDebug = MiBandDatabaseHelper.getIntColumn(cursor, "connection_debug");
        int emoticons = MiBandDatabaseHelper.getIntColumn(cursor, "emoticons");
        int muteMethod = MiBandDatabaseHelper.getIntColumn(cursor, "mute_method");
        String appMenuItems = MiBandDatabaseHelper.getStringColumn(cursor, "app_menu_items");

        int passwordEnabled = MiBandDatabaseHelper.getIntColumn(cursor, "password_enabled");
        // The stored password text is read like any other string column and passed into
        // SettingsInfo with the rest.
        String password = MiBandDatabaseHelper.getStringColumn(cursor, "password");

        int dontShowDiscount202009 = MiBandDatabaseHelper.getIntColumn(cursor, "dont_show_discount_2020_09");


        // Checked only once, after every column has been read. A failed read does not stop the
        // reads after it, but their results are thrown away together.
        if(MiBandDatabaseHelper.hasParseFailed())
        {
            AppUtils.logError("SettingsDB.ParseRow error");
            return null;
        }

        // Arguments are positional and must follow SettingsInfo's constructor parameter order
        // exactly. The compiler catches only type mismatches between int, float and String.
        // Swapping two int settings, such as the start and end hours of a window, compiles without
        // error and silently stores each value in the other's field.
        SettingsInfo settingsInfo = new SettingsInfo(priority, setPriorityStartup, authMethod,
                isPaired, mibandVersion, pump, pump5, macAddress, name, notificationEnabled,
                lastSyncTime, lastHrSyncTime, hrConstMeasureMode, hrIntervalMeasure,
                hrRest, hrMax, stepsGoal, hrMeasureStartTimeHour, hrMeasureStartTimeMinute,
                hrMeasureEndTimeHour, hrMeasureEndTimeMinute, hrChartPeriod, hrChartInterval,
                funcButtonProfileId, funcButtonEnabled, liftWristBright, liftWristBrightAllDay,
                liftWristBrightFastSpeed, liftWristBrightStartTimeHour, liftWristBrightStartTimeMinute,
                liftWristBrightEndTimeHour, liftWristBrightEndTimeMinute,
                flipWrist, antiLost, hourFormat24, goalRemind, distanceUnit, timeType, dateFormat,
                menuItems, menuItemsMb3Str, menuItemsMb5Str, connectedBroadcast, silentConfigMode,
                silentConfigLiftWrist, silentConfigStartTimeHour, silentConfigStartTimeMinute,
                silentConfigEndTimeHour, silentConfigEndTimeMinute,
                sedentaryConfigEnabled, sedentaryConfigInterval, sedentaryConfigSilentPeriod, sedentaryConfigStartTimeHour, sedentaryConfigStartTimeMinute,
                sedentaryConfigEndTimeHour, sedentaryConfigEndTimeMinute, sedentaryConfigSilentStartTimeHour, sedentaryConfigSilentStartTimeMinute,
                sedentaryConfigSilentEndTimeHour, sedentaryConfigSilentEndTimeMinute,
                userInfoHeight, userInfoWeight, userInfoGender, userInfoYear, userInfoMonth,
                userInfoDay, wayLocation, hrAvg, logFile, customHomeBlock, ttsEnabled,
                heartrateUseAbsoluteValues, hrType, hrInterval, hrReminder, hrDetectActivity,
                realtimeSteps, checkUpdate, discoveryOnConnect, intervalSync, weatherEnabled,
                weatherCity, weatherCityId, weatherInterval, weatherCurrentTemp, weatherProvider, weatherLastTime,
                weatherUseLocation, weatherUseCachedLocation, weatherCachedLat, weatherCachedLon, lockScreen, gfSync, checkUpdateApp,
                nightmodeConfigMode, nightmodeConfigStartTimeHour, nightmodeConfigStartTimeMinute, nightmodeConfigEndTimeHour, nightmodeConfigEndTimeMinute,
                notificationsFastButton, heartrateFastButton, funcButtonFastButton, toastRunMifit, toastAuthOk,
                weightMacAddress, weightVersion, weightIsPaired, weightLastSyncTime,
                weightReconnectDelay, weightReconnectAlways, weightProfileId, weightAutoProfile, weightMainProfile,
                languageMiband, notificationDataType, connectionDebug, emoticons, muteMethod, appMenuItems, passwordEnabled, password,
                dontShowDiscount202009);

        return settingsInfo;
    }

    /**
     * Writes the whole current MainService.userSettings to the row with id 1, and no other row. If
     * that row does not exist, for example because createDefaultRow never ran on the table, update
     * changes 0 rows and only an error is logged. The values are built before the handle check, so
     * MainService.userSettings must be non-null even when the write is then skipped.
     */
    public static void updateSettings()
    {
        ContentValues values = buildSettingValues();
        int rowsUpdated;

        if(database == null)
        {
            AppUtils.logError("SettingsDB.UpdateSettings mDB == null");
            return;
        }
        // Logs every value written except the password column.
        ContentValues loggedValues = new ContentValues(values);
        // Only the logging copy loses the password key. values still holds it, so the password
        // column is still written by the update below.
        loggedValues.remove("password");
        AppUtils.logContentValues(loggedValues, "SettingsDB.UpdateSettings");
        // The id is bound as the string "1". Because the id column has integer affinity, SQLite
        // converts the bound text to the integer 1 for the comparison, so the row with id 1
        // matches.
        rowsUpdated = database.update(tableName, values, "id = ?", new String[]{"1"});
        // Exactly one row updated is the only success case. 0 means no row with id 1 exists, and
        // both cases are reported only through the log.
        if(rowsUpdated == 1)
            Log.d("MBM", "SettingsDB.UpdateSettings updated");
        else
            AppUtils.logError("SettingsDB.UpdateSettings error rows=" + rowsUpdated);
    }
}
