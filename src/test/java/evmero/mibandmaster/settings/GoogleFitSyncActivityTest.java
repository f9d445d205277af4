/*
 * Checks the Google Fit screen without an account and with one. The @Before hook restarts the
 * service and clears the sign-in stores, the syncing flag and both insert lists. It also sets
 * gfSync to 0, so each test begins unsigned with nothing uploaded. The second test stores local
 * steps, heart rate, weight and sleep, and places an account granted the Fit scopes in the sign-in
 * store. It then presses each sync button in turn, waiting for an insert and for
 * FitSyncHelper.isSyncing to clear before moving on.
 */
package evmero.mibandmaster.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.auth.api.signin.internal.zzp;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.HistoryClient;
import com.google.android.gms.fitness.SessionsClient;
import com.google.android.gms.fitness.data.DataSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;


import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import unnamed.ActivityDataEntry;
import unnamed.ActivityStore;
import unnamed.FitSyncHelper;
import unnamed.HeartrateRepository;
import unnamed.HeartrateSample;
import unnamed.SleepDB;
import unnamed.SleepRecord;
import unnamed.SyncUtils;
import unnamed.WeightDatabase;

@RunWith(RobolectricTestRunner.class)
public class GoogleFitSyncActivityTest {
    Application app;
    GoogleFitSyncActivity fit;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        BandLink.startService();
        Storage.getInstance(app).clear();
        zzp.zzd(app).clear();
        FitSyncHelper.isSyncing = false;
        // Both insert lists are cleared and read under their own lock, since the uploads may fill
        // them from other threads.
        synchronized (HistoryClient.inserted) { HistoryClient.inserted.clear(); }
        synchronized (SessionsClient.inserted) { SessionsClient.inserted.clear(); }
        MainService.userSettings.gfSync = 0;
        fit = Robolectric.buildActivity(GoogleFitSyncActivity.class).setup().get();
    }

    /**
     * Reads the account status label, which shows the yes or no string.
     */
    String status() {
        return ((TextView) fit.findViewById(R.id.access_gf_status)).getText().toString();
    }

    @Test
    public void withoutAnAccountTheSignInEndsUnsigned() {
        assertEquals(app.getString(R.string.no), status());
        // Ticking enabled sets gfSync to 1 and immediately starts the sign-in flow for a result,
        // with request code 5000.
        fit.findViewById(R.id.enabled).performClick();
        assertEquals(1, MainService.userSettings.gfSync);
        ShadowActivity.IntentForResult signIn = shadowOf(fit).getNextStartedActivityForResult();
        assertEquals(5000, signIn.requestCode);
        fit.findViewById(R.id.connect_gf).performClick();
        signIn = shadowOf(fit).getNextStartedActivityForResult();
        // A cancelled sign-in leaves no account, so the status stays no and sync_weight stays
        // GONE.
        shadowOf(fit).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        assertNull(GoogleSignIn.getLastSignedInAccount(app));
        assertEquals(app.getString(R.string.no), status());
        assertEquals(View.GONE, fit.findViewById(R.id.sync_weight).getVisibility());
    }

    @Test
    public void theFourSyncButtonsUploadStepsHeartRateWeightAndSleep() throws Exception {
        // Integer division by 60, then multiplying by 60, drops the seconds, e.g. 125 s becomes
        // 120 s.
        int now = (int) (System.currentTimeMillis() / 1000) / 60 * 60;
        // Ten copies of one entry, saved from two hours (7200 s) back.
        ActivityStore.saveEntries(new ArrayList<>(Collections.nCopies(10, new ActivityDataEntry(1, 50, 30))), now - 7200);
        HeartrateRepository.saveHeartrateData(new ArrayList<>(Arrays.asList(new HeartrateSample(now - 600, 72))));
        MainService.userSettings.weightMainProfile = 1;
        SyncUtils reading = new SyncUtils(SyncUtils.UNIT_KG, 70f, now - 900, true, false);
        reading.fromHistory = true;
        WeightDatabase.addMeasurement(reading, 1);
        // A sleep record running from 30000 s before now to 3600 s before now.
        SleepDB.addSleep(new SleepRecord(0, now - 30000, now - 3600, 0, 95, 310, "", 0, 0));
        // No Google account exists here: the test's own account object, granted the app's Fit scopes, goes into the
        // sign-in package's store (zzp) as a finished sign-in leaves it; the upload runs from the account check on.
        JSONArray scopes = new JSONArray();
        // The granted scopes come from the same options FitSyncHelper builds, so the stored
        // account holds every scope the screen asks for.
        for (Scope scope : FitSyncHelper.buildFitOptions().getImpliedScopes()) scopes.put(scope.getScopeUri());
        zzp.zzd(app).zzc(GoogleSignInOptions.DEFAULT_SIGN_IN, GoogleSignInAccount.zaa(new JSONObject()
                .put("obfuscatedIdentifier", "test").put("expirationTime", 4102444800L).put("grantedScopes", scopes).toString()));
        // The activity is rebuilt so that its setup reads the stored account; the status then
        // shows yes.
        fit = Robolectric.buildActivity(GoogleFitSyncActivity.class).setup().get();
        assertEquals(app.getString(R.string.yes), status());

        for (int button : new int[] {R.id.sync_steps, R.id.sync_heartrate, R.id.sync_weight, R.id.sync_sleep}) {
            // before sums both lists. The first loop ends once the button has added anything, and
            // the second once isSyncing is false; each is capped at 200 rounds of 10 ms.
            int before = HistoryClient.inserted.size() + SessionsClient.inserted.size();
            fit.findViewById(button).performClick();
            for (int i = 0; i < 200 && HistoryClient.inserted.size() + SessionsClient.inserted.size() == before; i++) {
                Thread.sleep(10);
                BandLink.idle();
            }
            for (int i = 0; i < 200 && FitSyncHelper.isSyncing; i++) {
                Thread.sleep(10);
                BandLink.idle();
            }
        }
        Set<String> types = new HashSet<>();
        synchronized (HistoryClient.inserted) {
            for (DataSet set : HistoryClient.inserted) types.add(set.getDataType().getName());
        }
        // Steps, heart rate and weight arrive as HistoryClient data sets of these types, while
        // sleep is the single SessionsClient insert.
        assertTrue(types.toString(), types.containsAll(Arrays.asList("com.google.step_count.delta", "com.google.heart_rate.bpm", "com.google.weight")));
        assertEquals(1, SessionsClient.inserted.size());
    }
}
