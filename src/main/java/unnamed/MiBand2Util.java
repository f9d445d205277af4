package unnamed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Protocol helper for Band 2 and later (2, 2 HRX, 3, 4, 5, 6 and their NFC variants): auth, history
 * fetch, notifications and the settings writes.
 */
public class MiBand2Util {
    /** Filled by BandController.loadConfig. */
    public static UUID serviceAuthUuid;
    public static UUID charControlPointUuid;
    public static UUID charActivityDataUuid;
    public static UUID charActivityData2Uuid;
    public static UUID charBatteryUuid;
    public static UUID charRealtimeStepsUuid;
    public static UUID charUserInfoUuid;
    public static UUID charAuthUuid;
    public static UUID charButtonUuid;
    public static UUID charDateTimeUuid;
    public static UUID charLeParamsUuid;

    public MiBandApi bandApi;
    public ExecutorService executor;

    public BluetoothGattCharacteristic charControlPoint;
    public BluetoothGattCharacteristic charActivityData;
    public BluetoothGattCharacteristic charActivityData2;
    public BluetoothGattCharacteristic charBattery;
    public BluetoothGattCharacteristic charRealtimeSteps;
    public BluetoothGattCharacteristic charUserInfo;
    public BluetoothGattCharacteristic charAuth;
    public BluetoothGattCharacteristic charButton;
    public BluetoothGattCharacteristic charDateTime;
    public BluetoothGattCharacteristic charLeParams;

    /** Chunked writers on Band 3 and later; null when the band lacks them. */
    public PieceProfile pieceProfile;
    public ColorConfig commandWriter;

    /** Records received by the last activity and heart-rate fetch. */
    public ArrayList<ActivityDataEntry> activityDataArray = new ArrayList<ActivityDataEntry>();
    public ArrayList<HeartrateSample> heartrateDataArray = new ArrayList<HeartrateSample>();

    public MiBand2Util() {
    }

    /**
     * Looks the characteristics up in whichever service holds them. Only the auth characteristic is
     * required; the others stay null when absent.
     */
    public boolean init(MiBandApi miBandApi) {
        bandApi = miBandApi;
        executor = Executors.newSingleThreadExecutor();
        BluetoothGatt gatt = bandApi.gatt;
        if (gatt == null) {
            AppUtils.logError("MiBandApi.MiBand2Util.Init mBluetoothGatt == null");
            BtErrorReporter.log("[ERROR] Mi Band 2 util initializing failed! (gatt is null)");
            return false;
        }
        charControlPoint = findCharacteristic(gatt, charControlPointUuid);
        charActivityData = findCharacteristic(gatt, charActivityDataUuid);
        charActivityData2 = findCharacteristic(gatt, charActivityData2Uuid);
        charBattery = findCharacteristic(gatt, charBatteryUuid);
        charRealtimeSteps = findCharacteristic(gatt, charRealtimeStepsUuid);
        charUserInfo = findCharacteristic(gatt, charUserInfoUuid);
        charButton = findCharacteristic(gatt, charButtonUuid);
        charDateTime = findCharacteristic(gatt, charDateTimeUuid);
        charLeParams = findCharacteristic(gatt, charLeParamsUuid);
        BluetoothGattService serviceAuth = serviceAuthUuid == null ? null : gatt.getService(serviceAuthUuid);
        charAuth = serviceAuth == null ? null : serviceAuth.getCharacteristic(charAuthUuid);
        if (charAuth == null) {
            AppUtils.logError("MiBandApi.MiBand2Util.Init mCharAuth == null");
            BtErrorReporter.log("[ERROR] Mi Band 2 util initializing failed! (mCharAuth is null)");
            return false;
        }
        // Both chunked writers use the chunked-transfer characteristic.
        BluetoothGattCharacteristic charChunked = findCharacteristic(gatt, ColorConfig.uuid);
        if (charChunked != null) {
            commandWriter = new ColorConfig(bandApi, charChunked);
            pieceProfile = new PieceProfile(bandApi, charChunked);
        }
        BtErrorReporter.log("Mi Band 2 util initializing ok");
        return true;
    }

