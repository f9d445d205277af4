/*
 * Tests PermissionsActivity: its next button requests the same runtime permissions MainActivity
 * checks and, unless all-files access is granted, opens the all-files access settings for this
 * package. A full grant finishes the activity and starts MainService, whose onCreate creates its
 * database on external storage; a denial keeps the activity open, even on back, and starts
 * nothing.
 */
package evmero.mibandmaster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionsActivityTest {
    // The permissions that MainActivity.onCreate checks before it starts the service.
    static final String[] CHECKED = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECEIVE_SMS,
            Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG};
    /**
     * The same application is used for permission grants and for reading started services.
     */
    Application app = RuntimeEnvironment.getApplication();
    PermissionsActivity activity;

    @Before
    public void open() {
        // Cleared so the service built in the first test creates its own context and storage.
        MainService.appContext = null;
        MainActivity.activity = null;
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard");
        // All-files access then follows the MANAGE_EXTERNAL_STORAGE grant, as on a device.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        activity = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
    }

    int[] answer(int result) {
        // One result per checked permission, all equal, in the order of CHECKED.
        int[] results = new int[CHECKED.length];
        java.util.Arrays.fill(results, result);
        return results;
    }

    @Test
    public void requestsWhatMainActivityChecksAndOnGrantStartsTheServiceThatPreparesStorage() {
        activity.findViewById(R.id.next_button).performClick();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // 456 is the code the activity requests with, and its result handler is called with the
        // same code below.
        assertEquals(456, request.requestCode);
        assertArrayEquals(CHECKED, request.requestedPermissions);
        ShadowActivity.IntentForResult allFiles = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, allFiles.intent.getAction());
        // The settings screen is opened for this app's own package.
        assertEquals("package:evmero.mibandmaster", allFiles.intent.getDataString());
        assertEquals(1232, allFiles.requestCode);

        // Granted in the shadow first, because calling the result handler alone does not change
        // what permission checks return.
        shadowOf(app).grantPermissions(CHECKED);
        activity.onRequestPermissionsResult(456, CHECKED, answer(PackageManager.PERMISSION_GRANTED));

        assertTrue(activity.isFinishing());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MainService.class.getName(), started.getComponent().getClassName());
        // Only create is run; the database file must exist after onCreate, without a start
        // command.
        Robolectric.buildService(MainService.class, started).create();
        assertTrue(new File(Environment.getExternalStorageDirectory(), "mibandmaster/db.sqlite").exists());
    }

    @Test
    public void withoutStorageItStaysAndBackDoesNotLeave() {
        // With all-files access already granted, only the runtime permission request opens, as the
        // null on the next lines shows.
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.next_button).performClick();
        shadowOf(activity).getNextStartedActivityForResult(); // the system's permission dialog
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        activity.onRequestPermissionsResult(456, CHECKED, answer(PackageManager.PERMISSION_DENIED));
        activity.onBackPressed();

        // Neither the denial nor back closes the activity, and no service is started.
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
