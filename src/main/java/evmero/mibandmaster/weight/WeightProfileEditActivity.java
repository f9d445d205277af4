/*
 * Edits one weight profile (name, height, birthday, gender) on a preference screen and stores it
 * in WeightProfileDB. onCreate either inserts a new profile under the first unused "Profile N"
 * name with default values, or loads the profile whose id comes from saved state or the intent.
 * The base preference activity calls back into onResult, onReset and onPreferenceChanged through
 * setListener. onResult copies profileInfo into the widgets. onPreferenceChanged reads every field
 * back from SharedPreferences, saves the profile and refreshes WeightFragment. The toolbar delete
 * action removes the profile together with its measurements.
 */
package evmero.mibandmaster.weight;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.view.material_preference.DatePreference;
import evmero.mibandmaster.view.material_preference.IntEditTextPreference;
import evmero.mibandmaster.view.material_preference.MaterialMainActivity;
import evmero.mibandmaster.view.material_preference.MaterialPreferenceActivity;

import java.util.ArrayList;

import unnamed.WeightUtil;
import unnamed.SettingsDatabase;
import unnamed.WeightDatabase;
import unnamed.Constants;
import unnamed.WeightProfileDB;
import unnamed.ProfileData;
import unnamed.AppUtils;

public class WeightProfileEditActivity extends MaterialPreferenceActivity implements MaterialMainActivity.SettingsListener {

    /**
     * Stays null until onCreate loads or creates a profile. onResult returns early while it is
     * null, but onPreferenceChanged and the click handlers dereference it directly.
     */
    public ProfileData profileInfo = null;
    public Context appContext = null;
    /** Set while onResult copies the profile into the widgets, whose writes are not the user's changes. */
    public boolean updatingPreferences;

    @Override
    public void onPreCreate(Bundle savedInstanceState) {

        // Registering as the listener routes the base class's preference callbacks to this
        // activity. The root key picks the "weight_profile_preferences" screen. The title reads
        // "--" until onCreate calls showProfileName.
        setListener(this);

        setToolbarTitle("--");
        setRootKey("weight_profile_preferences");
        setStatusBarColor(MainActivity.toolbarColor);
    }

    public void showProfileName() {

        // Needs profileInfo to be set; with no profile loaded this throws.
        setToolbarTitle(profileInfo.name);
    }

