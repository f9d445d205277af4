/*
 * Shows a themed dialog that collects numbered connection debug lines. onCreate resets the counter
 * to 1 and publishes its log TextView through a static field. appendLog, callable from any thread,
 * posts each line to the main looper. onDestroy clears the statics, so lines posted after the
 * dialog closes are dropped.
 */
package evmero.mibandmaster;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ConnectionDebugPopup extends AppCompatActivity {

    public static int logCounter;
    public static Context appContext;
    public static TextView debugLog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (MainActivity.lightTheme) {
            setTheme(R.style.AppThemeLight_Dialog);
        } else {
            setTheme(R.style.AppThemeDark_Dialog);
        }
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.connection_debug));
        setContentView(R.layout.connection_debug_popup);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        appContext = getApplicationContext();
        logCounter = 1;
        debugLog = findViewById(R.id.debug_log);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        appContext = null;
        debugLog = null;
    }

    /**
     * The null check runs on the main thread when the post executes, so the counter advances only
     * for lines actually shown, giving "1. ...", "2. ..." in post order.
     */
    public static void appendLog(final String logString) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (debugLog != null) {
                    debugLog.append(logCounter + ". " + logString + "\n");
                    logCounter += 1;
                }
            }
        });
    }
}
