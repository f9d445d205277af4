/*
 * Runs the steps in order: battery check, file read, transfer, then verify. Each outcome goes to
 * UpdateFwActivity.updateProgress as -1 with a message.
 */
package unnamed;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.settings.UpdateFwActivity;

import java.io.FileInputStream;
import java.io.IOException;

/** Uploads a firmware file to a Band 1 through MiBand1Util's transfer, then asks the band to verify it. */
public class UpgradeMiBand1FirmwareRunnable implements Runnable {
    public final MiBandApi band;
    public final String firmwarePath;

    public UpgradeMiBand1FirmwareRunnable(MiBandApi band, String firmwarePath) {
        this.band = band;
        this.firmwarePath = firmwarePath;
    }

    @Override
    public void run() {
        try {
            // At 15% battery or less, it stops before reading the file.
            if (band.batteryPercent <= 15) {
                UpdateFwActivity.updateProgress(-1, MainService.appContext.getString(R.string.firmware_battery_level_error));
                return;
            }
            byte[] firmware;
            try (FileInputStream in = new FileInputStream(firmwarePath)) {
                // The buffer is sized from the file length. The loop is needed because read may
                // return fewer bytes than asked; if the stream ends early, the rest of the buffer
                // stays zero.
                firmware = new byte[(int) AppUtils.getFileLength(firmwarePath)];
                int read = 0;
                while (read < firmware.length) {
                    int n = in.read(firmware, read, firmware.length - read);
                    if (n < 0) break;
                    read += n;
                }
            } catch (IOException e) {
                AppUtils.logError("UpgradeMiBand1FirmwareRunnable " + e.getMessage());
                // An I/O error becomes an empty array, so the check below reports it as a file
                // error.
                firmware = new byte[0];
            }
            if (firmware.length == 0) {
                UpdateFwActivity.updateProgress(-1, MainService.appContext.getString(R.string.firmware_file_error));
                return;
            }
            UpdateFwActivity.updateProgress(-1, MainService.appContext.getString(R.string.preparation));
            // Because of the short-circuit &&, verification is requested only after the transfer
            // returns true.
            if (band.miBand1Util.transferFirmwareData(firmware) && band.miBand1Util.sendFirmwareVerify()) {
                UpdateFwActivity.updateProgress(-1, MainService.appContext.getString(R.string.fw_update_ok));
            } else {
                UpdateFwActivity.updateProgress(-1, MainService.appContext.getString(R.string.firmware_update_error));
            }
        } finally {
            // The finally block clears the flag on every return path and on any exception.
            band.updateInProgress = false;
        }
    }
}
