/*
 * Uploads a firmware or resource file to the band over a GATT upgrade service and reports progress
 * to UpdateFwActivity. run checks preconditions, may ask for a faster connection, and then calls
 * updateFirmware. updateFirmware exchanges commands and replies on the control characteristic and
 * streams chunks on the packet characteristic. init must succeed before any command, because it
 * looks up both characteristics and enables notifications on the control one. Every exit of run
 * after the bandManager check clears MainService.bandManager.updateInProgress.
 */
package unnamed;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.settings.UpdateFwActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.UUID;
import java.util.zip.CRC32;

public class UpgradeMiBand4FirmwareRunnable implements Runnable {
    public static UUID UPGRADE_SERVICE_UUID = UUID.fromString("00001530-0000-3512-2118-0009af100700");
    public static UUID CONTROL_CHAR_UUID = UUID.fromString("00001531-0000-3512-2118-0009af100700");
    public static UUID PACKET_CHAR_UUID = UUID.fromString("00001532-0000-3512-2118-0009af100700");
    public BluetoothGattCharacteristic controlCharacteristic = null;
    public BluetoothGattCharacteristic packetCharacteristic = null;
    /**
     * Starts at 1; the upload loop in updateFirmware stops once it reads any other value.
     * Volatile, so a change made on another thread is seen by that loop.
     */
    public volatile int state = 1;
    /**
     * Raw bytes of the latest control-point reply; sendCommandWithTimeout clears it before each
     * write and after parsing.
     */
    public byte[] response = null;
    public FirmwareInfo firmware;
    public MiBandApi miBand;

    public UpgradeMiBand4FirmwareRunnable(MiBandApi miBand, FirmwareInfo firmware) {
        this.miBand = miBand;
        this.firmware = firmware;
    }

    /**
     * Turns off notifications on the control characteristic if init found it; both paths return
     * false.
     */
    public boolean disableNotification() {
        if (this.controlCharacteristic != null) {
            this.miBand.disableNotification(this.controlCharacteristic);
            return false;
        }
        return false;
    }

    public long computeCrc32(BufferedInputStream bufferedInputStream, int length) {
        try {
            // mark/reset computes the CRC without consuming the stream: after reset, the next read
            // starts where this method began. The mark limit equals length, so up to length bytes
            // may be read before the reset.
            bufferedInputStream.mark(length);
            CRC32 crc = new CRC32();
            byte[] bytes = new byte[4096];
            int offset;
            int read;
            // For length 10000, two full 4096-byte reads cover 8192 bytes, and the final read asks
            // for the remaining 1808.
            for (offset = 0; offset + 4096 <= length; offset += read) {
                read = bufferedInputStream.read(bytes, 0, 4096);
                crc.update(bytes, 0, read);
            }
            crc.update(bytes, 0, bufferedInputStream.read(bytes, 0, length - offset));
            bufferedInputStream.reset();
            return crc.getValue();
        } catch (Exception e) {
            Log.d("MBM", "GetCRC32 Exception:" + e.getMessage());
            return 0L;
        }
    }

