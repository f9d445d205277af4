package evmero.mibandmaster.settings;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.TestApp;
import evmero.mibandmaster.stubs.BandPeer;

import java.util.UUID;

import org.robolectric.Robolectric;

import unnamed.ColorConfig;
import unnamed.MiBand2Util;

/**
 * Test helper: starts the service and links it to the band stand-in as a band of the given model. The protocol
 * UUIDs are hidden (loadConfig leaves them unset here), so the link gets UUIDs of its own; the pairing stops on
 * hidden values (the band's issue), so the Band 2+ part and the pairing flag are set up as onServicesDiscovered
 * and the pairing would.
 */
public class BandLink {
    public static void startService() {
        TestApp.resetService();
        Robolectric.buildService(MainService.class).create();
        idle();
    }

    public static BandPeer connect(int model) {
        startService();
        MiBand2Util.serviceAuthUuid = UUID.randomUUID();
        MiBand2Util.charAuthUuid = UUID.randomUUID();
        MiBand2Util.charControlPointUuid = UUID.randomUUID();
        MiBand2Util.charUserInfoUuid = UUID.randomUUID();
        MiBand2Util.charButtonUuid = UUID.randomUUID();
        ColorConfig.uuid = UUID.randomUUID();
        BandPeer peer = BandPeer.start();
        MainService.userSettings.mibandVersion = model;
        TestApp.connectBand(0);
        idle();
        MainService.bandManager.miBand2Util.init(MainService.bandManager);
        MainService.bandManager.authenticated = true;
        return peer;
    }

    public static void release(BandPeer peer) {
        if (peer != null) peer.stop();
        MiBand2Util.serviceAuthUuid = MiBand2Util.charAuthUuid = MiBand2Util.charControlPointUuid = null;
        MiBand2Util.charUserInfoUuid = MiBand2Util.charButtonUuid = ColorConfig.uuid = null;
    }

    /** Last value written to the characteristic, or null. */
    public static byte[] last(BandPeer peer, UUID characteristic) {
        byte[] value = null;
        synchronized (peer.writes) {
            for (BandPeer.Write w : peer.writes) if (characteristic.equals(w.characteristic)) value = w.value;
        }
        return value;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a worker thread's result, running the main looper meanwhile. */
    public static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        idle();
    }
}
