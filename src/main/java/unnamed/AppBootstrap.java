package unnamed;

/**
 * Called by MainService.onCreate once the settings are loaded and the receivers registered.
 */
public class AppBootstrap {
    public static void start() {
        // TODO(gap): start of the service's subsystems (band, scale, alarms, MainService.initUtils) - issue 4.
    }
}
