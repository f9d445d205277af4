package unnamed;

import java.io.File;

/**
 * Run first by MainActivity and MainService: makes sure the app folder exists in storage, where
 * the log and the database (MiBandDatabaseHelper) live. Safe to run more than once.
 */
public class AppInitializer {
    public static void init() {
        File folder = new File(AppUtils.getStorageDir(), MiBandDatabaseHelper.appFolderName);
        if (!folder.exists() && !folder.mkdirs()) {
            AppUtils.logError("AppInitializer.init cannot create " + folder);
        }
    }
}