    public long[] queryFirmwareInfo(byte dataType, int length, long crc32, short compression) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Request layout: opcode 1, data type, 4-byte length, 4-byte CRC32, then a 2-byte
            // compression value only when it is positive. The only call passes 0, so that value is
            // left out.
            byteArrayOutputStream.write(1);
            byteArrayOutputStream.write(dataType);
            byteArrayOutputStream.write(AppUtils.intToBytes(length));
            byteArrayOutputStream.write(AppUtils.intToBytes((int) crc32));
            if (compression > 0) {
                byteArrayOutputStream.write(AppUtils.shortToBytes(compression));
            }
            CommandResponse reply = sendCommand(byteArrayOutputStream.toByteArray());
            if (reply != null && reply.isSuccessFor((byte) 1)) {
                // Both values are assembled little-endian, from data bytes 0–3 and 4–7; data bytes
                // 10 00 00 00 give a length of 16. The CRC is masked to stay an unsigned 32-bit
                // value.
                byte[] data = reply.getData();
                // first value: length already on the band, second value: its CRC32
                return new long[]{(data[2] & 255) << 16 | (data[0] & 255) | (data[1] & 255) << 8 | (data[3] & 255) << 24, (((data[7] & 255) << 24) | ((data[5] & 255) << 8) | (data[4] & 255) | ((data[6] & 255) << 16)) & 0xffffffffL};
            }
            return null;
        } catch (Exception unused) {
            return null;
        }
    }

    public int queryState() {
        // Sends opcode 1 with the FIRMWARE_QUERY code and returns the reply status, or 0 when
        // sendCommand gives null.
        CommandResponse reply = sendCommand(new byte[]{1, ResourceType.FIRMWARE_QUERY.getCode()});
        if (reply == null) {
            return 0;
        }
        return reply.getStatus();
    }

    public int getState() {
        return this.state;
    }

    public boolean init() {
        // Needs miBand.gatt to be set. A missing service, a missing control characteristic, a
        // failed notification subscription or a missing packet characteristic each makes init
        // return false.
        BluetoothGattService service = this.miBand.gatt.getService(UPGRADE_SERVICE_UUID);
        if (service == null) {
            AppUtils.logError("MiBandApi.UpgradeMiBand4FirmwareRunnable.Init service == null");
            return false;
        }
        this.controlCharacteristic = service.getCharacteristic(CONTROL_CHAR_UUID);
        if (this.controlCharacteristic == null) {
            AppUtils.logError("MiBandApi.UpgradeMiBand4FirmwareRunnable.Init mCharCpt == null");
            return false;
        } else if (this.miBand.enableNotification(this.controlCharacteristic, new FirmwareResponseListener(this))) {
            this.packetCharacteristic = service.getCharacteristic(PACKET_CHAR_UUID);
            if (this.packetCharacteristic == null) {
                AppUtils.logError("MiBandApi.UpgradeMiBand4FirmwareRunnable.Init mCharPkt == null");
                return false;
            }
            return true;
        } else {
            AppUtils.logError("MiBandApi.UpgradeMiBand4FirmwareRunnable.Init !EnableCharacteristicNotification");
            return false;
        }
    }

    public boolean prepareWrite(byte writeMode) {
        // Opcode 3 with the write mode chosen in updateFirmware; success means a reply that
        // acknowledges opcode 3.
        CommandResponse reply = sendCommand(new byte[]{3, writeMode});
        return reply != null && reply.isSuccessFor((byte) 3);
    }

    public boolean reboot() {
        // Opcode 5 asks the band to reboot; it is sent only for the FIRMWARE type, after the stop
        // command has succeeded.
        CommandResponse reply = sendCommand(new byte[]{5});
        return reply != null && reply.isSuccessFor((byte) 5);
    }

    public final CommandResponse sendCommandWithTimeout(byte[] command, int timeoutMillis) {
        this.response = null;
        // A failed write to the control characteristic returns null without waiting.
        if (!this.miBand.writeCharacteristic(this.controlCharacteristic, command)) {
            AppUtils.logError("MiBandApi.UpgradeMiBand4FirmwareRunnable.SendCommand !WriteCharacteristic");
            return null;
        }
        // The check avoids a full timeout when the reply came before waitForResponse was called.
        if (this.response == null) {
            AppUtils.waitForResponse(this.controlCharacteristic, timeoutMillis);
        }
        CommandResponse reply = CommandResponse.parse(this.response, 1);
        this.response = null;
        return reply;
    }

    public final CommandResponse sendCommand(byte[] command) {
        // Five seconds is the wait for every command except the stop command, which passes its own
        // timeout.
        return sendCommandWithTimeout(command, 5000);
    }

    public final boolean updateFirmware(String firmwarePath, ResourceType type, int syncSize, int chunkSize) {
        BufferedInputStream bufferedInputStream = null;
        try {
            FileInputStream fileInputStream = new FileInputStream(firmwarePath);
            bufferedInputStream = new BufferedInputStream(fileInputStream);
            // Both sizes come from available() on a freshly opened file stream. dataStart is
            // announced to the band, while dataEnd drives the CRC, the stop-wait timeouts and the
            // progress percentage.
            int dataStart = bufferedInputStream.available();
            int dataEnd = bufferedInputStream.available();
            // Whole-file CRC; computeCrc32 resets the stream afterwards, so the next read starts
            // again at the first byte.
            long crc = computeCrc32(bufferedInputStream, dataEnd);
            long[] fwInfo = queryFirmwareInfo(type.getCode(), dataStart, crc, (short) 0);
            if (fwInfo == null) {
                Log.d("MBM", "UpdateFirmware fwInfo == null");
                bufferedInputStream.close();
                disableNotification();
                MainService.bandManager.updateInProgress = false;
                return false;
            }
            int sentLength = (int) fwInfo[0];
            long sentCrc = fwInfo[1];
            // 0 resumes after the part already on the band, 1 starts from the beginning
            int writeMode;
            if (sentLength > 0) {
                // The CRC of the first sentLength bytes of the local file is compared with the
                // band's. On a match those bytes are skipped, so with 4880 bytes reported and
                // matching, reading begins at byte 4880.
                long sentPartCrc = computeCrc32(bufferedInputStream, sentLength);
                if (sentPartCrc == sentCrc) {
                    bufferedInputStream.skip(sentLength);
                    writeMode = 0;
                } else {
                    writeMode = 1;
                }
            } else {
                writeMode = 1;
            }
            if (!prepareWrite((byte) writeMode)) {
                Log.d("MBM", "UpdateFirmware !PrepareWrite");
                bufferedInputStream.close();
                disableNotification();
                return false;
            }
            byte[] bytes = new byte[chunkSize];
            int stopTimeout = 10000;
            int read = 0;
            int sinceSync = 0;
            int written = 0;
            int progress = 0;
            while (true) {
                // sinceSync adds the previous chunk's size at the top of each pass. Once it
                // reaches syncSize, a write request is sent before the next chunk. With 244-byte
                // chunks and syncSize 1000, the request goes out after five chunks, when the count
                // is 1220, and the count restarts at 0.
                sinceSync = read + sinceSync;
                if (sinceSync > syncSize - 1) {
                    if (!writeRequest()) {
                        Log.d("MBM", "UpdateFirmware !WriteRequest");
                        waitWriteStop(10000);
                        bufferedInputStream.close();
                        disableNotification();
                        return false;
                    }
                    sinceSync = 0;
                }
                read = bufferedInputStream.read(bytes, 0, bytes.length);
                // End of file: ask the band to stop and confirm, with a longer wait for
                // FIRMWARE_NB and for files over 1 MiB.
                if (read <= 0) {
                    if (type == ResourceType.FIRMWARE_NB) {
                        stopTimeout = 20000;
                    }
                    // The wait scales with whole mebibytes: a 3.5 MiB file gets 10000 × 3 = 30000
                    // ms, or 60000 ms for FIRMWARE_NB. Up to exactly 1 MiB it stays at 10000 or
                    // 20000.
                    if (!waitWriteStop(dataEnd > 1048576 ? stopTimeout * (dataEnd / 1048576) : stopTimeout)) {
                        Log.d("MBM", "UpdateFirmware !WriteStopTimeout");
                        bufferedInputStream.close();
                        disableNotification();
                        return false;
                    }
                    // These five GPS and resource types go on to the status poll below; every
                    // other type returns true here, and FIRMWARE reboots first.
                    if (type != ResourceType.FIRMWARE_GPS && type != ResourceType.FIRMWARE_GPS_ALM && type != ResourceType.FIRMWARE_GPS_CEP
                            && type != ResourceType.RESOURCE_COMPRESS && type != ResourceType.RESOURCE_BASE) {
                        if (type == ResourceType.FIRMWARE) {
                            if (!reboot()) {
                                Log.d("MBM", "UpdateFirmware !Reboot");
                                bufferedInputStream.close();
                                disableNotification();
                                return false;
                            }
                            // FIRMWARE then asks for a GATT cache refresh at the next disconnect and
                            // pauses 2 s before returning true.
                            this.miBand.setRefreshGatt(true);
                            Thread.sleep(2000L);
                        }
                        bufferedInputStream.close();
                        disableNotification();
                        return true;
                    }
                    UpdateFwActivity.updateProgress(-1, MainService.appContext.getString(R.string.firmware_wait_for_response));
                    // status 9 means the band is still processing the upload
                    for (int attempt = 0; attempt < 120; attempt++) {
                        // Up to 120 polls five seconds apart, about ten minutes in all; any status
                        // other than 9 ends the wait, and only 1 counts as success.
                        int status = queryState();
                        if (status != 9) {
                            bufferedInputStream.close();
                            disableNotification();
                            return status == 1;
                        }
                        Thread.sleep(5000L);
                    }
                    bufferedInputStream.close();
                    disableNotification();
                    return false;
                }
                // A read shorter than the buffer is copied into an array of exactly that size, so
                // the packet write sends only the bytes read; that smaller array is used for any
                // later reads as well.
                if (read < bytes.length) {
                    byte[] lastChunk = new byte[read];
                    System.arraycopy(bytes, 0, lastChunk, 0, read);
                    bytes = lastChunk;
                }
                if (!writeFirmwareData(bytes)) {
                    Log.d("MBM", "UpdateFirmware !WriteFirmwareData");
                    waitWriteStop(10000);
                    bufferedInputStream.close();
                    disableNotification();
                    return false;
                }
                written += read;
                // Progress is in whole percent: with dataEnd 10000 and 244-byte chunks, the first
                // chunk gives 24400 / 10000 = 2 and the second 48800 / 10000 = 4. When the
                // percentage rises, continue skips the state check, so getState is consulted only
                // on chunks that leave the percentage unchanged.
                int scaledWritten = written * 100;
                if (progress * dataEnd < scaledWritten) {
                    progress = scaledWritten / dataEnd;
                    UpdateFwActivity.updateProgress(progress,
                            String.format(MainService.appContext.getString(R.string.firmware_progress), progress, "%"));
                    continue;
                }
                // Any other state ends the upload, but the stop command is still sent first.
                if (getState() != 1) {
                    Log.d("MBM", "UpdateFirmware GetState=" + getState());
                    waitWriteStop(10000);
                    bufferedInputStream.close();
                    disableNotification();
                    return false;
                }
            }
        } catch (InterruptedException e) {
            // Interrupted sleeps and I/O errors both close the stream and disable notifications
            // before returning false.
            AppUtils.logError("UpdateFirmware InterruptedException " + e.getMessage());
            closeStream(bufferedInputStream);
            disableNotification();
            return false;
        } catch (IOException e) {
            AppUtils.logError("UpdateFirmware IOException " + e.getMessage());
            closeStream(bufferedInputStream);
            disableNotification();
            return false;
        }
    }

    /**
     * Close errors are swallowed so that cleanup inside the catch blocks cannot throw a second
     * exception.
     */
    private void closeStream(BufferedInputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }

    public boolean writeFirmwareData(byte[] data) {
        return this.miBand.writeCharacteristic(this.packetCharacteristic, data);
    }

    /**
     * A single 0 byte on the control characteristic, sent every syncSize bytes; no reply is
     * awaited.
     */
    public boolean writeRequest() {
        return this.miBand.writeCharacteristic(this.controlCharacteristic, new byte[]{0});
    }

    /**
     * Opcode 4 with a caller-chosen timeout: 10000 ms on error paths, or a size-scaled value after
     * the last chunk.
     */
    public boolean waitWriteStop(int timeoutMillis) {
        CommandResponse reply = sendCommandWithTimeout(new byte[]{4}, timeoutMillis);
        return reply != null && reply.isSuccessFor((byte) 4);
    }

    @Override // java.lang.Runnable
    public void run() {
        // Without the band manager nothing runs, and updateInProgress is left unchanged.
        if (MainService.bandManager == null) {
            return;
        }
        if (!init()) {
            UpdateFwActivity.updateProgress(-1, MainService.appContext.getString(R.string.firmware_update_error));
            MainService.bandManager.updateInProgress = false;
            return;
        }
        // A battery at or below 15 percent stops the update before any upgrade command is sent.
        if (this.miBand.batteryPercent <= 15) {
            AppUtils.logError("MiBandApi.UpgradeMiBand4FirmwareRunnable batteryLevel = " + this.miBand.batteryPercent);
            UpdateFwActivity.updateProgress(-1, MainService.appContext.getString(R.string.firmware_battery_level_error));
            disableNotification();
            MainService.bandManager.updateInProgress = false;
            return;
        }
        if (AppUtils.getFileLength(this.firmware.getFirmwarePath()) <= 0L) {
            AppUtils.logError("MiBandApi.UpgradeMiBand4FirmwareRunnable length <= 0");
            UpdateFwActivity.updateProgress(-1, MainService.appContext.getString(R.string.firmware_file_error));
            disableNotification();
            MainService.bandManager.updateInProgress = false;
            return;
        }
        UpdateFwActivity.updateProgress(-1, MainService.appContext.getString(R.string.preparation));
        // The band must answer the FIRMWARE_QUERY with status 1 before the upload may start.
        if (queryState() != 1) {
            Log.d("MBM", "GetResponse() != 1");
            disableNotification();
            UpdateFwActivity.updateProgress(-1, MainService.appContext.getString(R.string.firmware_update_error));
            MainService.bandManager.updateInProgress = false;
            return;
        }
        // 244 bytes is the ATT payload a 247-byte MTU leaves after the 3-byte header; any other
        // MTU falls back to 20, the payload of the default 23-byte MTU.
        int chunkSize = this.miBand.mtuSize == 247 ? 244 : 20;
        ConnectionParams params = this.miBand.miBand2Util.getConnectionParams();
        // The interval is in 1.25 ms units. Above 12, faster parameters are requested on
        // miBand.discoveryExecutor, then this thread sleeps about six old intervals; an interval of 24
        // gives 180 ms.
        if (params != null && params.interval > 12) {
            this.miBand.discoveryExecutor.execute(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    UpgradeMiBand4FirmwareRunnable.this.miBand.miBand2Util.setConnectionParams(6, 12, 0, 2000, 0);
                }
            });
            try {
                Thread.sleep((long) Math.ceil(params.interval * 1.25f * 6.0f));
            } catch (Exception unused) {
            }
        }
        if (updateFirmware(this.firmware.getFirmwarePath(), this.firmware.getFirmwareType(), this.firmware.getSyncSize(), chunkSize)) {
            // Only the FIRMWARE type gets the firmware success message; all other types share a
            // generic one.
            if (this.firmware.getFirmwareType() == ResourceType.FIRMWARE) {
                UpdateFwActivity.updateProgress(-1, MainService.appContext.getString(R.string.fw_update_ok));
            } else {
                UpdateFwActivity.updateProgress(-1, MainService.appContext.getString(R.string.other_update_ok));
            }
            // Cleared before the re-check, which returns at once while an update is in progress.
            MainService.bandManager.updateInProgress = false;
            FirmwareUpdater.checkFirmwareUpdate();
            if (MainService.bandManager.isMiBand3OrLaterFamily()) {
                FirmwareUpdater.startResourceCheck();
            }
            MainService.bandManager.updateInProgress = false;
            return;
        }
        UpdateFwActivity.updateProgress(-1, MainService.appContext.getString(R.string.firmware_update_error));
        MainService.bandManager.updateInProgress = false;
    }
}
