/*
 * Edits the band's password lock, an on/off switch and a four-character password, and writes both
 * to the band with setPassword. onResult sets the checkbox from MainService.userSettings. onReset
 * puts the stored password back into the password preference and its summary. onPreferenceChanged
 * reads both values, writes them on a worker thread and keeps them in userSettings only if that
 * write succeeds. It then calls onResult and onReset on the main thread so the widgets show what
 * is stored, with applyingSettings held true so that refresh is not handled as a new edit.
 */
package evmero.mibandmaster.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceScreen;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.view.material_preference.MaterialMainActivity;
import evmero.mibandmaster.view.material_preference.MaterialPreferenceActivity;
import evmero.mibandmaster.view.material_preference.PasswordPreference;

import unnamed.AppUtils;
import unnamed.Constants;
import unnamed.SettingsDatabase;

public class PasswordSettingsActivity extends MaterialPreferenceActivity implements MaterialMainActivity.SettingsListener {

    public Context appContext;

    public boolean applyingSettings;

    @Override
    public void onPreCreate(Bundle savedInstanceState) {
        setListener(this);

        setToolbarTitle(getString(R.string.password));
        setRootKey("password_settings_preferences");

        setStatusBarColor(MainActivity.toolbarColor);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
    }

    /**
     * The password preference gets setEnabled with whether the password is enabled.
     */
    @Override
    public void onResult(boolean isInit) {
        PreferenceScreen prefScreen = getPreferenceScreen();
        if (prefScreen == null || MainService.userSettings == null) {
            return;
        }

        CheckBoxPreference prefPasswordEnabled = (CheckBoxPreference) prefScreen.findPreference("password_enabled");
        prefPasswordEnabled.setChecked(MainService.userSettings.passwordEnabled == 1);

        PasswordPreference prefPassword = (PasswordPreference) prefScreen.findPreference("password");
        prefPassword.setEnabled(MainService.userSettings.passwordEnabled == 1);
    }

    @Override
    public void onReset() {
        PreferenceScreen prefScreen = getPreferenceScreen();
        if (prefScreen == null || MainService.userSettings == null) {
            return;
        }

        // Restores the stored password through PasswordPreference.persistValue, so a rejected or
        // failed edit is replaced by the stored value; the summary displays the password text
        // itself.
        PasswordPreference prefPassword = (PasswordPreference) prefScreen.findPreference("password");
        PasswordPreference.persistValue(prefPassword, MainService.userSettings.password);
        prefPassword.setSummary(MainService.userSettings.password);
    }

    @Override
    public void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (applyingSettings) {
            return;
        }

        // Both early exits also call onReset, so the password field returns to the stored value
        // along with the checkbox.
        if (MainService.userSettings == null || MainService.bandManager == null || MainService.bandManager.miBand2Util == null) {
            AppUtils.logDebug("PasswordSettingsActivity.onPreferenceSettingsChanged MainService.mSettingsInfo == null || MainService.mMiBandApi == null || MainService.mMiBandApi.mMiBand2Util == null");
            onResult(false);
            onReset();
            return;
        }

        if (!MainService.bandManager.isConnected()) {
            onResult(false);
            onReset();
            return;
        }

        final int passwordEnabled = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "password_enabled", Constants.defaultPasswordEnabled);
        // e.g. a typed "123" has three characters, so the default password is sent to the band and
        // stored instead, and the refresh then shows the default.
        String password = sharedPreferences.getString("password", Constants.defaultPassword);
        // fall back to the default unless the password has exactly four characters
        if (password == null || password.length() != 4) {
            password = Constants.defaultPassword;
        }

        applyingSettings = true;

        // A separate final copy is needed because password may be reassigned above, and the
        // anonymous Runnable can only capture effectively final locals.
        final String finalPassword = password;

        Thread thread = new Thread(new Runnable() {

            public void run() {
                // On failure only a toast is shown and userSettings keep the old values, so the
                // posted onResult and onReset put the old state back into the widgets.
                if (!MainService.bandManager.miBand2Util.setPassword(passwordEnabled == 1, finalPassword)) {
                    AppUtils.showToast(appContext, appContext.getString(R.string.write_error), Toast.LENGTH_SHORT);
                }
                else {
                    MainService.userSettings.passwordEnabled = passwordEnabled;
                    MainService.userSettings.password = finalPassword;
                    SettingsDatabase.updateSettings();
                }

                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        PasswordSettingsActivity.this.onResult(false);
                        PasswordSettingsActivity.this.onReset();
                        applyingSettings = false;
                    }
                });
            }
        });
        thread.start();

    }
}
