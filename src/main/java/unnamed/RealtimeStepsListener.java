/*
 * Turns each raw step packet from the band into a count, shows it on the home screen and
 * broadcasts it. Null input stops quietly; a packet that parses to null stops with a logged error.
 */
package unnamed;

import evmero.mibandmaster.MainService;

/**
 * Handles realtime step counts reported by the band.
 */
public class RealtimeStepsListener implements BandDataListener {
    public final MiBand2Util util;

    public RealtimeStepsListener(MiBand2Util util) {
        this.util = util;
    }

    @Override
    public void onDataReceived(final byte[] stepsData) {
        if (stepsData == null)
            return;

        StepsRecord stepInfo = util.parseRealtimeSteps(stepsData);
        if (stepInfo == null) {
            AppUtils.logError("MiBandApi.RealtimeStepsCallback.run value: null");
            return;
        }
        int value = stepInfo.getSteps();
        HomeFragment.updateSteps(value);

        // Only when notificationDataType is 2 or higher is the band manager told of a state
        // change, before the broadcast.
        if (MainService.userSettings.notificationDataType >= 2)
            MainService.bandManager.notifyStateChanged();

        Broadcaster.broadcastSteps(value);
    }
}
