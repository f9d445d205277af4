package unnamed;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

/**
 * Raw G-sensor access on the band: a command channel and a data stream.
 */
public class WindowConfig {
    /** Filled by BandController.loadConfig. */
    public static UUID firstUuid;
    public static UUID secondUuid;

    public MiBandApi bandApi;
    public BluetoothGattCharacteristic commandChannel;
    public BluetoothGattCharacteristic dataChannel;
    public boolean monitoring;

    public boolean init(MiBandApi miBandApi) {
        // TODO(gap): G-sensor characteristic lookup comes with issue 5.
        bandApi = miBandApi;
        return false;
    }

    public boolean isSupported() {
        return commandChannel != null && dataChannel != null;
    }

    public boolean sendCommand(BluetoothGattCharacteristic channel, byte command) {
        return bandApi != null && bandApi.writeCharacteristic(channel, new byte[]{command});
    }

    public void startMonitoring() {
        // TODO(gap): raw sensor notify and sample parsing come with issue 5.
        monitoring = false;
    }

    public void stopMonitoring() {
        // TODO(gap): raw sensor notify comes with issue 5.
        monitoring = false;
    }

    public void release() {
        // TODO(gap): raw sensor release command comes with issue 5.
    }

    public boolean open() {
        // TODO(gap): raw data stream comes with issue 5.
        return false;
    }

    public void close() {
        // TODO(gap): raw data stream comes with issue 5.
    }
}
