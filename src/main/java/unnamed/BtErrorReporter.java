package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import evmero.mibandmaster.ConnectionDebugPopup;

/**
 * Connection log shown in ConnectionDebugPopup. Each line is also written to logcat.
 */
public class BtErrorReporter {

    public static void log(String message) {
        Log.d("MBM", "BtErrorReporter: " + message);
        ConnectionDebugPopup.appendLog(message);
    }

    /**
     * Empties the popup's log and restarts its numbering. Posted to the main looper like appendLog,
     * so it runs before any line logged after it.
     */
    public static void clear() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ConnectionDebugPopup.logCounter = 1;
                if (ConnectionDebugPopup.debugLog != null) {
                    ConnectionDebugPopup.debugLog.setText("");
                }
            }
        });
    }
}
