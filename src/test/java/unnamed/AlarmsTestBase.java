/*
 * Base for the alarm tests. Before each test it resets app state, launches MainActivity, makes
 * sure MainService is created and started, and swaps the alert queue for a recorder. After each
 * test it stops any BandPeer and clears the characteristic UUIDs. Subclasses call link() to attach
 * an authenticated band, alarm() to store alarms, drawer() to open screens, and idle() after
 * anything that writes to the band.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.TestApp;
import evmero.mibandmaster.stubs.BandPeer;

/** Shared start for the alarm, reminder and event tests: the app launched, a band linked, the alert queue recorded. */
public abstract class AlarmsTestBase {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected MainActivity activity;
    protected BandPeer peer;
    /**
     * Installed as MainService.alarm at the end of launch().
     */
    protected Queue queue = new Queue();

    /** Records what is queued for the band (the queue's sending is the notifications area's). */
    public static class Queue extends AlarmType {
        /**
         * Entries in the order add() received them. Because process() is empty, queued entries are
         * never sent.
         */
        public final List<AlarmEntry> added = new ArrayList<>();
        @Override public synchronized void add(AlarmEntry entry) { added.add(entry); }
        @Override public synchronized void process() { }
    }

    @Before
    public void launch() {
        TestApp.resetApp();
        TestApp.resetReceivers();
        MainService.mifitConfirmReceiver = null;
        // 25 is the level restored after each test. A test that needs a higher level raises it
        // itself.
        BandController.level = 25;
        // Flags left set by an earlier test would make idle() wait out its full limit.
        AlarmUtil.isWriting = SleepTracker.isWriting = false;
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).setClass(app, MainActivity.class)).setup().get();
        Intent service = shadowOf(app).getNextStartedService();
        // The service is started with the intent the activity asked for. Otherwise it is only
        // created when no settings exist yet, because alarm() reads MainService.userSettings.
        if (service != null) Robolectric.buildService(MainService.class, service).create().startCommand(0, 1);
        else if (MainService.userSettings == null) Robolectric.buildService(MainService.class).create().startCommand(0, 1);
        idle();
        MainService.alarm = queue;
        // Drops the activities the launch started, so getNextStartedActivity() in a test returns
        // only what that test caused.
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void unlink() {
        if (peer != null) peer.stop();
        // Cleared so one test's random UUIDs do not carry into the next.
        MiBand2Util.serviceAuthUuid = MiBand2Util.charAuthUuid = MiBand2Util.charControlPointUuid = null;
        MiBandUuids.miliService = MiBand1Util.controlPointUuid = null;
        BandController.level = 25;
    }

    /** Links the band stand-in as the given model, authenticated (the auth handshake is the band area's). */
    protected void link(int model, byte[] controlPointValue) {
        // Random characteristic UUIDs are set before BandPeer starts.
        MiBand2Util.serviceAuthUuid = UUID.randomUUID();
        MiBand2Util.charAuthUuid = UUID.randomUUID();
        MiBand2Util.charControlPointUuid = UUID.randomUUID();
        MiBandUuids.miliService = UUID.randomUUID();
        MiBand1Util.controlPointUuid = UUID.randomUUID();
        peer = BandPeer.start();
        // An optional starting value for the control point characteristic.
        if (controlPointValue != null) peer.setValue(MiBand2Util.charControlPointUuid, controlPointValue);
        TestApp.connectBand(1);
        MiBandApi band = MainService.bandManager;
        idle();
        MainService.userSettings.mibandVersion = model; // the model read stops at the hidden UUIDs
        // Both the Band 2+ helper and the Band 1 helper are wired to this band by hand, and
        // authenticated is set directly, so no pairing or auth exchange runs.
        band.miBand2Util.init(band);
        band.miBand1Util.bandApi = band;
        band.miBand1Util.controlPointChar = peer.characteristic(MiBand1Util.controlPointUuid);
        band.authenticated = true;
    }

    /** Lets the band writes of the worker threads end, then runs what they posted. */
    protected static void idle() {
        // Waits up to 200 × 10 ms = 2 s for AlarmUtil or SleepTracker to finish its band write. An
        // interrupt ends the wait early.
        for (int i = 0; i < 200 && (AlarmUtil.isWriting || SleepTracker.isWriting); i++) {
            try { Thread.sleep(10); } catch (InterruptedException e) { return; }
        }
        // Then runs 20 steps of 20 ms of looper time, 400 ms in all. Each step also advances the
        // drawer's scroll so its open and close animation completes.
        for (int frame = 0; frame < 20; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (MainActivity.drawerLayout != null) MainActivity.drawerLayout.computeScroll();
        }
    }

    protected void drawer(int itemId) {
        // Fires the drawer menu item as if it were tapped, then lets the screen it opens settle.
        MainActivity.navigationView.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    protected String lastWrite() {
        // Returns the most recent band write as text. It throws if nothing has been written yet.
        return peer.writes.get(peer.writes.size() - 1).toString();
    }

    /** A stored alarm with the editor's defaults for the current band. */
    protected static AlarmInfo alarm(int mode, int slot, int hour, int minute, int days, int enabled) {
        // Reads the current band model from MainService.userSettings, so launch() must have run.
        AlarmInfo a = new AlarmInfo(-1, mode, "", 0, slot, 0, 5, 0, 0, 0, 10, 0, enabled, 1, 0, days, 8, 0, 20, 0, 0, 0, 0, "-", "",
                300000, 0, 0, 0, hour, minute, 0, 0, 0, 0, 500, 500, 3, 393728, "", 1, "", AlarmType.NOTIFICATION_VIBRATION, 1, 0,
                MainService.userSettings.mibandVersion);
        // The id returned by the insert is kept on the object, so tests can look the alarm up by
        // id.
        a.id = AlarmDatabase.insert(a);
        return a;
    }
}
