package unnamed;

/**
 * Called by MainService.onCreate once the settings are loaded and the receivers registered.
 */
public class AppBootstrap {
    public static void start() {
        evmero.mibandmaster.MainService.initUtils();
    }
}
