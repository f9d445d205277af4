/*
 * Settings screen for user-interface options, kept in step with shared state in both directions.
 * onPreCreate configures the screen and registers the activity as its own listener. onResult
 * copies values from MainService.userSettings and the static MainActivity flags into the
 * preference widgets. onPreferenceChanged writes one changed key back, persists it, triggers any
 * needed refresh of the notification, band state or main activity, and then calls onResult again
 * so the widgets show the stored values. Both methods stop early while MainService.userSettings is
 * null, and appContext must be set by onCreate before the handlers that show toasts run.
 */
package evmero.mibandmaster.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.TaskStackBuilder;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.view.material_preference.AppMenuItemsPreference;
import evmero.mibandmaster.view.material_preference.MaterialMainActivity;
import evmero.mibandmaster.view.material_preference.MaterialPreferenceActivity;

import unnamed.AppUtils;
import unnamed.BandController;
import unnamed.Constants;
import unnamed.SettingsDatabase;

/**
 * Acts as both the preference activity and its own SettingsListener, so change events on this
 * screen are routed back into this class.
 */
public class UiSettingsActivity extends MaterialPreferenceActivity implements MaterialMainActivity.SettingsListener {

    /**
     * Application context captured in onCreate; the priority toasts and the light-theme click
     * handler use it, and it is null before onCreate runs.
     */
    public Context appContext;

    /**
     * Registers the listener, sets the title, selects the "ui_preferences" root key for the
     * preference hierarchy, and colours the status bar with MainActivity.toolbarColor.
     */
    @Override
    public void onPreCreate(Bundle savedInstanceState) {

        setListener(this);

        setToolbarTitle(getString(R.string.ui_settings));

        setRootKey("ui_preferences");

        setStatusBarColor(MainActivity.toolbarColor);

    }

