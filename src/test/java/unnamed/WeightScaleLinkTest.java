/*
 * A Robolectric test of a Bluetooth scale feeding the weight store, the weight screen and the
 * alerts sent to a linked band. First the static UUID fields the links read get random values, a
 * simulated band is connected, and a ScalePeer starts with one history reading. Opening the weight
 * screen then pulls that history, and later live readings arrive from the scale. After the test
 * the scale link is disconnected, the band peer released and all those UUID fields set back to
 * null, so later tests start without them.
 */
package unnamed;

import static org.junit.Assert.*;

import android.widget.TextView;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.settings.BandLink;
import evmero.mibandmaster.stubs.BandPeer;
import evmero.mibandmaster.stubs.ScalePeer;

import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeightScaleLinkTest {
    BandPeer band;

    @After
    public void release() {
        if (MainService.weightApi != null) MainService.weightApi.disconnect();
        BandLink.release(band);
        WeightUtil.serviceMainUUID = WeightUtil.historyCharUUID = WeightUtil.measurementCharUUID = null;
        MiBand2Util.charDateTimeUuid = BtClient.descriptorUuid = null;
        MiBandAlertUtil.immediateAlertService = MiBandAlertUtil.alertLevelChar = MiBandAlertUtil.alertService2 = MiBandAlertUtil.alertLevelChar2 = MiBandAlertUtil.alertLevelChar3 = null;
    }

    /**
     * Polls up to 300 times, 50 ms apart (15 s at most), idling the band link each time. It then
     * idles once more, so work posted by the last change has run. It does not fail on timeout.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            BandLink.idle();
        }
        BandLink.idle();
    }

    /** The alert the band was last sent, as text after its two header bytes. */
    String alert() {
        byte[] v = BandLink.last(band, MiBandAlertUtil.alertLevelChar2);
        // Null when nothing was written; otherwise the bytes after the first two, decoded with the
        // platform's default charset.
        return v == null ? null : new String(v, 2, v.length - 2);
    }

    @Test
    public void theScalesHistoryAndLiveReadingsAreStoredShownAndSentToTheBand() throws Exception {
        // The protocol UUIDs are hidden: the links get UUIDs of the test's own.
        MiBandAlertUtil.immediateAlertService = UUID.randomUUID();
        MiBandAlertUtil.alertLevelChar = UUID.randomUUID();
        MiBandAlertUtil.alertService2 = UUID.randomUUID();
        MiBandAlertUtil.alertLevelChar2 = UUID.randomUUID();
        MiBandAlertUtil.alertLevelChar3 = UUID.randomUUID();
        band = BandLink.connect(DeviceScanner.MI_BAND_4);
        // The alert helper is initialized only after its UUIDs are set and the band is connected.
        MainService.bandManager.alertUtil.initialize(MainService.bandManager);
        MainService.userSettings.mibandVersion = DeviceScanner.MI_BAND_4; // the stand-in's name reads as a Band 3
        WeightUtil.serviceMainUUID = UUID.randomUUID();
        WeightUtil.historyCharUUID = UUID.randomUUID();
        WeightUtil.measurementCharUUID = UUID.randomUUID();
        MiBand2Util.charDateTimeUuid = UUID.randomUUID();
        BtClient.descriptorUuid = UUID.randomUUID();
        ScalePeer scale = ScalePeer.start();
        // Current time cut to whole seconds but kept in milliseconds: 1234567 ms becomes 1234000.
        long now = System.currentTimeMillis() / 1000 * 1000;
        // One stored reading: 80 kg with impedance 500, taken a day (86400000 ms) earlier.
        scale.history.add(ScalePeer.reading(80f, 500, now - 86400000L, true));
        // The settings point the app at the scale's address, with profile 1 as both the auto and
        // the main profile.
        MainService.userSettings.weightMacAddress = ScalePeer.ADDRESS;
        MainService.userSettings.weightAutoProfile = 1;
        MainService.userSettings.weightMainProfile = 1;
        MainService.userSettings.distanceUnit = 0;

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.navigationView.getMenu().performIdentifierAction(R.id.action_weight, 0);
        // getLastWeight gives -1 until a weight is stored.
        await(() -> WeightDatabase.getLastWeight() != -1f);
        assertEquals(80f, WeightDatabase.getLastWeight(), 0f);
        assertEquals(DeviceScanner.TYPE_SCALE, MainService.userSettings.weightVersion);
        assertEquals(1, MainService.userSettings.weightIsPaired);
        assertTrue(MainService.userSettings.weightLastSyncTime > 0);
        // The band is sent the weight as the text "80.0 kg".
        await(() -> "80.0 kg".equals(alert()));
        assertEquals("80.0 kg", alert());

        scale.weigh(72.5f, 0xFFFE, now, true);
        assertEquals(80f, WeightDatabase.getLastWeight(), 0f); // still measuring the impedance: nothing stored
        // The same weight with an impedance of 480 is expected to be stored and sent.
        scale.weigh(72.5f, 480, now, true);
        await(() -> "72.5 kg".equals(alert()));
        assertEquals(480, WeightDatabase.getLatestRecord(1).impedance);
        // Two measurements are expected: the history reading and the final live one.
        assertEquals(2, evmero.mibandmaster.weight.WeightFragment.measurements.size());
        assertTrue(((TextView) main.findViewById(R.id.weight_time_value)).getText().toString().endsWith("72.5 kg"));
    }
}
