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

    /** Sends data in frames {flags (1 first, 2 last), type, piece} that each fit the link's MTU. */
    public boolean write(byte[] data, byte type) {
        if (bandApi == null || characteristic == null || data == null) return false;
        int size = Math.max(20, bandApi.mtuSize - 3) - 2;
        int offset = 0;
        do {
            int n = Math.min(size, data.length - offset);
            byte[] frame = new byte[n + 2];
            frame[0] = (byte) ((offset == 0 ? 1 : 0) | (offset + n == data.length ? 2 : 0));
            frame[1] = type;
            System.arraycopy(data, offset, frame, 2, n);
            if (!bandApi.writeCharacteristic(characteristic, frame)) return false;
            offset += n;
        } while (offset < data.length);
        return true;
    }
}
