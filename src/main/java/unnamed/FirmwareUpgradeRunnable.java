/*
 * Uploads a file to a connected band over two GATT characteristics: a control characteristic for
 * commands and replies, and a packet characteristic for raw data. run() checks the service, the
 * battery level and the file length before uploading. uploadFirmware() then announces the size,
 * streams packets of up to 20 bytes while keeping a running CRC16, and sends the checksum.
 * writeCommand() reads the public response field after waiting on the control characteristic, and
 * init() hands this object to the notification callback, so init() has to succeed before any
 * command is written. Progress and errors go to the update screen, and each return after the
 * manager null check clears updateInProgress.
 */
package unnamed;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.settings.UpdateFwActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.UUID;

public class FirmwareUpgradeRunnable implements Runnable {
    // The UUID texts are hidden (empty): WeightUtil.uuidOrUnset leaves them unset, so init() finds no service.
    public final UUID serviceUuid = WeightUtil.uuidOrUnset("");
    /**
     * Carries the commands and the band's replies; init() enables notifications on it.
     */
    public final UUID controlCharUuid = WeightUtil.uuidOrUnset("");
    /**
     * Receives the raw file data, one packet of at most 20 bytes per write.
     */
    public final UUID packetCharUuid = WeightUtil.uuidOrUnset("");

    public MiBandApi band;
    /**
     * Supplies the file path and resource type that run() uses.
     */
    public FirmwareInfo firmwareInfo;

    /**
     * Both characteristics stay null until init() resolves them, and disableNotification() accepts
     * a null control characteristic.
     */
    public BluetoothGattCharacteristic controlCharacteristic = null;
    public BluetoothGattCharacteristic packetCharacteristic = null;
    /**
     * Holds the reply bytes for the last control command. writeCommand() clears it before and
     * after each command, so a reply to an earlier command is not mistaken for the current one.
     */
    public byte[] response = null;

    public FirmwareUpgradeRunnable(MiBandApi band, FirmwareInfo firmwareInfo) {
        this.band = band;
        this.firmwareInfo = firmwareInfo;
    }

    /**
     * Always returns false. It unsubscribes only when init() got far enough to resolve the control
     * characteristic.
     */
    public boolean disableNotification() {
        if (controlCharacteristic != null) {
            band.disableNotification(controlCharacteristic);
        }
        return false;
    }

    /**
     * Resolves the service, then the control characteristic, then subscribes to it, then resolves
     * the packet characteristic, in that order. Any missing piece logs and returns false, and the
     * later characteristics stay unresolved.
     */
    public boolean init() {
        BluetoothGattService service = band.gatt.getService(serviceUuid);
        if (service == null) {
            AppUtils.logDebug("MiBandApi.UpgradeMiBand2FirmwareRunnable.Init service == null");
            return false;
        }

        controlCharacteristic = service.getCharacteristic(controlCharUuid);
        if (controlCharacteristic == null) {
            AppUtils.logDebug("MiBandApi.UpgradeMiBand2FirmwareRunnable.Init mCharCpt == null");
            return false;
        }

        // 注册通知
        boolean suc = band.enableNotification(controlCharacteristic, new FirmwareNotifyCallback(this));
        if (!suc) {
            AppUtils.logDebug("MiBandApi.UpgradeMiBand2FirmwareRunnable.Init !EnableCharacteristicNotification");
            return false;
        }

        // 写入特征
        packetCharacteristic = service.getCharacteristic(packetCharUuid);
        if (packetCharacteristic == null) {
            AppUtils.logDebug("MiBandApi.UpgradeMiBand2FirmwareRunnable.Init mCharPkt == null");
            return false;
        }

        return true;
    }

    /**
     * Announces the upload as a little-endian int: command 1 in the low byte and the file length
     * in the upper three bytes, plus a type code byte for resources that are not FIRMWARE. For
     * example, a 0x012345-byte file gives operateValue 0x01234501 and the bytes 01 45 23 01. Only
     * lengths below 2^24 fit in the three bytes.
     */
    public boolean operateFwFile(int fileLen, ResourceType fwType) {
        int operateValue = ((fileLen << 8) | 1);
        int len = fwType == ResourceType.FIRMWARE ? 4 : 5;
        byte[] data = new byte[len];

        data[0] = (byte) (operateValue & 0xff);
        data[1] = (byte) ((operateValue >> 8) & 0xff);
        data[2] = (byte) ((operateValue >> 16) & 0xff);
        data[3] = (byte) ((operateValue >> 24) & 0xff);
        if (fwType != ResourceType.FIRMWARE) {
            data[4] = fwType.getCode();
        }

        CommandResponse reply = writeCommand(data);
        // The reply must acknowledge command 1, the same opcode sent in the low byte.
        if (reply == null || !reply.isSuccessFor((byte) 1)) {
            AppUtils.logDebug("MiBandApi.UpgradeMiBand2FirmwareRunnable.OperateFwFile !hMNotifyResponse");
            return false;
        }

        return true;
    }

