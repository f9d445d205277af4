package evmero.mibandmaster.settings;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.view.material_preference.MaterialMainActivity;
import evmero.mibandmaster.view.material_preference.MaterialPreferenceActivity;

import unnamed.DefaultSettings;
import unnamed.PreferenceRoot;
import unnamed.SettingsStorage;
import unnamed.Utils;

/**
 * Класс, который содержит настройки других функций программы
 */

public class OtherSettingsActivity extends MaterialPreferenceActivity implements MaterialMainActivity.SettingsListener {
    Context context;

    @Override
    public void onInit(Bundle savedInstanceState) {
        super.setSettingsListener(this);
        setToolbarTitle(getString(R.string.other_settings));
        setPreferencesName("other_settings_preferences");
        setPrimaryColor(R.color.colorPrimary);
        setPrimaryDarkColor(R.color.colorPrimaryDark);
    }

    @Override
    public void onCreatePreferences(boolean create) {
        Utils.log("OtherSettingsActivity.onCreatePreferences");
        if (MainService.mSettingsInfo == null) {
            Utils.logError("OtherSettingsActivity.onCreate MainService.mSettingsInfo == null");
            return;
        }
        PreferenceRoot preferenceScreen = super.getPreferenceRoot();
        if (preferenceScreen != null) {
            ListPreference priority = (ListPreference) preferenceScreen.findPreference("priority");
            // The stored priority is matched as text against R.array.priority_values to find the
            // list index. For example, if the array held "0", "1", "2" and priority were 2, index
            // 2 would be passed.
            String[] keys = getResources().getStringArray(R.array.priority_values);
            // If no entry matches, nothing is passed and the widget keeps whatever it held.
            for (int i = 0; i < keys.length; i++) {
                if (keys[i].equals(String.valueOf(MainService.mSettingsInfo.priority))) {
                    priority.a(i);
                    break;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.log("OtherSettingsActivity.onCreate");
        context = getApplicationContext();
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public void onPreferenceSettingsChanged(SharedPreferences prefs, String key) {
        Utils.log("OtherSettingsActivity.onPreferenceSettingsChanged");
        // The priority is stored only when both the settings object and the band API exist.
        // Otherwise the screen is just redrawn from the stored values.
        if (MainService.mSettingsInfo == null || MainService.mMiBandApi == null) {
            Utils.log("OtherSettingsActivity.onPreferenceSettingsChanged MainService.mSettingsInfo == null || MainService.mMiBandApi == null");
            onCreatePreferences(false);
            afterSettingsChanged();
            return;
        }

        //priority
        MainService.mSettingsInfo.priority = Utils.getInt(prefs, "priority", DefaultSettings.priority);
        SettingsStorage.save(); //сохраняем

        //изменение приоритета в уведомлении
        MainService.buildNotification();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        // Posting under the same notificationId replaces the notification already shown instead of
        // adding a second one.
        notificationManager.notify(MainService.notificationId, MainService.notification);

        onCreatePreferences(false);
        afterSettingsChanged();
    }

    @Override
    public void afterSettingsChanged() {
    }
}
