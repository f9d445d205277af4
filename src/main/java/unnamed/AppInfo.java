package unnamed;

/**
 * An installed app as the app chooser lists it.
 */
public class AppInfo {
    public String label;
    public String packageName;

    public AppInfo(String label, String packageName) {
        this.label = label;
        this.packageName = packageName;
    }
}
