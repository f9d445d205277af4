/*
 * Edits the function-button profile named by MainService.userSettings.funcButtonProfileId, or
 * creates a new one when the intent asks for it. onCreate fills profileInfo by loading or
 * inserting, onResult copies its fields into the preferences, onReset draws the player icon and
 * summaries, and onPreferenceChanged reads the keys back, saves with FuncButtonProfileDb and hands
 * the profile to MainService.audioManager. Choosing a player opens PlayerPackageChooseActivity and
 * receives the pick through its static fields and callback. Deleting a profile also deletes its
 * actions and makes another profile current.
 */
package evmero.mibandmaster.func_button;

import android.widget.Toast;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.view.material_preference.CustomEditTextPreference;
import evmero.mibandmaster.view.material_preference.IntEditTextPreference;
import evmero.mibandmaster.view.material_preference.MaterialMainActivity;
import evmero.mibandmaster.view.material_preference.MaterialPreferenceActivity;

import java.util.ArrayList;

import unnamed.AppIconUtils;
import unnamed.AppUtils;
import unnamed.BandController;
import unnamed.Constants;
import unnamed.FuncButtonActionDb;
import unnamed.FuncButtonActionInfo;
import unnamed.FuncButtonFragment;
import unnamed.FuncButtonProfileDBInfo;
import unnamed.FuncButtonProfileDb;
import unnamed.SettingsDatabase;

public class FuncButtonProfileSettingsActivity extends MaterialPreferenceActivity implements MaterialMainActivity.SettingsListener {
    public Context appContext;
    /**
     * Profile shown on screen; after each save the same object is assigned to
     * MainService.audioManager.profile, so the service sees these edits.
     */
    public FuncButtonProfileDBInfo profileInfo;

    @Override
    public void onPreCreate(Bundle savedInstance) {
        setListener(this);
        setToolbarTitle(getString(R.string.func_button_profile_settings));
        setRootKey("func_button_profile_preferences");
        setStatusBarColor(MainActivity.toolbarColor);
    }
    
    /**
     * Called after each save so a renamed profile shows its new name in the toolbar.
     */
    public void updateTitle() {
        setToolbarTitle(profileInfo.name);
    }

