/*
 * Checks the band settings screen against a linked band: what reaches the band's control point,
 * what is stored through SettingsDatabase.getSettings(), and what the screen shows. Each test
 * links a band through BandLink.connect and builds the activity. It then changes a checkbox or a
 * menu dialog and waits with BandLink.await until the change has been applied. Band writes are
 * read back with BandLink.last, which the assertions treat as the last value written to the given
 * characteristic. The peer a test links is handed to BandLink.release after every test.
 */
package evmero.mibandmaster.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.stubs.BandPeer;
import evmero.mibandmaster.view.PreferenceHostTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.DeviceScanner;
import unnamed.ScreenItem;
import unnamed.MiBand2Util;
import unnamed.SettingsDatabase;

@RunWith(RobolectricTestRunner.class)
public class MiBandSettingsActivityTest {
    /**
     * The application is used only to read resource strings, so the error toast can be compared
     * with its text.
     */
    Application app = RuntimeEnvironment.getApplication();
    BandPeer peer;

    @After
    public void release() {
        BandLink.release(peer);
    }

    @Test
    public void aChangeIsWrittenToTheBandThenStoredAndAFailedWriteIsNotStored() throws Exception {
        peer = BandLink.connect(DeviceScanner.MI_BAND_3);
        MiBandSettingsActivity activity = Robolectric.buildActivity(MiBandSettingsActivity.class).setup().get();
        CheckBoxPreference flip = activity.getPreferenceScreen().findPreference("flip_wrist");
        // The box starts unchecked, so one click should turn the flip-wrist setting on, which is
        // 1.
        assertEquals(false, flip.isChecked());

        flip.performClick();
        // The assertions below must run only after the activity has cleared applyingChange, by
        // which point both the band write and the store have taken place.
        BandLink.await(() -> !activity.applyingChange);

        // The expected write is two bytes: the flip-wrist config code, followed by 1 for on.
        assertArrayEquals(new byte[]{MiBand2Util.CONFIG_FLIP_WRIST, 1}, BandLink.last(peer, MiBand2Util.charControlPointUuid));
        assertEquals(1, SettingsDatabase.getSettings().flipWrist);
        assertEquals(true, flip.isChecked());

        // The band no longer answers on its control point: the old value stays and the error is shown.
        MainService.bandManager.miBand2Util.charControlPoint = null;
        CheckBoxPreference antiLost = activity.getPreferenceScreen().findPreference("anti_lost");
        antiLost.performClick();
        BandLink.await(() -> !activity.applyingChange);
        assertEquals(app.getString(R.string.write_error), ShadowToast.getTextOfLatestToast());
        // After the failed write the store still holds 0 and the box is unchecked, so a failure
        // leaves both the stored value and the UI as they were.
        assertEquals(0, SettingsDatabase.getSettings().antiLost);
        assertEquals(false, antiLost.isChecked());
    }

    @Test
    public void theBandMenuChosenInItsDialogIsWrittenToTheBandAndStored() throws Exception {
        peer = BandLink.connect(DeviceScanner.MI_BAND_3);
        MainService.userSettings.menuItemsMb3Str = "SHWANM";
        MiBandSettingsActivity activity = Robolectric.buildActivity(MiBandSettingsActivity.class).setup().get();

        AlertDialog dialog = PreferenceHostTest.openDialog(activity, "menu_items_mb3_str");
        android.widget.ListView list = dialog.findViewById(R.id.list);
        // Row 1 is the second entry of the stored layout, and tapping its switch toggles that
        // screen.
        android.view.View row = list.getAdapter().getView(1, null, list);
        ((android.widget.CompoundButton) row.findViewById(R.id.enabled)).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the stored string is no longer the starting one, which is when the OK has
        // been applied.
        BandLink.await(() -> !"SHWANM".equals(SettingsDatabase.getSettings().menuItemsMb3Str));

        String stored = SettingsDatabase.getSettings().menuItemsMb3Str;
        // The heart-rate screen is now hidden (lowercase, listed after the shown ones); Band 3 adds its timer screen.
        assertEquals("SWANMTh", stored);
        byte[] sent = BandLink.last(peer, MiBand2Util.charControlPointUuid);
        assertEquals(MiBand2Util.CONFIG_MENU, sent[0]);
        // The bytes after the config code carry the layout as characters: "SWANMTh" gives 7 bytes,
        // so sent is 8 bytes long.
        assertEquals(stored, new String(sent, 1, sent.length - 1));
    }

    @Test
    public void aNewSyncIntervalReschedulesThePeriodicSync() {
        BandLink.startService();
        MiBandSettingsActivity activity = Robolectric.buildActivity(MiBandSettingsActivity.class).setup().get();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        EditTextPreference interval = activity.getPreferenceScreen().findPreference("interval_sync");

        interval.setText("30");
        BandLink.idle();

        assertEquals(30, SettingsDatabase.getSettings().intervalSync);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        interval.setText("0");
        BandLink.idle();
        assertEquals(null, shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void theBandMenuNamesPaiAndOkOnALayoutThatDidNotParseKeepsIt() throws Exception {
        peer = BandLink.connect(DeviceScanner.MI_BAND_5);
        // The stand-in shows itself as a Band 3, which the first pairing stores: the test then makes it a Band 5.
        BandLink.await(() -> MainService.userSettings.mibandVersion == DeviceScanner.MI_BAND_3);
        MainService.userSettings.mibandVersion = DeviceScanner.MI_BAND_5;
        // "SP" gives two rows, and the test expects the second one, row 1, to be labelled PAI.
        MainService.userSettings.menuItemsMb5Str = "SP";
        MiBandSettingsActivity activity = Robolectric.buildActivity(MiBandSettingsActivity.class).setup().get();
        AlertDialog dialog = PreferenceHostTest.openDialog(activity, "menu_items_mb5_str");
        android.widget.ListView list = dialog.findViewById(R.id.list);
        android.view.View row = list.getAdapter().getView(1, null, list);
        assertEquals("PAI", ((android.widget.TextView) row.findViewById(R.id.name)).getText().toString());
        // Dismissing without OK leaves the stored layout untouched before the next case.
        dialog.dismiss();

        // "C" names no Band 5 screen: the dialog lists nothing, and its OK keeps the stored one.
        MainService.userSettings.menuItemsMb5Str = "SCP";
        activity = Robolectric.buildActivity(MiBandSettingsActivity.class).setup().get();
        dialog = PreferenceHostTest.openDialog(activity, "menu_items_mb5_str");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BandLink.await(() -> !"SCP".equals(MainService.userSettings.menuItemsMb5Str));
        // After OK, the stored layout still holds the entry the dialog could not read, unchanged.
        assertEquals("SCP", MainService.userSettings.menuItemsMb5Str);

        // A Band 5 NFC's own screens are written back as read.
        MainService.userSettings.mibandVersion = DeviceScanner.MI_BAND_5_NFC;
        java.util.ArrayList<ScreenItem> items = new java.util.ArrayList<>();
        // With the version set to Band 5 NFC just above, parseLayout accepts all five letters and
        // encoding gives back the same string, so nothing is dropped or reordered.
        assertTrue(ScreenItem.parseLayout(items, "SPBEX"));
        assertEquals("SPBEX", ScreenItem.encodeMiBand5Layout(items));
    }
}
