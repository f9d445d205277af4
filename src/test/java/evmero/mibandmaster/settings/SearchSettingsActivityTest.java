/*
 * Checks the band search screen. With Bluetooth off it must ask for Bluetooth first and scan after
 * the user agrees. It must list only bands, store the chosen one, stop scanning and open the auth
 * screen. @Before rebuilds MainService from cleared statics, and list() waits for scan results
 * before the adapter is read. Peers a test starts are collected in peers and stopped after it.
 */
package evmero.mibandmaster.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.stubs.BandPeer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.SettingsDatabase;
import unnamed.SettingsInfo;

@RunWith(RobolectricTestRunner.class)
public class SearchSettingsActivityTest {
    Application app = RuntimeEnvironment.getApplication();
    List<BandPeer> peers = new ArrayList<>();

    @Before
    public void startServiceWithNoBand() {
        // These statics persist across tests in one JVM, so they are cleared before the service is
        // created again.
        MainService.appContext = null;
        MainService.userSettings = null;
        MainService.bandManager = null;
        Robolectric.buildService(MainService.class).create();
        // Drops any activity the service started while being created, so later checks see only
        // what the search screen starts.
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void stopPeers() {
        for (BandPeer peer : peers) peer.stop();
    }

    ListView list(SearchSettingsActivity activity, int expected) throws InterruptedException {
        // Polls at most 100 times, 20 ms apart (about 2 s), until devices holds the expected
        // count; it does not fail on timeout, the caller's count assertions do.
        for (int i = 0; i < 100 && activity.devices.size() < expected; i++) Thread.sleep(20);
        // Runs posted main-thread work so the list adapter reflects the devices found.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.list);
    }

    @Test
    public void scanListsTheAdvertisingBandAndTheChoiceIsStoredThenAuthOpens() throws Exception {
        SearchSettingsActivity activity = Robolectric.buildActivity(SearchSettingsActivity.class).setup().get();
        // Bluetooth is off: the screen asks to switch it on and scans once the user agrees.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        // The band starts advertising only after the request, so any row must come from the scan
        // started once RESULT_OK arrives.
        peers.add(BandPeer.start());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);

        ListView list = list(activity, 1);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(BandPeer.NAME, ((TextView) row.findViewById(R.id.device_name)).getText().toString());
        // Next stays disabled until a row is picked.
        assertFalse(activity.findViewById(R.id.next_button).isEnabled());
        list.performItemClick(row, 0, 0);
        assertTrue(activity.findViewById(R.id.next_button).isEnabled());
        activity.findViewById(R.id.next_button).performClick();

        SettingsInfo stored = SettingsDatabase.getSettings();
        assertEquals(BandPeer.ADDRESS, stored.macAddress);
        // The test expects auth method 3 to be stored together with the chosen address.
        assertEquals(3, stored.authMethod);
        assertTrue(activity.isFinishing());
        // No LE scan callback remains registered, so leaving the screen stopped the scan.
        assertTrue(shadowOf(MainService.bandManager.bluetoothAdapter).getLeScanCallbacks().isEmpty());
        assertEquals(AuthSettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bondedBandsAreListedAtOnceAndOtherDevicesAreLeftOut() throws Exception {
        peers.add(BandPeer.start());
        // A second peer with a name that is not a band's and its own address, which must stay out
        // of the list.
        peers.add(BandPeer.start("Headphones", "02:00:00:00:BA:02"));
        SearchSettingsActivity activity = Robolectric.buildActivity(SearchSettingsActivity.class).setup().get();

        // No enable request is expected in this case.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // Only one of the two peers is listed, and the next line checks it is the band.
        assertEquals(1, list(activity, 1).getAdapter().getCount());
        assertEquals(BandPeer.ADDRESS, activity.devices.get(0).getAddress());
    }
}