    /**
     * Sends the single command byte 0x03 without waiting for a reply. uploadFirmware() sends it
     * after the size announcement and before any data packet.
     */
    public boolean prepareWrite() {
        if (!band.writeCharacteristic(controlCharacteristic, new byte[]{0x03})) {
            AppUtils.logDebug("MiBandApi.UpgradeMiBand2FirmwareRunnable.PrepareWrite !WriteCharacteristic");
            return false;
        }

        return true;
    }

    /**
     * Waits for a reply through writeCommand() but ignores the outcome, so it always returns true.
     */
    public boolean sendFinish() {
        // 05
        writeCommand(new byte[]{0x05});
        return true;
    }

    /**
     * Stores the low 16 bits of value in little-endian order, so 0x1234 at startPos gives 0x34 and
     * then 0x12.
     */
    public static void writeShortLE(byte[] data, int startPos, short value) {
        data[startPos] = (byte) (value & 255);
        data[startPos + 1] = (byte) ((value >> 8) & 255);
    }

    /**
     * Streams the file in reads of up to 20 bytes and updates a CRC16, seeded with 0xffff, over
     * every byte sent. At end of file it sends the checksum. Returns true only after that checksum
     * write succeeds; any exception is logged and ends in false.
     */
    public final boolean uploadFirmware(String firmwarePath, ResourceType fwType) {
        int totalWritten = 0;    //写入的进度
        int currPercent = 0;    //当前进度
        int writeCnt = 0;

        try {
            File file = new File(firmwarePath);
            FileInputStream fInStream = new FileInputStream(file);
            BufferedInputStream buffBinStream = new BufferedInputStream(fInStream);
            // On a freshly opened file, available() gives the whole size. That size goes into the
            // announcement and also serves as the divisor for progress, which run() has already
            // checked is positive.
            int totalSize = fInStream.available();

            if (!operateFwFile(totalSize, fwType)) {
                buffBinStream.close();
                disableNotification();
                return false;
            }

            if (!prepareWrite()) {
                disableNotification();
                return false;
            }

            byte[] buff = new byte[20];
            int crc16 = 0xffff;

            int readCount = 0;
            Log.d("", "Device firmware: " + firmwarePath + ", " + totalSize + " bytes");

            while (true) {
                // writeCnt counts the bytes sent since the last write request. The previous pass's
                // readCount is added here, before the next read.
                writeCnt += readCount;
                // a new write request is sent after every block of about 2000 bytes
                if (writeCnt > 1999) {
                    // With full 20-byte packets, writeCnt reaches 2000 after 100 packets, and
                    // command 0 is sent before the 101st.
                    if (!writeRequest()) {
                        Log.d("", "!WriteRequest");
                        return false;
                    }
                    writeCnt = 0;
                }
                readCount = buffBinStream.read(buff, 0, buff.length);
                // At end of file the read returns -1. The last short packet has already been sent,
                // so only the checksum remains.
                if (readCount < 1) {
                    Log.d("", "" + crc16);
                    if (!writeCommandCpt(crc16)) {
                        disableNotification();
                        return false;
                    } else {
                        // Only a FIRMWARE upload gets the finish command, the GATT refresh flag
                        // and a 2-second pause before unsubscribing. Other resource types just
                        // unsubscribe.
                        if (fwType == ResourceType.FIRMWARE) {
                            sendFinish();
                            band.setRefreshGatt(true);
                            Thread.sleep(2000);
                            disableNotification();
                            return true;
                        } else {
                            disableNotification();
                            return true;
                        }
                    }
                }

                // The CRC covers exactly the readCount bytes just read, taken before any trimming.
                crc16 = AppUtils.updateCrc(crc16, buff, 0, readCount);
                // After a short read, buff is replaced by an exact-size copy so that only the
                // bytes read are sent. Later reads then use that smaller array.
                if (readCount < buff.length) {
                    byte[] pkt = new byte[readCount];
                    System.arraycopy(buff, 0, pkt, 0, readCount);
                    buff = pkt;
                }

                if (!writeDataPacket(buff)) {
                    Log.d("", "!WriteDataPkt");
                    return false;
                }

                totalWritten += readCount;
                int currPercent2 = totalWritten * 100;

                // Progress is reported only when it rises past the last percent shown, that is,
                // when currPercent * totalSize < totalWritten * 100. For example, with totalSize
                // 1000 and 40 bytes written, 0 < 4000, so 4 percent is shown. At 60 bytes, 4000 <
                // 6000 gives 6.
                if ((currPercent * totalSize) < currPercent2) {
                    currPercent = currPercent2 / totalSize;

                    UpdateFwActivity.updateProgress(currPercent,
                            String.format(MainService.appContext.getString(R.string.firmware_progress),
                                    currPercent, "%"));
                }
            }
        } catch (Exception e) {
            Log.e("", "UpdateFirmware Exception:" + e.getMessage());
        }

        disableNotification();
        return false;
    }

