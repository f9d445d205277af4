/*
 * Shows the band settings as a preference screen, fills it from the shared
 * MainService.userSettings, and hides items that the connected model (MainService.bandManager)
 * does not support. The listener set in onPreCreate receives onResult, which loads values and
 * wires click listeners, and onReset, which refreshes the sync summary. onPreferenceChanged
 * handles each edited key, either storing it in the app only or writing it to the band on a worker
 * thread first. In both cases it then reloads the screen from userSettings, so a rejected write
 * shows the stored value again. The applyingChange flag keeps a second change from being handled
 * while one is still being applied.
 */
package evmero.mibandmaster.settings;

import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.view.material_preference.IntEditTextPreference;
import evmero.mibandmaster.view.material_preference.MaterialMainActivity;
import evmero.mibandmaster.view.material_preference.MaterialPreferenceActivity;
import evmero.mibandmaster.view.material_preference.MiBandMenuItemsPreference;
import evmero.mibandmaster.view.material_preference.MiBandMenuItemsSortablePreference;
import evmero.mibandmaster.weather.WeatherSettingsActivity;

import unnamed.BandController;
import unnamed.Constants;
import unnamed.SettingsDatabase;
import unnamed.AppUtils;

/**
 * Acts as its own settings listener, so every callback below runs on this activity and shares its
 * three fields.
 */
public class MiBandSettingsActivity extends MaterialPreferenceActivity implements MaterialMainActivity.SettingsListener
{
    /**
     * True from the moment a band write is accepted until its result has been reloaded on the main
     * thread. While it is set, onPreferenceChanged ignores every key, including the changes
     * produced by onResult pushing stored values back into the widgets.
     */
    public boolean applyingChange;
    /**
     * Application context, used for toasts, from worker threads too, and for starting sub-screens.
     * Because it is not an activity context, those launches add FLAG_ACTIVITY_NEW_TASK.
     */
    public Context appContext;
    /**
     * Created and registered on the first smart_lock click only, then reused on later clicks. It
     * stays null until then, which is how onDestroy knows whether to unregister it.
     */
    public BroadcastReceiver bondReceiver;

