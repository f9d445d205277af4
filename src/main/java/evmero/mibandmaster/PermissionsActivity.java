/*
 * First-run screen that asks for the app's runtime permissions and, on Android 11 or later, for
 * all-files access, then hands off to the main service and the main screen. Pressing the next
 * button sends a permission request with code 456. If all-files access is missing, the same press
 * also opens the system settings page for it. The answer arrives in onRequestPermissionsResult,
 * which closes this screen once WRITE_EXTERNAL_STORAGE is granted, starts MainService if its
 * static appContext is null and reopens MainActivity if one exists. Back presses are swallowed.
 */
package evmero.mibandmaster;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import unnamed.AppUtils;
import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;

public class PermissionsActivity extends AppCompatActivity
{
    public static Context applicationContext = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Always the dark theme, whatever MainActivity.lightTheme holds, and it is set before
        // super.onCreate so the layout uses it.
        setTheme(R.style.AppThemeDark_Transparent);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permissions_activity);

        applicationContext = getApplicationContext();

        DrawerLayout drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        drawerLayout.setStatusBarBackgroundColor(getResources().getColor(R.color.colorBackground_ThemeDark));

        // Captured because inside the anonymous listener "this" refers to the listener, not to the
        // activity.
        final Activity permissionsActivity = this;
        TextView startApp = (TextView)findViewById(R.id.next_button);
        startApp.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The request is asynchronous: this call returns at once and the answer comes to
                // onRequestPermissionsResult with code 456. The all-files check below therefore
                // runs while the permission dialog may still be showing.
                ActivityCompat.requestPermissions(permissionsActivity, new String[]
                {
                        android.Manifest.permission.ACCESS_FINE_LOCATION,
                        android.Manifest.permission.RECEIVE_SMS,
                        android.Manifest.permission.CALL_PHONE,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.READ_CONTACTS,
                        Manifest.permission.READ_CALL_LOG
                }, 456);

                // Environment.isExternalStorageManager exists only from Android 11 (R). The &&
                // stops evaluation before that call on older versions.
                if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) && (android.os.Environment.isExternalStorageManager() == false))
                {
                    AppUtils.showToast(applicationContext, applicationContext.getString(R.string.external_storage_permission), Toast.LENGTH_LONG);

                    try
                    {
                        // The package URI targets this app's own entry on the all-files page. If
                        // no activity handles that intent, startActivityForResult throws and the
                        // catch below takes over.
                        Uri uri = Uri.parse("package:evmero.mibandmaster");
                        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivityForResult(intent, 1232);
                    }
                    catch(Exception e)
                    {
                        // fall back to the general all-files access screen
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                        startActivityForResult(intent, 1232);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Left empty so the back button cannot dismiss this screen while permissions are still
     * pending.
     */
    @Override
    public void onBackPressed()
    {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Answers carrying any other request code are ignored.
        if(requestCode == 456)
        {
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R)
                Log.d("MBM", "PermissionsActivity.onRequestPermissionsResult isExternalStorageManager=" + android.os.Environment.isExternalStorageManager());

            // For one request, permissions and grantResults line up index by index, so each name
            // is logged with its grant code (0 granted, -1 denied). An empty answer from a
            // cancelled dialog logs nothing.
            for(int i = 0; i < permissions.length; i++)
                AppUtils.logDebug("PermissionsActivity.onRequestPermissionsResult " + permissions[i] + " " + grantResults[i]);

            // Only the storage permission decides whether to move on, so the other five can be
            // denied and the app still proceeds. It is checked through checkSelfPermission rather
            // than grantResults, so a grant made earlier also counts.
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            {
                finish();

                // A null MainService.appContext is taken to mean the service is not running, so it
                // is started only in that case.
                if(MainService.appContext == null)
                    ContextCompat.startForegroundService(this, new Intent(this, MainService.class));

                if(MainActivity.activity != null)
                    AppUtils.openMainActivity(MainActivity.activity);
            }
        }
    }
}
