/*
 * Routes one-byte notifications from the band into result fields on the device object, then calls
 * AppUtils.notifyLock with the matching characteristic.
 */
package unnamed;

import android.util.Log;

public class MiBandNotificationCallback implements BandDataListener {
    public final MiBand1Util device;

    public MiBandNotificationCallback(MiBand1Util device) {
        this.device = device;
    }

    @Override // unnamed.BandDataListener
    public void onDataReceived(byte[] value) {
        Log.d("MBM", "MiBandApi.NotificationCallback.run value: " + AppUtils.bytesToHex(value));
        // Notifications of any other length are only logged.
        if (value.length == 1) {
            byte eventCode = value[0];
            // Codes 1, 2, 11 and 12 reach the controlResult branch at the end. Codes 5, 6, 9 and
            // 10 set authResult, code 8 sets leParamsResult, and any other code is dropped.
            if (eventCode != 1 && eventCode != 2) {
                if (eventCode == 5 || eventCode == 6) {
                    this.device.authResult = (int) eventCode;
                    AppUtils.notifyLock(this.device.userInfoChar);
                    return;
                }
                // The break for 11 and 12 leaves the switch and falls through to the firmware-data
                // branch below.
                switch (eventCode) {
                    case 8:
                        this.device.leParamsResult = (int) eventCode;
                        AppUtils.notifyLock(this.device.leParamsCharWrite);
                        return;
                    case 9:
                    case 10:
                        this.device.authResult = (int) eventCode;
                        AppUtils.notifyLock(this.device.userInfoChar);
                        return;
                    case 11:
                    case 12:
                        break;
                    default:
                        return;
                }
            }
            this.device.controlResult = (int) eventCode;
            AppUtils.notifyLock(this.device.firmwareDataChar);
        }
    }
}
