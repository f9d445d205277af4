/*
 * Reads the band's battery state and shows its percent and charge status in whatever battery views
 * the activity currently holds. The read can block, so run is meant for a worker thread; only the
 * view updates are posted to the UI thread.
 */
package unnamed;

import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.view.View;
import android.widget.TextView;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;

/**
 * Reads the band's battery state off the main thread and shows it in the battery popup of the
 * older home screen (home/BatteryPopup, layout battery_popup).
 */
public class BatteryInfoTask implements Runnable {
    public Activity activity;

    public BatteryInfoTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Without a connected band there is nothing to read, and the views keep their old text.
        if (MainService.bandManager == null || !MainService.bandManager.checkConnection()) return;
        final BatteryInfo info;
        // Band 2 and later read the raw battery characteristic and parse its bytes; Band 1 uses
        // its own reader.
        if (MainService.bandManager.isMiBand2Plus()) {
            BluetoothGattCharacteristic charBattery = MainService.bandManager.miBand2Util.charBattery;
            info = MainService.bandManager.miBand2Util.parseBatteryInfo(MainService.bandManager.readCharacteristic(charBattery));
        } else {
            info = MainService.bandManager.miBand1Util.readBatteryInfo();
        }
        // A failed read or parse leaves the views untouched.
        if (info == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The views are looked up by id and may be absent, so each one is null-checked.
                TextView level = activity.findViewById(R.id.charge_level);
                if (level != null) level.setText(String.valueOf(info.getPercent()));
                TextView status = activity.findViewById(R.id.status);
                if (status != null) {
                    // The status line shows only while charging or full: status 3 shows the full
                    // text, status 2 the charging text, and status 1 hides it.
                    status.setVisibility(info.isCharging() || info.isFullCharged() ? View.VISIBLE : View.GONE);
                    status.setText(info.isFullCharged() ? R.string.status_full_charged : R.string.status_charging);
                }
            }
        });
    }
}
