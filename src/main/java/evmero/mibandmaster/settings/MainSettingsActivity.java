/*
 * Shows the band's main settings and writes each change to the connected band before recording it.
 * onResult fills the checkboxes, the distance list and the menu item widget from
 * MainService.userSettings, wires three entries that open sub-screens, and hides the extended
 * options when there is no band manager or isMiBand2Plus is false. onPreferenceChanged filters the
 * key, sets the updating flag and starts one background thread. That thread calls the band, saves
 * only on success, then posts a redraw and a flag reset to the main thread. Because the redraw
 * always comes from userSettings, a failed write puts the widget back to its last saved value.
 */
package evmero.mibandmaster.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import java.util.Arrays;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.view.material_preference.MaterialMainActivity;
import evmero.mibandmaster.view.material_preference.MaterialPreferenceActivity;
import evmero.mibandmaster.view.material_preference.MenuItemsPreference;

import unnamed.Constants;
import unnamed.SettingsDatabase;
import unnamed.AppUtils;

/**
 * Основные настройки умных часов
 */

public class MainSettingsActivity extends MaterialPreferenceActivity implements MaterialMainActivity.SettingsListener {


    /**
     * Application context captured in onCreate. The click listeners and worker threads use it to
     * start activities, read strings and show toasts, so it must be set before any of them run.
     */
    Context context;

    /**
     * True from the moment a band write is started until its main-thread callback has redrawn the
     * screen. While it is set, onPreferenceChanged ignores every call.
     */
    boolean updating = false;

