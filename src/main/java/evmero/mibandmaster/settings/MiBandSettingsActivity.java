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
import unnamed.jh;
import unnamed.SettingsDatabase;
import unnamed.AppUtils;

/**
 * Settings screen for the band. It fills the preferences from MainService.userSettings and sends
 * each change to the band on a worker thread. The stored value changes only if the band write
 * succeeds.
 */
public class MiBandSettingsActivity extends MaterialPreferenceActivity implements MaterialMainActivity.SettingsListener
{
    /**
     * Set while a change is being applied. Change events that arrive meanwhile are dropped,
     * including the ones fired when the screen reloads its own values.
     */
    public boolean applyingChange;
    public Context appContext;
    /**
     * Created on the first smart lock click and registered on this activity. It stays registered
     * until onDestroy.
     */
    public BroadcastReceiver bondReceiver;

    /**
     * Registers this activity as the settings listener, so onResult, onReset and
     * onPreferenceChanged are called here.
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
        appContext = getApplicationContext();
    }

    @Override public View onCreateView(String name, Context context, AttributeSet attrs)
    {return super.onCreateView(name, context, attrs);}

    /**
     * Loads every preference from MainService.userSettings and sets which ones apply to the
     * connected band. It is called again after each change, which resets the UI to the stored
     * values, so a failed write shows the old value again.
     */
    @Override public void onResult(boolean isRoute)
    {
        // Without stored settings nothing is filled in, and the screen keeps whatever values it
        // already had.
        if (MainService.userSettings == null)
        {
            AppUtils.logMessage("MiBandSettingsActivity.onCreate MainService.mSettingsInfo == null");
            return;
        }

        final jh preferences = getPreferenceScreen();
        if (preferences == null) return;

        final Preference liftWristBrightPref = preferences.f("lift_wrist_bright_config");
        // The activity is started from the application context, which needs
        // FLAG_ACTIVITY_NEW_TASK. Returning false leaves normal click handling in place.
        liftWristBrightPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override public boolean onPreferenceClick(Preference preference)
            {
                Intent intent = new Intent(appContext, LiftWristBrightSettingsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
                return false;
            }
        });

