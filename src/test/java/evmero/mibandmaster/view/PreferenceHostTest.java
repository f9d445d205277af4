/*
 * Opens preference-based settings screens with a band stub of the MI_BAND_3 type linked, changes a
 * dialog preference, presses OK and checks the value reaches SettingsDatabase, the preference
 * summary and the last write on the band's control point characteristic. openDialog clicks the
 * preference, lets BandLink run pending work, then takes the dialog from the fragment
 * androidx.preference adds under its dialog tag. release() runs after each test, even a failed
 * one, to unlink the peer that test connected.
 */
package evmero.mibandmaster.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.settings.BandLink;
import evmero.mibandmaster.settings.PasswordSettingsActivity;
import evmero.mibandmaster.settings.SedentaryConfigSettingsActivity;
import evmero.mibandmaster.stubs.BandPeer;
import evmero.mibandmaster.view.material_preference.MaterialMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import androidx.preference.Preference;

import unnamed.DeviceScanner;
import unnamed.MiBand2Util;
import unnamed.SettingsDatabase;

@RunWith(RobolectricTestRunner.class)
public class PreferenceHostTest {
    BandPeer peer;

    @After
    public void release() {
        BandLink.release(peer);
    }

    public static AlertDialog openDialog(MaterialMainActivity activity, String key) {
        Preference pref = activity.getPreferenceScreen().findPreference(key);
        pref.performClick();
        // Idle first so the dialog fragment's transaction is committed before it is looked up by
        // tag.
        BandLink.idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        return (AlertDialog) dialog.getDialog();
    }

    @Test
    public void theScreenNamedByTheRootKeyIsFilledAndADialogsOkIsStoredAndReported() throws Exception {
        peer = BandLink.connect(DeviceScanner.MI_BAND_3);
        // Preset so the screen opens with a summary of 60 minutes.
        MainService.userSettings.sedentaryConfigInterval = 60;
        MainService.userSettings.sedentaryConfigEnabled = 1;
        SedentaryConfigSettingsActivity activity = Robolectric.buildActivity(SedentaryConfigSettingsActivity.class).setup().get();
        Preference interval = activity.getPreferenceScreen().findPreference("sedentary_config_interval");
        assertEquals("60 minutes", interval.getSummary().toString());

        AlertDialog dialog = openDialog(activity, "sedentary_config_interval");
        ((EditText) dialog.findViewById(android.R.id.edit)).setText("90");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Storing completes after the click returns, so the test polls until the new value
        // appears.
        BandLink.await(() -> SettingsDatabase.getSettings().sedentaryConfigInterval == 90);

        assertEquals(90, SettingsDatabase.getSettings().sedentaryConfigInterval);
        // Byte 0 of the last control point write is the sedentary command code and byte 2 carries
        // the interval, 90.
        assertEquals(MiBand2Util.CONFIG_SEDENTARY, BandLink.last(peer, MiBand2Util.charControlPointUuid)[0]);
        assertEquals(90, BandLink.last(peer, MiBand2Util.charControlPointUuid)[2]);
        assertEquals("90 minutes", interval.getSummary().toString());
    }

    @Test
    public void thePasswordDialogStoresTheDigitsTappedAndTheBandGetsThem() throws Exception {
        peer = BandLink.connect(DeviceScanner.MI_BAND_3);
        MainService.userSettings.passwordEnabled = 1;
        PasswordSettingsActivity activity = Robolectric.buildActivity(PasswordSettingsActivity.class).setup().get();

        AlertDialog dialog = openDialog(activity, "password");
        for (String key : new String[]{"button2", "button4", "button4", "button1"}) {
            // Digit buttons are found by resource name in the app's package; tapping 2, 4, 4, 1 in
            // order gives 2441.
            dialog.findViewById(activity.getResources().getIdentifier(key, "id", activity.getPackageName())).performClick();
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BandLink.await(() -> "2441".equals(SettingsDatabase.getSettings().password));

        assertEquals("2441", SettingsDatabase.getSettings().password);
        byte[] sent = BandLink.last(peer, MiBand2Util.charControlPointUuid);
        // The four password digits sit as text in bytes 2 to 5 of the command.
        assertEquals("2441", new String(sent, 2, 4));
    }
}
