/*
 * Shows battery information as a dialog-styled activity, choosing a light or dark dialog theme and
 * handing the loading work to BatteryInfoTask on a new thread.
 */
package evmero.mibandmaster.home;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.R;

import unnamed.BatteryInfoTask;

public class BatteryPopup extends AppCompatActivity
{
    /**
     * Static, so every instance shares it; it stays null until the first onCreate and is
     * overwritten on each later one.
     */
    public static Context applicationContext;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The theme is set before super.onCreate so the chosen dialog style applies when the
        // window is built.
        setTheme(MainActivity.lightTheme ? R.style.AppThemeLight_Dialog : R.style.AppThemeDark_Dialog);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.battery_info));
        setContentView(R.layout.battery_popup);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Assigned before the thread starts, so the value is already set once the task runs.
        applicationContext = getApplicationContext();
        // Load the battery details off the UI thread
        new Thread(new BatteryInfoTask(this)).start();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
}