        final CheckBoxPreference flipWristPref = (CheckBoxPreference) preferences.f("flip_wrist");
        // Flags are stored as ints, and only 1 counts as checked. Any other value shows as
        // unchecked.
        flipWristPref.setChecked(MainService.userSettings.flipWrist == 1);
        final CheckBoxPreference antiLostPref = (CheckBoxPreference) preferences.f("anti_lost");
        antiLostPref.setChecked(MainService.userSettings.antiLost == 1);
        final CheckBoxPreference hourFormatPref = (CheckBoxPreference) preferences.f("hour_format24");
        hourFormatPref.setChecked(MainService.userSettings.hourFormat24 == 1);
        final CheckBoxPreference goalRemindPref = (CheckBoxPreference) preferences.f("goal_remind");
        goalRemindPref.setChecked(MainService.userSettings.goalRemind == 1);
        final CheckBoxPreference timeTypePref = (CheckBoxPreference) preferences.f("time_type");
        timeTypePref.setChecked(MainService.userSettings.timeType == 1);
        final ListPreference dateFormatPref = (ListPreference) preferences.f("date_format");
        // The stored int is used as an index into the list entries, so it must be within range.
        // The same holds for emoticons and muteMethod below.
        dateFormatPref.setValueIndex(MainService.userSettings.dateFormat);
        final MiBandMenuItemsPreference menuItemsPref = (MiBandMenuItemsPreference) preferences.f("menu_items");
        // The cast keeps only the low 8 bits. For example, 0x1FF becomes (byte) -1.
        menuItemsPref.setValue((byte) MainService.userSettings.menuItems);
        final MiBandMenuItemsSortablePreference menuItemsMb3Pref = (MiBandMenuItemsSortablePreference) preferences.f("menu_items_mb3_str");
        final MiBandMenuItemsSortablePreference menuItemsMb5Pref = (MiBandMenuItemsSortablePreference) preferences.f("menu_items_mb5_str");
        // Add or drop menu letters so the stored menu matches what the band supports
        if (MainService.bandManager.supportsMb3Menu())
        {
            // The check ignores case, but added letters are always uppercase. For example, "abc"
            // on a band with the time menu becomes "abcT". Without the time menu, both "t" and "T"
            // are removed.
            boolean isWeather = MainService.userSettings.menuItemsMb3.toLowerCase().contains("t");
            if (MainService.bandManager.supportsTimeMenu())
            {
                if (!isWeather) MainService.userSettings.menuItemsMb3 += "T";
            } else
            {
                if (isWeather) MainService.userSettings.menuItemsMb3 = MainService.userSettings.menuItemsMb3.replaceAll("[tT]", "");
            }
            // The "F" letter is added for old or new bands. On other bands it is removed only when
            // find phone or the weather menu is supported, and otherwise it is left as it is.
            isWeather = MainService.userSettings.menuItemsMb3.toLowerCase().contains("f");
            if (MainService.bandManager.isOldBand() || MainService.bandManager.isNewBand())
            {
                if (!isWeather) MainService.userSettings.menuItemsMb3 += "F";
            } else
            {
                if ((MainService.bandManager.supportsFindPhone() || MainService.bandManager.supportsWeatherMenu()) && isWeather)
                    MainService.userSettings.menuItemsMb3 = MainService.userSettings.menuItemsMb3.replaceAll("[fF]", "");
            }
            // The adjusted string is changed in memory only. It is not written to the database
            // here.
            menuItemsMb3Pref.setValue(MainService.userSettings.menuItemsMb3);
        } else if (MainService.bandManager.supportsMb5Menu())
        {
            // The "G" letter is added when supported. Otherwise it is removed only on bands where
            // hasGMenuOld() holds.
            boolean hasGMenu = MainService.userSettings.menuItemsMb5.toLowerCase().contains("g");
            if (MainService.bandManager.supportsGMenu())
            {
                if (!hasGMenu) MainService.userSettings.menuItemsMb5 += "G";
            } else
            {
                if (MainService.bandManager.hasGMenuOld() && hasGMenu)
                    MainService.userSettings.menuItemsMb5 = MainService.userSettings.menuItemsMb5.replaceAll("[gG]", "");
            }
            menuItemsMb5Pref.setValue(MainService.userSettings.menuItemsMb5);
        }
        final CheckBoxPreference connectBroadPref = (CheckBoxPreference) preferences.f("connected_broadcast");
        connectBroadPref.setChecked(MainService.userSettings.connectedBroadcast == 1);
        final CheckBoxPreference lockScreenPref = (CheckBoxPreference) preferences.f("lock_screen");
        lockScreenPref.setChecked(MainService.userSettings.lockScreen == 1);
        final ListPreference languagePref = (ListPreference) preferences.f("language_miband");
        String[] languages = getResources().getStringArray(R.array.miband3_languages_values);
        // Matches the stored language code against the value array. If nothing matches, the list
        // keeps its previous selection.
        for (int i = 0; i < languages.length; i++)
            if (languages[i].equals(MainService.userSettings.language))
            {languagePref.setValueIndex(i);break;}
        final ListPreference emoticonsPref = (ListPreference) preferences.f("emoticons");
        emoticonsPref.setValueIndex(MainService.userSettings.emoticons);
        // When the service is not activated, the click listener from BandController is attached to
        // emoticons. The same is done for interval_sync below.
        if (!BandController.activateService())
            emoticonsPref.setOnPreferenceClickListener(BandController.createClickListener(appContext));
        final ListPreference takeoffPref = (ListPreference) preferences.f("mute_method");
        takeoffPref.setValueIndex(MainService.userSettings.muteMethod);

        final Preference updateFwPref = preferences.f("update_fw");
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
        final Preference chooseWatchface = preferences.f("choose_watchface");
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

        final Preference silentPref = preferences.f("silent_config");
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

        final Preference sedentaryPref = preferences.f("sedentary_config");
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

        final Preference nightModePref = preferences.f("nightmode_config");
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

