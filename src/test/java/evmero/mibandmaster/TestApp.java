package evmero.mibandmaster;

import evmero.mibandmaster.stubs.BandPeer;

import org.robolectric.shadows.ShadowEnvironment;

import unnamed.BandController;

/** The set-up the test helpers share: MainService's static state reset, and the band link begun. */
public class TestApp {
    /** Forgets the service of an earlier test, so that the next one starts afresh. */
    public static void resetService() {
        MainService.appContext = null;
        MainService.userSettings = null;
        MainService.bandManager = null;
        BandController.exiting = false;
    }

    /** Before MainActivity is launched: external storage, the service and the activity's menu reset, no update check. */
    public static void resetApp() {
        ShadowEnvironment.addExternalDir("sdcard");
        resetService();
        MainService.serviceStarted = false;
        MainActivity.selectedMenuId = 0;
        MainService.updateCheckUrl = "http://127.0.0.1:1/";
    }

    /** Forgets the broadcast receivers an earlier service registered. */
    public static void resetReceivers() {
        MainService.phoneStateReceiver = MainService.signalStrengthReceiver = MainService.bluetoothStateReceiver = null;
        MainService.mediaVolumeReceiver = MainService.timeTickReceiver = MainService.timezoneChangedReceiver = null;
        MainService.timeSetReceiver = MainService.batteryStateReceiver = MainService.headsetPlugReceiver = null;
    }

    /** Points the service at the band stand-in (already started) and begins the link; the caller idles. */
    public static void connectBand(int authMethod) {
        MainService.userSettings.macAddress = BandPeer.ADDRESS;
        MainService.userSettings.authMethod = authMethod;
        MainService.bandManager.connect(false);
    }
}
