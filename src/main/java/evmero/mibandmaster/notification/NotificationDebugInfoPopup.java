/*
 * Dialog-styled activity that shows a title and body text passed in the "title" and "text" intent
 * extras. It applies the light or dark dialog theme before super.onCreate and puts the text into
 * the info view. It keeps static references to the application context and that view, and clears
 * the view reference in onDestroy.
 */
package evmero.mibandmaster.notification;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.R;

public class NotificationDebugInfoPopup extends AppCompatActivity
{
    public static Context appContext = null;
    public static TextView infoText = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        if (MainActivity.lightTheme) setTheme(R.style.AppThemeLight_Dialog);
        else setTheme(R.style.AppThemeDark_Dialog);
        super.onCreate(savedInstanceState);

        // These empty defaults hold only without an intent; with an intent, a missing extra makes
        // getStringExtra return null instead.
        String text = "";
        String title = "";
        Intent intent = getIntent();
        if (intent != null)
        {
            text = intent.getStringExtra("text");
            title = intent.getStringExtra("title");
        }

        setTitle(title);
        setContentView(R.layout.notification_debug_info_popup);

        // Lock portrait orientation
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        appContext = getApplicationContext();

        infoText = findViewById(R.id.info_text);
        // Guarded because a layout without info_text would otherwise make setText throw.
        if (infoText != null) infoText.setText(text);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulled so code reading the static field sees null rather than a destroyed screen's view.
        infoText = null;

    }
}