    /**
     * Configures the parent screen: registers this activity as the listener, sets the title, and
     * sets the root key "miband_settings_preferences" that picks the preference hierarchy to show.
     * The status bar takes the toolbar color from MainActivity.
     */
    @Override public void onPreCreate(Bundle savedInstanceState)
    {
        setListener(MiBandSettingsActivity.this);
        setToolbarTitle(getString(R.string.bracelet));
        setRootKey("miband_settings_preferences");
        setStatusBarColor(MainActivity.toolbarColor);
    }

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Kept for the click listeners and the worker threads, which run after this method.
        appContext = getApplicationContext();
    }

    @Override public View onCreateView(String name, Context context, AttributeSet attrs)
    {return super.onCreateView(name, context, attrs);}

    /**
     * Copies every stored setting into its widget, makes the menu strings match the model, sets
     * the click listeners, and hides unsupported items. onPreferenceChanged calls it again after
     * each change, so it also reverts the widgets: a value that could not be written is replaced
     * by the one still in userSettings. Each call replaces the earlier click listeners rather than
     * adding more.
     */
    @Override public void onResult(boolean isInit)
    {
        // Without stored settings or a band manager nothing is filled in, and the screen keeps
        // whatever values it already had.
        if (MainService.userSettings == null || MainService.bandManager == null)
        {
            AppUtils.logInfo("MiBandSettingsActivity.onCreate MainService.mSettingsInfo == null");
            return;
        }

        final PreferenceScreen preferences = getPreferenceScreen();
        // Before the hierarchy exists there is nothing to fill. onPreferenceChanged and onReset
        // can still call this method safely in that state.
        if (preferences == null) return;

        // Each key looked up in this method must exist in the hierarchy. The results are used
        // without null checks, so a missing key throws on its first use.
        final Preference liftWristBrightPref = preferences.findPreference("lift_wrist_bright_config");
        liftWristBrightPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override public boolean onPreferenceClick(Preference preference)
            {
                Intent intent = new Intent(appContext, LiftWristBrightSettingsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
                // Returning false reports the click as not consumed, leaving the preference's
                // default click handling in place after the sub-screen is started.
                return false;
            }
        });

        final CheckBoxPreference flipWristPref = (CheckBoxPreference) preferences.findPreference("flip_wrist");
        // The stored flags are ints: only 1 checks the box, and 0 or any other value leaves it
        // unchecked.
        flipWristPref.setChecked(MainService.userSettings.flipWrist == 1);
        final CheckBoxPreference antiLostPref = (CheckBoxPreference) preferences.findPreference("anti_lost");
        antiLostPref.setChecked(MainService.userSettings.antiLost == 1);
        final CheckBoxPreference hourFormatPref = (CheckBoxPreference) preferences.findPreference("hour_format24");
        hourFormatPref.setChecked(MainService.userSettings.hourFormat24 == 1);
        final CheckBoxPreference goalRemindPref = (CheckBoxPreference) preferences.findPreference("goal_remind");
        goalRemindPref.setChecked(MainService.userSettings.goalRemind == 1);
        final CheckBoxPreference timeTypePref = (CheckBoxPreference) preferences.findPreference("time_type");
        timeTypePref.setChecked(MainService.userSettings.timeType == 1);
        final ListPreference dateFormatPref = (ListPreference) preferences.findPreference("date_format");
        // The stored dateFormat is used as a position in the list's entry values, not as a value,
        // so it must lie inside the list's range.
        dateFormatPref.setValueIndex(MainService.userSettings.dateFormat);
        final MiBandMenuItemsPreference menuItemsPref = (MiBandMenuItemsPreference) preferences.findPreference("menu_items");
        // The cast keeps only the low 8 bits of the stored int. For example, 300 becomes 44.
        menuItemsPref.setValue((byte) MainService.userSettings.menuItems);
        // Both sortable menus are looked up on every model. At most one is filled below, and the
        // visibility rules further down hide the one that does not apply.
        final MiBandMenuItemsSortablePreference menuItemsMb3Pref = (MiBandMenuItemsSortablePreference) preferences.findPreference("menu_items_mb3_str");
        final MiBandMenuItemsSortablePreference menuItemsMb5Pref = (MiBandMenuItemsSortablePreference) preferences.findPreference("menu_items_mb5_str");
        // Add or drop menu letters so the stored menu matches what the band supports
        if (MainService.bandManager.isMiBand3Or4())
        {
            // The check ignores case, but added letters are always uppercase. For example, "abc"
            // on a band with the timer menu becomes "abcT". Without the timer menu, both "t" and "T"
            // are removed.
            boolean hasLetter = MainService.userSettings.menuItemsMb3Str.toLowerCase().contains("t");
            if (MainService.bandManager.isMiBand3Family())
            {
                if (!hasLetter) MainService.userSettings.menuItemsMb3Str += "T";
            } else
            {
                if (hasLetter) MainService.userSettings.menuItemsMb3Str = MainService.userSettings.menuItemsMb3Str.replaceAll("[tT]", "");
            }
            // The "F" (NFC) letter is added on the NFC models of bands 3 and 4 and removed on their
            // plain models.
            hasLetter = MainService.userSettings.menuItemsMb3Str.toLowerCase().contains("f");
            if (MainService.bandManager.isMiBand3Nfc() || MainService.bandManager.isMiBand4Nfc())
            {
                if (!hasLetter) MainService.userSettings.menuItemsMb3Str += "F";
            } else
            {
                // On a model that passes isMiBand3Or4 but is neither a plain band 3 or 4 nor an
                // NFC one, the string is left as it is.
                if ((MainService.bandManager.isMiBand3() || MainService.bandManager.isMiBand4()) && hasLetter)
                    MainService.userSettings.menuItemsMb3Str = MainService.userSettings.menuItemsMb3Str.replaceAll("[fF]", "");
            }
            // No SettingsDatabase.updateSettings call follows in this method, so the adjusted
            // string changes only the in-memory userSettings. Because onResult runs after each
            // change, the adjustment is applied again on every reload.
            menuItemsMb3Pref.setValue(MainService.userSettings.menuItemsMb3Str);
        } else if (MainService.bandManager.isMiBand5Family())
        {
            // The "G" (NFC) letter is added on the band 5 NFC model and removed on the plain band 5.
            boolean hasGMenu = MainService.userSettings.menuItemsMb5Str.toLowerCase().contains("g");
            if (MainService.bandManager.isMiBand5Nfc())
            {
                if (!hasGMenu) MainService.userSettings.menuItemsMb5Str += "G";
            } else
            {
                // A band 5 family model that is neither the NFC nor the plain band 5 keeps its
                // letters unchanged.
                if (MainService.bandManager.isMiBand5() && hasGMenu)
                    MainService.userSettings.menuItemsMb5Str = MainService.userSettings.menuItemsMb5Str.replaceAll("[gG]", "");
            }
            menuItemsMb5Pref.setValue(MainService.userSettings.menuItemsMb5Str);
        }
        final CheckBoxPreference connectBroadPref = (CheckBoxPreference) preferences.findPreference("connected_broadcast");
        connectBroadPref.setChecked(MainService.userSettings.connectedBroadcast == 1);
        final CheckBoxPreference lockScreenPref = (CheckBoxPreference) preferences.findPreference("lock_screen");
        lockScreenPref.setChecked(MainService.userSettings.lockScreen == 1);
        final ListPreference languagePref = (ListPreference) preferences.findPreference("language_miband");
        // The stored language code is matched against the value array to find its position. If
        // nothing matches, for example an empty code, no index is set and the list keeps its
        // earlier value.
        String[] languages = getResources().getStringArray(R.array.miband3_languages_values);
        for (int i = 0; i < languages.length; i++)
            if (languages[i].equals(MainService.userSettings.languageMiband))
            {languagePref.setValueIndex(i);break;}
        final ListPreference emoticonsPref = (ListPreference) preferences.findPreference("emoticons");
        // emoticons and mute_method, like dateFormat, store positions into their lists.
        emoticonsPref.setValueIndex(MainService.userSettings.emoticons);
        // When activateService() returns false, BandController supplies the click listener for
        // this item. The emoticons branch of onPreferenceChanged also forces the default value in
        // that case.
        if (!BandController.activateService())
            emoticonsPref.setOnPreferenceClickListener(BandController.createClickListener(appContext));
        final ListPreference muteMethodPref = (ListPreference) preferences.findPreference("mute_method");
        muteMethodPref.setValueIndex(MainService.userSettings.muteMethod);

        // Each sub-screen below is opened the same way: a new intent on the application context
        // with FLAG_ACTIVITY_NEW_TASK. The listener returns false, as above.
        final Preference updateFwPref = preferences.findPreference("update_fw");
        updateFwPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override public boolean onPreferenceClick(Preference preference)
            {
                Intent intent = new Intent(appContext, UpdateFwActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
                return false;
            }
        });
        final Preference chooseWatchface = preferences.findPreference("choose_watchface");
        chooseWatchface.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override public boolean onPreferenceClick(Preference preference)
            {
                Intent intent = new Intent(appContext, ChooseWatchfaceActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
                return false;
            }
        });

        final Preference silentPref = preferences.findPreference("silent_config");
        silentPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override public boolean onPreferenceClick(Preference preference)
            {
                Intent intent = new Intent(appContext, SilentConfigSettingsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
                return false;
            }
        });

        final Preference sedentaryPref = preferences.findPreference("sedentary_config");
        sedentaryPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override public boolean onPreferenceClick(Preference preference)
            {
                Intent intent = new Intent(appContext, SedentaryConfigSettingsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
                return false;
            }
        });

        final Preference nightModePref = preferences.findPreference("nightmode_config");
        nightModePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override public boolean onPreferenceClick(Preference preference)
            {
                Intent intent = new Intent(appContext, NightModeConfigSettingsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
                return false;
            }
        });

        final Preference weatherPref = preferences.findPreference("weather");
        weatherPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override public boolean onPreferenceClick(Preference preference)
            {
                Intent intent = new Intent(appContext, WeatherSettingsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
                return false;
            }
        });

        final Preference passwordPref = preferences.findPreference("password");
        passwordPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override public boolean onPreferenceClick(Preference preference)
            {
                Intent intent = new Intent(appContext, PasswordSettingsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
                return false;
            }
        });

        // Registers the bond receiver once, then, only if the band connection checks out, starts
        // bonding and opens the system security settings.
        final Preference smartLockPref = preferences.findPreference("smart_lock");
        smartLockPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override public boolean onPreferenceClick(Preference pref)
            {
                if (bondReceiver == null)
                {
                    bondReceiver = new BroadcastReceiver()
                    {
                        public void onReceive(Context context, final Intent intent)
                        {
                            // Broadcasts other than bond-state changes are ignored, even though
                            // the filter below admits only that action.
                            if (intent == null || intent.getAction() == null || !intent.getAction().equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED))
                                return;
                            // A missing extra gives -1, which never equals BOND_BONDED, so no
                            // toast is shown.
                            int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                            BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                            // The toast is shown only when the band bonds and its address matches
                            // userSettings.macAddress, compared without case.
                            if (state == BluetoothDevice.BOND_BONDED &&
                                    bluetoothDevice != null && MainService.userSettings.macAddress.equalsIgnoreCase(bluetoothDevice.getAddress()))
                                AppUtils.showToast(appContext, R.string.done, Toast.LENGTH_SHORT);
                        }
                    };
                    IntentFilter bondFilter = new IntentFilter();
                    bondFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                    // Registered on this activity rather than on appContext, which is why
                    // onDestroy must unregister it.
                    registerReceiver(bondReceiver, bondFilter);
                }
                // Without an authenticated connection (checkConnection) the click does nothing
                // except register the receiver.
                if (MainService.bandManager.checkConnection())
                {
                    // Bonding is started on its own thread while the settings screen opens at
                    // once. Its outcome arrives only through bondReceiver.
                    new Thread(new Runnable() { @Override public void run() {MainService.bandManager.device.createBond();}}).start();
                    // If no activity handles the security settings action, the general Settings
                    // screen is opened instead. That second launch has no catch of its own.
                    try {startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));}
                    catch (ActivityNotFoundException e) {e.printStackTrace();startActivity(new Intent(Settings.ACTION_SETTINGS));}
                }
                return false;
            }
        });

        final IntEditTextPreference intervalSyncPref = (IntEditTextPreference) preferences.findPreference("interval_sync");
        // The stored int is shown as text in the edit field. onReset builds the summary from this
        // text.
        intervalSyncPref.setText(String.valueOf(MainService.userSettings.intervalSync));
        if (!BandController.activateService())
            intervalSyncPref.setOnPreferenceClickListener(BandController.createClickListener(appContext));

        // Switch off the preferences the connected band does not support
        if (MainService.bandManager.isMiBand1Family())
        {
            liftWristBrightPref.setVisible(false);
            flipWristPref.setVisible(false);
            antiLostPref.setVisible(false);
            hourFormatPref.setVisible(false);
            goalRemindPref.setVisible(false);
            timeTypePref.setVisible(false);
            menuItemsPref.setVisible(false);
            silentPref.setVisible(false);
            sedentaryPref.setVisible(false);
            muteMethodPref.setVisible(false);
        }
        // Each sortable menu stays visible only on its own family, matching the filling done
        // above.
        if (!MainService.bandManager.isMiBand5Family()) menuItemsMb5Pref.setVisible(false);
        if (!MainService.bandManager.isMiBand3Or4()) menuItemsMb3Pref.setVisible(false);
        // Models that pass isMiBand3OrLaterFamily lose the older menu and toggles. All others lose
        // the items that exist only on those models.
        if (MainService.bandManager.isMiBand3OrLaterFamily())
        {
            menuItemsPref.setVisible(false);
            timeTypePref.setVisible(false);
            flipWristPref.setVisible(false);
            antiLostPref.setVisible(false);
        } else
        {
            weatherPref.setVisible(false);
            lockScreenPref.setVisible(false);
            nightModePref.setVisible(false);
            languagePref.setVisible(false);
            emoticonsPref.setVisible(false);
        }
        // The date format is shown only for the band 3 family.
        if (!MainService.bandManager.isMiBand3Family()) dateFormatPref.setVisible(false);
        if (MainService.bandManager.isMiBand4OrLater()) silentPref.setVisible(false);
        // Applied after the branch above, so on a model where isMiBand3Nfc() is true the language
        // list is hidden whatever that branch did.
        if (MainService.bandManager.isMiBand3Nfc()) languagePref.setVisible(false);
        // Password and watchface choice both need isMiBand4OrLater() to be true.
        if (!MainService.bandManager.isMiBand4OrLater()) passwordPref.setVisible(false);
        if (!MainService.bandManager.isMiBand4OrLater()) chooseWatchface.setVisible(false);
    }

    /**
     * Rebuilds the sync interval summary. The on/off decision comes from the stored intervalSync,
     * but the number shown comes from the field's current text. For example, stored 30 with text
     * "30" fills every_minutes with "30", while stored 0 shows the off string.
     */
    @Override public void onReset()
    {
        final PreferenceScreen preferences = getPreferenceScreen();
        if (preferences == null) return;

        final IntEditTextPreference intervalSyncPref = (IntEditTextPreference) preferences.findPreference("interval_sync");
        if (MainService.userSettings == null) return;
        if (MainService.userSettings.intervalSync > 0)
            intervalSyncPref.setSummary(String.format(getString(R.string.every_minutes), intervalSyncPref.getText()));
        else
            intervalSyncPref.setSummary(getString(R.string.off));
    }

    /**
     * Handles one changed key. The three keys kept only in the app are stored at once on the main
     * thread. Every other key first needs checkConnection() to succeed and is then written to the
     * band on a worker thread.
     */
    @Override public void onPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // A change that arrives while another one is still being applied, or while its reload
        // runs, is dropped without a UI revert.
        if (applyingChange) return;
        if (MainService.userSettings == null || MainService.bandManager == null)
        {
            AppUtils.logInfo("MiBandSettingsActivity.onPreferenceSettingsChanged MainService.mSettingsInfo == null || MainService.mMiBandApi == null");
            // Reloading here puts back whatever the screen showed before. onResult and onReset
            // each return early on the missing state they check.
            onResult(false);
            onReset();
            return;
        }
        // Emoticons, interval_sync and mute_method are only stored in the app. Every other key
        // needs checkConnection(). Otherwise the change is dropped and the UI reverted.
        if (key.equals("emoticons") || key.equals("interval_sync") || key.equals("mute_method")
                || MainService.bandManager.checkConnection())
            applyingChange = true;
        else
        {
            // The edited widget is reset to the value still stored in userSettings, so the screen
            // never shows a setting the band did not receive.
            onResult(false);
            onReset();
            return;
        }
        // Each band branch follows the same pattern. It reads the new value with its default from
        // Constants, then calls the matching write on a worker thread. On failure it shows
        // write_error and leaves userSettings unchanged. On success it updates the field and saves
        // the settings. In both cases it posts onResult and onReset to the main thread and clears
        // applyingChange only after them, so the reload's own widget updates are still ignored.
        if (key.equals("flip_wrist"))
        {
            final int value = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "flip_wrist", Constants.defaultFlipWrist);
            new Thread(new Runnable() { @Override public void run()
            {
                if (!MainService.bandManager.miBand2Util.setFlipWrist(value == 1))
                    AppUtils.showToast(appContext, appContext.getString(R.string.write_error), Toast.LENGTH_SHORT);
                else
                {
                    MainService.userSettings.flipWrist = value;
                    SettingsDatabase.updateSettings();
                }
                // Widget and summary updates must run on the main looper, so the reload is posted
                // there instead of running on this worker thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() { @Override public void run()
                {onResult(false);onReset();applyingChange = false;}});
            }}).start();
        } else if (key.equals("anti_lost"))
        {
            final int value = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "anti_lost", Constants.defaultAntiLost);
            new Thread(new Runnable() { @Override public void run()
            {
                if (!MainService.bandManager.miBand2Util.setAntiLost(value == 1))
                    AppUtils.showToast(appContext, appContext.getString(R.string.write_error), Toast.LENGTH_SHORT);
                else
                {
                    MainService.userSettings.antiLost = value;
                    SettingsDatabase.updateSettings();
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() { @Override public void run()
                {onResult(false);onReset();applyingChange = false;}});
            }}).start();
        } else if (key.equals("hour_format24"))
        {
            final int value = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "hour_format24", Constants.defaultHourFormat24);
            new Thread(new Runnable() { @Override public void run()
            {
                if (!MainService.bandManager.miBand2Util.setTimeFormat(value == 1))
                    AppUtils.showToast(appContext, appContext.getString(R.string.write_error), Toast.LENGTH_SHORT);
                else
                {
                    MainService.userSettings.hourFormat24 = value;
                    SettingsDatabase.updateSettings();
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() { @Override public void run()
                {onResult(false);onReset();applyingChange = false;}});
            }}).start();
        } else if (key.equals("goal_remind"))
        {
            final int value = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "goal_remind", Constants.defaultGoalRemind);
            new Thread(new Runnable() { @Override public void run()
            {
                if (!MainService.bandManager.miBand2Util.setGoalRemind(value == 1))
                    AppUtils.showToast(appContext, appContext.getString(R.string.write_error), Toast.LENGTH_SHORT);
                else
                {
                    MainService.userSettings.goalRemind = value;
                    SettingsDatabase.updateSettings();
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() { @Override public void run()
                {onResult(false);onReset();applyingChange = false;}});
            }}).start();
        } else if (key.equals("time_type"))
        {
            final int value = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "time_type", Constants.defaultTimeType);
            new Thread(new Runnable() { @Override public void run()
            {
                // The checkbox is sent to the band as 3 when checked and 0 when not, while
                // userSettings keeps 1 or 0 as for the other flags.
                if (!MainService.bandManager.miBand2Util.setTimeType((byte) (value == 1?3:0)))
                    AppUtils.showToast(appContext, appContext.getString(R.string.write_error), Toast.LENGTH_SHORT);
                else
                {
                    MainService.userSettings.timeType = value;
                    SettingsDatabase.updateSettings();
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() { @Override public void run()
                {onResult(false);onReset();applyingChange = false;}});
            }}).start();
        } else if (key.equals("date_format"))
        {
            // Read as an int, the same kind of value onResult passes to setValueIndex.
            final int value = AppUtils.getIntPreference(sharedPreferences, "date_format", Constants.defaultDateFormat);
            new Thread(new Runnable() { @Override public void run()
            {
                if (!MainService.bandManager.miBand2Util.setDateFormat(value))
                    AppUtils.showToast(appContext, appContext.getString(R.string.write_error), Toast.LENGTH_SHORT);
                else
                {
                    MainService.userSettings.dateFormat = value;
                    SettingsDatabase.updateSettings();
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() { @Override public void run()
                {onResult(false);onReset();applyingChange = false;}});
            }}).start();
        } else if (key.equals("lock_screen"))
        {
            final int value = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "lock_screen", Constants.defaultLockScreen);
            new Thread(new Runnable() { @Override public void run()
            {
                if (!MainService.bandManager.miBand2Util.setLockScreen(value == 1))
                    AppUtils.showToast(appContext, appContext.getString(R.string.write_error), Toast.LENGTH_SHORT);
                else
                {
                    MainService.userSettings.lockScreen = value;
                    SettingsDatabase.updateSettings();
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() { @Override public void run()
                {onResult(false);onReset();applyingChange = false;}});
            }}).start();
        } else if (key.equals("menu_items"))
        {
            final int value = AppUtils.getIntPreference(sharedPreferences, "menu_items", Constants.defaultMenuItems);
            new Thread(new Runnable() { @Override public void run()
            {
                // As in onResult, only the low 8 bits reach the band; the full int is stored.
                if (!MainService.bandManager.miBand2Util.setMenuItems((byte) value))
                    AppUtils.showToast(appContext, appContext.getString(R.string.write_error), Toast.LENGTH_SHORT);
                else
                {
                    MainService.userSettings.menuItems = value;
                    SettingsDatabase.updateSettings();
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() { @Override public void run()
                {onResult(false);onReset();applyingChange = false;}});
            }}).start();
        } else if (key.equals("menu_items_mb3_str"))
        {
            // The sortable menus are sent and stored as the raw letter string, without the letter
            // fixes that onResult makes.
            final String value = sharedPreferences.getString("menu_items_mb3_str", Constants.defaultMenuItemsMb3Str);
            new Thread(new Runnable() { @Override public void run()
            {
                if (!MainService.bandManager.miBand2Util.setMenuItemsMb3(value))
                    AppUtils.showToast(appContext, appContext.getString(R.string.write_error), Toast.LENGTH_SHORT);
                else
                {
                    MainService.userSettings.menuItemsMb3Str = value;
                    SettingsDatabase.updateSettings();
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() { @Override public void run()
                {onResult(false);onReset();applyingChange = false;}});
            }}).start();
        } else if (key.equals("menu_items_mb5_str"))
        {
            final String value = sharedPreferences.getString("menu_items_mb5_str", Constants.defaultMenuItemsMb5Str);
            new Thread(new Runnable() { @Override public void run()
            {
                if (!MainService.bandManager.miBand2Util.setMenuItemsMb5(value))
                    AppUtils.showToast(appContext, appContext.getString(R.string.write_error), Toast.LENGTH_SHORT);
                else
                {
                    MainService.userSettings.menuItemsMb5Str = value;
                    SettingsDatabase.updateSettings();
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() { @Override public void run()
                {onResult(false);onReset();applyingChange = false;}});
            }}).start();
        } else if (key.equals("language_miband"))
        {
            // The language is stored as its code string, the form onResult matches against the
            // value array.
            final String value = sharedPreferences.getString("language_miband", Constants.defaultLanguageMiband);
            new Thread(new Runnable() { @Override public void run()
            {
                if (!MainService.bandManager.miBand2Util.setLanguage(value))
                    AppUtils.showToast(appContext, appContext.getString(R.string.write_error), Toast.LENGTH_SHORT);
                else
                {
                    MainService.userSettings.languageMiband = value;
                    SettingsDatabase.updateSettings();
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() { @Override public void run()
                {onResult(false);onReset();applyingChange = false;}});
            }}).start();
        } else if (key.equals("emoticons"))
        {
            // No band write happens for this key, so the flag is cleared at once and the work
            // stays on the main thread.
            applyingChange = false;
            MainService.userSettings.emoticons = AppUtils.getIntPreference(sharedPreferences, "emoticons", Constants.defaultEmoticons);
            // Without an active service, the stored choice is replaced by the default. The
            // onResult call below then moves the list back to that default.
            if (!BandController.activateService())
                MainService.userSettings.emoticons = Constants.defaultEmoticons;
            SettingsDatabase.updateSettings();
            onResult(false);
            onReset();
        } else if (key.equals("mute_method"))
        {
            applyingChange = false;
            // Stored only in the app, with no connection check, like emoticons.
            MainService.userSettings.muteMethod = AppUtils.getIntPreference(sharedPreferences, "mute_method", Constants.defaultMuteMethod);
            SettingsDatabase.updateSettings();
            onResult(false);
            onReset();
        } else if (key.equals("connected_broadcast"))
        {
            // Written on every model, but through a different call depending on isMiBand2Plus, as
            // noted below.
            final int value = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "connected_broadcast", Constants.defaultConnectedBroadcast);
            new Thread(new Runnable() { @Override public void run()
            {
                // Mi Band 2 and later are written through miBand2Util, and others through miBand1Util.
                // Both report failure the same way.
                if (MainService.bandManager.isMiBand2Plus() ?
                        !MainService.bandManager.miBand2Util.setConnectedBroadcast(value == 1) :
                        !MainService.bandManager.miBand1Util.setDeviceNameFlag(value == 1))
                    AppUtils.showToast(appContext, appContext.getString(R.string.write_error), Toast.LENGTH_SHORT);
                else
                {
                    MainService.userSettings.connectedBroadcast = value;
                    SettingsDatabase.updateSettings();
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() { @Override public void run()
                {onResult(false);onReset();applyingChange = false;}});
            }}).start();
        } else if (key.equals("interval_sync"))
        {
            // Stored only in the app. In both cases the value is saved before sync() and
            // scheduleSyncAlarm() run, so both read the new interval from userSettings.
            applyingChange = false;
            if (!BandController.activateService())
            {
                // Without an active service, syncing is forced off. onResult then resets the field
                // text to "0".
                MainService.userSettings.intervalSync = 0;
                SettingsDatabase.updateSettings();
                MainService.bandManager.sync();
                MainService.bandManager.scheduleSyncAlarm();
                onResult(false);
                onReset();
            } else
            {
                int val = AppUtils.getIntPreference(sharedPreferences, "interval_sync", Constants.defaultIntervalSync);
                // The entry is clamped to the range 0 to 1440 before storing. For example, -5
                // becomes 0 and 2000 becomes 1440.
                if (val < 0) val = 0;
                if (val > 1440) val = 1440;
                MainService.userSettings.intervalSync = val;
                SettingsDatabase.updateSettings();
                MainService.bandManager.sync();
                MainService.bandManager.scheduleSyncAlarm();
                // Only the summary is refreshed here; onResult is not called, so the field is not
                // reloaded.
                onReset();
            }
        } else
        {
            // A key of another screen, changed late, is not handled here.
            applyingChange = false;
        }
    }

    /**
     * Unregisters the bond receiver registered on this activity, but only if a smart_lock click
     * created it. A receiver still registered on a destroyed activity is reported by Android as
     * leaked.
     */
    @Override public void onDestroy()
    {
        super.onDestroy();
        if (bondReceiver != null)
        {
            unregisterReceiver(bondReceiver);
        }
    }
}
