package unnamed;

import android.os.Handler;
import android.os.Looper;

import evmero.mibandmaster.MainService;

/**
 * Battery notifications from a Band 1.
 */
public class BatteryListener implements BandDataListener {
    public final MiBand1Util util;

    public BatteryListener(MiBand1Util util) {
        this.util = util;
    }

    @Override
    public void onDataReceived(byte[] value) {
        update(util.parseBatteryInfo(value));
    }

    /** Stores the reading on the band object and in the battery history, and refreshes the title and the home screen. */
    public static void update(BatteryInfo info) {
        if (info == null || MainService.bandManager == null) {
            return;
        }
        MainService.bandManager.batteryPercent = info.getPercent();
        BatteryHistory.addRecord((int) (System.currentTimeMillis() / 1000), info.getPercent());
        if (MainService.bandManager.charging != info.isCharging()) {
            BandController.sendCommand(info.isCharging() ? 1 : 2);
        }
        MainService.bandManager.charging = info.isCharging();
        MainService.bandManager.notifyStateChanged();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                HomeFragment.updateLabels();
            }
        });
    }
}