    private static BluetoothGattCharacteristic findCharacteristic(BluetoothGatt gatt, UUID uuid) {
        if (uuid == null) {
            return null;
        }
        for (BluetoothGattService service : gatt.getServices()) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
            if (characteristic != null) {
                return characteristic;
            }
        }
        return null;
    }

    /** Settings writes: one command byte naming the setting, then its values, on the control point. */
    public static final byte CONFIG_FLIP_WRIST = 1, CONFIG_ANTI_LOST = 2, CONFIG_TIME_FORMAT = 3, CONFIG_GOAL_REMIND = 4,
            CONFIG_TIME_TYPE = 5, CONFIG_DATE_FORMAT = 6, CONFIG_LOCK_SCREEN = 7, CONFIG_MENU_ITEMS = 8, CONFIG_MENU = 9,
            CONFIG_LANGUAGE = 10, CONFIG_BROADCAST = 11, CONFIG_LIFT_WRIST = 12, CONFIG_LIFT_WRIST_SPEED = 13,
            CONFIG_NIGHT_MODE = 14, CONFIG_SILENT = 15, CONFIG_SEDENTARY = 16, CONFIG_PASSWORD = 17, CONFIG_WEAR_LOCATION = 18,
            CONFIG_UNIT = 19, CONFIG_GOAL = 20, CONFIG_HR_REMINDER = 21, CONFIG_DETECT_ACTIVITY = 22, CONFIG_INACTIVITY = 23,
            CONFIG_ROTATE_WRIST = 24, CONFIG_SILENT_MODE = 25;

    public boolean writeConfig(byte command, byte... values) {
        return bandApi != null && bandApi.writeCharacteristic(charControlPoint, concat(new byte[]{command}, values));
    }

    private static byte flag(boolean on) {
        return on ? (byte) 1 : (byte) 0;
    }

    private static byte[] text(String value) {
        return value == null ? new byte[0] : value.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    /**
     * Auth on charAuth, in MiBand1Util's style: the request is one byte (AUTH_PAIR or AUTH_TEST), the band answers
     * with one notified byte: 5 ok, 6 press the button, then 10 pressed or 9 not pressed; anything else fails.
     */
    public static final byte AUTH_PAIR = 1, AUTH_TEST = 2;
    public volatile int authResult = -1;

    private int requestAuth(byte request, int timeout) {
        authResult = -1;
        bandApi.enableNotification(charAuth, new BandDataListener() {
            @Override
            public void onDataReceived(byte[] value) {
                if (value != null && value.length == 1) {
                    authResult = value[0];
                    AppUtils.notifyLock(charAuth);
                }
            }
        });
        if (!bandApi.writeCharacteristic(charAuth, new byte[]{request})) return -1;
        return awaitAuth(timeout);
    }

    private int awaitAuth(int timeout) {
        synchronized (charAuth) {
            if (authResult == -1) AppUtils.waitForResponse(charAuth, timeout);
        }
        return authResult;
    }

    public void runTestAuthRunnable() {
        Log.d("MBM", "MiBandApi.MiBand2Util.RunTestAuthRunnable");
        BtErrorReporter.log("Test auth...");
        if (executor == null || bandApi == null) return;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (requestAuth(AUTH_TEST, 5000) == 5) bandApi.onTestAuthOk();
                else bandApi.onTestAuthFailed();
            }
        });
    }

    public void runAuthRunnable() {
        Log.d("MBM", "MiBandApi.MiBand2Util.RunAuthRunnable");
        BtErrorReporter.log("Auth...");
        if (executor == null || bandApi == null) return;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int result = requestAuth(AUTH_PAIR, 10000);
                if (result == 6) {
                    authResult = -1;
                    bandApi.onKnock();
                    result = awaitAuth(30000);
                    if (result == 10) bandApi.onTestAuthOk();
                    else bandApi.onPairFailed();
                } else if (result == 5) {
                    bandApi.onTestAuthOk();
                } else {
                    bandApi.onTestAuthFailed();
                }
            }
        });
    }

    public void runActivityDataSyncRunnable(Runnable onFinished) {
        Log.d("MBM", "MiBandApi.MiBand2Util RunActivityDataSyncRunnable");
        if (executor == null) {
            AppUtils.logError("MiBandApi.MiBand2Util.RunActivityDataSyncRunnable mExecutorService == null");
            return;
        }
        executor.execute(new SyncActivityDataRunnable(bandApi, onFinished));
    }

    /** Asks the band for the records of the given type (1 activity, 2 heart rate) since from. */
    /*
     * History fetch, on charActivityData2: the request is {type, date(from)}; the band answers there with
     * {type, count (4 bytes, little endian), date(first record)}. {0x02} then starts the transfer: the records come
     * on charActivityData (activity: kind, intensity, steps, heart rate; heart rate: one byte per minute) and the
     * band ends it on charActivityData2 with {0x02, 1}. Dates are laid out as MiBand1Util.setDateTime writes them.
     */
    private volatile byte[] fetchReply;
    private int fetchType;
    private final ArrayList<byte[]> fetchData = new ArrayList<byte[]>();

    private byte[] awaitFetchReply(int timeout) {
        long end = System.currentTimeMillis() + timeout;
        synchronized (charActivityData2) {
            while (fetchReply == null && System.currentTimeMillis() < end) {
                AppUtils.waitForResponse(charActivityData2, Math.max(1, end - System.currentTimeMillis()));
            }
        }
        return fetchReply;
    }

    public static byte[] dateBytes(Calendar c) {
        return new byte[]{(byte) (c.get(Calendar.YEAR) - 2000), (byte) c.get(Calendar.MONTH), (byte) c.get(Calendar.DAY_OF_MONTH),
                (byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND)};
    }

    public static Calendar parseDate(byte[] v, int at) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(v[at] + 2000, v[at + 1], v[at + 2], v[at + 3], v[at + 4], v[at + 5]);
        return c;
    }

    public ActivityDataHeader requestActivityData(Calendar from, byte type) {
        if (bandApi == null || charActivityData2 == null) return null;
        fetchReply = null;
        BandDataListener control = new BandDataListener() {
            @Override
            public void onDataReceived(byte[] value) {
                fetchReply = value;
                AppUtils.notifyLock(charActivityData2);
            }
        };
        BandDataListener data = new BandDataListener() {
            @Override
            public void onDataReceived(byte[] value) {
                synchronized (fetchData) {
                    fetchData.add(value);
                }
            }
        };
        if (!bandApi.enableNotification(charActivityData2, control) || !bandApi.enableNotification(charActivityData, data)) return null;
        if (!bandApi.writeCharacteristic(charActivityData2, concat(new byte[]{type}, dateBytes(from)))) return null;
        byte[] v = awaitFetchReply(5000);
        if (v == null || v.length < 11 || v[0] != type) return null;
        fetchType = type;
        return new ActivityDataHeader(parseDate(v, 5), (v[1] & 255) | (v[2] & 255) << 8 | (v[3] & 255) << 16 | (v[4] & 255) << 24);
    }

    /** Runs the announced transfer; true when the band ended it well. The records are left in fetchData. */
    private boolean fetchRecords() {
        synchronized (fetchData) {
            fetchData.clear();
        }
        fetchReply = null;
        if (!bandApi.writeCharacteristic(charActivityData2, new byte[]{2})) return false;
        byte[] v = awaitFetchReply(30000);
        return v != null && v.length == 2 && v[0] == 2 && v[1] == 1;
    }

    /** Receives the activity records announced by requestActivityData into activityDataArray. */
    public boolean startSyncActivityData() {
        activityDataArray = new ArrayList<ActivityDataEntry>();
        if (bandApi == null || fetchType != 1 || !fetchRecords()) return false;
        synchronized (fetchData) {
            for (byte[] v : fetchData) {
                for (int i = 0; i + 3 < v.length; i += 4) {
                    activityDataArray.add(new ActivityDataEntry(v[i] & 255, v[i + 1] & 255, v[i + 2] & 255, v[i + 3] & 255));
                }
            }
        }
        return true;
    }

    /** Receives the heart-rate records announced by requestActivityData into heartrateDataArray. */
    public boolean startSyncActivityHrData() {
        heartrateDataArray = new ArrayList<HeartrateSample>();
        if (bandApi == null || fetchType != 2 || fetchReply == null) return false;
        int time = (int) (parseDate(fetchReply, 5).getTimeInMillis() / 1000L);
        if (!fetchRecords()) return false;
        synchronized (fetchData) {
            for (byte[] v : fetchData) {
                for (byte b : v) {
                    heartrateDataArray.add(new HeartrateSample(time, b & 255));
                    time += 60;
                }
            }
        }
        return true;
    }

    /** A one-byte command on the control point, e.g. 0x27 before a firmware upload. */
    public boolean sendCommand(int command) {
        return bandApi != null && bandApi.writeCharacteristic(charControlPoint, new byte[]{(byte) command});
    }

    public boolean enableRealtimeSteps() {
        return bandApi != null && bandApi.enableNotification(charRealtimeSteps, new RealtimeStepsListener(this));
    }

    public boolean enableBatteryNotify() {
        return bandApi != null && bandApi.enableNotification(charBattery, new MiBand2BatteryListener(this));
    }

    /** Band button and device events go to LfCallback. */
    public boolean enableButtonNotify() {
        return bandApi != null && bandApi.enableNotification(charButton, new LfCallback(this));
    }

    /** The band reports its connection parameters on charLeParams; they are only logged. */
    public boolean enableLeParamsNotify() {
        return bandApi != null && bandApi.enableNotification(charLeParams, new BandDataListener() {
            @Override
            public void onDataReceived(byte[] value) {
                Log.d("MBM", "MiBandApi.MiBand2Util le params " + AppUtils.bytesToHex(value));
            }
        });
    }

    private static int int32(byte[] v, int at) {
        return v.length < at + 4 ? 0 : (v[at] & 255) | (v[at + 1] & 255) << 8 | (v[at + 2] & 255) << 16 | (v[at + 3] & 255) << 24;
    }

    /** Steps, distance (m) and calories, 4 bytes each, little endian; the last two may be missing. */
    public StepsRecord parseRealtimeSteps(byte[] value) {
        if (value == null || value.length < 4) return null;
        return new StepsRecord(int32(value, 0), int32(value, 4), int32(value, 8));
    }

    /** The same layout as Band 1's (MiBand1Util.readBatteryInfo): level, last charge date, cycles, status. */
    public BatteryInfo parseBatteryInfo(byte[] value) {
        if (value == null || value.length < 10) return null;
        return new BatteryInfo(value[0], new java.util.GregorianCalendar(value[1] + 2000, value[2], value[3], value[4], value[5], value[6]),
                (value[7] & 255) | (value[8] & 255) << 8, value[9]);
    }

    /** The band's resource version, which a read of the control point answers (little endian); null without an answer. */
    public OtherVersion readOtherVersion() {
        byte[] value = bandApi == null ? null : bandApi.readCharacteristic(charControlPoint);
        if (value == null || value.length < 2) return null;
        return new OtherVersion((value[0] & 255) | (value[1] & 255) << 8);
    }

    public boolean setDateTime(Calendar calendar) {
        return bandApi != null && bandApi.writeCharacteristic(charDateTime, dateBytes(calendar));
    }

    public boolean setInactivityWarnings(int value) {
        return writeConfig(CONFIG_INACTIVITY, (byte) value);
    }

    public boolean setRotateWristSwitch(byte type, byte enabled) {
        return writeConfig(CONFIG_ROTATE_WRIST, type, enabled);
    }

    public boolean setSilentMode(boolean enabled) {
        return writeConfig(CONFIG_SILENT_MODE, flag(enabled));
    }

    /** Tells the band whether the phone rings (find phone): {0x08, 1} or {0x08, 0} on the button characteristic. */
    public boolean sendRingState(boolean ringing) {
        return bandApi != null && bandApi.writeCharacteristic(charButton, new byte[]{8, flag(ringing)});
    }

    public boolean setLanguage(String language) {
        return writeConfig(CONFIG_LANGUAGE, text(language));
    }

    public boolean setMenuItemsMb3(String items) {
        return writeConfig(CONFIG_MENU, text(items));
    }

    public boolean setMenuItemsMb5(String items) {
        return writeConfig(CONFIG_MENU, text(items));
    }

    public boolean setFlipWrist(boolean enabled) {
        return writeConfig(CONFIG_FLIP_WRIST, flag(enabled));
    }

    public boolean setAntiLost(boolean enabled) {
        return writeConfig(CONFIG_ANTI_LOST, flag(enabled));
    }

    public boolean setTimeType(byte type) {
        return writeConfig(CONFIG_TIME_TYPE, type);
    }

    public boolean setMenuItems(byte items) {
        return writeConfig(CONFIG_MENU_ITEMS, items);
    }

    public boolean setLockScreen(boolean enabled) {
        return writeConfig(CONFIG_LOCK_SCREEN, flag(enabled));
    }

    public boolean setAutoBacklight(byte mode, byte startHour, byte startMinute, byte endHour, byte endMinute) {
        return writeConfig(CONFIG_NIGHT_MODE, mode, startHour, startMinute, endHour, endMinute);
    }

    public boolean setGoal(int steps) {
        return writeConfig(CONFIG_GOAL, (byte) steps, (byte) (steps >> 8), (byte) (steps >> 16), (byte) (steps >> 24));
    }

    public boolean setLiftWristBright(boolean enabled, boolean allDay, byte startHour, byte startMinute, byte endHour, byte endMinute) {
        return writeConfig(CONFIG_LIFT_WRIST, flag(enabled), flag(allDay), startHour, startMinute, endHour, endMinute);
    }

    public boolean setLiftWristBright(boolean enabled) {
        return writeConfig(CONFIG_LIFT_WRIST, flag(enabled), (byte) 1, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
    }

    public boolean setLiftWristBrightFastSpeed(boolean enabled) {
        return writeConfig(CONFIG_LIFT_WRIST_SPEED, flag(enabled));
    }

    public boolean setTimeFormat(boolean hour24) {
        return writeConfig(CONFIG_TIME_FORMAT, flag(hour24));
    }

    public boolean setDateFormat(int format) {
        return writeConfig(CONFIG_DATE_FORMAT, (byte) format);
    }

    public boolean setGoalRemind(boolean enabled) {
        return writeConfig(CONFIG_GOAL_REMIND, flag(enabled));
    }

    public boolean setUnit(boolean metric) {
        return writeConfig(CONFIG_UNIT, flag(metric));
    }

    public boolean setConnectedBroadcast(boolean enabled) {
        return writeConfig(CONFIG_BROADCAST, flag(enabled));
    }

    public boolean setUserInfo() {
        SettingsInfo s = evmero.mibandmaster.MainService.userSettings;
        return s != null && setUserInfo((short) s.userInfoHeight, s.userInfoWeight, (byte) s.userInfoGender, (short) s.userInfoYear,
                (byte) s.userInfoMonth, (byte) s.userInfoDay, MiBandApi.userId);
    }

    public boolean setUserInfo(short height, float weight, byte gender, short year, byte month, byte day, int userId) {
        // height cm, weight in 1/10 kg, gender, year, month, day: little endian; then the user id.
        int w = Math.round(weight * 10);
        return bandApi != null && bandApi.writeCharacteristic(charUserInfo, new byte[]{(byte) height, (byte) (height >> 8),
                (byte) w, (byte) (w >> 8), gender, (byte) year, (byte) (year >> 8), month, day,
                (byte) userId, (byte) (userId >> 8), (byte) (userId >> 16), (byte) (userId >> 24)});
    }

    public boolean setSedentaryConfig(boolean enabled, int interval, byte startHour, byte startMinute, byte endHour, byte endMinute,
                                      byte secondStartHour, byte secondStartMinute, byte secondEndHour, byte secondEndMinute) {
        return writeConfig(CONFIG_SEDENTARY, flag(enabled), (byte) interval, startHour, startMinute, endHour, endMinute,
                secondStartHour, secondStartMinute, secondEndHour, secondEndMinute);
    }

    public boolean setSilentConfig(boolean enabled, boolean liftWrist, boolean allDay, byte startHour, byte startMinute, byte endHour, byte endMinute) {
        return writeConfig(CONFIG_SILENT, flag(enabled), flag(liftWrist), flag(allDay), startHour, startMinute, endHour, endMinute);
    }

    public boolean setWearLocation(byte location) {
        return writeConfig(CONFIG_WEAR_LOCATION, location);
    }

    public boolean setHrReminder(int reminder) {
        return writeConfig(CONFIG_HR_REMINDER, (byte) reminder);
    }

    public boolean setDetectActivity(boolean enabled) {
        return writeConfig(CONFIG_DETECT_ACTIVITY, flag(enabled));
    }

    public boolean setPassword(boolean enabled, String password) {
        return writeConfig(CONFIG_PASSWORD, concat(new byte[]{flag(enabled)}, text(password)));
    }

    /** Alarm commands on charControlPoint (first byte), as MiBand1Util writes its commands. */
    public static final byte ALARM_COMMAND = 0x30;
    public static final byte ALARM_CONFIG_COMMAND = 0x31;
    public static final byte ALARM_READ_COMMAND = 0x32;
    public static final byte REMINDER_COMMAND = 0x33;

    /** Band 2-4: one alarm slot as {command, slot | enabled 0x80 | lazy 0x40, hour, minute, days}. */
    public boolean setAlarm(byte slot, boolean enabled, boolean lazy, byte days, byte hour, byte minute) {
        byte flags = (byte) (slot | (enabled ? 0x80 : 0) | (lazy ? 0x40 : 0));
        return bandApi != null && bandApi.writeCharacteristic(charControlPoint, new byte[]{ALARM_COMMAND, flags, hour, minute, days});
    }

    /** Band 5+: {command, slot, enabled, lazy, days, hour, minute}; disableFirst writes the slot switched off before. */
    public boolean setAlarmConfig(byte slot, boolean enabled, boolean lazy, byte days, byte hour, byte minute, boolean disableFirst) {
        if (bandApi == null) {
            return false;
        }
        if (disableFirst && !bandApi.writeCharacteristic(charControlPoint, new byte[]{ALARM_CONFIG_COMMAND, slot, 0, 0, 0, 0, 0})) {
            return false;
        }
        return bandApi.writeCharacteristic(charControlPoint, new byte[]{ALARM_CONFIG_COMMAND, slot, (byte) (enabled ? 1 : 0), (byte) (lazy ? 1 : 0), days, hour, minute});
    }

    /** Band 4+ reminder slot: {command, slot, enabled, repeat mode, days (2 bytes), year - 2000, month, day, hour, minute, title UTF-8}. */
    public boolean setReminder(byte slot, boolean enabled, int repeatMode, int repeatDays, int year, int month, int day, int hour, int minute, String title) {
        if (bandApi == null) {
            return false;
        }
        byte[] text = title == null ? new byte[0] : title.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        byte[] value = new byte[11 + text.length];
        byte[] head = {REMINDER_COMMAND, slot, (byte) (enabled ? 1 : 0), (byte) repeatMode, (byte) (repeatDays & 255), (byte) ((repeatDays >> 8) & 255),
                (byte) (year - 2000), (byte) month, (byte) day, (byte) hour, (byte) minute};
        System.arraycopy(head, 0, value, 0, head.length);
        System.arraycopy(text, 0, value, head.length, text.length);
        return bandApi.writeCharacteristic(charControlPoint, value);
    }

    /**
     * Band 3+: the weather as one packet on the chunked writer: time (LE32), weather code, temperature
     * (the current one when the current-temperature option is on, else today's high), today's high and
     * low, humidity, then per following day its code, high and low; the city name and today's
     * description close it, each ended by 0.
     */
    public boolean sendWeather(CurrentWeather weather) {
        if (commandWriter == null || weather == null) return false;
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        out.write(AppUtils.intToBytes(weather.time), 0, 4);
        out.write(weather.weatherCode);
        out.write(evmero.mibandmaster.MainService.userSettings.weatherCurrentTemp == 1 ? weather.temp : weather.maxTemp);
        out.write(weather.maxTemp);
        out.write(weather.minTemp);
        out.write(weather.humidity);
        out.write(weather.forecast.size());
        for (DailyForecast day : weather.forecast) {
            out.write(day.condition == null || day.condition.isEmpty() ? 0 : YandexWeatherProvider.conditionToCode(day.condition));
            out.write(day.maxTemp);
            out.write(day.minTemp);
        }
        for (String text : new String[]{weather.city, weather.description}) {
            byte[] bytes = (text == null ? "" : text).getBytes(java.nio.charset.StandardCharsets.UTF_8);
            out.write(bytes, 0, bytes.length);
            out.write(0);
        }
        return commandWriter.write(out.toByteArray(), (byte) 1);
    }

    /** Asks for the alarm slots ({ALARM_READ_COMMAND}) and reads the answer {command, slot, value, slot, value, ...}; null without one. */
    public DeviceAlarmSettings getAlarmSettings() {
        if (bandApi == null || !bandApi.writeCharacteristic(charControlPoint, new byte[]{ALARM_READ_COMMAND})) {
            return null;
        }
        byte[] reply = bandApi.readCharacteristic(charControlPoint);
        if (reply == null || reply.length == 0 || reply[0] != ALARM_READ_COMMAND) {
            return null;
        }
        DeviceAlarmSettings settings = new DeviceAlarmSettings();
        for (int i = 1; i + 1 < reply.length; i += 2) {
            settings.entries.add(new DeviceAlarmSettings.Entry(reply[i], reply[i + 1]));
        }
        return settings;
    }

    /** The connection interval (LE16, 1.25 ms units) that a read of charLeParams answers; null without one. */
    public ConnectionParams getConnectionParams() {
        byte[] value = bandApi == null ? null : bandApi.readCharacteristic(charLeParams);
        if (value == null || value.length < 2) return null;
        return new ConnectionParams((value[0] & 255) | (value[1] & 255) << 8);
    }

    /** Asks for new connection parameters: each value as LE16 on charLeParams. */
    public boolean setConnectionParams(int minInterval, int maxInterval, int latency, int timeout, int reserved) {
        byte[] data = new byte[10];
        int[] values = {minInterval, maxInterval, latency, timeout, reserved};
        for (int i = 0; i < values.length; i++) {
            data[2 * i] = (byte) values[i];
            data[2 * i + 1] = (byte) (values[i] >> 8);
        }
        return bandApi != null && bandApi.writeCharacteristic(charLeParams, data);
    }
}
