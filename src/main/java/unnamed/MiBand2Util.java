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

    public void runTestAuthRunnable() {
        // TODO(gap): Band 2+ test auth (key exchange on charAuth, ends in onTestAuthOk/onTestAuthFailed) comes with issue 5.
        Log.d("MBM", "MiBandApi.MiBand2Util.RunTestAuthRunnable");
    }

    public void runAuthRunnable() {
        // TODO(gap): Band 2+ pairing auth (button press / key, ends in onTestAuthOk, onKnock or onPairFailed) comes with issue 5.
        Log.d("MBM", "MiBandApi.MiBand2Util.RunAuthRunnable");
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
    public ActivityDataHeader requestActivityData(Calendar from, byte type) {
        // TODO(gap): history fetch request on charControlPoint / reply parsing comes with issue 5.
        return null;
    }

    /** Receives the activity records announced by requestActivityData into activityDataArray. */
    public boolean startSyncActivityData() {
        // TODO(gap): activity history transfer on charActivityData comes with issue 5.
        activityDataArray = new ArrayList<ActivityDataEntry>();
        return false;
    }

    /** Receives the heart-rate records announced by requestActivityData into heartrateDataArray. */
    public boolean startSyncActivityHrData() {
        // TODO(gap): heart-rate history transfer on charActivityData comes with issue 5.
        heartrateDataArray = new ArrayList<HeartrateSample>();
        return false;
    }

    public boolean sendCommand(int command) {
        // TODO(gap): control-point command write comes with issue 5.
        return false;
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

    public boolean enableLeParamsNotify() {
        // TODO(gap): connection-parameter notify on charLeParams comes with issue 5.
        return false;
    }

    public StepsRecord parseRealtimeSteps(byte[] value) {
        // TODO(gap): realtime steps frame layout comes with issue 5.
        return null;
    }

    public BatteryInfo parseBatteryInfo(byte[] value) {
        // TODO(gap): battery frame layout comes with issue 5.
        return null;
    }

    public OtherVersion readOtherVersion() {
        // TODO(gap): resource/font version read comes with issue 5.
        return null;
    }

    public boolean setDateTime(Calendar calendar) {
        // TODO(gap): date/time write on charDateTime comes with issue 5.
        return false;
    }

    public boolean setInactivityWarnings(int value) {
        // TODO(gap): band settings write comes with issue 5.
        return false;
    }

    public boolean setRotateWristSwitch(byte type, byte enabled) {
        // TODO(gap): band settings write comes with issue 5.
        return false;
    }

    public boolean setSilentMode(boolean enabled) {
        // TODO(gap): band settings write comes with issue 5.
        return false;
    }

    public boolean sendRingState(boolean ringing) {
        // TODO(gap): find-phone acknowledgement comes with issue 5.
        return false;
    }

    public boolean setDeviceName(String language) {
        // TODO(gap): band language write comes with issue 5.
        return false;
    }

    public boolean setDialFiles(String items) {
        // TODO(gap): Band 3/4 menu write comes with issue 5.
        return false;
    }

    public boolean setLanguageFiles(String items) {
        // TODO(gap): Band 5 menu write comes with issue 5.
        return false;
    }

    public boolean setFlipWrist(boolean enabled) {
        // TODO(gap): band settings write comes with issue 5.
        return false;
    }

    public boolean setAntiLost(boolean enabled) {
        // TODO(gap): band settings write comes with issue 5.
        return false;
    }

    public boolean setTimeType(byte type) {
        // TODO(gap): band settings write comes with issue 5.
        return false;
    }

    public boolean setMenuItems(byte items) {
        // TODO(gap): band settings write comes with issue 5.
        return false;
    }

    public boolean setLockScreen(boolean enabled) {
        // TODO(gap): band settings write comes with issue 5.
        return false;
    }

    public boolean setAutoBacklight(byte mode, byte startHour, byte startMinute, byte endHour, byte endMinute) {
        // TODO(gap): band settings write comes with issue 5.
        return false;
    }

    public boolean setGoal(int steps) {
        // TODO(gap): band settings write comes with issue 5.
        return false;
    }

    public boolean setLiftWristBright(boolean enabled, boolean allDay, byte startHour, byte startMinute, byte endHour, byte endMinute) {
        // TODO(gap): band settings write comes with issue 5.
        return false;
    }

    public boolean setLiftWristBright(boolean enabled) {
        // TODO(gap): band settings write comes with issue 5.
        return false;
    }

    public boolean setLiftWristBrightFastSpeed(boolean enabled) {
        // TODO(gap): band settings write comes with issue 5.
        return false;
    }

    public boolean setTimeFormat(boolean hour24) {
        // TODO(gap): band settings write comes with issue 5.
        return false;
    }

    public boolean setDateFormat(int format) {
        // TODO(gap): band settings write comes with issue 5.
        return false;
    }

    public boolean setGoalRemind(boolean enabled) {
        // TODO(gap): band settings write comes with issue 5.
        return false;
    }

    public boolean setUnit(boolean metric) {
        // TODO(gap): band settings write comes with issue 5.
        return false;
    }

    public boolean setConnectedBroadcast(boolean enabled) {
        // TODO(gap): band settings write comes with issue 5.
        return false;
    }

    public boolean setUserInfo() {
        // TODO(gap): user info write from the stored settings comes with issue 5.
        return false;
    }

    public boolean setUserInfo(short height, float weight, byte gender, short year, byte month, byte day, int userId) {
        // TODO(gap): user info write on charUserInfo comes with issue 5.
        return false;
    }

    public boolean setSedentaryConfig(boolean enabled, int interval, byte startHour, byte startMinute, byte endHour, byte endMinute,
                                      byte secondStartHour, byte secondStartMinute, byte secondEndHour, byte secondEndMinute) {
        // TODO(gap): band settings write comes with issue 5.
        return false;
    }

    public boolean setSilentConfig(boolean enabled, boolean liftWrist, boolean allDay, byte startHour, byte startMinute, byte endHour, byte endMinute) {
        // TODO(gap): band settings write comes with issue 5.
        return false;
    }

    public boolean setWearLocation(byte location) {
        // TODO(gap): band settings write comes with issue 5.
        return false;
    }

    public boolean setHrReminder(int reminder) {
        // TODO(gap): band settings write comes with issue 5.
        return false;
    }

    public boolean setDetectActivity(boolean enabled) {
        // TODO(gap): band settings write comes with issue 5.
        return false;
    }

    public boolean setPassword(boolean enabled, String password) {
        // TODO(gap): band settings write comes with issue 5.
        return false;
    }

    public boolean setAlarm(byte slot, boolean enabled, boolean once, byte days, byte hour, byte minute) {
        // TODO(gap): Band 2-4 alarm write comes with issue 5.
        return false;
    }

    public boolean setAlarmConfig(byte slot, boolean enabled, boolean once, byte days, byte hour, byte minute, boolean disableFirst) {
        // TODO(gap): Band 5+ alarm write comes with issue 5.
        return false;
    }

    public boolean sendWeather(CurrentWeather weather) {
        // TODO(gap): weather packet write (Band 3+) comes with issue 5.
        return false;
    }

    public DeviceAlarmSettings getAlarmSettings() {
        // TODO(gap): alarm read-back from the band comes with issue 5.
        return null;
    }

    public ConnectionParams getConnectionParams() {
        // TODO(gap): connection-parameter read comes with issue 5.
        return null;
    }

    public boolean setConnectionParams(int minInterval, int maxInterval, int latency, int timeout, int reserved) {
        // TODO(gap): connection-parameter write comes with issue 5.
        return false;
    }
}
