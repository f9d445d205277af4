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

    /** The last raw sample the band streamed. */
    public volatile byte[] lastSample;

    /** The readings streamed since open(), the newest MAX_POINTS of them, as the G-sensor page's chart draws them. */
    public final java.util.ArrayList<com.github.mikephil.charting.data.Entry> points = new java.util.ArrayList<>();
    public static final int MAX_POINTS = 300;
    private int pointCount;

    /** A sample holds 16-bit signed little-endian readings; each becomes the chart's next point. */
    public synchronized void onSample(byte[] value) {
        lastSample = value;
        for (int i = 0; value != null && i + 1 < value.length; i += 2) {
            points.add(new com.github.mikephil.charting.data.Entry(pointCount++, (short) ((value[i] & 0xff) | (value[i + 1] << 8))));
        }
        while (points.size() > MAX_POINTS) points.remove(0);
        if (GSensorStatsFragment.chart != null) GSensorStatsFragment.setChartData(new java.util.ArrayList<>(points));
    }

    /** Finds the two channels in whichever service holds them; a band without them is still fine (isSupported). */
    public boolean init(MiBandApi miBandApi) {
        bandApi = miBandApi;
        commandChannel = dataChannel = null;
        if (bandApi.gatt == null) return false;
        for (android.bluetooth.BluetoothGattService service : bandApi.gatt.getServices()) {
            if (firstUuid != null && commandChannel == null) commandChannel = service.getCharacteristic(firstUuid);
            if (secondUuid != null && dataChannel == null) dataChannel = service.getCharacteristic(secondUuid);
        }
        return true;
    }

    public boolean isSupported() {
        return commandChannel != null && dataChannel != null;
    }

    public boolean sendCommand(BluetoothGattCharacteristic channel, byte command) {
        return bandApi != null && bandApi.writeCharacteristic(channel, new byte[]{command});
    }

    /** Asks the band to stream (command 1); the samples arrive on the data stream. */
    public void startMonitoring() {
        monitoring = isSupported() && sendCommand(commandChannel, (byte) 1);
    }

    public void stopMonitoring() {
        if (isSupported()) sendCommand(commandChannel, (byte) 0);
        monitoring = false;
    }

    /** Ends the raw mode that command 25 started. */
    public void release() {
        if (isSupported()) sendCommand(commandChannel, (byte) 26);
    }

    public boolean open() {
        synchronized (this) {
            points.clear();
            pointCount = 0;
        }
        return isSupported() && bandApi.enableNotification(dataChannel, new BandDataListener() {
            @Override
            public void onDataReceived(byte[] value) {
                onSample(value);
            }
        });
    }

    public void close() {
        if (isSupported()) bandApi.disableNotification(dataChannel);
    }
}
