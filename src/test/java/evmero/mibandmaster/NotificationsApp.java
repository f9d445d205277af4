package evmero.mibandmaster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import evmero.mibandmaster.stubs.BandPeer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import unnamed.AlarmType;
import unnamed.AppNotificationDb;
import unnamed.MiBandAlertUtil;

/** Test support for the notification tests: the app started from its launcher, and a band link. */
public class NotificationsApp {
    public static final Application app = RuntimeEnvironment.getApplication();

    /** Launches MainActivity and the service it starts, as Android would; static state of earlier tests is reset. */
    public static MainActivity start() {
        shadowOf(app).grantPermissions("android.permission.READ_CONTACTS", "android.permission.RECEIVE_SMS",
                "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE");
        TestApp.resetApp();
        AlarmType.history.clear();
        AppNotificationDb.mDirty = true;
        MainActivity a = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).setClass(app, MainActivity.class)).setup().get();
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(MainService.class, service).create().startCommand(0, 1);
        idle();
        return a;
    }

    /** Links the app to the band stand-in; the alert UUIDs are hidden, so the test names its own. */
    public static BandPeer connect() {
        MiBandAlertUtil.immediateAlertService = UUID.randomUUID();
        MiBandAlertUtil.alertLevelChar = UUID.randomUUID();
        BandPeer peer = BandPeer.start();
        TestApp.connectBand(0);
        idle();
        // Reading the model stops on hidden values (band issue): the alert part is set up as onServicesDiscovered would.
        MainService.bandManager.alertUtil.initialize(MainService.bandManager);
        MainService.bandManager.authenticated = true;
        return peer;
    }

    public static void disconnect(BandPeer peer) {
        peer.stop();
        MiBandAlertUtil.immediateAlertService = MiBandAlertUtil.alertLevelChar = null;
    }

    /** The alert writes the band received, as hex. */
    public static List<String> alerts(BandPeer peer) {
        List<String> out = new ArrayList<>();
        for (BandPeer.Write w : peer.writes) {
            if (MiBandAlertUtil.alertLevelChar.equals(w.characteristic)) {
                StringBuilder s = new StringBuilder();
                for (byte b : w.value) s.append(String.format("%02x", b));
                out.add(s.toString());
            }
        }
        return out;
    }

    /** Runs the main looper and the alert queue's worker, seconds later. */
    public static void idle(long seconds) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        if (MainService.alarm != null && MainService.alarm.handler != null) {
            shadowOf(MainService.alarm.handler.getLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