    @Override
    public void onResult(boolean firstTime) {

        // profileInfo stays null when onCreate returns early, and each callback checks it before
        // touching the screen.
        if (profileInfo == null) {
            AppUtils.logError("FuncButtonProfileSettingsActivity.onCreatePreferences mFuncButtonProfileDBInfo == null");
            return;
        }

        PreferenceScreen screen = getPreferenceScreen();
        if (screen == null) return;

        CustomEditTextPreference namePreference = (CustomEditTextPreference) screen.findPreference("name");
        namePreference.setText(profileInfo.name);

        Preference playerPackagePref = screen.findPreference("player_package");
        // The listener is set again on every onResult run, replacing the earlier one.
        playerPackagePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(appContext, PlayerPackageChooseActivity.class);
                // NEW_TASK is needed because the chooser is started from the application context
                // rather than from this activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Cleared first so a choice left over from an earlier visit is not applied when
                // the chooser closes without a pick.
                PlayerPackageChooseActivity.chosenPackageName = null;
                // Запускаем отдельное окно для выбора приложения
                PlayerPackageChooseActivity.onPackageChosenCallback = new Runnable() {
                    @Override
                    public void run() {
                        // The chooser runs this from its onDestroy, with chosenPackageName set by
                        // a tap or still null after back; only a real choice is saved, given to
                        // the audio manager and redrawn.
                        if (PlayerPackageChooseActivity.chosenPackageName != null) {
                            profileInfo.playerPackage = PlayerPackageChooseActivity.chosenPackageName;
                            FuncButtonProfileDb.updateProfile(profileInfo);
                            MainService.audioManager.profile = profileInfo;
                            onReset();
                        }
                    }
                };
                appContext.startActivity(intent);

                // Returning false leaves the click to the preference's default handling as well.
                return false;
            }
        });
        
        CheckBoxPreference headsetConnectPref = (CheckBoxPreference)screen.findPreference("headset_connect");
        headsetConnectPref.setChecked(profileInfo.headsetConnect == 1);
        
        CheckBoxPreference headsetDisconnectPref = (CheckBoxPreference)screen.findPreference("headset_disconnect");
        headsetDisconnectPref.setChecked(profileInfo.headsetDisconnect == 1);
        
        CheckBoxPreference callConnectPref = (CheckBoxPreference)screen.findPreference("call_connect");
        callConnectPref.setChecked(profileInfo.callConnect == 1);

        IntEditTextPreference timeIntervalPref = (IntEditTextPreference)screen.findPreference("time_interval");
        timeIntervalPref.setText(String.valueOf(profileInfo.timeInterval));
        
        CheckBoxPreference lowLatencyAlwaysPref = (CheckBoxPreference)screen.findPreference("low_latency_always");
        lowLatencyAlwaysPref.setChecked(profileInfo.lowLatencyAlways == 1);
        
        CheckBoxPreference longTapEndCallPref = (CheckBoxPreference)screen.findPreference("long_tap_end_call");
        longTapEndCallPref.setChecked(profileInfo.longTapEndCall == 1);
        // When activateService() returns false, taps on these two preferences go to the listener
        // from createClickListener, and onPreferenceChanged resets their values to 0.
        if (!BandController.activateService()) {
            longTapEndCallPref.setOnPreferenceClickListener(BandController.createClickListener(appContext));
        }

        ListPreference showTrackNamePref = (ListPreference)screen.findPreference("show_track_name");
        // The stored value is used as a position in the list's entries, so it must follow their
        // order.
        showTrackNamePref.setValueIndex(profileInfo.showTrackName);
        if (!BandController.activateService()) {
            showTrackNamePref.setOnPreferenceClickListener(BandController.createClickListener(appContext));
        }

        CheckBoxPreference trackNameTranslitPref = (CheckBoxPreference)screen.findPreference("track_name_translit");
        trackNameTranslitPref.setChecked(profileInfo.trackNameTranslit == 1);

    }

    @Override
    public void onReset() {

        if (profileInfo == null) {
            AppUtils.logError("FuncButtonProfileSettingsActivity.onPostInitSummary mFuncButtonProfileDBInfo == null");
            return;
        }

        PreferenceScreen screen = getPreferenceScreen();
        if (screen == null) return;

        Preference appPref = screen.findPreference("player_package");
        // NO_PLAYER_PACKAGE means no player is set and shows a tinted music note with the
        // not-chosen text; otherwise the app's icon, when it can be loaded, and its name are
        // shown.
        if (profileInfo.playerPackage.equals(Constants.NO_PLAYER_PACKAGE)) {
            appPref.setIcon(AppIconUtils.tintForTheme(ContextCompat.getDrawable(appContext, R.drawable.ic_music_note_white_36dp)));
            appPref.setSummary(getString(R.string.no_choosen));
        } else {
            Drawable appIcon = AppUtils.getAppIcon(appContext, profileInfo.playerPackage);
            if (appIcon != null) {
                appPref.setIcon(appIcon);
            }
            appPref.setSummary(AppUtils.getAppName(appContext, profileInfo.playerPackage));
        }

        IntEditTextPreference timeIntervalPref = (IntEditTextPreference)screen.findPreference("time_interval");
        // The summary is the current text plus the milliseconds unit, so 500 reads as 500 followed
        // by the ms string.
        timeIntervalPref.setSummary(timeIntervalPref.getText() + " " + getString(R.string.ms));

    }

    @Override
    public void onPreferenceChanged(SharedPreferences sp, String key) {

        if (profileInfo == null) {
            AppUtils.logError("FuncButtonProfileSettingsActivity.onPreferenceSettingsChanged mFuncButtonProfileDBInfo == null");
            return;
        }

        // While activateService() returns false, a change to either key is undone: the field is
        // set to 0, saved, and onResult puts the preference back, and no other key is read in this
        // path.
        if (key.equals("show_track_name") && !BandController.activateService()) {
            profileInfo.showTrackName = 0;
            FuncButtonProfileDb.updateProfile(profileInfo);
            
            onResult(false);
            onReset();
            return;
        }
        
        if (key.equals("long_tap_end_call") && !BandController.activateService()) {
            profileInfo.longTapEndCall = 0;
            FuncButtonProfileDb.updateProfile(profileInfo);
            
            onResult(false);
            onReset();
            return;
        }

        // Every field except playerPackage is reread here; playerPackage changes only through the
        // chooser callback.
        profileInfo.name = sp.getString("name", Constants.DEFAULT_PROFILE_NAME);
        profileInfo.timeInterval = AppUtils.getIntPreference(sp, "time_interval", Constants.DEFAULT_TIME_INTERVAL);
        profileInfo.headsetConnect = AppUtils.getBooleanPreferenceAsInt(sp, "headset_connect", Constants.DEFAULT_HEADSET_CONNECT);
        profileInfo.headsetDisconnect = AppUtils.getBooleanPreferenceAsInt(sp, "headset_disconnect", Constants.DEFAULT_HEADSET_DISCONNECT);
        profileInfo.callConnect = AppUtils.getBooleanPreferenceAsInt(sp, "call_connect", Constants.DEFAULT_CALL_CONNECT);
        profileInfo.lowLatencyAlways = AppUtils.getBooleanPreferenceAsInt(sp, "low_latency_always", Constants.DEFAULT_LOW_LATENCY_ALWAYS);
        profileInfo.showTrackName = AppUtils.getIntPreference(sp, "show_track_name", Constants.DEFAULT_SHOW_TRACK_NAME);
        profileInfo.trackNameTranslit = AppUtils.getBooleanPreferenceAsInt(sp, "track_name_translit", Constants.DEFAULT_TRACK_NAME_TRANSLIT);
        profileInfo.longTapEndCall = AppUtils.getBooleanPreferenceAsInt(sp, "long_tap_end_call", Constants.DEFAULT_LONG_TAP_END_CALL);
        
        FuncButtonProfileDb.updateProfile(profileInfo);
        MainService.audioManager.profile = profileInfo;
        
        // Refreshes the profile list before the title and screen so the new name shows everywhere.
        FuncButtonFragment.refreshFragment();
        
        updateTitle();

        onResult(false);
        onReset();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = getApplicationContext();

        // Without MainService.bandManager no profile is loaded and profileInfo stays null.
        if (MainService.bandManager == null) {
            AppUtils.logError("FuncButtonProfileSettingsActivity.onCreate MainService.bandManager == null");
            return;
        }

        Intent intent = getIntent();
        if (intent != null) {
            // A new profile is made only on a fresh start; on recreation the same intent would
            // insert a second one, so the else branch loads the current profile, which is the one
            // inserted earlier.
            boolean isNewProfile = savedInstanceState == null && intent.getBooleanExtra("new_profile", false);
            if (isNewProfile) {
                ArrayList<FuncButtonProfileDBInfo> profileList = FuncButtonProfileDb.getProfiles();

                if (profileList == null) {
                    AppUtils.logError("FuncButtonProfileSettingsActivity.onCreate list == null");
                    return;
                }
                
                // At MAX_PROFILES nothing is inserted: the screen closes, the list is refreshed
                // and a toast names the limit.
                if (profileList.size() == Constants.MAX_PROFILES) {
                    finish();
                    FuncButtonFragment.refreshFragment();
                    AppUtils.showToast(appContext, String.format(getString(R.string.func_button_profile_max_count_reached), Constants.MAX_PROFILES), Toast.LENGTH_SHORT);
                    return;
                }
                
                String profileName = Constants.DEFAULT_PROFILE_NAME;
                
                // Takes the first free name from "Profile 1" to "Profile N" with N equal to
                // MAX_PROFILES, so with "Profile 1" and "Profile 3" taken it picks "Profile 2"; if
                // all are taken DEFAULT_PROFILE_NAME stays.
                for (int i = 1; i < Constants.MAX_PROFILES + 1; i++) {
                    String candidateName = "Profile " + i;
                    if (!FuncButtonProfileDb.isNameExists(candidateName)) {
                        profileName = candidateName;
                        break;
                    }
                }
                // The id passed here is -1; the real one is assigned from insertProfile below.
                FuncButtonProfileDBInfo newProfile = new FuncButtonProfileDBInfo(
                        -1,
                        profileName,
                        Constants.NO_PLAYER_PACKAGE,
                        Constants.DEFAULT_TIME_INTERVAL,
                        Constants.DEFAULT_HEADSET_CONNECT,
                        Constants.DEFAULT_HEADSET_DISCONNECT,
                        Constants.DEFAULT_CALL_CONNECT,
                        Constants.DEFAULT_LOW_LATENCY_ALWAYS,
                        Constants.DEFAULT_SHOW_TRACK_NAME,
                        Constants.DEFAULT_TRACK_NAME_TRANSLIT,
                        Constants.DEFAULT_LONG_TAP_END_CALL);
                profileInfo = newProfile;

                profileInfo.id = FuncButtonProfileDb.insertProfile(profileInfo);

                // The new profile becomes the current one and the settings are saved, which is
                // what lets a recreated screen load it.
                MainService.userSettings.funcButtonProfileId = profileInfo.id;
                SettingsDatabase.updateSettings();
                
                FuncButtonFragment.refreshFragment();
                FuncButtonFragment.releaseFragment();
            } else {
                FuncButtonProfileDBInfo dbInfo = FuncButtonProfileDb.getProfile(MainService.userSettings.funcButtonProfileId);
                if (dbInfo == null) {
                    AppUtils.logError("FuncButtonProfileSettingsActivity.onCreate FuncButtonProfileDBInfo == null");
                    return;
                } else {
                    profileInfo = dbInfo;
                }
            }

            if (profileInfo == null) {
                AppUtils.logError("FuncButtonProfileSettingsActivity.onCreate funcButtonInfo == null");
                return;
            }
            
            updateTitle();

        } else {
            AppUtils.logError("FuncButtonProfileSettingsActivity.onCreate intent == null");
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.toolbar_menu_delete, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (profileInfo == null) {
            AppUtils.logError("FuncButtonProfileSettingsActivity.onOptionsItemSelected mFuncButtonProfileDBInfo == null");
            return super.onOptionsItemSelected(item);
        }
        
        int id = item.getItemId();
        if (id == R.id.toolbar_action_delete) {

            ArrayList<FuncButtonProfileDBInfo> list = FuncButtonProfileDb.getProfiles();
            int count = list.size();

            // The last profile can't be deleted, so there is always another one to switch to.
            if (count == 1) {
                AppUtils.showToast(appContext, getString(R.string.cannot_delete_last_profile), Toast.LENGTH_SHORT);
                return true;
            }
            
            // Actions are found by the current profile id from userSettings, which onCreate made
            // equal to profileInfo.id.
            ArrayList<FuncButtonActionInfo> actionsList = FuncButtonActionDb.getList(MainService.userSettings.funcButtonProfileId);
            if (actionsList == null) {
                AppUtils.logError("FuncButtonProfileSettingsActivity.onOptionsItemSelected actionsList == null");
                return true;
            }
            
            for (int i = 0; i < actionsList.size(); i++) {
                FuncButtonActionDb.removeRow(actionsList.get(i).id);
            }

            // The next current profile is the first listed one whose id differs from this one;
            // DEFAULT_PROFILE_ID remains only if none differs.
            int nextProfileId = Constants.DEFAULT_PROFILE_ID;
            
            for (int i = 0; i < count; i++) {
                int profileId = list.get(i).id;
                if (profileId != profileInfo.id) {
                    nextProfileId = profileId;
                    break;
                }
            }

            FuncButtonProfileDb.removeProfile(profileInfo.id);
            MainService.userSettings.funcButtonProfileId = nextProfileId;
            SettingsDatabase.updateSettings();
            FuncButtonFragment.refreshFragment();
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }
}
