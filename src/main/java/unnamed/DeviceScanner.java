package unnamed;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reads the device-information characteristics of a connected band or scale and tells the model.
 */
public class DeviceScanner {
    /** Model ids as stored in the settings (miband_version / weight_version). Order matters: ids are compared by range. */
    public static final int MI_BAND_1 = 0;
    public static final int MI_BAND_1A = 1;
    public static final int MI_BAND_1S = 2;
    public static final int MI_BAND_2 = 3;
    public static final int MI_BAND_2_HRX = 4;
    public static final int MI_BAND_3 = 5;
    public static final int MI_BAND_3_NFC = 6;
    public static final int MI_BAND_4 = 7;
    public static final int MI_BAND_4_NFC = 8;
    public static final int MI_BAND_5 = 9;
    public static final int MI_BAND_5_NFC = 10;
    public static final int MI_BAND_6 = 11;
    public static final int MI_BAND_6_NFC = 12;
    public static final int TYPE_SCALE = 13;
    public static final int MAX_TYPE = TYPE_SCALE;

    /** Filled by BandController.loadConfig. */
    public static UUID scanTimeout;
    public static UUID scanInterval;
    public static UUID filterName;
    public static UUID filterAddress;
    public static UUID maxResults;
    public static UUID retryCount;
    public static UUID rssiThreshold;
    public static UUID scanFlags;

    public ExecutorService firmwareUpdateExecutor = Executors.newSingleThreadExecutor();

    /** The names the app gives the models (MiBandApi.getDeviceName, WeightApi.getDeviceName), by model id. */
    public static final String[] MODEL_NAMES = {"Mi Band 1", "Mi Band 1A", "Mi Band 1S", "Mi Band 2", "Mi Band 2 HRX",
            "Mi Band 3", "Mi Band 3 NFC", "Mi Band 4", "Mi Band 4 NFC", "Mi Band 5", "Mi Band 5 NFC", "Mi Band 6",
            "Mi Band 6 NFC", "Xiaomi Mi Scale"};

    /**
     * The model is the one whose name the device gives. Which device-information characteristic holds which
     * version is hidden (the UUID fields above stay unset), so the versions stay unknown.
     */
    public FirmwareVersion resolveVersion(BtClient client) {
        String name = client == null || client.device == null ? null : client.device.getName();
        if (name == null) {
            return null;
        }
        FirmwareVersion version = new FirmwareVersion();
        for (int i = 0; i <= MAX_TYPE; i++) {
            if (MODEL_NAMES[i].equalsIgnoreCase(name.trim())) {
                version.deviceType = i;
            }
        }
        return version;
    }
}
