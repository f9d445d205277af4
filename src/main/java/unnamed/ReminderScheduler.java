/*
 * Each payload from the band is turned into a step count by MiBand1Util. Negative results are
 * dropped. Valid counts go to the home screen and to the broadcast.
 */
package unnamed;

import evmero.mibandmaster.MainService;

/**
 * Realtime step counts from a Band 1.
 */
public class ReminderScheduler implements BandDataListener {
    public final MiBand1Util util;

    public ReminderScheduler(MiBand1Util util) {
        this.util = util;
    }

    @Override
    public void onDataReceived(byte[] value) {
        int steps = util.bytesToInt(value);
        // A negative count is skipped before any screen, notification or broadcast is updated.
        if (steps < 0) {
            return;
        }
        HomeFragment.updateSteps(steps);
        // Only a notificationDataType of 2 or more makes each step update refresh the band state.
        if (MainService.userSettings.notificationDataType >= 2)
            MainService.bandManager.notifyStateChanged();
        Broadcaster.broadcastSteps(steps);
    }
}
