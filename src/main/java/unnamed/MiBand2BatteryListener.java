/*
 * Parses a battery notification with MiBand2Util.parseBatteryInfo and passes the result to
 * BatteryListener.update.
 */
package unnamed;

/**
 * Battery notifications from a Band 2 or later.
 */
public class MiBand2BatteryListener implements BandDataListener {
    public final MiBand2Util util;

    public MiBand2BatteryListener(MiBand2Util util) {
        this.util = util;
    }

    @Override
    public void onDataReceived(byte[] value) {
        // Payloads under 10 bytes still go on, as null info.
        if (value == null) {
            return;
        }
        BatteryListener.update(util.parseBatteryInfo(value));
    }
}