    /**
     * Fills every widget from current state; it runs again after each change, so a widget always
     * ends up showing what was actually stored, including a change that was refused.
     */
    @Override
    public void onResult(boolean isInit) {

        if (MainService.userSettings == null) {
            AppUtils.logError("UiSettingsActivity.onCreatePreferences MainService.mSettingsInfo == null");
            return;
        }

        final PreferenceScreen screen = getPreferenceScreen();

        // Without an inflated screen there are no widgets to fill yet.
        if (screen == null) {
            return;
        }

        // The stored int is used directly as a position in the entry list, so it must be a valid
        // index: a value of 2 selects the third entry. This differs from priority below, which is
        // matched by value.
        final ListPreference hrChartPeriod = (ListPreference) screen.findPreference("hr_chart_period");
        hrChartPeriod.setValueIndex(MainService.userSettings.hrChartPeriod);

        final ListPreference customHomeBlock = (ListPreference) screen.findPreference("custom_home_block");
        customHomeBlock.setValueIndex(MainService.userSettings.customHomeBlock);

        final AppMenuItemsPreference menuItemsPreference = (AppMenuItemsPreference) screen.findPreference("app_menu_items");
        menuItemsPreference.setValue(MainService.userSettings.appMenuItems);

        final CheckBoxPreference lightTheme = (CheckBoxPreference) screen.findPreference("light_theme");
        lightTheme.setChecked(MainActivity.lightTheme);
        // When activateService() reports false, clicking the box shows the light_theme_limit
        // message and forces the box back to unchecked. Returning false lets the normal click
        // handling continue.
        if (!BandController.activateService()) {
            lightTheme.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    BandController.applyRefreshState(appContext, R.string.light_theme_limit);

                    ((CheckBoxPreference) preference).setChecked(false);

                    return false;
                }
            });
        } else {
            // A no-op listener is installed in the other branch so that a restrictive listener set
            // by an earlier onResult call does not stay attached once the condition turns true.
            lightTheme.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    return false;
                }
            });
        }

        final CheckBoxPreference lightNotification = (CheckBoxPreference) screen.findPreference("light_notification");
        lightNotification.setChecked(MainActivity.lightNotification);

        final CheckBoxPreference transparentNotification = (CheckBoxPreference) screen.findPreference("transparent_notification");
        transparentNotification.setChecked(MainActivity.transparentNotification);

        // Priority is stored as a number but the list values are strings, so the stored int is
        // compared as text against each entry in priority_values and the first match's position is
        // selected. If nothing matches, the widget keeps its previous selection.
        final ListPreference priority = (ListPreference) screen.findPreference("priority");
        String[] priorityValues = getResources().getStringArray(R.array.priority_values);
        for (int l = 0; l < priorityValues.length; l++) {
            if (priorityValues[l].equals(String.valueOf(MainService.userSettings.priority))) {
                priority.setValueIndex(l);
                break;
            }
        }

        final CheckBoxPreference setPriorityStartup = (CheckBoxPreference) screen.findPreference("set_priority_startup");
        // Int flags are shown as checked only when equal to 1; any other stored value displays as
        // unchecked.
        setPriorityStartup.setChecked(MainService.userSettings.setPriorityStartup == 1);

        final ListPreference notificationDataType = (ListPreference) screen.findPreference("notification_data_type");
        // Same text lookup as priority, using the notification_data_type_values array.
        String[] notificationDataTypeValues = getResources().getStringArray(R.array.notification_data_type_values);
        for (int l = 0; l < notificationDataTypeValues.length; l++) {
            if (notificationDataTypeValues[l].equals(String.valueOf(MainService.userSettings.notificationDataType))) {
                notificationDataType.setValueIndex(l);
                break;
            }
        }

        final CheckBoxPreference statusbarChangeColor = (CheckBoxPreference) screen.findPreference("statusbar_change_color");
        statusbarChangeColor.setChecked(MainActivity.statusbarChangeColor);

        final CheckBoxPreference heartrateFastButton = (CheckBoxPreference) screen.findPreference("heartrate_fast_button");
        heartrateFastButton.setChecked(MainService.userSettings.heartrateFastButton == 1);
        // Hidden when the band reports no heart-rate sensor. The checked state is still set, so it
        // is correct if the row becomes visible.
        heartrateFastButton.setVisible(MainService.bandManager.hasHeartRateSensor());

        final CheckBoxPreference notificationsFastButton = (CheckBoxPreference) screen.findPreference("notifications_fast_button");
        notificationsFastButton.setChecked(MainService.userSettings.notificationsFastButton == 1);

        final CheckBoxPreference funcButtonFastButton = (CheckBoxPreference) screen.findPreference("func_button_fast_button");
        funcButtonFastButton.setChecked(MainService.userSettings.funcButtonFastButton == 1);
        // Shown only for bands in the Mi Band 2 family.
        funcButtonFastButton.setVisible(MainService.bandManager.isMiBand2Family());

        final CheckBoxPreference toastRunMifit = (CheckBoxPreference) screen.findPreference("toast_run_mifit");
        toastRunMifit.setChecked(MainService.userSettings.toastRunMifit == 1);

        final CheckBoxPreference toastAuthOk = (CheckBoxPreference) screen.findPreference("toast_auth_ok");
        toastAuthOk.setChecked(MainService.userSettings.toastAuthOk == 1);

    }

    /**
     * Dispatches on the changed key. Fields of userSettings are persisted with
     * SettingsDatabase.updateSettings, while the MainActivity booleans are written to
     * MainActivity.settings. key must be non-null because key.equals is called on it. An
     * unrecognised key changes nothing and only falls through to the resync at the end.
     */
    @Override
    public void onPreferenceChanged(final SharedPreferences prefs, final String key) {

        if (MainService.userSettings == null) {
            AppUtils.logError("UiSettingsActivity.onPreferenceSettingsChanged MainService.mSettingsInfo == null");
            return;
        }

        if (key.equals("hr_chart_period")) {
            // The new value is read back from prefs as an int, with the Constants default passed
            // as the fallback.
            MainService.userSettings.hrChartPeriod = AppUtils.getIntPreference(prefs, "hr_chart_period", Constants.defaultHrChartPeriod);
            SettingsDatabase.updateSettings();
        } else
            if (key.equals("custom_home_block")) {
                MainService.userSettings.customHomeBlock = AppUtils.getIntPreference(prefs, "custom_home_block", Constants.defaultCustomHomeBlock);
                SettingsDatabase.updateSettings();
            } else
                if (key.equals("app_menu_items")) {
                    MainService.userSettings.appMenuItems = prefs.getString("app_menu_items", Constants.defaultAppMenuItems);
                    SettingsDatabase.updateSettings();
                    // The menu header is redrawn as well, so the new item list shows without a
                    // restart.
                    MainActivity.updateMenuHeader();
                } else
                    if (key.equals("priority")) {
                        // The notification is rebuilt before posting so that the new priority is
                        // part of the object posted.
                        MainService.userSettings.priority = AppUtils.getIntPreference(prefs, "priority", Constants.defaultPriority);
                        SettingsDatabase.updateSettings();
                        MainService.buildNotification();
                        MainService.postNotification();
                        AppUtils.showToast(appContext, R.string.notification_priority_change, Toast.LENGTH_LONG);
                    } else
                    if (key.equals("set_priority_startup")) {
                        // Only persisted; the toast tells the user about the priority change, but
                        // no notification is rebuilt here.
                        MainService.userSettings.setPriorityStartup = AppUtils.getIntPreference(prefs, "set_priority_startup", Constants.defaultSetPriorityStartup);
                        SettingsDatabase.updateSettings();
                        AppUtils.showToast(appContext, R.string.notification_priority_change, Toast.LENGTH_LONG);
                    } else
                        if (key.equals("notification_data_type")) {
                            MainService.userSettings.notificationDataType = AppUtils.getIntPreference(prefs, "notification_data_type", Constants.defaultNotificationDataType);
                            SettingsDatabase.updateSettings();
                            // The band manager is told its state changed so consumers redraw with
                            // the new data type.
                            MainService.bandManager.notifyStateChanged();
                        } else
                            if (key.equals("light_theme")) {

                                // When activateService() is false, the widgets are resynced and
                                // the method returns before the flag is stored or the app is
                                // relaunched. onResult and onReset are called here because the
                                // early return skips the calls at the end of the method.
                                if (!BandController.activateService()) {
                                    onResult(false);
                                    onReset();
                                    return;
                                }

                                // The boolean default is turned into 1 or 0 because the helper
                                // works on ints, and the result is compared with 1 to get a
                                // boolean back.
                                MainActivity.lightTheme = AppUtils.getIntPreference(prefs, "light_theme", Constants.DEFAULT_LIGHT_THEME?1:0)==1;

                                // The flag is stored as a boolean under the same key in
                                // MainActivity.settings; apply writes it asynchronously.
                                final SharedPreferences.Editor editor = MainActivity.settings.edit();
                                editor.putBoolean("light_theme", MainActivity.lightTheme);
                                editor.apply();

                                // Relaunch the main activity so the new theme takes effect
                                TaskStackBuilder.create(MainActivity.appContext).addNextIntent(new Intent(MainActivity.appContext, MainActivity.class)).startActivities();

                            } else
                                if (key.equals("light_notification")) {

                                    // Light-notification mode is stored the same way, then
                                    // refreshNotification redraws the notification with the new
                                    // style.
                                    MainActivity.lightNotification = AppUtils.getIntPreference(prefs, "light_notification", Constants.DEFAULT_LIGHT_NOTIFICATION?1:0)==1;

                                    final SharedPreferences.Editor editor = MainActivity.settings.edit();
                                    editor.putBoolean("light_notification", MainActivity.lightNotification);
                                    editor.apply();

                                    MainService.refreshNotification();

                                } else
                                    if (key.equals("transparent_notification")) {

                                        // Same pattern as the light notification: store the
                                        // boolean, then refresh the notification.
                                        MainActivity.transparentNotification = AppUtils.getIntPreference(prefs, "transparent_notification", Constants.DEFAULT_TRANSPARENT_NOTIFICATION?1:0)==1;

                                        final SharedPreferences.Editor editor = MainActivity.settings.edit();
                                        editor.putBoolean("transparent_notification", MainActivity.transparentNotification);
                                        editor.apply();

                                        MainService.refreshNotification();

                                    } else
                                        if (key.equals("statusbar_change_color")) {

                                            // Status-bar colouring is stored like the theme flag
                                            // and, like it, needs the main activity rebuilt.
                                            MainActivity.statusbarChangeColor = AppUtils.getIntPreference(prefs, "statusbar_change_color", Constants.DEFAULT_STATUSBAR_CHANGE_COLOR?1:0)==1;

                                            final SharedPreferences.Editor editor = MainActivity.settings.edit();
                                            editor.putBoolean("statusbar_change_color", MainActivity.statusbarChangeColor);
                                            editor.apply();

                                            // Starting MainActivity again through a task stack
                                            // recreates it so the new status-bar setting is
                                            // applied.
                                            TaskStackBuilder.create(MainActivity.appContext).addNextIntent(new Intent(MainActivity.appContext, MainActivity.class)).startActivities();

                                        } else
                                            if (key.equals("notifications_fast_button")) {
                                                // Each of the three fast-button keys updates the
                                                // notification's action buttons and then reposts the
                                                // notification so the change is visible.
                                                MainService.userSettings.notificationsFastButton = AppUtils.getIntPreference(prefs, "notifications_fast_button", Constants.defaultNotificationsFastButton);
                                                SettingsDatabase.updateSettings();
                                                MainService.updateNotificationButtons();
                                                MainService.postNotification();
                                            } else
                                                if (key.equals("heartrate_fast_button")) {
                                                    MainService.userSettings.heartrateFastButton = AppUtils.getIntPreference(prefs, "heartrate_fast_button", Constants.defaultHeartrateFastButton);
                                                    SettingsDatabase.updateSettings();
                                                    MainService.updateNotificationButtons();
                                                    MainService.postNotification();
                                                } else
                                                    if (key.equals("func_button_fast_button")) {
                                                        MainService.userSettings.funcButtonFastButton = AppUtils.getIntPreference(prefs, "func_button_fast_button", Constants.defaultFuncButtonFastButton);
                                                        SettingsDatabase.updateSettings();
                                                        MainService.updateNotificationButtons();
                                                        MainService.postNotification();
                                                    } else
                                                        if (key.equals("toast_run_mifit")) {
                                                            // The two toast flags are only persisted; nothing
                                                            // else is refreshed.
                                                            MainService.userSettings.toastRunMifit = AppUtils.getIntPreference(prefs, "toast_run_mifit", Constants.defaultToastRunMifit);
                                                            SettingsDatabase.updateSettings();
                                                        } else
                                                            if (key.equals("toast_auth_ok")) {
                                                                MainService.userSettings.toastAuthOk = AppUtils.getIntPreference(prefs, "toast_auth_ok", Constants.defaultToastAuthOk);
                                                                SettingsDatabase.updateSettings();
                                                            }

        // Resync the widgets with stored state after any handled or unhandled key.
        onResult(false);
        onReset();
    }

    /**
     * Called after every change but has no effect here.
     */
    @Override
    public void onReset() {
    }


    /**
     * super.onCreate runs first, then the application context is kept for later toasts and
     * handlers.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
    }

    /**
     * Delegates to the superclass with no change.
     */
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

}
