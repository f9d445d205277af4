package unnamed;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Chunked writer for long alert payloads on Band 3 and later.
 */
public class PieceProfile {
    public final MiBandApi bandApi;
    public final BluetoothGattCharacteristic characteristic;

    public PieceProfile(MiBandApi bandApi, BluetoothGattCharacteristic characteristic) {
        this.bandApi = bandApi;
        this.characteristic = characteristic;
    }

    public boolean isValid() {
        return characteristic != null;
    }

    /** The same framing as the command writer on the same characteristic. */
    public boolean writeData(byte[] data, byte type) {
        return new ColorConfig(bandApi, characteristic).write(data, type);
    }
}