    @Override
    public void onResult(boolean isInit) {

        // Returns early if the preference screen is not built yet or no profile is loaded, so
        // onCreate's early returns leave the widgets empty.
        PreferenceScreen preferenceScreen = getFragment().getPreferenceScreen();

        if (preferenceScreen == null || profileInfo == null) {
            return;
        }

        EditTextPreference profileName = (EditTextPreference) preferenceScreen.findPreference("name");
        IntEditTextPreference height = (IntEditTextPreference) preferenceScreen.findPreference("height");
        DatePreference birthDay = (DatePreference) preferenceScreen.findPreference("birthday");
        ListPreference gender = (ListPreference) preferenceScreen.findPreference("gender");
        Preference setMainProfile = preferenceScreen.findPreference("set_main_profile");

        // If the flag were not set, each setter's persisted write would reach onPreferenceChanged,
        // which saves the profile and calls onResult again.
        updatingPreferences = true;
        profileName.setText(profileInfo.name);
        height.setText(String.valueOf(profileInfo.height));

        birthDay.setDate(profileInfo.birthDay, profileInfo.birthMonth, profileInfo.birthYear);
        // The stored gender value is used directly as an index into the list preference's entries.
        gender.setValueIndex(profileInfo.gender);
        updatingPreferences = false;

        // The click listener is replaced each time onResult runs.
        setMainProfile.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (which == DialogInterface.BUTTON_POSITIVE) {

                            // Makes this profile the main one and saves it. Then it refreshes the
                            // spinner, reprocesses weight data with a null argument, and reruns
                            // onResult, which disables this item because the ids now match.
                            MainService.userSettings.weightMainProfile = profileInfo.id;
                            SettingsDatabase.updateSettings();

                            WeightFragment.updateProfileSpinner();

                            WeightUtil.processNewWeightData(null);

                            onResult(false);
                            onReset();
                        }
                    }
                };

                new AlertDialog.Builder(WeightProfileEditActivity.this)
                        .setMessage(getString(R.string.set_main_profile_hint))
                        .setPositiveButton(getString(R.string.yes), listener)
                        .setNegativeButton(getString(R.string.no), listener)
                        .show();

                return false;
            }
        });

        // The action is offered only when this profile is not already the main one.
        setMainProfile.setEnabled(profileInfo.id != MainService.userSettings.weightMainProfile);
    }

    @Override
    public void onReset() {

        PreferenceScreen preferenceScreen = getFragment().getPreferenceScreen();

        if (preferenceScreen == null) {
            return;
        }

        IntEditTextPreference height = (IntEditTextPreference) preferenceScreen.findPreference("height");

        // The summary is the field's text followed by the R.string.sm unit. For example, a stored
        // "175" shows as "175 " plus that string.
        height.setSummary(height.getText() + " " + getString(R.string.sm));
    }

    @Override
    public void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Ignores the writes that onResult makes itself.
        if (updatingPreferences) return;

        // Имя профиля
        profileInfo.name = sharedPreferences.getString("name", Constants.DEFAULT_PROFILE_NAME);

        // Пол
        profileInfo.gender = AppUtils.getIntPreference(sharedPreferences, "gender", Constants.defaultUserInfoGender);

        // Дата рождения
        String defaultVal = Constants.defaultUserInfoDay + "." + (Constants.defaultUserInfoMonth + 1) + "." + Constants.defaultUserInfoYear;
        // The fallback uses the day.month.year layout, with the month written one higher than
        // Constants.defaultUserInfoMonth.
        String dateString = sharedPreferences.getString("birthday", defaultVal);

        // The DatePreference static helpers parse the stored string into its year, month and day.
        profileInfo.birthYear = DatePreference.getYear(dateString);
        profileInfo.birthMonth = DatePreference.getMonth(dateString);
        profileInfo.birthDay = DatePreference.getDay(dateString);

        // Рост
        int height = AppUtils.getIntPreference(sharedPreferences, "height", Constants.defaultUserInfoHeight);

        // Height is clamped to 50..300. For example, 20 becomes 50 and 350 becomes 300. The
        // onResult call below then writes the clamped value back into the field.
        if (height < 50) { height = 50; }
        if (height > 300) { height = 300; }

        profileInfo.height = height;

        // The whole profile row is rewritten on each change.
        WeightProfileDB.updateProfile(profileInfo);

        showProfileName();
        WeightFragment.updateProfileSpinner();
        WeightFragment.reloadMeasurements();

        onResult(false);
        onReset();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        appContext = getApplicationContext();

        Intent intent = getIntent();

        if (intent != null) {

            // A profile is inserted only on first creation. After a recreation, savedInstanceState
            // is non-null, so the id saved in onSaveInstanceState is loaded instead of inserting
            // another profile.
            boolean newProfile = savedInstanceState == null && intent.getBooleanExtra("new_profile", false);

            if (newProfile) {

                ArrayList<ProfileData> list = WeightProfileDB.getProfileList();

                if (list == null) {
                    AppUtils.logDebug("WeightProfileEditActivity.onCreate list == null");
                    return;
                }

                final int gender = Constants.defaultUserInfoGender;
                final int height = Constants.defaultUserInfoHeight;

                // The loop counts up from 1 until a name is free. If "Profile 1" and "Profile 2"
                // exist, it settles on "Profile 3".
                int profileIndex = 1;
                String profileName;

                // Первое свободное имя вида "Profile N"
                do {
                    profileName = "Profile " + profileIndex;
                    profileIndex += 1;
                } while (WeightProfileDB.isProfileNameExists(profileName));

                // The id -1 is replaced by the value returned from insertProfile on the next line.
                profileInfo = new ProfileData(-1, profileName, gender, height, Constants.defaultUserInfoDay, Constants.defaultUserInfoMonth, Constants.defaultUserInfoYear);

                profileInfo.id = WeightProfileDB.insertProfile(profileInfo);

                // The new profile becomes the selected weight profile, and the selection is saved.
                MainService.userSettings.weightProfileId = profileInfo.id;
                SettingsDatabase.updateSettings();

                WeightFragment.updateProfileSpinner();
                WeightFragment.reloadMeasurements();
            } else {

                int profileId = intent.getIntExtra("id", Constants.DEFAULT_PROFILE_ID);
                // A saved id takes precedence over the intent extra, so a newly created profile is
                // reloaded after recreation.
                if (savedInstanceState != null) profileId = savedInstanceState.getInt("id", profileId);
                ProfileData storedProfile = WeightProfileDB.getProfile(profileId);

                if (storedProfile == null) {
                    AppUtils.logDebug("WeightProfileEditActivity.onCreate weightProfileDBInfo == null");
                    return;
                }

                profileInfo = storedProfile;
            }

            if (profileInfo == null) {
                AppUtils.logDebug("WeightProfileEditActivity.onCreate mWeightProfileDBInfo == null");
                return;
            }

            showProfileName();
        } else {
            AppUtils.logDebug("WeightProfileEditActivity.onCreate intent == null");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (profileInfo != null) {
            // Saves the id so that onCreate can reload the same profile after recreation.
            outState.putInt("id", profileInfo.id);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.toolbar_menu_delete, menu);
        return true;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Refreshes the profile list screen only once it has stored a context.
        if (WeightProfilesSettingsActivity.appContext != null) {
            WeightProfilesSettingsActivity.updateListView();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.toolbar_action_delete) {

            // A null list does nothing. A single remaining profile cannot be deleted, so the user
            // only sees a toast.
            ArrayList<ProfileData> list = WeightProfileDB.getProfileList();

            if (list == null) {
                return true;
            } else if (list.size() == 1) {
                AppUtils.showToast(appContext, getString(R.string.cannot_delete_last_profile), Toast.LENGTH_SHORT);
                return true;
            }

            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if (which == DialogInterface.BUTTON_POSITIVE) {

                        // The profile's measurements are deleted first, then the profile itself.
                        WeightDatabase.deleteByProfile(profileInfo.id);
                        WeightProfileDB.removeProfile(profileInfo.id);

                        // If the deleted profile was the main one, the first remaining profile
                        // becomes main. The size check covers an empty list.
                        if (profileInfo.id == MainService.userSettings.weightMainProfile) {
                            ArrayList<ProfileData> profiles = WeightProfileDB.getProfileList();
                            if (profiles != null) {
                                if (profiles.size() > 0) {
                                    MainService.userSettings.weightMainProfile = profiles.get(0).id;
                                    SettingsDatabase.updateSettings();
                                }
                            }
                        }

                        WeightProfilesSettingsActivity.updateListView();
                        WeightFragment.updateProfileSpinner();
                        WeightFragment.reloadMeasurements();

                        // Finishing runs onDestroy, which refreshes the profile list screen once
                        // more.
                        finish();
                    }
                }
            };

            new AlertDialog.Builder(WeightProfileEditActivity.this)
                    .setMessage(getString(R.string.confirm))
                    .setPositiveButton(getString(R.string.delete), listener)
                    .setNegativeButton(getString(R.string.close), listener)
                    .show();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
