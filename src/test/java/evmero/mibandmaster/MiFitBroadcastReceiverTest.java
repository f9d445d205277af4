/*
 * Tests the receiver MainService registers for the upgrade_mifit action, which takes a band key
 * from the to_mbm extra. A well-formed key is saved into the settings field for the current band
 * model, clears the paired flag, is written to a key file on external storage and raises a toast;
 * a missing or unspaced key changes nothing. Each test starts from a fresh service that has saved
 * isPaired as 1.
 */
package evmero.mibandmaster;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import unnamed.AppUtils;
import unnamed.DeviceScanner;
import unnamed.SettingsDatabase;

@RunWith(RobolectricTestRunner.class)
public class MiFitBroadcastReceiverTest {
    /**
     * 32 hex characters; the tests send it split into spaced pairs.
     */
    static final String KEY = "0123456789abcdef0123456789abcdef";
    Application app;

    @Before
    public void startService() {
        app = RuntimeEnvironment.getApplication();
        // Cleared so that this test's create registers a new receiver on this application.
        MainService.mifitConfirmReceiver = null;
        Robolectric.buildService(MainService.class).create();
        MainService.userSettings.isPaired = 1;
        // Saved so the assertions, which read the database, can tell whether the receiver set it
        // to 0.
        SettingsDatabase.updateSettings();
    }

    void send(String extra) {
        Intent intent = new Intent("com.xiaomi.hm.health.upgrade_mifit");
        // A null argument leaves the extra out entirely, which tests the missing-key case.
        if (extra != null) intent.putExtra("to_mbm", extra);
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theOfficialAppsKeyIsStoredAndWritten() throws Exception {
        MainService.userSettings.mibandVersion = DeviceScanner.MI_BAND_4;
        // The regex adds a space after each pair but the last, giving "01 23 ... ef" after an
        // "AB12 " token; the stored key must equal KEY, so neither the token nor the spaces reach
        // settings.
        send("AB12 " + KEY.replaceAll("(..)(?!$)", "$1 "));

        assertEquals(KEY, SettingsDatabase.getSettings().pump);
        assertEquals(0, SettingsDatabase.getSettings().isPaired);
        File file = new File(AppUtils.getStorageDir(), "mibandmaster/key_mb4.txt");
        assertEquals(KEY, new String(Files.readAllBytes(file.toPath())));
        assertEquals(app.getString(R.string.got_key), ShadowToast.getTextOfLatestToast());

        MainService.userSettings.mibandVersion = DeviceScanner.MI_BAND_6;
        // For a band 6 the key goes to pump5 and keeps its upper case, and the file name follows
        // the model.
        send(KEY.replaceAll("(..)(?!$)", "$1 ").toUpperCase());
        assertEquals(KEY.toUpperCase(), SettingsDatabase.getSettings().pump5);
        assertTrue(new File(AppUtils.getStorageDir(), "mibandmaster/key_mb6.txt").exists());
    }

    @Test
    public void aMissingOrOddKeyChangesNothing() {
        send(null);
        // The same 32 characters without spaces count as malformed: isPaired stays 1 and no file
        // is written.
        send(KEY);
        assertEquals(1, SettingsDatabase.getSettings().isPaired);
        assertFalse(new File(AppUtils.getStorageDir(), "mibandmaster/key_mb4.txt").exists());
    }
}