    /**
     * Clears response and writes the command. If no reply has arrived yet, it waits up to 5000 ms
     * on the control characteristic, then parses whatever response holds with offset 1. Returns
     * null when the write fails; otherwise it returns the parse result.
     */
    public final CommandResponse writeCommand(byte[] data) {
        CommandResponse reply = null;
        response = null;

        if (band.writeCharacteristic(controlCharacteristic, data)) {
            // The wait is skipped when a reply already arrived during the write call.
            if (response == null) {
                AppUtils.waitForResponse(controlCharacteristic, 5000);
            }

            reply = CommandResponse.parse(response, 1);
            response = null;

            return reply;
        } else {
            AppUtils.logDebug("MiBandApi.UpgradeMiBand2FirmwareRunnable.WriteCommand !WriteCharacteristic");
            return reply;
        }
    }

    /**
     * Sends the checksum command: byte 4 followed by the CRC16 in little-endian order, so CRC
     * 0xBEEF gives 04 EF BE. No reply is awaited.
     */
    public boolean writeCommandCpt(int checksum) {
        byte[] data = new byte[3];
        data[0] = 4;
        writeShortLE(data, 1, (short) (checksum & 65535));
        if (!band.writeCharacteristic(controlCharacteristic, data)) {
            AppUtils.logDebug("MiBandApi.UpgradeMiBand2FirmwareRunnable.WriteCommandCpt !WriteCharacteristic");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Writes one packet to the packet characteristic without waiting for a reply.
     */
    public boolean writeDataPacket(byte[] data) {

        if (band.writeCharacteristic(packetCharacteristic, data)) {
            return true;
        } else {
            AppUtils.logDebug("MiBandApi.UpgradeMiBand2FirmwareRunnable.WriteDataPkt !WriteCharacteristic");
            return false;
        }

    }

    /**
     * Sends the single byte 0 on the control characteristic without waiting for a reply.
     * uploadFirmware() calls it after each 2000 bytes.
     */
    public boolean writeRequest() {
        if (!band.writeCharacteristic(controlCharacteristic, new byte[]{0})) {
            AppUtils.logDebug("MiBandApi.UpgradeMiBand2FirmwareRunnable.WriteRequest !WriteCharacteristic");
            return false;
        }

        return true;
    }

    @Override
    public void run() {
        if (MainService.bandManager == null) {
            return;
        }

        if (!init()) {
            UpdateFwActivity.updateProgress(-1, MainService.appContext.getString(R.string.firmware_update_error));
            MainService.bandManager.updateInProgress = false;
            return;
        }

        if (band.batteryPercent <= 15) {
            AppUtils.logDebug("MiBandApi.UpgradeMiBand2FirmwareRunnable batteryLevel = " + band.batteryPercent);
            UpdateFwActivity.updateProgress(-1, MainService.appContext.getString(R.string.firmware_battery_level_error));
            MainService.bandManager.updateInProgress = false;
            return;
        }

        if (AppUtils.getFileLength(firmwareInfo.getFirmwarePath()) <= 0L) {
            AppUtils.logDebug("MiBandApi.UpgradeMiBand2FirmwareRunnable length <= 0");
            UpdateFwActivity.updateProgress(-1, MainService.appContext.getString(R.string.firmware_file_error));
            MainService.bandManager.updateInProgress = false;
            return;
        }

        String text = MainService.appContext.getString(R.string.preparation);
        UpdateFwActivity.updateProgress(-1, text);
        band.miBand2Util.sendCommand(39);

        if (!uploadFirmware(firmwareInfo.getFirmwarePath(), firmwareInfo.getFirmwareType())) {
            UpdateFwActivity.updateProgress(-1, MainService.appContext.getString(R.string.firmware_update_error));
            MainService.bandManager.updateInProgress = false;
            return;
        }

        // The success message depends on whether a firmware file or another resource type was
        // sent.
        if (firmwareInfo.getFirmwareType() == ResourceType.FIRMWARE) {
            UpdateFwActivity.updateProgress(-1, MainService.appContext.getString(R.string.fw_update_ok));
        } else {
            UpdateFwActivity.updateProgress(-1, MainService.appContext.getString(R.string.other_update_ok));
        }

        // Cleared before the re-check, which returns at once while an update is in progress.
        MainService.bandManager.updateInProgress = false;
        FirmwareUpdater.checkFirmwareUpdate();

        // The resource check follows only when the band manager reports isMiBand3OrLaterFamily().
        if (MainService.bandManager.isMiBand3OrLaterFamily()) {
            FirmwareUpdater.startResourceCheck();
        }

        MainService.bandManager.updateInProgress = false;
    }

}