    /**
     * Registers this activity as the settings listener and sets the toolbar title, the preference
     * root key and the status bar colour on the shared base activity.
     */
    @Override
    public void onPreCreate(Bundle savedInstanceState) {
        super.setListener(this);
        setToolbarTitle(getString(R.string.miband_settings));
        setRootKey("main_settings_preferences");
        setStatusBarColor(getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Redraws every widget from MainService.userSettings, whose stored ints are the source of
     * truth. isInit is not read. With no settings loaded it logs and returns, leaving every widget
     * as it was.
     */
    @Override
    public void onResult(boolean isInit) {
        AppUtils.logDebug("MainSettingsActivity.onCreatePreferences");
        if (MainService.userSettings == null) {
            AppUtils.logError("MainSettingsActivity.onCreate MainService.userSettings == null");
            return;
        }
        PreferenceScreen preferenceScreen = super.getPreferenceScreen();
        if (preferenceScreen != null) {
            // Each findPreference result is cast and used without a null check, so every key
            // looked up here must exist under the root key set in onPreCreate.
            CheckBoxPreference liftWrist = (CheckBoxPreference) preferenceScreen.findPreference("lift_wrist_bright");
            // The int flags map to checkboxes by equality with 1, so a stored 0, or any other
            // value, shows as unchecked.
            liftWrist.setChecked(MainService.userSettings.liftWristBright == 1);
            CheckBoxPreference flipWrist = (CheckBoxPreference) preferenceScreen.findPreference("flip_wrist");
            flipWrist.setChecked(MainService.userSettings.flipWrist == 1);
            CheckBoxPreference antiLost = (CheckBoxPreference) preferenceScreen.findPreference("anti_lost");
            antiLost.setChecked(MainService.userSettings.antiLost == 1);
            CheckBoxPreference hourFormat24 = (CheckBoxPreference) preferenceScreen.findPreference("hour_format24");
            hourFormat24.setChecked(MainService.userSettings.hourFormat24 == 1);
            CheckBoxPreference goalRemind = (CheckBoxPreference) preferenceScreen.findPreference("goal_remind");
            goalRemind.setChecked(MainService.userSettings.goalRemind == 1);
            ListPreference distanceUnit = (ListPreference) preferenceScreen.findPreference("distance_unit");
            // distanceUnit is taken as a position in the list's entries, not as one of its value
            // strings.
            distanceUnit.setValueIndex(MainService.userSettings.distanceUnit);
            CheckBoxPreference timeType = (CheckBoxPreference) preferenceScreen.findPreference("time_type");
            timeType.setChecked(MainService.userSettings.timeType == 1);
            MenuItemsPreference menuItems = (MenuItemsPreference) preferenceScreen.findPreference("menu_items");
            // The cast keeps only the low eight bits of menuItems; for example, 0x1FF reaches
            // setItems as 0xFF.
            menuItems.setItems((byte) MainService.userSettings.menuItems);
            CheckBoxPreference connectedBroadcast = (CheckBoxPreference) preferenceScreen.findPreference("connected_broadcast");
            connectedBroadcast.setChecked(MainService.userSettings.connectedBroadcast == 1);
            //user info
            Preference userInfo = preferenceScreen.findPreference("user_info");
            // Opens the user info screen. FLAG_ACTIVITY_NEW_TASK is needed because context is the
            // application context, not an activity. Returning false reports the click as not
            // handled.
            userInfo.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(context, UserInfoSettingsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return false;
                }
            });
            //silent config
            Preference silentConfig = preferenceScreen.findPreference("silent_config");
            // Same pattern as user_info, opening the silent-mode screen.
            silentConfig.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(context, SilentConfigSettingsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return false;
                }
            });
            //sedentary config
            Preference sedentaryConfig = preferenceScreen.findPreference("sedentary_config");
            // Same pattern again, opening the sedentary screen.
            sedentaryConfig.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(context, SedentaryConfigSettingsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return false;
                }
            });
            // Without a band manager, or when isMiBand2Plus is false, ten entries are hidden.
            // user_info and connected_broadcast stay visible; onPreferenceChanged has a separate
            // write path for connected_broadcast on such bands.
            if (MainService.bandManager == null || !MainService.bandManager.isMiBand2Plus()) {
                liftWrist.setVisible(false);
                flipWrist.setVisible(false);
                antiLost.setVisible(false);
                hourFormat24.setVisible(false);
                goalRemind.setVisible(false);
                distanceUnit.setVisible(false);
                timeType.setVisible(false);
                menuItems.setVisible(false);
                silentConfig.setVisible(false);
                sedentaryConfig.setVisible(false);
            }
        }
    }

    /**
     * Stores the application context after the base onCreate has run; later code relies on this
     * order.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.logDebug("MainSettingsActivity.onCreate");
        context = getApplicationContext();
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }


    /**
     * Handles every changed preference. On each early exit below, onResult(false) redraws from
     * userSettings and so undoes the edit in the widget. When userSettings itself is null, that
     * redraw returns at once, so the widget keeps the edited value.
     */
    @Override
    public void onPreferenceChanged(SharedPreferences prefs, String key) {
        AppUtils.logDebug("MainSettingsActivity.onPreferenceSettingsChanged");
        //пока идёт запись в браслет, изменения игнорируются
        if (updating) {
            return;
        }
        // Both objects are needed by the worker threads below. Without them, nothing is written or
        // saved.
        if (MainService.userSettings == null || MainService.bandManager == null) {
            AppUtils.logDebug("MainSettingsActivity.onPreferenceSettingsChanged MainService.userSettings == null || MainService.bandManager == null");
            onResult(false);
            onReset();
            return;
        }
        // A band that is not connected cannot be written, so the edit is reverted on screen and
        // userSettings keeps its old value.
        if (!MainService.bandManager.isConnected()) {
            onResult(false);
            onReset();
            return;
        }

        // Only these nine value keys reach the band. Any other key returns before updating is set,
        // so it cannot leave the flag stuck.
        if (!Arrays.asList("lift_wrist_bright", "flip_wrist", "anti_lost", "hour_format24", "goal_remind",
                "distance_unit", "time_type", "menu_items", "connected_broadcast").contains(key)) {
            return;
        }

        // Set before the worker starts. The key is in the list above and each branch tests a
        // different key, so exactly one branch runs, starting exactly one worker whose posted
        // callback clears the flag.
        updating = true;

        //lift wrist
        if (key.equals("lift_wrist_bright")) {
            // Reads the checkbox as 1 or 0 into a final local, so the worker uses the value as it
            // was when the change arrived.
            final int value = AppUtils.getBooleanPreferenceAsInt(prefs, "lift_wrist_bright", Constants.defaultLiftWristBright);
            // The band write and the database save run on their own thread, not on the thread that
            // delivered the change.
            Thread w = new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean result = MainService.bandManager.miBand2Util.setLiftWristBright(value == 1);
                    // userSettings changes and is saved only after the band reports success. On
                    // failure the old value stays, and the redraw below puts the widget back to
                    // it.
                    if (!result) {
                        // Only a toast is shown on failure; userSettings and the database are left
                        // alone.
                        AppUtils.showToast(context, context.getString(R.string.write_error), Toast.LENGTH_SHORT);
                    } else {
                        MainService.userSettings.liftWristBright = value;
                        SettingsDatabase.updateSettings(); //сохраняем
                    }
                    // Widgets may only be touched on the main thread, so the redraw is posted to
                    // the main looper. onResult runs before updating is cleared. If the redraw
                    // puts back an old value and that re-enters onPreferenceChanged, the flag is
                    // still set and that call returns instead of writing the band again.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            onResult(false);
                            updating = false;
                        }
                    });
                }
            });
            w.start();
        }
        //flip wrist
        if (key.equals("flip_wrist")) {
            // Same sequence as lift_wrist_bright: read the checkbox, write on a worker, save only
            // on success, then redraw and clear updating on the main thread.
            final int value = AppUtils.getBooleanPreferenceAsInt(prefs, "flip_wrist", Constants.defaultFlipWrist);
            Thread w = new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean result = MainService.bandManager.miBand2Util.setFlipWrist(value == 1);
                    if (!result) {
                        AppUtils.showToast(context, context.getString(R.string.write_error), Toast.LENGTH_SHORT);
                    } else {
                        MainService.userSettings.flipWrist = value;
                        SettingsDatabase.updateSettings(); //сохраняем
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            onResult(false);
                            updating = false;
                        }
                    });
                }
            });
            w.start();
        }
        //anti_lost
        if (key.equals("anti_lost")) {
            // anti_lost follows the same write, save and redraw sequence.
            final int value = AppUtils.getBooleanPreferenceAsInt(prefs, "anti_lost", Constants.defaultAntiLost);
            Thread w = new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean result = MainService.bandManager.miBand2Util.setAntiLost(value == 1);
                    if (!result) {
                        AppUtils.showToast(context, context.getString(R.string.write_error), Toast.LENGTH_SHORT);
                    } else {
                        MainService.userSettings.antiLost = value;
                        SettingsDatabase.updateSettings(); //сохраняем
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            onResult(false);
                            updating = false;
                        }
                    });

                }
            });
            w.start();
        }
        //hour format
        if (key.equals("hour_format24")) {
            final int value = AppUtils.getBooleanPreferenceAsInt(prefs, "hour_format24", Constants.defaultHourFormat24);
            Thread w = new Thread(new Runnable() {
                @Override
                public void run() {
                    // For this key the band call is setTimeFormat, while the stored field is
                    // hourFormat24.
                    boolean result = MainService.bandManager.miBand2Util.setTimeFormat(value == 1);
                    if (!result) {
                        AppUtils.showToast(context, context.getString(R.string.write_error), Toast.LENGTH_SHORT);
                    } else {
                        MainService.userSettings.hourFormat24 = value;
                        SettingsDatabase.updateSettings(); //сохраняем
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            onResult(false);
                            updating = false;
                        }
                    });
                }
            });
            w.start();
        }
        //remind to goal
        if (key.equals("goal_remind")) {
            // goal_remind follows the same sequence, through setGoalRemind.
            final int value = AppUtils.getBooleanPreferenceAsInt(prefs, "goal_remind", Constants.defaultGoalRemind);
            Thread w = new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean result = MainService.bandManager.miBand2Util.setGoalRemind(value == 1);
                    if (!result) {
                        AppUtils.showToast(context, context.getString(R.string.write_error), Toast.LENGTH_SHORT);
                    } else {
                        MainService.userSettings.goalRemind = value;
                        SettingsDatabase.updateSettings(); //сохраняем
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            onResult(false);
                            updating = false;
                        }
                    });
                }
            });
            w.start();
        }

        //distance unit
        if (key.equals("distance_unit")) {
            // Read as an int, not a boolean. Only 1 becomes true for setUnit, so 0, or any other
            // index, sends false. On success the raw int is stored, and onResult then uses it as a
            // list position.
            final int value = AppUtils.getIntPreference(prefs, "distance_unit", Constants.defaultDistanceUnit);
            Thread w = new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean result = MainService.bandManager.miBand2Util.setUnit(value == 1);
                    if (!result) {
                        AppUtils.showToast(context, context.getString(R.string.write_error), Toast.LENGTH_SHORT);
                    } else {
                        MainService.userSettings.distanceUnit = value;
                        SettingsDatabase.updateSettings(); //сохраняем
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            onResult(false);
                            updating = false;
                        }
                    });

                }
            });
            w.start();
        }
        //time type
        if (key.equals("time_type")) {
            // Read as 1 or 0 like the other checkboxes, then translated for the band just below.
            final int value = AppUtils.getBooleanPreferenceAsInt(prefs, "time_type", Constants.defaultTimeType);
            Thread w = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The band gets 3 for on and 0 for off, while userSettings keeps 1 or 0.
                    boolean result = MainService.bandManager.miBand2Util.setTimeType((byte) (value == 1 ? 3 : 0));
                    if (!result) {
                        AppUtils.showToast(context, context.getString(R.string.write_error), Toast.LENGTH_SHORT);
                    } else {
                        MainService.userSettings.timeType = value;
                        SettingsDatabase.updateSettings(); //сохраняем
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            onResult(false);
                            updating = false;
                        }
                    });
                }
            });
            w.start();
        }
        //menuItems
        if (key.equals("menu_items")) {
            // Read as an int. The byte cast sends only the low eight bits to the band (0x1FF sends
            // 0xFF), while the full int is stored in userSettings on success.
            final int value = AppUtils.getIntPreference(prefs, "menu_items", Constants.defaultMenuItems);
            Thread w = new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean result = MainService.bandManager.miBand2Util.setMenuItems((byte) value);
                    if (!result) {
                        AppUtils.showToast(context, context.getString(R.string.write_error), Toast.LENGTH_SHORT);
                    } else {
                        MainService.userSettings.menuItems = value;
                        SettingsDatabase.updateSettings(); //сохраняем
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            onResult(false);
                            updating = false;
                        }
                    });
                }
            });
            w.start();
        }
        //connected and disconnected broadcast
        if (key.equals("connected_broadcast")) {
            // Read as 1 or 0 like the other checkboxes.
            final int value = AppUtils.getBooleanPreferenceAsInt(prefs, "connected_broadcast", Constants.defaultConnectedBroadcast);
            Thread w = new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean result;
                    // Unlike the other keys, this one can still be written on bands without
                    // extended settings, through miBand1Util.setDeviceNameFlag.
                    if (MainService.bandManager.isMiBand2Plus()) {
                        result = MainService.bandManager.miBand2Util.setConnectedBroadcast(value == 1);
                    } else {
                        result = MainService.bandManager.miBand1Util.setDeviceNameFlag(value == 1);
                    }
                    if (!result) {
                        AppUtils.showToast(context, context.getString(R.string.write_error), Toast.LENGTH_SHORT);
                    } else {
                        // On both band paths the same userSettings field is updated on success, so
                        // onResult redraws it the same way whichever util did the write.
                        MainService.userSettings.connectedBroadcast = value;
                        SettingsDatabase.updateSettings(); //сохраняем
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            onResult(false);
                            updating = false;
                        }
                    });
                }
            });
            w.start();
        }
    }


    /**
     * No work here; onPreferenceChanged calls it after each early redraw.
     */
    @Override
    public void onReset() {
    }

}