        final Preference weatherPref = preferences.f("weather");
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

        final Preference passwordPref = preferences.f("password");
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

        final Preference smartLockPref = preferences.f("smart_lock");
        smartLockPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override public boolean onPreferenceClick(Preference pref)
            {
                // The null check registers the receiver only once, however often the item is
                // clicked.
                if (bondReceiver == null)
                {
                    bondReceiver = new BroadcastReceiver()
                    {
                        public void onReceive(Context context, final Intent intent)
                        {
                            // Only bond state broadcasts are handled. A missing intent or action
                            // is ignored.
                            if (intent == null || intent.getAction() == null || !intent.getAction().equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED))
                                return;
                            int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                            BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                            // The toast is shown only when the band bonds and its address matches
                            // deviceAddress, compared without case.
                            if (state == BluetoothDevice.BOND_BONDED &&
                                    bluetoothDevice != null && MainService.userSettings.deviceAddress.equalsIgnoreCase(bluetoothDevice.getAddress()))
                                AppUtils.showToastById(appContext, R.string.done, Toast.LENGTH_SHORT);
                        }
                    };
                    IntentFilter f1 = new IntentFilter();
                    f1.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                    registerReceiver(bondReceiver, f1);
                }
                // Without security permission the click does nothing except register the receiver.
                if (MainService.bandManager.isSecurityAllowed())
                {
                    // Bonding runs on its own thread, so the click returns at once.
                    new Thread(new Runnable() { @Override public void run() {MainService.bandManager.securityHelper.startBonding();}}).start();
                    // Some devices have no security settings screen, so the general settings
                    // screen is opened instead.
                    try {startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));}
                    catch (ActivityNotFoundException e) {e.printStackTrace();startActivity(new Intent(Settings.ACTION_SETTINGS));}
                }
                return false;
            }
        });

        final IntEditTextPreference intervalSyncPref = (IntEditTextPreference) preferences.f("interval_sync");
        intervalSyncPref.setText(String.valueOf(MainService.userSettings.intervalSync));
        if (!BandController.activateService())
            intervalSyncPref.setOnPreferenceClickListener(BandController.createClickListener(appContext));

        // Switch off the preferences the connected band does not support
        if (MainService.bandManager.isLiteMode())
        {
            liftWristBrightPref.A0(false);
            flipWristPref.A0(false);
            antiLostPref.A0(false);
            hourFormatPref.A0(false);
            goalRemindPref.A0(false);
            timeTypePref.A0(false);
            menuItemsPref.A0(false);
            silentPref.A0(false);
            sedentaryPref.A0(false);
            takeoffPref.A0(false);
        }
        if (!MainService.bandManager.supportsMb5Menu()) menuItemsMb5Pref.A0(false);
        if (!MainService.bandManager.supportsMb3Menu()) menuItemsMb3Pref.A0(false);
        // Simple bands and other bands have opposite sets of preferences turned off.
        if (MainService.bandManager.isSimpleBand())
        {
            menuItemsPref.A0(false);
            timeTypePref.A0(false);
            flipWristPref.A0(false);
            antiLostPref.A0(false);
        } else
        {
            weatherPref.A0(false);
            lockScreenPref.A0(false);
            nightModePref.A0(false);
            languagePref.A0(false);
            emoticonsPref.A0(false);
        }
        if (!MainService.bandManager.supportsTimeMenu()) dateFormatPref.A0(false);
        if (MainService.bandManager.supportsSilentMode()) silentPref.A0(false);
        if (MainService.bandManager.isOldBand()) languagePref.A0(false);
        if (!MainService.bandManager.supportsAdvanced()) passwordPref.A0(false);
        if (!MainService.bandManager.supportsAdvanced()) chooseWatchface.A0(false);
    }

    /**
     * Sets the interval summary. Whether it shows "off" depends on the stored intervalSync, while
     * the minute count comes from the field's text.
     */
    @Override public void onReset()
    {
        final jh preferences = getPreferenceScreen();
        if (preferences == null) return;

        final IntEditTextPreference intervalSyncPref = (IntEditTextPreference) preferences.f("interval_sync");
        if (MainService.userSettings.intervalSync > 0)
            intervalSyncPref.setSummary(String.format(getString(R.string.every_minutes), intervalSyncPref.getText()));
        else
            intervalSyncPref.setSummary(getString(R.string.off));
    }

    /**
     * Called for every preference change. Changes that reach the band are written on a worker
     * thread, then the UI is reloaded on the main thread.
     */
    @Override public void onPreferenceChanged(SharedPreferences sharedPreferences, String pref)
    {
        // Drops changes fired while a change is in progress or while the screen reloads its
        // values.
        if (applyingChange) return;
        if (MainService.userSettings == null || MainService.bandManager == null)
        {
            // Nothing can be sent without settings or a band manager, so the UI is reset to what
            // is stored.
            AppUtils.logMessage("MiBandSettingsActivity.onPreferenceSettingsChanged MainService.mSettingsInfo == null || MainService.mMiBandApi == null");
            onResult(false);
            onReset();
            return;
        }
        // Emoticons, interval_sync and mute_method are only stored in the app. Every other key
        // needs isSecurityAllowed(). Otherwise the change is dropped and the UI reverted.
        if (pref.equals("emoticons") || pref.equals("interval_sync") || pref.equals("mute_method")
                || MainService.bandManager.isSecurityAllowed())
            applyingChange = true;
        else
        {
            onResult(false);
            onReset();
            return;
        }
        // Each band setting follows the same pattern. The value is written to the band, and only
        // on success is it copied to userSettings and saved, so stored values always match what
        // the band accepted.
        if (pref.equals("flip_wrist"))
        {
            final int value = AppUtils.getCheckBoxValue(sharedPreferences, "flip_wrist", Constants.DEFAULT_FLIP_WRIST);
            new Thread(new Runnable() { @Override public void run()
            {
                if (!MainService.bandManager.miBandApi.setFlipWrist(value == 1))
                    AppUtils.showToast(appContext, appContext.getString(R.string.write_error), Toast.LENGTH_SHORT);
                else
                {
                    MainService.userSettings.flipWrist = value;
                    SettingsDatabase.updateSettings();
                }
                // The flag is cleared only after onResult and onReset. This way their own
                // preference updates hit the guard instead of sending the value again.
                new Handler(Looper.getMainLooper()).post(new Runnable() { @Override public void run()
                {onResult(false);onReset();applyingChange = false;}});
            }}).start();
        } else if (pref.equals("anti_lost"))
        {
            final int value = AppUtils.getCheckBoxValue(sharedPreferences, "anti_lost", Constants.DEFAULT_ANTI_LOST);
            new Thread(new Runnable() { @Override public void run()
            {
                if (!MainService.bandManager.miBandApi.setAntiLost(value == 1))
                    AppUtils.showToast(appContext, appContext.getString(R.string.write_error), Toast.LENGTH_SHORT);
                else
                {
                    MainService.userSettings.antiLost = value;
                    SettingsDatabase.updateSettings();
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() { @Override public void run()
                {onResult(false);onReset();applyingChange = false;}});
            }}).start();
        } else if (pref.equals("hour_format24"))
        {
            final int value = AppUtils.getCheckBoxValue(sharedPreferences, "hour_format24", Constants.DEFAULT_HOUR_FORMAT24);
            new Thread(new Runnable() { @Override public void run()
            {
                if (!MainService.bandManager.miBandApi.setHourFormat24(value == 1))
                    AppUtils.showToast(appContext, appContext.getString(R.string.write_error), Toast.LENGTH_SHORT);
                else
                {
                    MainService.userSettings.hourFormat24 = value;
                    SettingsDatabase.updateSettings();
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() { @Override public void run()
                {onResult(false);onReset();applyingChange = false;}});
            }}).start();
        } else if (pref.equals("goal_remind"))
        {
            final int value = AppUtils.getCheckBoxValue(sharedPreferences, "goal_remind", Constants.DEFAULT_GOAL_REMIND);
            new Thread(new Runnable() { @Override public void run()
            {
                if (!MainService.bandManager.miBandApi.setGoalRemind(value == 1))
                    AppUtils.showToast(appContext, appContext.getString(R.string.write_error), Toast.LENGTH_SHORT);
                else
                {
                    MainService.userSettings.goalRemind = value;
                    SettingsDatabase.updateSettings();
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() { @Override public void run()
                {onResult(false);onReset();applyingChange = false;}});
            }}).start();
        } else if (pref.equals("time_type"))
        {
            final int value = AppUtils.getCheckBoxValue(sharedPreferences, "time_type", Constants.DEFAULT_TIME_TYPE);
            new Thread(new Runnable() { @Override public void run()
            {
                // The band is sent 3 when on and 0 when off, while 1 or 0 is stored.
                if (!MainService.bandManager.miBandApi.setTimeType((byte) (value == 1?3:0)))
                    AppUtils.showToast(appContext, appContext.getString(R.string.write_error), Toast.LENGTH_SHORT);
                else
                {
                    MainService.userSettings.timeType = value;
                    SettingsDatabase.updateSettings();
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() { @Override public void run()
                {onResult(false);onReset();applyingChange = false;}});
            }}).start();
        } else if (pref.equals("date_format"))
        {
            final int value = AppUtils.getIntValue(sharedPreferences, "date_format", Constants.DEFAULT_DATE_FORMAT);
            new Thread(new Runnable() { @Override public void run()
            {
                if (!MainService.bandManager.miBandApi.setDateFormat(value))
                    AppUtils.showToast(appContext, appContext.getString(R.string.write_error), Toast.LENGTH_SHORT);
                else
                {
                    MainService.userSettings.dateFormat = value;
                    SettingsDatabase.updateSettings();
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() { @Override public void run()
                {onResult(false);onReset();applyingChange = false;}});
            }}).start();
        } else if (pref.equals("lock_screen"))
        {
            final int value = AppUtils.getCheckBoxValue(sharedPreferences, "lock_screen", Constants.DEFAULT_LOCK_SCREEN);
            new Thread(new Runnable() { @Override public void run()
            {
                if (!MainService.bandManager.miBandApi.setLockScreen(value == 1))
                    AppUtils.showToast(appContext, appContext.getString(R.string.write_error), Toast.LENGTH_SHORT);
                else
                {
                    MainService.userSettings.lockScreen = value;
                    SettingsDatabase.updateSettings();
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() { @Override public void run()
                {onResult(false);onReset();applyingChange = false;}});
            }}).start();
        } else if (pref.equals("menu_items"))
        {
            final int value = AppUtils.getIntValue(sharedPreferences, "menu_items", Constants.DEFAULT_MENU_ITEMS);
            new Thread(new Runnable() { @Override public void run()
            {
                if (!MainService.bandManager.miBandApi.setMenuItems((byte) value))
                    AppUtils.showToast(appContext, appContext.getString(R.string.write_error), Toast.LENGTH_SHORT);
                else
                {
                    MainService.userSettings.menuItems = value;
                    SettingsDatabase.updateSettings();
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() { @Override public void run()
                {onResult(false);onReset();applyingChange = false;}});
            }}).start();
        } else if (pref.equals("menu_items_mb3_str"))
        {
            final String value = sharedPreferences.getString("menu_items_mb3_str", Constants.DEFAULT_MENU_ITEMS_MB3);
            new Thread(new Runnable() { @Override public void run()
            {
                if (!MainService.bandManager.miBandApi.setMenuItemsMb3(value))
                    AppUtils.showToast(appContext, appContext.getString(R.string.write_error), Toast.LENGTH_SHORT);
                else
                {
                    MainService.userSettings.menuItemsMb3 = value;
                    SettingsDatabase.updateSettings();
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() { @Override public void run()
                {onResult(false);onReset();applyingChange = false;}});
            }}).start();
        } else if (pref.equals("menu_items_mb5_str"))
        {
            final String value = sharedPreferences.getString("menu_items_mb5_str", Constants.DEFAULT_MENU_ITEMS_MB5);
            new Thread(new Runnable() { @Override public void run()
            {
                if (!MainService.bandManager.miBandApi.setMenuItemsMb5(value))
                    AppUtils.showToast(appContext, appContext.getString(R.string.write_error), Toast.LENGTH_SHORT);
                else
                {
                    MainService.userSettings.menuItemsMb5 = value;
                    SettingsDatabase.updateSettings();
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() { @Override public void run()
                {onResult(false);onReset();applyingChange = false;}});
            }}).start();
        } else if (pref.equals("language_miband"))
        {
            final String value = sharedPreferences.getString("language_miband", Constants.DEFAULT_LANGUAGE_MIBAND);
            new Thread(new Runnable() { @Override public void run()
            {
                if (!MainService.bandManager.miBandApi.setLanguage(value))
                    AppUtils.showToast(appContext, appContext.getString(R.string.write_error), Toast.LENGTH_SHORT);
                else
                {
                    MainService.userSettings.language = value;
                    SettingsDatabase.updateSettings();
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() { @Override public void run()
                {onResult(false);onReset();applyingChange = false;}});
            }}).start();
        } else if (pref.equals("emoticons"))
        {
            // These branches run on the calling thread with no band write, so the guard is cleared
            // right away.
            applyingChange = false;
            MainService.userSettings.emoticons = AppUtils.getIntValue(sharedPreferences, "emoticons", Constants.DEFAULT_EMOTICONS);
            // When the service is not activated, the default is stored no matter what was chosen,
            // and onResult shows that default.
            if (!BandController.activateService())
                MainService.userSettings.emoticons = Constants.DEFAULT_EMOTICONS;
            SettingsDatabase.updateSettings();
            onResult(false);
            onReset();
        } else if (pref.equals("mute_method"))
        {
            applyingChange = false;
            MainService.userSettings.muteMethod = AppUtils.getIntValue(sharedPreferences, "mute_method", Constants.DEFAULT_MUTE_METHOD);
            SettingsDatabase.updateSettings();
            onResult(false);
            onReset();
        } else if (pref.equals("connected_broadcast"))
        {
            final int value = AppUtils.getCheckBoxValue(sharedPreferences, "connected_broadcast", Constants.DEFAULT_CONNECTED_BROADCAST);
            new Thread(new Runnable() { @Override public void run()
            {
                // Bonded bands are written through miBandApi, and others through bandConnection.
                // Both report failure the same way.
                if (MainService.bandManager.isBondedApi() ?
                        !MainService.bandManager.miBandApi.setBroadcastEnabled(value == 1) :
                        !MainService.bandManager.bandConnection.setConnectedBroadcast(value == 1))
                    AppUtils.showToast(appContext, appContext.getString(R.string.write_error), Toast.LENGTH_SHORT);
                else
                {
                    MainService.userSettings.connectedBroadcast = value;
                    SettingsDatabase.updateSettings();
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() { @Override public void run()
                {onResult(false);onReset();applyingChange = false;}});
            }}).start();
        } else if (pref.equals("interval_sync"))
        {
            // The interval is only stored and passed to sync(), so no worker thread is used.
            applyingChange = false;
            if (!BandController.activateService())
            {
                // When the service is not activated, syncing is forced off and onResult resets the
                // field.
                MainService.userSettings.intervalSync = 0;
                SettingsDatabase.updateSettings();
                MainService.bandManager.sync();
                onResult(false);
                onReset();
            } else
            {
                int val = AppUtils.getIntValue(sharedPreferences, "interval_sync", Constants.DEFAULT_INTERVAL_SYNC);
                // The value is clamped to 0..1440 minutes, which is at most one day. For example,
                // -5 becomes 0, 2000 becomes 1440, and 0 means off.
                if (val < 0) val = 0;
                if (val > 1440) val = 1440;
                MainService.userSettings.intervalSync = val;
                SettingsDatabase.updateSettings();
                MainService.bandManager.sync();
                // Only the summary is refreshed here, and the field text is left as typed.
                onReset();
            }
        }
    }

    /**
     * Unregisters the receiver only if a smart lock click registered it.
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
