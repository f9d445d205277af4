/*
 * Runs one single heart-rate measurement, then constant mode, then a type change. Each step checks
 * the bytes written to the control channel, the stored readings and the values on screen. One
 * reading on the pulse channel ends a single measurement: active goes false, {1, 0} is written,
 * one row is stored and 72 is shown as both the last value and the maximum. Constant mode keeps
 * active true across readings until it is stopped, and the mode is saved in SettingsDatabase. The
 * channel and descriptor UUIDs are static fields set per test and set to null in release.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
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
import evmero.mibandmaster.heartrate.HeartrateSettingsActivity;
import evmero.mibandmaster.settings.BandLink;
import evmero.mibandmaster.stubs.BandPeer;

@RunWith(RobolectricTestRunner.class)
public class HeartRateFragmentTest {
    Application app = RuntimeEnvironment.getApplication();
    BandPeer peer;

    @After
    public void release() {
        BandLink.release(peer);
        // All four UUIDs are static, so they are cleared after each test.
        HeartrateMeasurementController.primaryCode = HeartrateMeasurementController.secondaryCode = null;
        HeartrateMeasurementController.tertiaryCode = BtClient.descriptorUuid = null;
    }

    @Test
    public void aMeasurementFromTheBandIsStoredAndShownAndTheModesAreWritten() throws Exception {
        // The heart-rate service's UUIDs are hidden (unset here): the link gets its own.
        HeartrateMeasurementController.primaryCode = UUID.randomUUID();
        // The test sends readings on pulse and checks the commands written to control.
        UUID pulse = HeartrateMeasurementController.secondaryCode = UUID.randomUUID();
        UUID control = HeartrateMeasurementController.tertiaryCode = UUID.randomUUID();
        BtClient.descriptorUuid = UUID.randomUUID();
        peer = BandLink.connect(DeviceScanner.MI_BAND_3);
        HeartrateMeasurementController hr = MainService.bandManager.heartRateUtil;
        // init must return true once all the UUIDs are set, and this is checked before any screen
        // opens.
        assertTrue(hr.init(MainService.bandManager));
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        MainActivity.navigationView.getMenu().performIdentifierAction(R.id.action_heartrate, 0);
        BandLink.idle();

        home.findViewById(R.id.hr_measure).performClick();
        // The measure click sets active, and await waits for that before the {1, 1} write is
        // checked.
        BandLink.await(() -> hr.active);
        assertArrayEquals(new byte[] {1, 1}, BandLink.last(peer, control));
        // This one reading of 72 ends the single measurement and is stored as the only row.
        peer.notify(pulse, new byte[] {0, 72});
        BandLink.idle();
        assertFalse(hr.active);
        assertArrayEquals(new byte[] {1, 0}, BandLink.last(peer, control));
        assertEquals(1, HeartrateRepository.count());
        // Only ": 72 (" is matched, because the label has more text around the value.
        assertTrue(((TextView) home.findViewById(R.id.hr_last_value)).getText().toString().contains(": 72 ("));
        assertEquals("72", ((TextView) home.findViewById(R.id.max_heartrate)).getText().toString());

        // In constant mode, readings of 80 and 90 leave active true.
        hr.startConstantMeasure();
        peer.notify(pulse, new byte[] {0, 80});
        peer.notify(pulse, new byte[] {0, 90});
        assertTrue(hr.active);
        assertEquals(HeartrateMeasurementController.MODE_CONSTANT, SettingsDatabase.getSettings().hrConstMeasureMode);
        hr.stopMeasuring();
        // Calling stopMeasuring and then disableMeasure leaves MODE_DISABLED as the saved mode.
        hr.disableMeasure();
        assertEquals(HeartrateMeasurementController.MODE_DISABLED, SettingsDatabase.getSettings().hrConstMeasureMode);

        HeartrateSettingsActivity settings = Robolectric.buildActivity(HeartrateSettingsActivity.class).setup().get();
        // preferenceHost is static, so the preference is found through it.
        androidx.preference.ListPreference type = HeartrateSettingsActivity.preferenceHost.findPreference("hr_type");
        type.setValue("2");
        // Setting hr_type to 2 writes {2, 2} and saves hrType 2. await holds the checks until
        // updatingPreferences is false.
        BandLink.await(() -> !settings.updatingPreferences);
        assertArrayEquals(new byte[] {2, 2}, BandLink.last(peer, control));
        assertEquals(2, SettingsDatabase.getSettings().hrType);
    }
}
