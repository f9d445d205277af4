package evmero.mibandmaster.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.view.material_preference.MaterialMainActivity;
import evmero.mibandmaster.view.material_preference.MaterialPreferenceActivity;
import evmero.mibandmaster.view.material_preference.MenuItemsPreference;

import unnamed.DefaultSettings;
import unnamed.PreferenceRoot;
import unnamed.SettingsStorage;
import unnamed.Utils;

/**
 * Основные настройки умных часов
 */

public class MainSettingsActivity extends MaterialPreferenceActivity implements MaterialMainActivity.SettingsListener {


    Context context;

    /**
     * Set on the main thread before a band write starts and cleared on the main thread after it
     * ends. Keys that change in between are neither written nor saved.
     */
    boolean updating = false;

    @Override
    public void onInit(Bundle savedInstanceState) {
        super.setSettingsListener(this);
        setToolbarTitle(getString(R.string.miband_settings));
        setPreferencesName("main_settings_preferences");
        setPrimaryColor(R.color.colorPrimary);
        setPrimaryDarkColor(R.color.colorPrimaryDark);
    }

    @Override
    public void onCreatePreferences(boolean create) {
        Utils.log("MainSettingsActivity.onCreatePreferences");
        if (MainService.mSettingsInfo == null) {
            Utils.logError("MainSettingsActivity.onCreate MainService.mSettingsInfo == null");
            return;
        }
        PreferenceRoot preferenceScreen = super.getPreferenceRoot();
        if (preferenceScreen != null) {
            CheckBoxPreference liftWrist = (CheckBoxPreference) preferenceScreen.findPreference("lift_wrist_bright");
            // Stored flags are ints, and only exactly 1 counts as on, so any other value is passed
            // as false.
            liftWrist.f(MainService.mSettingsInfo.liftWristBright == 1);
            CheckBoxPreference flipWrist = (CheckBoxPreference) preferenceScreen.findPreference("flip_wrist");
            flipWrist.f(MainService.mSettingsInfo.flipWrist == 1);
            CheckBoxPreference antiLost = (CheckBoxPreference) preferenceScreen.findPreference("anti_lost");
            antiLost.f(MainService.mSettingsInfo.antiLost == 1);
            CheckBoxPreference hciFormat24 = (CheckBoxPreference) preferenceScreen.findPreference("hour_format24");
            hciFormat24.f(MainService.mSettingsInfo.hourFormat24 == 1);
            CheckBoxPreference goalRemind = (CheckBoxPreference) preferenceScreen.findPreference("goal_remind");
            goalRemind.f(MainService.mSettingsInfo.goalRemind == 1);
            ListPreference distanceUnit = (ListPreference) preferenceScreen.findPreference("distance_unit");
            distanceUnit.a(MainService.mSettingsInfo.distanceUnit);
            CheckBoxPreference timeType = (CheckBoxPreference) preferenceScreen.findPreference("time_type");
            timeType.f(MainService.mSettingsInfo.timeType == 1);
            MenuItemsPreference menuItems = (MenuItemsPreference) preferenceScreen.findPreference("menu_items");
            // menuItems is narrowed to a byte here, just as it is when written to the band, so
            // both sides see the same 8 bits.
            menuItems.setMenuItems((byte) MainService.mSettingsInfo.menuItems);
            CheckBoxPreference connectedBroadcast = (CheckBoxPreference) preferenceScreen.findPreference("connected_broadcast");
            connectedBroadcast.f(MainService.mSettingsInfo.connectedBroadcast == 1);
            //user info
            Preference userInfo = preferenceScreen.findPreference("user_info");
            // Listeners are set again on every refresh, replacing the ones attached by the
            // previous call.
            userInfo.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // context is the application context, so FLAG_ACTIVITY_NEW_TASK is required to
                    // start an activity from it.
                    Intent intent = new Intent(context, UserInfoSettingsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return false;
                }
            });
            //silent config
            Preference silentConfig = preferenceScreen.findPreference("silent_config");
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
            sedentaryConfig.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(context, SedentaryConfigSettingsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return false;
                }
            });
            // With no band API, or a band lacking extended settings, every extended entry gets
            // false. User info and connected broadcast are left out because they do not depend on
            // extended settings here.
            if (MainService.mMiBandApi == null || !MainService.mMiBandApi.supportsExtendedSettings()) {
                liftWrist.b(false);
                flipWrist.b(false);
                antiLost.b(false);
                hciFormat24.b(false);
                goalRemind.b(false);
                distanceUnit.b(false);
                timeType.b(false);
                menuItems.b(false);
                silentConfig.b(false);
                sedentaryConfig.b(false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.log("MainSettingsActivity.onCreate");
        context = getApplicationContext();
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }


    @Override
    public void onPreferenceSettingsChanged(SharedPreferences prefs, String key) {
        Utils.log("MainSettingsActivity.onPreferenceSettingsChanged");
        //пока идёт запись в браслет, изменения игнорируются
        if (updating) {
            return;
        }
        // Without the settings object or the band API nothing can be written, so the screen is
        // redrawn from the stored values and the change is dropped.
        if (MainService.mSettingsInfo == null || MainService.mMiBandApi == null) {
            Utils.log("MainSettingsActivity.onPreferenceSettingsChanged MainService.mSettingsInfo == null || MainService.mMiBandApi == null");
            onCreatePreferences(false);
            afterSettingsChanged();
            return;
        }
        // The same applies while the band is disconnected: nothing is written or saved.
        if (!MainService.mMiBandApi.isConnected()) {
            onCreatePreferences(false);
            afterSettingsChanged();
            return;
        }

        // Raised before any write thread starts, so a second change arriving during the write
        // returns at the check above.
        updating = true;

        //lift wrist
        if (key.equals("lift_wrist_bright")) {
            // Read on the calling thread and captured as final so the worker sees the value as it
            // was when the change arrived.
            final int value = Utils.getBooleanAsInt(prefs, "lift_wrist_bright", DefaultSettings.liftWristBright);
            // The write to the band runs on its own thread so the UI thread is not held while it
            // completes.
            Thread w = new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean result = MainService.mMiBandApi.extendedSettings.setLiftWristBright(value == 1);
                    // mSettingsInfo changes and is saved only after the band reports success. On
                    // failure the old value stays, and the redraw below puts the widget back to
                    // it.
                    if (!result) {
                        Utils.showToast(context, context.getString(R.string.write_error), Toast.LENGTH_SHORT);
                    } else {
                        MainService.mSettingsInfo.liftWristBright = value;
                        SettingsStorage.save(); //сохраняем
                    }
                    // Widgets may only be touched on the main thread, so the redraw and the flag
                    // reset are posted to the main looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // updating is cleared only after the redraw, so any change events
                            // raised by pushing the stored values back into the widgets are
                            // ignored rather than written to the band a second time.
                            onCreatePreferences(false);
                            updating = false;
                        }
                    });
                }
            });
            w.start();
        }
        //flip wrist
        if (key.equals("flip_wrist")) {
            final int value = Utils.getBooleanAsInt(prefs, "flip_wrist", DefaultSettings.flipWrist);
            Thread w = new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean result = MainService.mMiBandApi.extendedSettings.setFlipWrist(value == 1);
                    if (!result) {
                        Utils.showToast(context, context.getString(R.string.write_error), Toast.LENGTH_SHORT);
                    } else {
                        MainService.mSettingsInfo.flipWrist = value;
                        SettingsStorage.save(); //сохраняем
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            onCreatePreferences(false);
                            updating = false;
                        }
                    });
                }
            });
            w.start();
        }
        //anti_lost
        if (key.equals("anti_lost")) {
            final int value = Utils.getBooleanAsInt(prefs, "anti_lost", DefaultSettings.antiLost);
            Thread w = new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean result = MainService.mMiBandApi.extendedSettings.setAntiLost(value == 1);
                    if (!result) {
                        Utils.showToast(context, context.getString(R.string.write_error), Toast.LENGTH_SHORT);
                    } else {
                        MainService.mSettingsInfo.antiLost = value;
                        SettingsStorage.save(); //сохраняем
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            onCreatePreferences(false);
                            updating = false;
                        }
                    });

                }
            });
            w.start();
        }
        //hour format
        if (key.equals("hour_format24")) {
            final int value = Utils.getBooleanAsInt(prefs, "hour_format24", DefaultSettings.hourFormat24);
            Thread w = new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean result = MainService.mMiBandApi.extendedSettings.setHourFormat24(value == 1);
                    if (!result) {
                        Utils.showToast(context, context.getString(R.string.write_error), Toast.LENGTH_SHORT);
                    } else {
                        MainService.mSettingsInfo.hourFormat24 = value;
                        SettingsStorage.save(); //сохраняем
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            onCreatePreferences(false);
                            updating = false;
                        }
                    });
                }
            });
            w.start();
        }
        //remind to goal
        if (key.equals("goal_remind")) {
            final int value = Utils.getBooleanAsInt(prefs, "goal_remind", DefaultSettings.goalRemind);
            Thread w = new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean result = MainService.mMiBandApi.extendedSettings.setGoalRemind(value == 1);
                    if (!result) {
                        Utils.showToast(context, context.getString(R.string.write_error), Toast.LENGTH_SHORT);
                    } else {
                        MainService.mSettingsInfo.goalRemind = value;
                        SettingsStorage.save(); //сохраняем
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            onCreatePreferences(false);
                            updating = false;
                        }
                    });
                }
            });
            w.start();
        }

        //distance unit
        if (key.equals("distance_unit")) {
            final int value = Utils.getInt(prefs, "distance_unit", DefaultSettings.distanceUnit);
            Thread w = new Thread(new Runnable() {
                @Override
                public void run() {
                    // distanceUnit is stored as the list's int but sent as a boolean: only 1 maps
                    // to true, and any other value maps to false.
                    boolean result = MainService.mMiBandApi.extendedSettings.setDistanceUnit(value == 1);
                    if (!result) {
                        Utils.showToast(context, context.getString(R.string.write_error), Toast.LENGTH_SHORT);
                    } else {
                        MainService.mSettingsInfo.distanceUnit = value;
                        SettingsStorage.save(); //сохраняем
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            onCreatePreferences(false);
                            updating = false;
                        }
                    });

                }
            });
            w.start();
        }
        //time type
        if (key.equals("time_type")) {
            final int value = Utils.getBooleanAsInt(prefs, "time_type", DefaultSettings.timeType);
            Thread w = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The band gets 3 for on and 0 for off, while mSettingsInfo keeps 1 or 0.
                    boolean result = MainService.mMiBandApi.extendedSettings.setTimeType((byte) (value == 1 ? 3 : 0));
                    if (!result) {
                        Utils.showToast(context, context.getString(R.string.write_error), Toast.LENGTH_SHORT);
                    } else {
                        MainService.mSettingsInfo.timeType = value;
                        SettingsStorage.save(); //сохраняем
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            onCreatePreferences(false);
                            updating = false;
                        }
                    });
                }
            });
            w.start();
        }
        //menuItems
        if (key.equals("menu_items")) {
            final int value = Utils.getInt(prefs, "menu_items", DefaultSettings.menuItems);
            Thread w = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The cast keeps only the low 8 bits. For example, 0x1FF is sent as (byte)
                    // 0xFF, which is -1.
                    boolean result = MainService.mMiBandApi.extendedSettings.setMenuItems((byte) value);
                    if (!result) {
                        Utils.showToast(context, context.getString(R.string.write_error), Toast.LENGTH_SHORT);
                    } else {
                        MainService.mSettingsInfo.menuItems = value;
                        SettingsStorage.save(); //сохраняем
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            onCreatePreferences(false);
                            updating = false;
                        }
                    });
                }
            });
            w.start();
        }
        //connected and disconnected broadcast
        if (key.equals("connected_broadcast")) {
            final int value = Utils.getBooleanAsInt(prefs, "connected_broadcast", DefaultSettings.connectedBroadcast);
            Thread w = new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean result;
                    // Unlike the other keys, this one can still be written on bands without
                    // extended settings, through basicSettings.
                    if (MainService.mMiBandApi.supportsExtendedSettings()) {
                        result = MainService.mMiBandApi.extendedSettings.setConnectedBroadcast(value == 1);
                    } else {
                        result = MainService.mMiBandApi.basicSettings.setConnectedBroadcast(value == 1);
                    }
                    if (!result) {
                        Utils.showToast(context, context.getString(R.string.write_error), Toast.LENGTH_SHORT);
                    } else {
                        MainService.mSettingsInfo.connectedBroadcast = value;
                        SettingsStorage.save(); //сохраняем
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            onCreatePreferences(false);
                            updating = false;
                        }
                    });
                }
            });
            w.start();
        }
    }


    @Override
    public void afterSettingsChanged() {
    }

}
