package unnamed;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

/**
 * Chunked command writer on Band 4 and later (menu/state commands, music info).
 */
public class ColorConfig {
    /** Filled by BandController.loadConfig. */
    public static UUID uuid;

    public final MiBandApi bandApi;
    public final BluetoothGattCharacteristic characteristic;

    public ColorConfig(MiBandApi bandApi, BluetoothGattCharacteristic characteristic) {
        this.bandApi = bandApi;
        this.characteristic = characteristic;
    }

    public boolean write(byte[] data, byte type) {
        // TODO(gap): chunk framing of the transfer characteristic comes with issue 5.
        return false;
    }
}
