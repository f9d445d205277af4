/*
 * Shows the app's other settings, of which only the notification priority is handled. onResult
 * selects the list entry whose value string matches the stored priority. onPreferenceChanged
 * stores a new priority, saves it, then rebuilds and reposts MainService's notification so the
 * change is shown at once.
 */
package evmero.mibandmaster.settings;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceScreen;
import android.util.AttributeSet;
import android.view.View;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.view.material_preference.MaterialMainActivity;
import evmero.mibandmaster.view.material_preference.MaterialPreferenceActivity;

import unnamed.Constants;
import unnamed.SettingsDatabase;
import unnamed.AppUtils;

/**
 * Класс, который содержит настройки других функций программы
 */

public class OtherSettingsActivity extends MaterialPreferenceActivity implements MaterialMainActivity.SettingsListener {
    /**
     * Application context, stored in onCreate and used to reach the notification service.
     */
    Context context;

    @Override
    public void onPreCreate(Bundle savedInstanceState) {
        super.setListener(this);
        setToolbarTitle(getString(R.string.other_settings));
        setRootKey("other_settings_preferences");
        setStatusBarColor(getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Selects the priority entry from userSettings. With no settings loaded it logs and returns.
     * isInit is not read.
     */
    @Override
    public void onResult(boolean isInit) {
        AppUtils.logDebug("OtherSettingsActivity.onCreatePreferences");
        if (MainService.userSettings == null) {
            AppUtils.logError("OtherSettingsActivity.onCreate MainService.userSettings == null");
            return;
        }
        PreferenceScreen preferenceScreen = super.getPreferenceScreen();
        if (preferenceScreen != null) {
            ListPreference priority = (ListPreference) preferenceScreen.findPreference("priority");
            // The value strings are compared with String.valueOf of the stored int, so priority 2
            // matches the entry "2" and selects its index. If no entry matches, the list keeps its
            // current selection.
            String[] keys = getResources().getStringArray(R.array.priority_values);
            for (int i = 0; i < keys.length; i++) {
                if (keys[i].equals(String.valueOf(MainService.userSettings.priority))) {
                    priority.setValueIndex(i);
                    break;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.logDebug("OtherSettingsActivity.onCreate");
        context = getApplicationContext();
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    /**
     * Every change, whatever its key, is treated as a priority change. It returns without saving
     * when either userSettings or bandManager is null.
     */
    @Override
    public void onPreferenceChanged(SharedPreferences prefs, String key) {
        AppUtils.logDebug("OtherSettingsActivity.onPreferenceSettingsChanged");
        if (MainService.userSettings == null || MainService.bandManager == null) {
            AppUtils.logDebug("OtherSettingsActivity.onPreferenceSettingsChanged MainService.userSettings == null || MainService.bandManager == null");
            onResult(false);
            onReset();
            return;
        }

        //priority
        MainService.userSettings.priority = AppUtils.getIntPreference(prefs, "priority", Constants.defaultPriority);
        SettingsDatabase.updateSettings(); //сохраняем

        //изменение приоритета в уведомлении
        MainService.buildNotification();
        // buildNotification is called first so the notification posted below carries the new
        // priority.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        // Posting with MainService.notificationId replaces the notification already shown under
        // that id instead of adding a second one.
        notificationManager.notify(MainService.notificationId, MainService.notification);

        // Redraws the list from the saved settings.
        onResult(false);
        onReset();
    }

    @Override
    public void onReset() {
    }
}
