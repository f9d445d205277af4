/*
 * Checks the battery path from band reports to the popup. BandLink connects a Mi Band 3 link with
 * a random battery characteristic, and peer.setBattery pushes levels that BatteryHistory records.
 * MainActivity's battery block then starts BatteryPopup, whose chart, caption and live read are
 * checked. The @After hook releases the peer and clears the UUID so no link outlives the test.
 */
package evmero.mibandmaster.battery;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.settings.BandLink;
import evmero.mibandmaster.stubs.BandPeer;
import unnamed.BatteryHistory;
import unnamed.DeviceScanner;
import unnamed.MiBand2Util;

@RunWith(RobolectricTestRunner.class)
public class BatteryPopupTest {
    /**
     * Kept in a field so stop can release it even when the test fails partway.
     */
    BandPeer peer;

    @After
    public void stop() {
        BandLink.release(peer);
        MiBand2Util.charBatteryUuid = null;
    }

    @Test
    public void historyFromBandReportsAndTheLiveLevel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MiBand2Util.charBatteryUuid = UUID.randomUUID();
        peer = BandLink.connect(DeviceScanner.MI_BAND_3);
        int now = (int) (System.currentTimeMillis() / 1000);
        // Two older records, 40 and 10 days back at 86400 s per day, at 90% and 70%.
        BatteryHistory.addRecord(now - 40 * 86400, 90);
        BatteryHistory.addRecord(now - 10 * 86400, 70);
        MainService.bandManager.miBand2Util.enableBatteryNotify();
        peer.setBattery(64, 1);
        // getRecords(now - 5) returns records from five seconds ago onward, so its first entry is
        // the 64% report just pushed.
        assertEquals(64, BatteryHistory.getRecords(now - 5).get(0).percent);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        main.findViewById(R.id.battery_block).performClick();
        Intent intent;
        // MainActivity may start other activities first; the loop skips their intents until the
        // BatteryPopup one comes up.
        do intent = shadowOf(app).getNextStartedActivity();
        while (!intent.getComponent().getClassName().equals(BatteryPopup.class.getName()));
        peer.setBattery(55, 2); // recorded too; the popup's live read then finds 55 on the band
        BatteryPopup popup = Robolectric.buildActivity(BatteryPopup.class, intent).setup().get();
        // The chart's top is 70, not 90: the 90% record from 40 days ago is not in the chart data,
        // while the 70% one is.
        assertEquals(70f, BatteryPopup.chart.getData().getYMax(), 0f);
        assertTrue(((TextView) popup.findViewById(R.id.chart_value)).getText().toString().endsWith(" — 55%"));

        TextView level = popup.findViewById(R.id.charge_level);
        // The live level arrives from a worker thread, so await polls up to 200 times, 10 ms
        // apart, running the looper meanwhile.
        BandLink.await(() -> level.getText().toString().equals("55"));
        assertEquals("55", level.getText().toString());
        assertEquals(View.VISIBLE, popup.findViewById(R.id.status).getVisibility());
        assertEquals(app.getString(R.string.status_charging), ((TextView) popup.findViewById(R.id.status)).getText().toString());
        // The same read updates bandManager.batteryPercent. The status 2 sent with it shows as the
        // charging text.
        assertEquals(55, MainService.bandManager.batteryPercent);
    }
}
