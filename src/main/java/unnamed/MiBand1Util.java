/*
 * Drives a Mi Band 1 over Bluetooth GATT: initialize looks up the band's characteristics in the
 * Mili service and creates a single-thread executor, then the send and set methods write command
 * bytes to those characteristics through bandApi. Auth, test auth, activity sync and LE parameter
 * changes are queued on that executor, so they run one at a time in submission order. Methods that
 * need an answer reset a public result field (authResult, controlResult, leParamsResult) to -1,
 * write, then wait on a characteristic while the field is still -1; code here only ever sets these
 * fields to -1, so any other value comes from outside this class.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.settings.UpdateFwActivity;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MiBand1Util {
    /**
     * Static UUIDs shared by all instances; initialize uses each one to look up the matching
     * characteristic in the Mili service.
     */
    public static UUID deviceNameUuid;
    public static UUID dateTimeUuid;
    public static UUID batteryUuid;
    public static UUID realtimeStepsUuid;
    public static UUID notificationUuid;
    public static UUID testUuid;
    public static UUID activityDataUuid;
    public static UUID firmwareDataUuid;
    public static UUID controlPointUuid;
    public static UUID pairUuid;
    public static UUID leParamsUuid;
    public static UUID userInfoUuid;
    /**
     * Last control point reply code; sendConfig and sendConfigExtended succeed only on 12,
     * transferFirmwareData only on 2, and each resets it to -1 before writing.
     */
    public Integer controlResult;
    public BluetoothGattCharacteristic deviceNameChar;
    public BluetoothGattCharacteristic dateTimeChar;
    public BluetoothGattCharacteristic batteryChar;
    public BluetoothGattCharacteristic realtimeStepsChar;
    public BluetoothGattCharacteristic notificationChar;
    public BluetoothGattCharacteristic testChar;
    public BluetoothGattCharacteristic activityDataChar;
    public BluetoothGattCharacteristic firmwareDataChar;
    public BluetoothGattCharacteristic controlPointChar;
    public BluetoothGattCharacteristic pairChar;
    public BluetoothGattCharacteristic leParamsCharWrite;
    public BluetoothGattCharacteristic userInfoChar;
    /**
     * Single-thread executor created by initialize; queued tasks run one at a time in order, and
     * the field is null until initialize has run.
     */
    public ExecutorService executor;
    /**
     * Reply code for authenticate: -1 means no reply yet, 5 and 10 lead to success, 6 starts the
     * knock wait and 9 fails.
     */
    public Integer authResult;
    public MiBandApi bandApi;
    /**
     * Reply code for setLeParams: reset to -1 before writing, and the call succeeds only when it
     * reads 8.
     */
    public Integer leParamsResult;

    public MiBand1Util() {
    }

    /**
     * Creates the executor before any check, so it exists even when initialization fails. Then
     * fetches each characteristic from the Mili service in a fixed order, returning false at the
     * first missing one; fields filled before that point keep their values. Returns true only when
     * all twelve characteristics were found.
     */
    public boolean initialize(MiBandApi miBandApi) {
        bandApi = miBandApi;
        executor = Executors.newSingleThreadExecutor();
        BluetoothGatt bluetoothGatt = bandApi.gatt;
        // A null gatt is only written to Logcat, while every later failure is also reported
        // through BtErrorReporter.
        if (bluetoothGatt == null) {
            Log.e("", "MiBandApi.MiBand1Util.Init mBluetoothGatt == null");
            return false;
        }
        BluetoothGattService serviceMili = bluetoothGatt.getService(MiBandUuids.miliService);
        if (serviceMili == null) {
            AppUtils.logError("MiBandApi.MiBand1Util.Init serviceMili == null");
            BtErrorReporter.log("[ERROR] Mi Band 1 util initializing failed! (serviceMili is null)");
            return false;
        }
        notificationChar = serviceMili.getCharacteristic(notificationUuid);
        if (notificationChar == null) {
            AppUtils.logError("MiBandApi.MiBand1Util.Init mCharNotification == null");
            BtErrorReporter.log("[ERROR] Mi Band 1 util initializing failed! (mCharNotification is null)");
            return false;
        }
        controlPointChar = serviceMili.getCharacteristic(controlPointUuid);
        if (controlPointChar == null) {
            AppUtils.logError("MiBandApi.MiBand1Util.Init mCharControlPoint == null");
            BtErrorReporter.log("[ERROR] Mi Band 1 util initializing failed! (mCharControlPoint is null)");
            return false;
        }
        activityDataChar = serviceMili.getCharacteristic(activityDataUuid);
        if (activityDataChar == null) {
            AppUtils.logError("MiBandApi.MiBand1Util.Init mCharActivityData == null");
            BtErrorReporter.log("[ERROR] Mi Band 1 util initializing failed! (mCharActivityData is null)");
            return false;
        }
        deviceNameChar = serviceMili.getCharacteristic(deviceNameUuid);
        if (deviceNameChar == null) {
            AppUtils.logError("MiBandApi.MiBand1Util.Init mCharDeviceName == null");
            BtErrorReporter.log("[ERROR] Mi Band 1 util initializing failed! (mCharDeviceName is null)");
            return false;
        }
        firmwareDataChar = serviceMili.getCharacteristic(firmwareDataUuid);
        if (firmwareDataChar == null) {
            AppUtils.logError("MiBandApi.MiBand1Util.Init mCharFirmwareData == null");
            BtErrorReporter.log("[ERROR] Mi Band 1 util initializing failed! (mCharFirmwareData is null)");
            return false;
        }
        batteryChar = serviceMili.getCharacteristic(batteryUuid);
        if (batteryChar == null) {
            AppUtils.logError("MiBandApi.MiBand1Util.Init mCharBattery == null");
            BtErrorReporter.log("[ERROR] Mi Band 1 util initializing failed! (mCharBattery is null)");
            return false;
        }
        realtimeStepsChar = serviceMili.getCharacteristic(realtimeStepsUuid);
        if (realtimeStepsChar == null) {
            AppUtils.logError("MiBandApi.MiBand1Util.Init mCharRealtimeSteps == null");
            BtErrorReporter.log("[ERROR] Mi Band 1 util initializing failed! (mCharRealtimeSteps is null)");
            return false;
        }
        userInfoChar = serviceMili.getCharacteristic(userInfoUuid);
        if (userInfoChar == null) {
            AppUtils.logError("MiBandApi.MiBand1Util.Init mCharUserInfo == null");
            BtErrorReporter.log("[ERROR] Mi Band 1 util initializing failed! (mCharUserInfo is null)");
            return false;
        }
        dateTimeChar = serviceMili.getCharacteristic(dateTimeUuid);
        if (dateTimeChar == null) {
            AppUtils.logError("MiBandApi.MiBand1Util.Init mCharDateTime == null");
            BtErrorReporter.log("[ERROR] Mi Band 1 util initializing failed! (mCharDateTime is null)");
            return false;
        }
        leParamsCharWrite = serviceMili.getCharacteristic(leParamsUuid);
        if (leParamsCharWrite == null) {
            AppUtils.logError("MiBandApi.MiBand1Util.Init mCharLeParams == null");
            BtErrorReporter.log("[ERROR] Mi Band 1 util initializing failed! (mCharLeParams is null)");
            return false;
        }
        testChar = serviceMili.getCharacteristic(testUuid);
        if (testChar == null) {
            AppUtils.logError("MiBandApi.MiBand1Util.Init mCharTest == null");
            BtErrorReporter.log("[ERROR] Mi Band 1 util initializing failed! (mCharTest is null)");
            return false;
        }
        pairChar = serviceMili.getCharacteristic(pairUuid);
        if (pairChar == null) {
            AppUtils.logError("MiBandApi.MiBand1Util.Init mCharPair == null");
            BtErrorReporter.log("[ERROR] Mi Band 1 util initializing failed! (mCharPair is null)");
            return false;
        }

        BtErrorReporter.log("Mi Band 1 util initializing ok");
        return true;
    }

    /**
     * Expects at least 10 bytes: the level comes from byte 0 masked to 0..255 (a byte of -1
     * becomes 255), the status from byte 9 unmasked. Null input gives null; a shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    public BatteryInfo parseBatteryInfo(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        byte status = bytes[9];
        byte level = bytes[0];
        BatteryInfo batteryInfo = new BatteryInfo();
        batteryInfo.setStatus(status);
        batteryInfo.setLevel(level & 255);
        return batteryInfo;
    }

    /**
     * Checks bandApi, Bluetooth state, connection and executor in that order, logging and
     * returning at the first failure. Otherwise queues a read of userInfoChar: a reply of exactly
     * 20 bytes, the size sendUserInfo writes, counts as success, while null or any other length
     * reports failure through bandApi.
     */
    public void runTestAuth() {
        BtErrorReporter.log("Test auth...");
        Log.d("", "MiBandApi.MiBand1Util.RunTestAuthRunnable");

        if (bandApi == null) {
            AppUtils.logError("MiBandApi.MiBand1Util.RunTestAuthRunnable mMiBandApi == null");
            BtErrorReporter.log("[ERROR] Test auth failed! (mMiBandApi is null)");
            return;
        }

        if (!bandApi.isBluetoothEnabled()) {
            AppUtils.logError("MiBandApi.MiBand1Util.RunTestAuthRunnable !mMiBandApi.IsBluetoothEnabled()");
            BtErrorReporter.log("[ERROR] Test auth failed! (bluetooth is off)");
            return;
        }

        if (!bandApi.isConnected()) {
            AppUtils.logError("MiBandApi.MiBand1Util.RunTestAuthRunnable !mMiBandApi.IsConnected()");
            BtErrorReporter.log("[ERROR] Test auth failed! (no connection)");
            return;
        }

        ExecutorService executorService = executor;
        if (executorService == null) {
            AppUtils.logError("MiBandApi.MiBand1Util.RunTestAuthRunnable mExecutorService == null");
            BtErrorReporter.log("[ERROR] Test auth failed! (executor service is null)");
            return;
        }
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                byte[] value = bandApi.readCharacteristic(userInfoChar);
                if (value != null && value.length == 20)
                    bandApi.onTestAuthOk();
                else
                    bandApi.onTestAuthFailed();
            }
        });
    }

    /**
     * Decodes little-endian: 2 bytes give 0..65535, for example {0x10, 0x27} gives 0x2710 = 10000;
     * 4 bytes give a full int that may be negative; null and any length other than 2, 3 or 4 give
     * -1.
     */
    public int bytesToInt(byte[] value) {
        if (value == null) {
            return -1;
        }
        int length = value.length;
        if (length == 2) {
            return (value[0] & 255) | ((value[1] & 255) << 8);
        }
        if (length != 3) {
            return length != 4 ? -1 : (value[0] & 255) | ((value[1] & 255) << 8) | ((value[2] & 255) << 16) | ((value[3] & 255) << 24);
        }
        // three-byte values only use the two low bytes
        return (value[0] & 255) | ((value[1] & 255) << 8);
    }

    /**
     * Reads the battery characteristic on the calling thread, not the executor. Layout: byte 0
     * level, bytes 1-6 year offset from 2000, month, day, hour, minute and second, bytes 7-8 a
     * little-endian 16-bit number, byte 9 status. For example bytes 7-8 of 0x10, 0x01 give 0x0110
     * = 272. A non-empty reply shorter than 10 bytes throws ArrayIndexOutOfBoundsException.
     */
    public BatteryInfo readBatteryInfo() {

        byte[] value = bandApi.readCharacteristic(batteryChar);
        if (value == null) {
            return null;
        }

        if (value.length != 0) {
            byte level = value[0];
            // Starts from the current time, so fields not set below, such as milliseconds, keep
            // their current values.
            GregorianCalendar clock = new GregorianCalendar();
            clock.set(Calendar.YEAR, value[1] + 2000);
            // The month byte goes in unchanged, so it follows Calendar's zero-based month
            // numbering, the same convention setDateTime uses when writing.
            clock.set(Calendar.MONTH, value[2]);
            clock.set(Calendar.DAY_OF_MONTH, value[3]);
            clock.set(Calendar.HOUR_OF_DAY, value[4]);
            clock.set(Calendar.MINUTE, value[5]);
            clock.set(Calendar.SECOND, value[6]);
            return new BatteryInfo(level, clock, 65535 & (value[7] & 255 | ((value[8] & 255) << 8)), value[9]);
        }
        return null;
    }

    /**
     * Queues an ActivityDataSync built from bandApi and the given runnable; without an executor it
     * only logs and returns.
     */
    public void runActivityDataSync(Runnable runnable) {
        Log.d("", "MiBandApi.MiBand1Util RunActivityDataSyncRunnable");
        ExecutorService executor = this.executor;
        if (executor == null) {
            AppUtils.logError("MiBandApi.MiBand1Util.RunActivityDataSyncRunnable mExecutorService == null");
            return;
        }
        if (MainService.bandManager.firmwareVersion.firmwareVersion > 33555968) {
            executor.execute(new ActivityDataSync(bandApi, runnable));
        } else {
            executor.execute(new ActivityDataSync(bandApi, runnable));
        }
    }

    /**
     * Queues authenticate so it runs, waits included, on the executor thread instead of the
     * caller's; its boolean result is discarded.
     */
    public void runAuth(final UserInfo userInfo) {
        AppUtils.logInfo("MiBandApi.MiBand1Util RunAuthRunnable");
        BtErrorReporter.log("Auth...");

        ExecutorService executor = this.executor;
        if (executor == null) {
            AppUtils.logError("MiBandApi.MiBand1Util.RunAuthRunnable mExecutorService == null");
            BtErrorReporter.log("[ERROR] Auth failed! (executor service is null)");
        } else {
            executor.execute(new Runnable() {
                public void run() {
                    authenticate(userInfo);
                }
            });
        }
    }

    public boolean sendEmptyControl(byte mode, boolean enabled, boolean repeat, byte first, byte second, byte third) {
        byte[] value = new byte[]{};
        return bandApi.writeCharacteristic(controlPointChar, value);
    }

    public boolean sendStopSyncCommand() {
        byte[] value = new byte[]{17};
        return bandApi.writeCharacteristic(controlPointChar, value);
    }

    public boolean sendNoop(int param) {
        byte[] value = new byte[]{};
        return bandApi.writeCharacteristic(controlPointChar, value);
    }

    public boolean sendSyncCommand() {
        byte[] value = new byte[]{6};
        return bandApi.writeCharacteristic(controlPointChar, value);
    }

    /**
     * Resets authResult, writes user info, then waits on userInfoChar with a 10000 limit if no
     * code has arrived. A first code of 5 succeeds; 6 calls onKnock, resets again and waits with a
     * 30000 limit, after which 10 succeeds, -1 is a timeout and anything else fails; any other
     * first code fails. Success goes to MainService.bandManager.onTestAuthOk; first-phase failures
     * go to bandManager.onTestAuthFailed, knock-phase failures to bandApi.onPairFailed.
     */
    public boolean authenticate(UserInfo userInfo) {
        // Cleared before sending so a code left from an earlier attempt is not read as this reply.
        authResult = -1;
        if (sendUserInfo(userInfo)) {
            BtErrorReporter.log("Set user info ok");
            if (authResult == -1) {
                AppUtils.waitForResponse(userInfoChar, 10000);
            }
            if (authResult == -1) {
                AppUtils.logError("MiBandApi.AuthenticationCallback onAuthenticationFailed TIMEOUT");
                BtErrorReporter.log("[ERROR] Auth failed! (timeout)");
                MainService.bandManager.onTestAuthFailed();
                return false;
            }

            if (authResult == 6) { // сейчас начнется отстукивание
                bandApi.onKnock();
                AppUtils.logInfo("MiBandApi.AuthenticationCallback onAuthenticationKnock");

                // Cleared again so the second wait sees only the knock outcome rather than the 6
                // already received.
                authResult = -1;
                AppUtils.waitForResponse(userInfoChar, 30000);
                if (authResult == -1) {
                    AppUtils.logError("MiBandApi.AuthenticationCallback onAuthenticationFailed TIMEOUT");
                    BtErrorReporter.log("[ERROR] Auth failed! (timeout 2)");
                    bandApi.onPairFailed();
                    return false;
                } else {
                    if (authResult == 9) {
                        AppUtils.logError("MiBandApi.AuthenticationCallback onAuthenticationFailed NO_KNOCK");
                        BtErrorReporter.log("[ERROR] Auth failed! (no knock)");
                        bandApi.onPairFailed();
                        return false;
                    }
                    if (authResult == 10) {
                        AppUtils.logInfo("MiBandApi.AuthenticationCallback onAuthenticationKnockSuccess");
                        MainService.bandManager.onTestAuthOk();
                        return true;
                    }
                    AppUtils.logError("MiBandApi.AuthenticationCallback onAuthenticationFailed CANCEL");
                    BtErrorReporter.log("[ERROR] Auth failed! (cancel)");
                    bandApi.onPairFailed();
                    return false;
                }
            } else if (authResult == 5) { // авторизовались
                AppUtils.logInfo("MiBandApi.AuthenticationCallback onAuthenticationSuccess");
                MainService.bandManager.onTestAuthOk();
                return true;
            } else { // другое
                AppUtils.logError("MiBandApi.AuthenticationCallback onAuthenticationFailed CANCEL");
                MainService.bandManager.onTestAuthFailed();
                return false;
            }
        } else {
            BtErrorReporter.log("[ERROR] Set user info failed!");
            AppUtils.logError("MiBandApi.AuthenticationCallback onAuthenticationFailed CMD_FAILED");
            MainService.bandManager.onTestAuthFailed();
            return false;
        }
    }

    /**
     * Builds the 20-byte user record: bytes 0-3 uid little-endian, byte 4 gender, 5 age, 6 height,
     * 7 weight, 8 type, 9 and 10 the low bytes of feature and appearance, 11 onward alias, 19
     * checksum. Returns the result of the write.
     */
    public boolean sendUserInfo(UserInfo userInfo) {
        byte[] value = new byte[20];

        // split the user id
        putIntLE(userInfo.uid, value, 0);
        // putIntLE fills bytes 4-7, but bytes 5-7 are overwritten right below, so only the low
        // byte of gender remains.
        putIntLE(userInfo.gender, value, 4);

        value[5] = userInfo.age;
        value[6] = userInfo.height;
        value[7] = userInfo.weight;

        // Type is sent only for 1A, 1S or a profileVersion at or above the given threshold; any
        // other band gets 0 in byte 8.
        if (bandApi.isMiBand1A() || bandApi.isMiBand1S() || bandApi.firmwareVersion.profileVersion >= 16779599)
            value[8] = userInfo.type;
        else
            value[8] = 0;
        value[9] = (byte) (bandApi.firmwareVersion.feature & 255);
        value[10] = (byte) (bandApi.firmwareVersion.appearance & 255);
        // Up to 9 alias bytes land in 11-19, but byte 19 is replaced by the checksum afterwards,
        // so at most 8 alias bytes reach the band.
        System.arraycopy(userInfo.alias, 0, value, 11, (userInfo.alias.length <= 9 ? userInfo.alias.length : 9));

        // The checksum covers bytes 0-18 only, since byte 19 receives its result.
        byte[] valueCopy = new byte[19];
        System.arraycopy(value, 0, valueCopy, 0, 19);
        int checksum = AppUtils.checksum(valueCopy);

        // the checksum is mixed with the last part of the band's address
        String address = bandApi.device.getAddress();
        // The last two characters are parsed as one hex octet, for example "C1" gives 193, and a
        // checksum of 0x5A becomes 0x5A ^ 0xC1 = 0x9B. parseInt throws NumberFormatException if
        // those characters are not hex.
        String SubSt = address.substring(address.length() - 2);
        int value2 = checksum ^ Integer.parseInt(SubSt, 16);
        // The cast keeps only the low 8 bits of the mixed checksum.
        value[19] = (byte) value2;
        return bandApi.writeCharacteristic(userInfoChar, value);
    }

    /**
     * Command 5, a zero, then the goal as 16-bit little-endian: 10000 steps gives 0x10, 0x27; bits
     * above 16 are dropped.
     */
    public boolean setGoal(int steps) {
        byte[] value = new byte[]{5, 0, (byte) steps, (byte) (steps >> 8)};
        return bandApi.writeCharacteristic(controlPointChar, value);
    }

    public boolean setWearLocation(byte location) {
        byte[] value = new byte[]{15, location};
        return bandApi.writeCharacteristic(controlPointChar, value);
    }

    /**
     * Writes 13 bytes: command 7, the first two values as 32-bit little-endian, and the last two
     * as 16-bit little-endian, dropping their higher bits. A failed write returns false without
     * waiting; otherwise waits on firmwareDataChar with a 5000 limit if no code came back, and
     * returns true only when controlResult is 12.
     */
    public boolean sendConfig(int pairwiseTo1, int singleSided1, int pairwiseTo2, int singleSided2) {
        // Reset first so a stale 12 from an earlier command cannot pass as this reply.
        controlResult = -1;
        BtClient mibandapi = bandApi;
        BluetoothGattCharacteristic char_control = controlPointChar;
        byte[] value = new byte[13];
        value[0] = 7;
        value[1] = (byte) (pairwiseTo1);
        value[2] = (byte) (pairwiseTo1 >> 8);
        value[3] = (byte) (pairwiseTo1 >> 16);
        value[4] = (byte) (pairwiseTo1 >> 24);
        value[5] = (byte) (singleSided1);
        value[6] = (byte) (singleSided1 >> 8);
        value[7] = (byte) (singleSided1 >> 16);
        value[8] = (byte) (singleSided1 >> 24);
        value[9] = (byte) (pairwiseTo2);
        value[10] = (byte) (pairwiseTo2 >> 8);
        value[11] = (byte) (singleSided2);
        value[12] = (byte) (singleSided2 >> 8);
        if (!mibandapi.writeCharacteristic(char_control, value)) {
            return false;
        }
        if (controlResult == -1) {
            AppUtils.waitForResponse(firmwareDataChar, 5000);
        }
        return controlResult == 12;
    }

    /**
     * Same layout and result check as sendConfig plus the low byte of zero at byte 13, but the
     * wait is on controlPointChar rather than firmwareDataChar.
     */
    public boolean sendConfigExtended(int pairwiseTo1, int singleSided1, int pairwiseTo2, int singleSided2, int zero) {
        controlResult = -1;
        BtClient mibandapi = bandApi;
        BluetoothGattCharacteristic char_control = controlPointChar;
        byte[] value = new byte[14];
        value[0] = 7;
        value[1] = (byte) (pairwiseTo1);
        value[2] = (byte) (pairwiseTo1 >> 8);
        value[3] = (byte) (pairwiseTo1 >> 16);
        value[4] = (byte) (pairwiseTo1 >> 24);
        value[5] = (byte) (singleSided1);
        value[6] = (byte) (singleSided1 >> 8);
        value[7] = (byte) (singleSided1 >> 16);
        value[8] = (byte) (singleSided1 >> 24);
        value[9] = (byte) (pairwiseTo2);
        value[10] = (byte) (pairwiseTo2 >> 8);
        value[11] = (byte) (singleSided2);
        value[12] = (byte) (singleSided2 >> 8);
        value[13] = (byte) (zero);
        if (!mibandapi.writeCharacteristic(char_control, value)) {
            return false;
        }
        if (controlResult == -1) {
            AppUtils.waitForResponse(controlPointChar, 5000);
        }
        return controlResult == 12;
    }

    /**
     * Registers a ReminderScheduler built on this object for realtime step notifications; returns
     * false when bandApi is null.
     */
    public boolean enableRealtimeStepsNotifications() {
        BtClient mibandapi = bandApi;
        if (mibandapi == null) return false;

        return mibandapi.enableNotification(realtimeStepsChar, new ReminderScheduler(this));
    }

    /**
     * Splits 0xRRGGBB into bytes, for example 0xFF8000 gives r 0xFF, g 0x80, b 0x00; bits above 24
     * are ignored.
     */
    public boolean setColorTheme(int color, boolean useWhiteIcon) {
        Log.d("", "SetColorTheme");
        return setColorThemeBytes((byte) ((color >> 16) & 0xff), (byte) ((color >> 8) & 0xff), (byte) (color & 0xff), useWhiteIcon);
    }

    /**
     * Command 14 followed by r, g, b and a flag byte of 1 or 0.
     */
    public boolean setColorThemeBytes(byte r, byte g, byte b, boolean revert) {
        byte[] value = new byte[]{14, r, g, b, revert ? (byte) 1 : (byte) 0};
        return bandApi.writeCharacteristic(controlPointChar, value);
    }

    /**
     * Six date bytes (year minus 2000, zero-based Calendar month, day, hour, minute, second)
     * followed by six 0xFF bytes, written to the date-time characteristic.
     */
    public boolean setDateTime(Calendar value) {
        byte[] date = new byte[]{(byte) (value.get(Calendar.YEAR) - 2000), (byte) value.get(Calendar.MONTH), (byte) value.get(Calendar.DAY_OF_MONTH), (byte) value.get(Calendar.HOUR_OF_DAY), (byte) value.get(Calendar.MINUTE), (byte) value.get(Calendar.SECOND), -1, -1, -1, -1, -1, -1};
        return bandApi.writeCharacteristic(dateTimeChar, date);
    }

    /**
     * Goes to the control point instead: command 10, the same six date bytes, then steps as 16-bit
     * little-endian, for example 1234 gives 0xD2, 0x04.
     */
    public boolean setDateTimeWithSteps(Calendar value, int steps) {
        byte[] date = new byte[]{(byte) 10, (byte) (value.get(Calendar.YEAR) - 2000), (byte) value.get(Calendar.MONTH), (byte) value.get(Calendar.DAY_OF_MONTH), (byte) value.get(Calendar.HOUR_OF_DAY), (byte) value.get(Calendar.MINUTE), (byte) value.get(Calendar.SECOND), (byte) (steps & 255), (byte) ((steps >> 8) & 255)};
        return bandApi.writeCharacteristic(controlPointChar, date);
    }

    /**
     * Passes the caller's listener straight to bandApi; returns false when bandApi is null.
     */
    public boolean enableActivityDataNotifications(BandDataListener callback) {
        BtClient miBandApi = bandApi;
        if (miBandApi == null) return false;
        return miBandApi.enableNotification(activityDataChar, callback);
    }

    public boolean enableBatteryNotifications() {
        BtClient mibandapi = bandApi;
        if (mibandapi == null) return false;
        // Registers a BatteryListener built on this object for battery notifications.
        return mibandapi.enableNotification(batteryChar, new BatteryListener(this));
    }

    public boolean setDeviceNameFlag(boolean is1I) {
        byte[] value = new byte[]{is1I ? (byte) 1 : (byte) 0};
        return bandApi.writeCharacteristic(deviceNameChar, value);
    }

    public boolean enableNotifications() {
        BtClient mibandapi = bandApi;
        if (mibandapi == null) return false;
        // Registers a MiBandNotificationCallback built on this object for the notification
        // characteristic.
        return mibandapi.enableNotification(notificationChar, new MiBandNotificationCallback(this));
    }

    public boolean disableActivityDataNotifications() {
        BtClient b = bandApi;
        if (b == null) return false;
        return b.disableNotification(activityDataChar);
    }

    public boolean disableRealtimeStepsNotifications() {
        BtClient b = bandApi;
        if (b == null) return false;
        return b.disableNotification(realtimeStepsChar);
    }

    /**
     * Sends the firmware as 20-byte packets plus a shorter tail, calling finishFirmwareTransfer
     * after every 1000 bytes and once at the end, then waits on firmwareDataChar with a 20000
     * limit unless a code has arrived. Any failed write returns false at once; otherwise true only
     * when controlResult is 2. Example: 2050 bytes give 102 full packets, a finish after packets
     * 50 and 100, a 10-byte tail and a final finish.
     */
    public boolean transferFirmwareData(byte[] firmware) {
        int length = firmware.length;
        int numPackets = length / 20;

        Log.d("", "totalPackets = " + numPackets);
        // Reset before the first write so only a reply to this transfer is counted.
        controlResult = -1;
        int packetIndex = 0;
        int total = 0;
        while (packetIndex < numPackets) {
            byte[] value = new byte[20];
            System.arraycopy(firmware, packetIndex * 20, value, 0, 20);
            if (!bandApi.writeCharacteristic(firmwareDataChar, value)) {
                return false;
            }
            // total counts bytes since the last finish, so with 20-byte packets it reaches exactly
            // 1000 every 50 packets.
            total += 20;
            // finish the chunk after every 1000 bytes
            if (total >= 1000) {
                finishFirmwareTransfer();
                total = 0;
            }
            packetIndex++;
            // Percent of full packets sent so far; numPackets is at least 1 whenever the loop
            // runs, so the division is safe from zero.
            int progress = (int) ((float) packetIndex / numPackets * 100.0F);
            UpdateFwActivity.updateProgress(progress,
                    String.format(MainService.appContext.getString(R.string.firmware_progress), Integer.valueOf(progress), "%"));
        }
        int remainder = length % 20;
        // With no tail the final finish is sent here; for an empty array the loop never ran and
        // only this finish and the wait happen.
        if (remainder == 0) {
            finishFirmwareTransfer();
            Log.d("", "transferFirmwareData: complete");
            if (controlResult == -1) AppUtils.waitForResponse(firmwareDataChar, 20000);
            return controlResult == 2;
        }

        byte[] value2 = new byte[remainder];
        System.arraycopy(firmware, numPackets * 20, value2, 0, remainder);
        if (!bandApi.writeCharacteristic(firmwareDataChar, value2)) {
            return false;
        }
        Log.d("", "transferedPackets = " + (total + remainder));
        finishFirmwareTransfer();
        Log.d("", "transferFirmwareData: complete");

        if (controlResult == -1) {
            AppUtils.waitForResponse(firmwareDataChar, 20000);
        }
        return controlResult == 2;
    }

    public boolean sendFirmwareVerify() {
        byte[] value = new byte[]{12};
        return bandApi.writeCharacteristic(controlPointChar, value);
    }

    /**
     * Command 11 on the control point; transferFirmwareData ignores the returned value.
     */
    public boolean finishFirmwareTransfer() {
        byte[] FinishTransferByte = new byte[]{11};
        return bandApi.writeCharacteristic(controlPointChar, FinishTransferByte);
    }

    /**
     * Packs six 16-bit little-endian slots: param1 to param4 in bytes 0-7, a fixed zero in bytes
     * 8-9 and param5 in bytes 10-11, dropping higher bits. Returns true only when leParamsResult
     * becomes 8, waiting on the same characteristic with an 8000 limit if needed.
     */
    public boolean setLeParams(int param1, int param2, int param3, int param4, int param5) {
        leParamsResult = -1;
        byte[] value = new byte[12];
        value[0] = (byte) (param1 & 255);
        value[1] = (byte) ((param1 >> 8) & 255);
        value[2] = (byte) (param2 & 255);
        value[3] = (byte) ((param2 >> 8) & 255);
        value[4] = (byte) (param3 & 255);
        value[5] = (byte) ((param3 >> 8) & 255);
        value[6] = (byte) (param4 & 255);
        value[7] = (byte) ((param4 >> 8) & 255);
        value[8] = (byte) (0 & 255);
        value[9] = (byte) ((0 >> 8) & 255);
        value[10] = (byte) (param5 & 255);
        value[11] = (byte) ((param5 >> 8) & 255);

        if (!bandApi.writeCharacteristic(leParamsCharWrite, value)) {
            return false;
        }

        if (leParamsResult == -1) {
            AppUtils.waitForResponse(leParamsCharWrite, 8000);
        }

        return leParamsResult == 8;
    }

    /**
     * Runs setLeParams on the executor and drops its result; executor is null until initialize has
     * run, so an earlier call throws NullPointerException.
     */
    public void scheduleLeParams(int param1, int param2, int param3, int param4, int param5) {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                setLeParams(param1, param2, param3, param4, param5);
            }
        });
    }

    public void setDefaultLeParams() {
        // These defaults encode as 27 00, 31 00, 00 00, F4 01, 00 00, 00 00.
        scheduleLeParams(0x27, 0x31, 0, 0x01F4, 0);
    }

    // writes the value little endian into four bytes starting at offset
    private static void putIntLE(int value, byte[] buffer, int offset) {
        // For example 0x12345678 at offset 0 gives 0x78, 0x56, 0x34, 0x12.
        buffer[offset] = (byte) (value & 255);
        buffer[offset + 1] = (byte) ((value >> 0x8) & 255);
        buffer[offset + 2] = (byte) ((value >> 0x10) & 255);
        buffer[offset + 3] = (byte) ((value >> 0x18) & 255);
    }
}
