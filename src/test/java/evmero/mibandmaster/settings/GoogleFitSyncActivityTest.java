package evmero.mibandmaster.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.fitness.HistoryClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;


import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import unnamed.FitSyncHelper;

@RunWith(RobolectricTestRunner.class)
public class GoogleFitSyncActivityTest {
    Application app;
    GoogleFitSyncActivity fit;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        BandLink.startService();
        Storage.getInstance(app).clear();
        FitSyncHelper.isSyncing = false;
        synchronized (HistoryClient.inserted) { HistoryClient.inserted.clear(); }
        MainService.userSettings.gfSync = 0;
        fit = Robolectric.buildActivity(GoogleFitSyncActivity.class).setup().get();
    }

    String status() {
        return ((TextView) fit.findViewById(R.id.access_gf_status)).getText().toString();
    }

    @Test
    public void withoutAnAccountTheSignInEndsUnsigned() {
        assertEquals(app.getString(R.string.no), status());
        fit.findViewById(R.id.enabled).performClick();
        assertEquals(1, MainService.userSettings.gfSync);
        ShadowActivity.IntentForResult signIn = shadowOf(fit).getNextStartedActivityForResult();
        assertEquals(5000, signIn.requestCode);
        fit.findViewById(R.id.connect_gf).performClick();
        signIn = shadowOf(fit).getNextStartedActivityForResult();
        shadowOf(fit).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        assertNull(GoogleSignIn.getLastSignedInAccount(app));
        assertEquals(app.getString(R.string.no), status());
        assertEquals(View.GONE, fit.findViewById(R.id.sync_weight).getVisibility());
    }
}
