/*
 * Opens the stats page, presses start and then stop, and checks what is written to the band and
 * what is drawn on the chart. Start must enable stop, set monitoring and write {1} to the first
 * channel, and a notification on the second channel fills the chart's first dataset. Stop must
 * enable start again, clear monitoring, write {26} and remove the second channel's notify
 * callback. The three UUIDs are static fields, set before connecting and cleared after each test.
 */
package unnamed;

import static org.junit.Assert.*;

import android.content.Intent;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.settings.BandLink;
import evmero.mibandmaster.stubs.BandPeer;

import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stats screen's G-sensor page against the band stand-in (the hidden channel UUIDs get random ones here). */
@RunWith(RobolectricTestRunner.class)
public class GSensorStatsFragmentTest {
    BandPeer peer;

    @After
    public void release() {
        BandLink.release(peer);
        // These UUIDs are static, so setting them to null keeps this run's values out of later
        // tests.
        WindowConfig.firstUuid = WindowConfig.secondUuid = BtClient.descriptorUuid = null;
    }

    @Test
    public void startStreamsTheRawSensorOntoTheChartAndStopEndsIt() throws Exception {
        // All three are set before connect and init, because those calls run with whatever values
        // the static fields hold.
        WindowConfig.firstUuid = UUID.randomUUID();
        WindowConfig.secondUuid = UUID.randomUUID();
        BtClient.descriptorUuid = UUID.randomUUID();
        peer = BandLink.connect(DeviceScanner.MI_BAND_3);
        WindowConfig sensor = MainService.bandManager.sensorUtil;
        sensor.init(MainService.bandManager);
        MainActivity home = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        MainActivity.navigationView.getMenu().performIdentifierAction(R.id.action_stats, 0);
        BandLink.idle();

        home.findViewById(R.id.start_button).performClick();
        // Results of the click are checked only after await sees the stop button enabled.
        BandLink.await(() -> home.findViewById(R.id.stop_button).isEnabled());
        assertTrue(sensor.monitoring);
        assertArrayEquals(new byte[] {1}, BandLink.last(peer, WindowConfig.firstUuid));
        // The test expects these six bytes to become three chart entries, with -1 as the second.
        peer.notify(WindowConfig.secondUuid, new byte[] {5, 0, (byte) 0xff, (byte) 0xff, 0, 1});
        BandLink.idle();
        assertEquals(3, GSensorStatsFragment.chart.getData().getDataSetByIndex(0).getEntryCount());
        assertEquals(-1f, GSensorStatsFragment.chart.getData().getDataSetByIndex(0).getEntryForIndex(1).getY(), 0);

        home.findViewById(R.id.stop_button).performClick();
        BandLink.await(() -> home.findViewById(R.id.start_button).isEnabled());
        assertFalse(sensor.monitoring);
        assertArrayEquals(new byte[] {26}, BandLink.last(peer, WindowConfig.firstUuid));
        // After stop, notifyCallbacks has no entry for the second channel.
        assertNull(MainService.bandManager.notifyCallbacks.get(WindowConfig.secondUuid));
    }
}
