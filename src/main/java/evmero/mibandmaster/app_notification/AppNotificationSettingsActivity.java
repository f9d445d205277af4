/*
 * Shows the app notification preference screen and wires its notification-access check entry.
 * onPreCreate registers this activity as the base class's SettingsListener and gives it the title,
 * the root preference key and the status bar color. onResult looks up the
 * "check_notification_service" entry and attaches a click handler. When notification-listener
 * access is missing, the handler opens the system listener settings and shows a toast. When access
 * is granted, it restarts the notification service if needed and posts a check notification. Every
 * preference change runs onResult and onReset again, so the handler is reattached to the current
 * screen.
 */
package evmero.mibandmaster.app_notification;

import android.provider.Settings;
import android.widget.Toast;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.view.material_preference.MaterialMainActivity;
import evmero.mibandmaster.view.material_preference.MaterialPreferenceActivity;

import unnamed.AppUtils;
import androidx.preference.PreferenceScreen;

public class AppNotificationSettingsActivity extends MaterialPreferenceActivity implements MaterialMainActivity.SettingsListener {
    public Context appContext;

    @Override
    public void onPreCreate(Bundle savedInstanceState) {
        setListener(this);
        setToolbarTitle(getString(R.string.app_notification_settings));
        setRootKey("app_notification_settings_preferences");
        setStatusBarColor(MainActivity.toolbarColor);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();

        if (MainService.bandManager == null)
            AppUtils.logDebug("AppNotificationSettingsActivity.onCreate MainService.mMiBandApi == null");
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onResult(boolean isInit) {
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        // onResult can run while no preference screen exists yet, so it stops here instead of
        // dereferencing null.
        if (preferenceScreen == null)
            return;

        preferenceScreen.findPreference("check_notification_service").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (!AppUtils.isNotificationListenerEnabled(appContext)) {
                    try {
                        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent("android.settings.NOTIFICATION_LISTENER_SETTINGS"));
                    }
                    // The toast follows whichever settings launch succeeded, telling the user that
                    // access is still missing.
                    AppUtils.showToast(appContext, R.string.notification_no_access, Toast.LENGTH_LONG);
                } else {
                    MainService.restartNotificationServiceIfNeeded();
                    AppNotificationService.postCheckNotification(true);
                }
                // Returning false reports the click as not handled, so the preference's default
                // click handling still runs after this listener.
                return false;
            }
        });
    }

    @Override
    public void onPreferenceChanged(SharedPreferences prefs, String key) {
        // The click listener is rebuilt on each change, because onResult is the only place it gets
        // set.
        onResult(false);
        onReset();
    }
}
