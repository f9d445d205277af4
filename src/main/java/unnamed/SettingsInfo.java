/*
 * Holds every settings value as a public mutable field. It is filled by one call to the positional
 * constructor, then read and changed in place, for example by SettingsFragment's check boxes and
 * the step listener. The flags that SettingsFragment binds are ints compared with 1 and stored as
 * 1 or 0. Times of day are split into separate hour and minute ints. Nothing here validates a
 * value; a change reaches storage only when a caller saves it, as SettingsFragment does through
 * SettingsDatabase.updateSettings.
 */
package unnamed;

/**
 * The settings row (table "settings", see SettingsDatabase) held in memory as
 * MainService.userSettings. Field names are the camelCase of the column names.
 */
public class SettingsInfo
{
    public int priority;
    public int setPriorityStartup;
    public int authMethod;
    public int isPaired;
    public int mibandVersion;
    public String pump;
    public String pump5;
    public String macAddress;
    public String name;
    public int notificationEnabled;
    public int lastSyncTime;
    public int lastHrSyncTime;
    public int hrConstMeasureMode;
    /**
     * One of the few float fields. Because the constructor takes it as a float, an int passed in
     * that position still compiles through widening.
     */
    public float hrIntervalMeasure;
    public int hrRest;
    public int hrMax;
    public int stepsGoal;
    /**
     * The heart-rate window's start and end are each kept as an hour field followed by a minute
     * field. This class checks neither range nor order, so any pair is stored as given.
     */
    public int hrMeasureStartTimeHour;
    public int hrMeasureStartTimeMinute;
    public int hrMeasureEndTimeHour;
    public int hrMeasureEndTimeMinute;
    public int hrChartPeriod;
    public int hrChartInterval;
    public int funcButtonProfileId;
    public int funcButtonEnabled;
    public int liftWristBright;
    public int liftWristBrightAllDay;
    public int liftWristBrightFastSpeed;
    /**
     * Same hour and minute split as the other windows, with no check of range or of start against
     * end.
     */
    public int liftWristBrightStartTimeHour;
    public int liftWristBrightStartTimeMinute;
    public int liftWristBrightEndTimeHour;
    public int liftWristBrightEndTimeMinute;
    public int flipWrist;
    public int antiLost;
    public int hourFormat24;
    public int goalRemind;
    public int distanceUnit;
    public int timeType;
    public int dateFormat;
    /**
     * The int and the two menu strings that follow are separate fields; nothing in this class
     * keeps them consistent with each other.
     */
    public int menuItems;
    public String menuItemsMb3Str;
    public String menuItemsMb5Str;
    public int connectedBroadcast;
    public int silentConfigMode;
    public int silentConfigLiftWrist;
    /**
     * The same split into hour and minute fields, stored without any check.
     */
    public int silentConfigStartTimeHour;
    public int silentConfigStartTimeMinute;
    public int silentConfigEndTimeHour;
    public int silentConfigEndTimeMinute;
    public int sedentaryConfigEnabled;
    public int sedentaryConfigInterval;
    public int sedentaryConfigSilentPeriod;
    /**
     * Two windows are kept, an active one and a silent one. That makes eight time fields, each
     * stored as given.
     */
    public int sedentaryConfigStartTimeHour;
    public int sedentaryConfigStartTimeMinute;
    public int sedentaryConfigEndTimeHour;
    public int sedentaryConfigEndTimeMinute;
    public int sedentaryConfigSilentStartTimeHour;
    public int sedentaryConfigSilentStartTimeMinute;
    public int sedentaryConfigSilentEndTimeHour;
    public int sedentaryConfigSilentEndTimeMinute;
    /**
     * Height is an int and weight a float. Nothing links these values to any ProfileData.
     */
    public int userInfoHeight;
    public float userInfoWeight;
    public int userInfoGender;
    public int userInfoYear;
    public int userInfoMonth;
    public int userInfoDay;
    public int wayLocation;
    public int hrAvg;
    /**
     * Bound to SettingsFragment's log file box: checked only at 1, and set to 1 or 0 on change.
     */
    public int logFile;
    public int customHomeBlock;
    public int ttsEnabled;
    public int heartrateUseAbsoluteValues;
    public int hrType;
    public int hrInterval;
    public int hrReminder;
    public int hrDetectActivity;
    /**
     * Bound to SettingsFragment's realtime steps box as a 1 or 0 flag.
     */
    public int realtimeSteps;
    /**
     * Separate from checkUpdateApp below; SettingsFragment edits only that other field.
     */
    public int checkUpdate;
    /**
     * Bound to SettingsFragment's discovery box as a 1 or 0 flag.
     */
    public int discoveryOnConnect;
    public int intervalSync;
    public int weatherEnabled;
    /**
     * The city name and the numeric city id are separate fields; this class does not keep them in
     * step.
     */
    public String weatherCity;
    public int weatherCityId;
    public int weatherInterval;
    public int weatherCurrentTemp;
    public int weatherProvider;
    public int weatherLastTime;
    public int weatherUseLocation;
    public int weatherUseCachedLocation;
    /**
     * A float keeps about seven significant digits, so a coordinate such as 55.75583 keeps roughly
     * five decimals.
     */
    public float weatherCachedLat;
    public float weatherCachedLon;
    public int lockScreen;
    public int gfSync;
    /**
     * Bound to SettingsFragment's update check box as a 1 or 0 flag.
     */
    public int checkUpdateApp;
    public int nightmodeConfigMode;
    /**
     * The same hour and minute split, stored without any check.
     */
    public int nightmodeConfigStartTimeHour;
    public int nightmodeConfigStartTimeMinute;
    public int nightmodeConfigEndTimeHour;
    public int nightmodeConfigEndTimeMinute;
    public int notificationsFastButton;
    public int heartrateFastButton;
    public int funcButtonFastButton;
    public int toastRunMifit;
    public int toastAuthOk;
    public String weightMacAddress;
    public int weightVersion;
    public int weightIsPaired;
    public int weightLastSyncTime;
    public int weightReconnectDelay;
    public int weightReconnectAlways;
    public int weightProfileId;
    public int weightAutoProfile;
    /**
     * Holds a ProfileData id. ProfileListAdapter marks the row whose id equals this value, so a
     * value matching no profile marks none.
     */
    public int weightMainProfile;
    public String languageMiband;
    /**
     * ReminderScheduler compares this with 2: at 2 or more, each step update also refreshes the
     * band state.
     */
    public int notificationDataType;
    public int connectionDebug;
    public int emoticons;
    public int muteMethod;
    public String appMenuItems;
    public int passwordEnabled;
    public String password;
    public int dontShowDiscount202009;
    /** Not a column: set when the database could not be opened, so the service stops early. */
    public int dbInitError;

    /**
     * Every field is taken by position in declaration order. Two neighbours of the same type can
     * therefore be swapped without any compile error. Adding a column means adding a field, a
     * parameter at the matching place, an assignment, and an argument at each call.
     */
    public SettingsInfo(int priority, int setPriorityStartup, int authMethod, int isPaired,
            int mibandVersion, String pump, String pump5, String macAddress, String name,
            int notificationEnabled, int lastSyncTime, int lastHrSyncTime, int hrConstMeasureMode,
            float hrIntervalMeasure, int hrRest, int hrMax, int stepsGoal, int hrMeasureStartTimeHour,
            int hrMeasureStartTimeMinute, int hrMeasureEndTimeHour, int hrMeasureEndTimeMinute,
            int hrChartPeriod, int hrChartInterval, int funcButtonProfileId, int funcButtonEnabled,
            int liftWristBright, int liftWristBrightAllDay, int liftWristBrightFastSpeed,
            int liftWristBrightStartTimeHour, int liftWristBrightStartTimeMinute,
            int liftWristBrightEndTimeHour, int liftWristBrightEndTimeMinute, int flipWrist, int antiLost,
            int hourFormat24, int goalRemind, int distanceUnit, int timeType, int dateFormat, int menuItems,
            String menuItemsMb3Str, String menuItemsMb5Str, int connectedBroadcast, int silentConfigMode,
            int silentConfigLiftWrist, int silentConfigStartTimeHour, int silentConfigStartTimeMinute,
            int silentConfigEndTimeHour, int silentConfigEndTimeMinute, int sedentaryConfigEnabled,
            int sedentaryConfigInterval, int sedentaryConfigSilentPeriod, int sedentaryConfigStartTimeHour,
            int sedentaryConfigStartTimeMinute, int sedentaryConfigEndTimeHour,
            int sedentaryConfigEndTimeMinute, int sedentaryConfigSilentStartTimeHour,
            int sedentaryConfigSilentStartTimeMinute, int sedentaryConfigSilentEndTimeHour,
            int sedentaryConfigSilentEndTimeMinute, int userInfoHeight, float userInfoWeight,
            int userInfoGender, int userInfoYear, int userInfoMonth, int userInfoDay, int wayLocation,
            int hrAvg, int logFile, int customHomeBlock, int ttsEnabled, int heartrateUseAbsoluteValues,
            int hrType, int hrInterval, int hrReminder, int hrDetectActivity, int realtimeSteps,
            int checkUpdate, int discoveryOnConnect, int intervalSync, int weatherEnabled,
            String weatherCity, int weatherCityId, int weatherInterval, int weatherCurrentTemp,
            int weatherProvider, int weatherLastTime, int weatherUseLocation, int weatherUseCachedLocation,
            float weatherCachedLat, float weatherCachedLon, int lockScreen, int gfSync, int checkUpdateApp,
            int nightmodeConfigMode, int nightmodeConfigStartTimeHour, int nightmodeConfigStartTimeMinute,
            int nightmodeConfigEndTimeHour, int nightmodeConfigEndTimeMinute, int notificationsFastButton,
            int heartrateFastButton, int funcButtonFastButton, int toastRunMifit, int toastAuthOk,
            String weightMacAddress, int weightVersion, int weightIsPaired, int weightLastSyncTime,
            int weightReconnectDelay, int weightReconnectAlways, int weightProfileId, int weightAutoProfile,
            int weightMainProfile, String languageMiband, int notificationDataType, int connectionDebug,
            int emoticons, int muteMethod, String appMenuItems, int passwordEnabled, String password,
            int dontShowDiscount202009)
    {
        // Values are stored as passed, with no defaults; a null String stays null.
        this.priority = priority;
        this.setPriorityStartup = setPriorityStartup;
        this.authMethod = authMethod;
        this.isPaired = isPaired;
        this.mibandVersion = mibandVersion;
        this.pump = pump;
        this.pump5 = pump5;
        this.macAddress = macAddress;
        this.name = name;
        this.notificationEnabled = notificationEnabled;
        this.lastSyncTime = lastSyncTime;
        this.lastHrSyncTime = lastHrSyncTime;
        this.hrConstMeasureMode = hrConstMeasureMode;
        this.hrIntervalMeasure = hrIntervalMeasure;
        this.hrRest = hrRest;
        this.hrMax = hrMax;
        this.stepsGoal = stepsGoal;
        this.hrMeasureStartTimeHour = hrMeasureStartTimeHour;
        this.hrMeasureStartTimeMinute = hrMeasureStartTimeMinute;
        this.hrMeasureEndTimeHour = hrMeasureEndTimeHour;
        this.hrMeasureEndTimeMinute = hrMeasureEndTimeMinute;
        this.hrChartPeriod = hrChartPeriod;
        this.hrChartInterval = hrChartInterval;
        this.funcButtonProfileId = funcButtonProfileId;
        this.funcButtonEnabled = funcButtonEnabled;
        this.liftWristBright = liftWristBright;
        this.liftWristBrightAllDay = liftWristBrightAllDay;
        this.liftWristBrightFastSpeed = liftWristBrightFastSpeed;
        this.liftWristBrightStartTimeHour = liftWristBrightStartTimeHour;
        this.liftWristBrightStartTimeMinute = liftWristBrightStartTimeMinute;
        this.liftWristBrightEndTimeHour = liftWristBrightEndTimeHour;
        this.liftWristBrightEndTimeMinute = liftWristBrightEndTimeMinute;
        this.flipWrist = flipWrist;
        this.antiLost = antiLost;
        this.hourFormat24 = hourFormat24;
        this.goalRemind = goalRemind;
        this.distanceUnit = distanceUnit;
        this.timeType = timeType;
        this.dateFormat = dateFormat;
        this.menuItems = menuItems;
        this.menuItemsMb3Str = menuItemsMb3Str;
        this.menuItemsMb5Str = menuItemsMb5Str;
        this.connectedBroadcast = connectedBroadcast;
        this.silentConfigMode = silentConfigMode;
        this.silentConfigLiftWrist = silentConfigLiftWrist;
        this.silentConfigStartTimeHour = silentConfigStartTimeHour;
        this.silentConfigStartTimeMinute = silentConfigStartTimeMinute;
        this.silentConfigEndTimeHour = silentConfigEndTimeHour;
        this.silentConfigEndTimeMinute = silentConfigEndTimeMinute;
        this.sedentaryConfigEnabled = sedentaryConfigEnabled;
        this.sedentaryConfigInterval = sedentaryConfigInterval;
        this.sedentaryConfigSilentPeriod = sedentaryConfigSilentPeriod;
        this.sedentaryConfigStartTimeHour = sedentaryConfigStartTimeHour;
        this.sedentaryConfigStartTimeMinute = sedentaryConfigStartTimeMinute;
        this.sedentaryConfigEndTimeHour = sedentaryConfigEndTimeHour;
        this.sedentaryConfigEndTimeMinute = sedentaryConfigEndTimeMinute;
        this.sedentaryConfigSilentStartTimeHour = sedentaryConfigSilentStartTimeHour;
        this.sedentaryConfigSilentStartTimeMinute = sedentaryConfigSilentStartTimeMinute;
        this.sedentaryConfigSilentEndTimeHour = sedentaryConfigSilentEndTimeHour;
        this.sedentaryConfigSilentEndTimeMinute = sedentaryConfigSilentEndTimeMinute;
        this.userInfoHeight = userInfoHeight;
        this.userInfoWeight = userInfoWeight;
        this.userInfoGender = userInfoGender;
        this.userInfoYear = userInfoYear;
        this.userInfoMonth = userInfoMonth;
        this.userInfoDay = userInfoDay;
        this.wayLocation = wayLocation;
        this.hrAvg = hrAvg;
        this.logFile = logFile;
        this.customHomeBlock = customHomeBlock;
        this.ttsEnabled = ttsEnabled;
        this.heartrateUseAbsoluteValues = heartrateUseAbsoluteValues;
        this.hrType = hrType;
        this.hrInterval = hrInterval;
        this.hrReminder = hrReminder;
        this.hrDetectActivity = hrDetectActivity;
        this.realtimeSteps = realtimeSteps;
        this.checkUpdate = checkUpdate;
        this.discoveryOnConnect = discoveryOnConnect;
        this.intervalSync = intervalSync;
        this.weatherEnabled = weatherEnabled;
        this.weatherCity = weatherCity;
        this.weatherCityId = weatherCityId;
        this.weatherInterval = weatherInterval;
        this.weatherCurrentTemp = weatherCurrentTemp;
        this.weatherProvider = weatherProvider;
        this.weatherLastTime = weatherLastTime;
        this.weatherUseLocation = weatherUseLocation;
        this.weatherUseCachedLocation = weatherUseCachedLocation;
        this.weatherCachedLat = weatherCachedLat;
        this.weatherCachedLon = weatherCachedLon;
        this.lockScreen = lockScreen;
        this.gfSync = gfSync;
        this.checkUpdateApp = checkUpdateApp;
        this.nightmodeConfigMode = nightmodeConfigMode;
        this.nightmodeConfigStartTimeHour = nightmodeConfigStartTimeHour;
        this.nightmodeConfigStartTimeMinute = nightmodeConfigStartTimeMinute;
        this.nightmodeConfigEndTimeHour = nightmodeConfigEndTimeHour;
        this.nightmodeConfigEndTimeMinute = nightmodeConfigEndTimeMinute;
        this.notificationsFastButton = notificationsFastButton;
        this.heartrateFastButton = heartrateFastButton;
        this.funcButtonFastButton = funcButtonFastButton;
        this.toastRunMifit = toastRunMifit;
        this.toastAuthOk = toastAuthOk;
        this.weightMacAddress = weightMacAddress;
        this.weightVersion = weightVersion;
        this.weightIsPaired = weightIsPaired;
        this.weightLastSyncTime = weightLastSyncTime;
        this.weightReconnectDelay = weightReconnectDelay;
        this.weightReconnectAlways = weightReconnectAlways;
        this.weightProfileId = weightProfileId;
        this.weightAutoProfile = weightAutoProfile;
        this.weightMainProfile = weightMainProfile;
        this.languageMiband = languageMiband;
        this.notificationDataType = notificationDataType;
        this.connectionDebug = connectionDebug;
        this.emoticons = emoticons;
        this.muteMethod = muteMethod;
        this.appMenuItems = appMenuItems;
        this.passwordEnabled = passwordEnabled;
        this.password = password;
        // The last parameter; dbInitError is not set here and starts at 0.
        this.dontShowDiscount202009 = dontShowDiscount202009;
    }
}
