/*
 * Lets the user edit how notifications from one app are forwarded to a fitness band, backed by a
 * single NotificationInfo row in AppNotificationDb. onCreate loads that row by id, or creates and
 * inserts a new row with defaults for a package passed in the intent. onResult copies the row into
 * the preference widgets and shows only the options that suit the selected notification type and
 * the connected band's abilities. onReset writes unit-bearing summaries, and onPreferenceChanged
 * reads every value back, clamps it, saves the row and then reruns onResult and onReset. The
 * toolbar can send a test alert to the band or delete the row.
 */
package evmero.mibandmaster.app_notification;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.notification.NotificationTemplateActivity;
import evmero.mibandmaster.view.material_preference.ColorPreference;
import evmero.mibandmaster.view.material_preference.CustomEditTextPreference;
import evmero.mibandmaster.view.material_preference.IconPreference;
import evmero.mibandmaster.view.material_preference.IntEditTextPreference;
import evmero.mibandmaster.view.material_preference.MaterialMainActivity;
import evmero.mibandmaster.view.material_preference.MaterialPreferenceActivity;

import unnamed.AlarmEntry;
import unnamed.AlarmType;
import unnamed.AppIconUtils;
import unnamed.AppNotificationDb;
import unnamed.AppNotificationFragment;
import unnamed.AppUtils;
import unnamed.Constants;
import unnamed.NotificationInfo;
import androidx.preference.PreferenceScreen;

/**
 * Holds the record being edited in mNotificationInfo. Every callback checks that field for null
 * first, because onCreate leaves it unset when no record could be loaded or created.
 */
public class AppNotificationEditActivity extends MaterialPreferenceActivity implements MaterialMainActivity.SettingsListener
{
    /**
     * The record being edited, shared by all callbacks; onPreferenceChanged changes it in place
     * and writes it back with AppNotificationDb.updateRow.
     */
    public NotificationInfo mNotificationInfo;
    /**
     * Application context set in onCreate. It is used for icons, app names, toasts and for
     * starting the template screen.
     */
    public Context mContext;

    /**
     * Runs before the preference screen is built. It registers this activity as the
     * SettingsListener whose onResult, onReset and onPreferenceChanged the base activity calls,
     * and picks the preference hierarchy by its root key.
     */
    @Override
    public void onPreCreate(Bundle savedInstanceState)
    {
        setListener(this);

        // Placeholder title; onCreate sets the app's name (or the all-apps label) once a record is
        // loaded.
        setToolbarTitle("--");

        setRootKey("app_notification_preferences");
        setStatusBarColor(MainActivity.toolbarColor);
    }

    /**
     * Copies mNotificationInfo into the preferences and decides which ones are visible for the
     * current type. It runs once at start and again with isInit false after every change. It does
     * nothing when onCreate left mNotificationInfo unset.
     */
    @Override
    public void onResult(boolean isInit)
    {
        // Every branch below queries the band model and its abilities, so nothing can be filled in
        // without a band manager.
        if (MainService.bandManager == null)
        {
            AppUtils.logError("AppNotificationEditActivity.onCreatePreferences MainService.mMiBandApi == null");
            return;
        }

        if (mNotificationInfo == null)
        {
            AppUtils.logError("AppNotificationEditActivity.onCreatePreferences mNotificationInfo == null");
            return;
        }

        PreferenceScreen preferenceScreen = getPreferenceScreen();
        if (preferenceScreen == null) return;

        // The notification_type list is rebuilt on every call because its choices depend on the
        // band model: the two band-1 variants, band 2, and everything else each use their own pair
        // of entry and entry-value arrays.
        ListPreference notificationTypePreference = (ListPreference) preferenceScreen.findPreference("notification_type");

        String[] appNotificationTypeArray;

        if (MainService.bandManager.isMiBand1())
        {
            if (MainService.bandManager.isMiBand1Old())
            {
                appNotificationTypeArray = getResources().getStringArray(R.array.notification_type_values_miband1_old);
                notificationTypePreference.setEntryValues(appNotificationTypeArray);
                notificationTypePreference.setEntries(getResources().getStringArray(R.array.notification_type_miband1_old));
            }
            else
            {
                appNotificationTypeArray = getResources().getStringArray(R.array.notification_type_values_miband1);
                notificationTypePreference.setEntryValues(appNotificationTypeArray);
                notificationTypePreference.setEntries(getResources().getStringArray(R.array.notification_type_miband1));
            }
        }
        else if (MainService.bandManager.isMiBand2())
        {
            appNotificationTypeArray = getResources().getStringArray(R.array.app_notification_type_values);
            notificationTypePreference.setEntryValues(appNotificationTypeArray);
            notificationTypePreference.setEntries(getResources().getStringArray(R.array.app_notification_type));
        }
        else
        {
            appNotificationTypeArray = getResources().getStringArray(R.array.app_notification_type_values_miband3);
            notificationTypePreference.setEntryValues(appNotificationTypeArray);
            notificationTypePreference.setEntries(getResources().getStringArray(R.array.app_notification_type_miband3));
        }

        // Selects the list entry whose value string equals the stored type, e.g. type 4 matches
        // the entry value "4". If no entry matches, the list keeps whatever value it already had.
        for (int i = 0; i < appNotificationTypeArray.length; i++)
        {
            if (appNotificationTypeArray[i].equals(String.valueOf(mNotificationInfo.notificationType)))
            {
                notificationTypePreference.setValueIndex(i);
                break;
            }
        }

        // Boolean options are stored in the record as ints, and only the value 1 counts as
        // checked; any other value shows as unchecked.
        CheckBoxPreference notificationUseIconPreference = (CheckBoxPreference) preferenceScreen.findPreference("notification_use_custom_icon");
        notificationUseIconPreference.setChecked(mNotificationInfo.useCustomIcon == 1);

        AppUtils.logDebug("notificationUseIconPreference notification_use_custom_icon=" + mNotificationInfo.useCustomIcon);

        IconPreference iconPreference = (IconPreference) preferenceScreen.findPreference("notification_icon");
        // The stored icon id is loaded, tinted for the current theme and shown as the preference's
        // own icon, and the same id is kept as its value.
        iconPreference.setIcon(AppIconUtils.tintForTheme(AppIconUtils.loadIcon(mContext, mNotificationInfo.icon)));
        iconPreference.setValue(mNotificationInfo.icon);

        IconPreference icon2Preference = (IconPreference) preferenceScreen.findPreference("notification_icon2");
        icon2Preference.setIcon(AppIconUtils.tintForTheme(AppIconUtils.loadIcon(mContext, mNotificationInfo.icon2)));
        icon2Preference.setValue(mNotificationInfo.icon2);

        IntEditTextPreference iconSwapDelayPreference = (IntEditTextPreference) preferenceScreen.findPreference("notification_icon_swap_delay");
        // Numeric fields are edited as text, so each int is turned into a string here and parsed
        // back by AppUtils.getIntPreference in onPreferenceChanged.
        iconSwapDelayPreference.setText(String.valueOf(mNotificationInfo.iconSwapDelay));

        IntEditTextPreference vibrationCountPreference = (IntEditTextPreference) preferenceScreen.findPreference("vibration_count");
        vibrationCountPreference.setText(String.valueOf(mNotificationInfo.vibrationCount));

        IntEditTextPreference vibrationTimePreference = (IntEditTextPreference) preferenceScreen.findPreference("vibration_time");
        vibrationTimePreference.setText(String.valueOf(mNotificationInfo.vibrationTime));

        IntEditTextPreference vibrationDelayPreference = (IntEditTextPreference) preferenceScreen.findPreference("vibration_delay");
        vibrationDelayPreference.setText(String.valueOf(mNotificationInfo.vibrationDelay));

        CustomEditTextPreference userTextPreference = (CustomEditTextPreference) preferenceScreen.findPreference("user_text");
        userTextPreference.setText(mNotificationInfo.userText);

        CheckBoxPreference textTypePreference = (CheckBoxPreference) preferenceScreen.findPreference("text_type");
        textTypePreference.setChecked(mNotificationInfo.textType == 1);

        CheckBoxPreference upperCasePreference = (CheckBoxPreference) preferenceScreen.findPreference("upper_case");
        upperCasePreference.setChecked(mNotificationInfo.upperCase == 1);

        IntEditTextPreference textPiecesPreference = (IntEditTextPreference) preferenceScreen.findPreference("text_pieces");
        textPiecesPreference.setText(String.valueOf(mNotificationInfo.textPieces));

        CheckBoxPreference showAppNamePreference = (CheckBoxPreference) preferenceScreen.findPreference("show_app_name");
        showAppNamePreference.setChecked(mNotificationInfo.showAppName == 1);

        ListPreference titleCustomTypePreference = (ListPreference) preferenceScreen.findPreference("title_custom_type");
        // The stored int is used directly as an index into the list's entries, so it must lie
        // within that list's range.
        titleCustomTypePreference.setValueIndex(mNotificationInfo.titleCustomType);

        ListPreference contentCustomTypePreference = (ListPreference) preferenceScreen.findPreference("content_custom_type");
        contentCustomTypePreference.setValueIndex(mNotificationInfo.contentCustomType);

        ListPreference groupSummaryPreference = (ListPreference) preferenceScreen.findPreference("group_summary");
        groupSummaryPreference.setValueIndex(mNotificationInfo.groupSummary);

        ListPreference alertOnlyOncePreference = (ListPreference) preferenceScreen.findPreference("only_alert_once");
        alertOnlyOncePreference.setValueIndex(mNotificationInfo.onlyAlertOnce);

        CheckBoxPreference ignoreNonClearablePreference = (CheckBoxPreference) preferenceScreen.findPreference("ignore_non_clearable");
        ignoreNonClearablePreference.setChecked(mNotificationInfo.ignoreNonClearable == 1);

        CheckBoxPreference transliteratePreference = (CheckBoxPreference) preferenceScreen.findPreference("text_translit");
        transliteratePreference.setChecked(mNotificationInfo.textTranslit == 1);

        IntEditTextPreference notificationDelayPreference = (IntEditTextPreference) preferenceScreen.findPreference("notification_delay");
        notificationDelayPreference.setText(String.valueOf(mNotificationInfo.notificationDelay));

        IntEditTextPreference notificationRepeatCountPreference = (IntEditTextPreference) preferenceScreen.findPreference("notification_repeat_count");
        notificationRepeatCountPreference.setText(String.valueOf(mNotificationInfo.notificationRepeatCount));

        IntEditTextPreference notificationRepeatDelayPreference = (IntEditTextPreference) preferenceScreen.findPreference("notification_repeat_delay");
        notificationRepeatDelayPreference.setText(String.valueOf(mNotificationInfo.notificationRepeatDelay));

        ColorPreference notificationColorPreference = (ColorPreference) preferenceScreen.findPreference("color");
        notificationColorPreference.setValue(mNotificationInfo.color);

        CustomEditTextPreference notificationFilterHeaderIncludePreference = (CustomEditTextPreference) preferenceScreen.findPreference("filter_header_include");
        notificationFilterHeaderIncludePreference.setText(mNotificationInfo.filterHeaderInclude);

        CustomEditTextPreference notificationFilterContentIncludePreference = (CustomEditTextPreference) preferenceScreen.findPreference("filter_content_include");
        notificationFilterContentIncludePreference.setText(mNotificationInfo.filterContentInclude);

        CustomEditTextPreference notificationFilterHeaderExcludePreference = (CustomEditTextPreference) preferenceScreen.findPreference("filter_header_exclude");
        notificationFilterHeaderExcludePreference.setText(mNotificationInfo.filterHeaderExclude);

        CustomEditTextPreference notificationFilterContentExcludePreference = (CustomEditTextPreference) preferenceScreen.findPreference("filter_content_exclude");
        notificationFilterContentExcludePreference.setText(mNotificationInfo.filterContentExclude);

        ListPreference notificationCategoryPreference = (ListPreference) preferenceScreen.findPreference("category");
        notificationCategoryPreference.setValueIndex(mNotificationInfo.category);

        IntEditTextPreference notificationIgnoreTimePreference = (IntEditTextPreference) preferenceScreen.findPreference("notification_ignore_time");
        notificationIgnoreTimePreference.setText(String.valueOf(mNotificationInfo.notificationIgnoreTime));

        CheckBoxPreference notificationScreenOnPreference = (CheckBoxPreference) preferenceScreen.findPreference("notification_screen_on");
        notificationScreenOnPreference.setChecked(mNotificationInfo.notificationScreenOn == 1);

        CheckBoxPreference notificationSilentModePreference = (CheckBoxPreference) preferenceScreen.findPreference("notification_silent_mode");
        notificationSilentModePreference.setChecked(mNotificationInfo.notificationSilentMode == 1);

        CheckBoxPreference notificationVibrateModePreference = (CheckBoxPreference) preferenceScreen.findPreference("notification_vibrate_mode");
        notificationVibrateModePreference.setChecked(mNotificationInfo.notificationVibrateMode == 1);

        CheckBoxPreference notificationNormalModePreference = (CheckBoxPreference) preferenceScreen.findPreference("notification_normal_mode");
        notificationNormalModePreference.setChecked(mNotificationInfo.notificationNormalMode == 1);

        Preference setTemplatePreference = preferenceScreen.findPreference("set_template");
        // Opens the template editor for this record's template in single mode, with the package
        // name. FLAG_ACTIVITY_NEW_TASK is needed because mContext is the application context, not
        // an activity.
        setTemplatePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                Intent showCustomNotificationTemplateIntent = new Intent(mContext, NotificationTemplateActivity.class);
                showCustomNotificationTemplateIntent.putExtra("template", mNotificationInfo.notificationTemplate);
                showCustomNotificationTemplateIntent.putExtra("type", NotificationTemplateActivity.MODE_SINGLE);
                showCustomNotificationTemplateIntent.putExtra("package_name", mNotificationInfo.packageName);
                showCustomNotificationTemplateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // The transliteration and upper-case flags are handed to the template screen
                // through its static fields, not through intent extras.
                NotificationTemplateActivity.textTranslit = mNotificationInfo.textTranslit;
                NotificationTemplateActivity.upperCase = mNotificationInfo.upperCase;

                // Store the edited template once the template screen saves it
                NotificationTemplateActivity.onCloseCallback = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Reads the edited template from NotificationTemplateActivity's static
                        // field and saves the whole record, since this runs outside
                        // onPreferenceChanged and would otherwise not be persisted.
                        mNotificationInfo.notificationTemplate = NotificationTemplateActivity.template;
                        AppNotificationDb.updateRow(mNotificationInfo);
                    }
                };

                mContext.startActivity(showCustomNotificationTemplateIntent);

                // Returning false does not report the click as handled by this listener.
                return false;
            }
        });

        PreferenceCategory mainCategory = (PreferenceCategory) preferenceScreen.findPreference("main_category");
        PreferenceCategory advCategory = (PreferenceCategory) preferenceScreen.findPreference("adv_category");
        PreferenceCategory filtersCategory = (PreferenceCategory) preferenceScreen.findPreference("filters_category");

        // A record made while a different band version was selected cannot be edited: a long toast
        // explains this and the type list and all three categories are disabled. They are never
        // re-enabled in this method.
        if (MainService.userSettings.mibandVersion != mNotificationInfo.mibandVersion)
        {
            AppUtils.showToast(mContext, R.string.diff_miband_version, Toast.LENGTH_LONG);

            notificationTypePreference.setEnabled(false);

            mainCategory.setEnabled(false);
            advCategory.setEnabled(false);
            filtersCategory.setEnabled(false);
        }

        // Every type-specific option is hidden first and then only the ones for the current type
        // are shown again. Without this reset, switching type and rerunning onResult would leave
        // the previous type's options visible.
        vibrationTimePreference.setVisible(false);
        vibrationDelayPreference.setVisible(false);
        vibrationCountPreference.setVisible(false);
        notificationColorPreference.setVisible(false);
        userTextPreference.setVisible(false);
        textTypePreference.setVisible(false);
        textPiecesPreference.setVisible(false);
        transliteratePreference.setVisible(false);
        showAppNamePreference.setVisible(false);
        notificationUseIconPreference.setVisible(false);
        iconPreference.setVisible(false);
        icon2Preference.setVisible(false);
        iconSwapDelayPreference.setVisible(false);
        setTemplatePreference.setVisible(false);
        titleCustomTypePreference.setVisible(false);
        contentCustomTypePreference.setVisible(false);

        // Shown again here because the two plain types hide the whole main category, and a later
        // change to another type must bring it back.
        mainCategory.setVisible(true);

        notificationRepeatDelayPreference.setVisible(true);

        // A repeat delay only matters between repeats, so with a single delivery (count 1, the
        // lowest value onPreferenceChanged allows) the delay field is hidden.
        if (mNotificationInfo.notificationRepeatCount == 1)
        {
            notificationRepeatDelayPreference.setVisible(false);
        }

        // Each branch shows the options used by one notification type. A type that matches no
        // branch keeps everything hidden above except the main category and the repeat delay.
        if (mNotificationInfo.notificationType == AlarmType.NOTIFICATION_ICON)
        {
            iconPreference.setVisible(true);
        }
        else if (mNotificationInfo.notificationType == AlarmType.NOTIFICATION_TWO_ICONS)
        {
            iconPreference.setVisible(true);
            icon2Preference.setVisible(true);
            iconSwapDelayPreference.setVisible(true);
        }
        else if (mNotificationInfo.notificationType == AlarmType.NOTIFICATION_VIBRATION)
        {
            vibrationTimePreference.setVisible(true);

            // The pause between vibrations is offered only when there is more than one vibration,
            // e.g. count 3 shows the delay while count 1 hides it.
            if (mNotificationInfo.vibrationCount > 1)
            {
                vibrationDelayPreference.setVisible(true);
            }

            vibrationCountPreference.setVisible(true);
        }
        else if (mNotificationInfo.notificationType == AlarmType.NOTIFICATION_USER_TEXT)
        {
            // The custom-icon toggle appears only on bands that support custom icons, and the icon
            // picker is shown only while that toggle is on.
            if (MainService.bandManager.supportsCustomIcon())
            {
                notificationUseIconPreference.setVisible(true);
                iconPreference.setVisible(mNotificationInfo.useCustomIcon == 1);
            }

            userTextPreference.setVisible(true);
            textTypePreference.setVisible(true);

            // Transliteration and app-name options appear only when the band reports support for
            // them.
            if (MainService.bandManager.supportsTranslit())
            {
                transliteratePreference.setVisible(true);
            }

            if (MainService.bandManager.supportsAppName())
            {
                showAppNamePreference.setVisible(true);
            }
        }
        else if (mNotificationInfo.notificationType == AlarmType.NOTIFICATION_TEXT)
        {
            textTypePreference.setVisible(true);
            textPiecesPreference.setVisible(true);

            if (MainService.bandManager.supportsTranslit())
            {
                transliteratePreference.setVisible(true);
            }

            if (MainService.bandManager.supportsAppName())
            {
                showAppNamePreference.setVisible(true);
            }

            if (mNotificationInfo.notificationType == AlarmType.NOTIFICATION_TEXT)
            {
                titleCustomTypePreference.setVisible(true);
            }
        }
        else if (mNotificationInfo.notificationType == AlarmType.NOTIFICATION_TEXT_ALTERNATE)
        {
            textTypePreference.setVisible(true);
            textPiecesPreference.setVisible(true);

            if (MainService.bandManager.supportsTranslit())
            {
                transliteratePreference.setVisible(true);
            }

            if (MainService.bandManager.supportsAppName())
            {
                showAppNamePreference.setVisible(true);
            }

            if (mNotificationInfo.notificationType == AlarmType.NOTIFICATION_TEXT_ALTERNATE)
            {
                contentCustomTypePreference.setVisible(true);
            }
        }
        else if (mNotificationInfo.notificationType == AlarmType.NOTIFICATION_TEMPLATE)
        {
            // Template types are edited on a separate screen reached through set_template, so only
            // that entry plus transliteration and app name are shown.
            setTemplatePreference.setVisible(true);

            if (MainService.bandManager.supportsTranslit())
            {
                transliteratePreference.setVisible(true);
            }

            if (MainService.bandManager.supportsAppName())
            {
                showAppNamePreference.setVisible(true);
            }
        }
        else if (mNotificationInfo.notificationType == AlarmType.NOTIFICATION_PLAIN)
        {
            // Plain types have no per-type settings, so the whole main category is hidden.
            mainCategory.setVisible(false);
        }
        else if (mNotificationInfo.notificationType == AlarmType.NOTIFICATION_PLAIN_ALTERNATE)
        {
            mainCategory.setVisible(false);
        }
        else if (mNotificationInfo.notificationType == AlarmType.NOTIFICATION_COLOR)
        {
            notificationColorPreference.setVisible(true);
        }
        else if (mNotificationInfo.notificationType == AlarmType.NOTIFICATION_CUSTOM)
        {
            if (MainService.bandManager.supportsCustomIcon())
            {
                notificationUseIconPreference.setVisible(true);
                iconPreference.setVisible(mNotificationInfo.useCustomIcon == 1);
            }

            // For NOTIFICATION_CUSTOM, the text type and transliteration options depend on
            // supportsAppName, not supportsTranslit as in the other text types.
            if (MainService.bandManager.supportsAppName())
            {
                textTypePreference.setVisible(true);
                transliteratePreference.setVisible(true);
                showAppNamePreference.setVisible(true);
            }

            titleCustomTypePreference.setVisible(true);
            contentCustomTypePreference.setVisible(true);
        }
    }

    /**
     * Writes summaries that pair each numeric field's current text with its unit, e.g. text "500"
     * for vibration_time gives "500 " followed by the ms string. It reads the widgets' text, so it
     * must run after onResult has copied the record into them.
     */
    @Override
    public void onReset()
    {
        if (mNotificationInfo == null)
        {
            AppUtils.logError("AppNotificationEditActivity.onPostInitSummary mNotificationInfo == null");
            return;
        }

        PreferenceScreen preferenceScreen = getPreferenceScreen();
        if (preferenceScreen == null) return;

        IntEditTextPreference iconSwapDelayPreference = (IntEditTextPreference) preferenceScreen.findPreference("notification_icon_swap_delay");
        iconSwapDelayPreference.setSummary(iconSwapDelayPreference.getText() + " " + getString(R.string.ms));

        IntEditTextPreference vibrationCountPreference = (IntEditTextPreference) preferenceScreen.findPreference("vibration_count");
        vibrationCountPreference.setSummary(vibrationCountPreference.getText() + " " + getString(R.string.count));

        IntEditTextPreference vibrationTimePreference = (IntEditTextPreference) preferenceScreen.findPreference("vibration_time");
        vibrationTimePreference.setSummary(vibrationTimePreference.getText() + " " + getString(R.string.ms));

        IntEditTextPreference vibrationDelayPreference = (IntEditTextPreference) preferenceScreen.findPreference("vibration_delay");
        vibrationDelayPreference.setSummary(vibrationDelayPreference.getText() + " " + getString(R.string.ms));

        IntEditTextPreference notificationDelayPreference = (IntEditTextPreference) preferenceScreen.findPreference("notification_delay");
        notificationDelayPreference.setSummary(notificationDelayPreference.getText() + " " + getString(R.string.sec));

        IntEditTextPreference notificationRepeatCountPreference = (IntEditTextPreference) preferenceScreen.findPreference("notification_repeat_count");
        notificationRepeatCountPreference.setSummary(notificationRepeatCountPreference.getText() + " " + getString(R.string.count));

        IntEditTextPreference notificationRepeatDelayPreference = (IntEditTextPreference) preferenceScreen.findPreference("notification_repeat_delay");
        notificationRepeatDelayPreference.setSummary(notificationRepeatDelayPreference.getText() + " " + getString(R.string.sec));

        IntEditTextPreference notificationTextPiecesPreference = (IntEditTextPreference) preferenceScreen.findPreference("text_pieces");
        notificationTextPiecesPreference.setSummary(notificationTextPiecesPreference.getText() + " " + getString(R.string.pieces));

        CustomEditTextPreference notificationFilterHeaderIncludePreference = (CustomEditTextPreference) preferenceScreen.findPreference("filter_header_include");
        // An empty filter gets the not-set label as its summary; a non-empty filter keeps whatever
        // summary the preference already shows.
        if (mNotificationInfo.filterHeaderInclude.isEmpty()) notificationFilterHeaderIncludePreference.setSummary(getString(R.string.not_set));

        CustomEditTextPreference notificationFilterContentIncludePreference = (CustomEditTextPreference) preferenceScreen.findPreference("filter_content_include");
        if (mNotificationInfo.filterContentInclude.isEmpty()) notificationFilterContentIncludePreference.setSummary(getString(R.string.not_set));

        CustomEditTextPreference notificationFilterHeaderExcludePreference = (CustomEditTextPreference) preferenceScreen.findPreference("filter_header_exclude");
        if (mNotificationInfo.filterHeaderExclude.isEmpty()) notificationFilterHeaderExcludePreference.setSummary(getString(R.string.not_set));

        CustomEditTextPreference notificationFilterContentExcludePreference = (CustomEditTextPreference) preferenceScreen.findPreference("filter_content_exclude");
        if (mNotificationInfo.filterContentExclude.isEmpty()) notificationFilterContentExcludePreference.setSummary(getString(R.string.not_set));

        IntEditTextPreference notificationIgnoreTimePreference = (IntEditTextPreference) preferenceScreen.findPreference("notification_ignore_time");
        notificationIgnoreTimePreference.setSummary(notificationIgnoreTimePreference.getText() + " " + getString(R.string.sec));
    }

    /**
     * Called whenever any preference changes. It ignores which key changed and rereads every field
     * from SharedPreferences, so the record always mirrors all the widgets at once.
     */
    @Override
    public void onPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        if (mNotificationInfo == null)
        {
            AppUtils.logError("AppNotificationEditActivity.onPreferenceSettingsChanged mNotificationInfo == null");
            return;
        }

        // AppUtils.getBooleanPreferenceAsInt turns a checkbox into the 0 or 1 the record stores;
        // each read falls back to its Constants default when the key is absent.
        mNotificationInfo.useCustomIcon = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "notification_use_custom_icon", Constants.DEFAULT_USE_CUSTOM_ICON);

        mNotificationInfo.icon = AppUtils.getIntPreference(sharedPreferences, "notification_icon", Constants.DEFAULT_ICON);
        mNotificationInfo.icon2 = AppUtils.getIntPreference(sharedPreferences, "notification_icon2", Constants.DEFAULT_ICON2);
        mNotificationInfo.iconSwapDelay = AppUtils.getIntPreference(sharedPreferences, "notification_icon_swap_delay", Constants.DEFAULT_ICON_SWAP_DELAY);

        // Values are clamped to upper bounds before saving. For example, an icon swap delay of
        // 45000 is stored as 30000; there is no lower bound for this field.
        if (mNotificationInfo.iconSwapDelay > 30000) mNotificationInfo.iconSwapDelay = 30000;

        mNotificationInfo.vibrationTime = AppUtils.getIntPreference(sharedPreferences, "vibration_time", Constants.DEFAULT_VIBRATION_TIME);

        // Below its minimum, the vibration time is raised to MIN_VIBRATION_TIME and a short toast
        // tells the user the minimum. The delay and count below follow the same pattern, and each
        // also has a fixed upper cap.
        if (mNotificationInfo.vibrationTime < Constants.MIN_VIBRATION_TIME)
        {
            mNotificationInfo.vibrationTime = Constants.MIN_VIBRATION_TIME;
            AppUtils.showToast(MainService.appContext, String.format(getString(R.string.vibration_time_min), Constants.MIN_VIBRATION_TIME), Toast.LENGTH_SHORT);
        }

        if (mNotificationInfo.vibrationTime > 10000) mNotificationInfo.vibrationTime = 10000;

        mNotificationInfo.vibrationDelay = AppUtils.getIntPreference(sharedPreferences, "vibration_delay", Constants.DEFAULT_VIBRATION_DELAY);

        if (mNotificationInfo.vibrationDelay < Constants.MIN_VIBRATION_DELAY)
        {
            mNotificationInfo.vibrationDelay = Constants.MIN_VIBRATION_DELAY;
            AppUtils.showToast(MainService.appContext, String.format(getString(R.string.vibration_delay_min), Constants.MIN_VIBRATION_DELAY), Toast.LENGTH_SHORT);
        }

        if (mNotificationInfo.vibrationDelay > 10000) mNotificationInfo.vibrationDelay = 10000;

        mNotificationInfo.vibrationCount = AppUtils.getIntPreference(sharedPreferences, "vibration_count", Constants.DEFAULT_VIBRATION_COUNT);

        if (mNotificationInfo.vibrationCount < Constants.MIN_VIBRATION_COUNT)
        {
            mNotificationInfo.vibrationCount = Constants.MIN_VIBRATION_COUNT;
            AppUtils.showToast(MainService.appContext,  String.format(getString(R.string.vibration_count_min), Constants.MIN_VIBRATION_COUNT), Toast.LENGTH_SHORT);
        }

        // Count is capped at 50, so an entry of 80 is saved as 50. The onResult call at the end
        // writes "50" back into the field.
        if (mNotificationInfo.vibrationCount > 50) mNotificationInfo.vibrationCount = 50;

        mNotificationInfo.color = AppUtils.getIntPreference(sharedPreferences, "color", Constants.DEFAULT_COLOR);
        mNotificationInfo.userText = sharedPreferences.getString("user_text", Constants.DEFAULT_USER_TEXT);
        mNotificationInfo.textType = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "text_type", Constants.DEFAULT_TEXT_TYPE);
        mNotificationInfo.upperCase = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "upper_case", Constants.DEFAULT_UPPER_CASE);
        mNotificationInfo.textPieces = AppUtils.getIntPreference(sharedPreferences, "text_pieces", Constants.DEFAULT_TEXT_PIECES);

        if (mNotificationInfo.textPieces > 20) mNotificationInfo.textPieces = 20;

        mNotificationInfo.showAppName = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "show_app_name", Constants.DEFAULT_SHOW_APP_NAME);
        mNotificationInfo.titleCustomType = AppUtils.getIntPreference(sharedPreferences, "title_custom_type", Constants.DEFAULT_TITLE_CUSTOM_TYPE);
        mNotificationInfo.contentCustomType = AppUtils.getIntPreference(sharedPreferences, "content_custom_type", Constants.DEFAULT_CONTENT_CUSTOM_TYPE);
        mNotificationInfo.groupSummary = AppUtils.getIntPreference(sharedPreferences, "group_summary", Constants.DEFAULT_GROUP_SUMMARY);
        mNotificationInfo.onlyAlertOnce = AppUtils.getIntPreference(sharedPreferences, "only_alert_once", Constants.DEFAULT_ONLY_ALERT_ONCE);
        mNotificationInfo.ignoreNonClearable = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "ignore_non_clearable", Constants.DEFAULT_IGNORE_NON_CLEARABLE);
        mNotificationInfo.textTranslit = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "text_translit", Constants.DEFAULT_TEXT_TRANSLIT);
        // A new type is picked up here; the onResult call below then shows the options that belong
        // to it.
        mNotificationInfo.notificationType = AppUtils.getIntPreference(sharedPreferences, "notification_type", Constants.DEFAULT_NOTIFICATION_TYPE);
        mNotificationInfo.notificationDelay = AppUtils.getIntPreference(sharedPreferences, "notification_delay", Constants.DEFAULT_NOTIFICATION_DELAY);

        if (mNotificationInfo.notificationDelay > 30000) mNotificationInfo.notificationDelay = 30000;

        mNotificationInfo.notificationRepeatCount = AppUtils.getIntPreference(sharedPreferences, "notification_repeat_count", Constants.DEFAULT_REPEAT_COUNT);

        // The repeat count is kept within 1 to 20. A 0 becomes 1, which also makes onResult hide
        // the repeat delay field.
        if (mNotificationInfo.notificationRepeatCount < 1) mNotificationInfo.notificationRepeatCount = 1;
        if (mNotificationInfo.notificationRepeatCount > 20) mNotificationInfo.notificationRepeatCount = 20;

        mNotificationInfo.notificationRepeatDelay = AppUtils.getIntPreference(sharedPreferences, "notification_repeat_delay", Constants.DEFAULT_REPEAT_DELAY);

        if (mNotificationInfo.notificationRepeatDelay > 30000) mNotificationInfo.notificationRepeatDelay = 30000;

        // Each of the four filters passes through AppUtils.normalizeFilter before it is stored, so
        // the record holds the normalized form, not the raw text.
        mNotificationInfo.filterHeaderInclude = AppUtils.normalizeFilter(sharedPreferences.getString("filter_header_include", Constants.DEFAULT_FILTER_HEADER));
        mNotificationInfo.filterContentInclude = AppUtils.normalizeFilter(sharedPreferences.getString("filter_content_include", Constants.DEFAULT_FILTER_CONTENT));
        mNotificationInfo.filterHeaderExclude = AppUtils.normalizeFilter(sharedPreferences.getString("filter_header_exclude", Constants.DEFAULT_FILTER_HEADER));
        mNotificationInfo.filterContentExclude = AppUtils.normalizeFilter(sharedPreferences.getString("filter_content_exclude", Constants.DEFAULT_FILTER_CONTENT));
        mNotificationInfo.category = AppUtils.getIntPreference(sharedPreferences, "category", Constants.DEFAULT_CATEGORY);
        mNotificationInfo.notificationIgnoreTime = AppUtils.getIntPreference(sharedPreferences, "notification_ignore_time", Constants.DEFAULT_IGNORE_TIME);

        if (mNotificationInfo.notificationIgnoreTime > 600) mNotificationInfo.notificationIgnoreTime = 600;

        mNotificationInfo.notificationScreenOn = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "notification_screen_on", Constants.DEFAULT_SCREEN_ON);
        mNotificationInfo.notificationSilentMode = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "notification_silent_mode", Constants.DEFAULT_SILENT_MODE);
        mNotificationInfo.notificationVibrateMode = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "notification_vibrate_mode", Constants.DEFAULT_VIBRATE_MODE);
        mNotificationInfo.notificationNormalMode = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "notification_normal_mode", Constants.DEFAULT_NORMAL_MODE);

        // The clamped record is saved before the screen is refreshed. onResult then pushes clamped
        // values back into the widgets and reapplies visibility, and onReset rebuilds the
        // summaries from that text; this order makes the summaries show the stored values.
        AppNotificationDb.updateRow(mNotificationInfo);

        onResult(false);
        onReset();
    }

    /**
     * Resolves the record to edit. An id from the intent extra wins; otherwise the id in the saved
     * state is used; otherwise a new record is built for the new_package extra. If none of these
     * succeeds, mNotificationInfo stays null and the other callbacks log and do nothing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The application context outlives this activity, so it can still be used by the template
        // callback after the activity is gone.
        mContext = getApplicationContext();

        if (MainService.bandManager == null)
        {
            AppUtils.logError("AppNotificationEditActivity.onCreate MainService.mMiBandApi == null");
            return;
        }

        Intent intent = getIntent();

        if (intent != null)
        {
            int appNotificationId = intent.getIntExtra("id", -1);
            // The saved-state fallback matters for a new-package launch: after the first insert,
            // onSaveInstanceState stores the new id, so a recreated activity loads that row
            // instead of inserting a second one.
            if (appNotificationId == -1 && savedInstanceState != null)
            {
                appNotificationId = savedInstanceState.getInt("id", -1);
            }

            if (appNotificationId != -1)
            {
                // An id with no matching row ends onCreate early and leaves the record unset.
                NotificationInfo notificationInfo = AppNotificationDb.getRow(appNotificationId);

                if (notificationInfo == null)
                {
                    AppUtils.logError("AppNotificationEditActivity.onCreate notificationDBInfo == null");
                    return;
                }

                mNotificationInfo = notificationInfo;
            }
            else
            {
                String newPackage = intent.getStringExtra("new_package");

                if (newPackage != null)
                {
                    int iconId;

                    // Two package checks assign fixed icon ids, and every other package asks
                    // AppIconUtils for a matching icon. A lookup result of -1 falls back to
                    // DEFAULT_ICON.
                    if (newPackage.equals("com.tencent.mm")) iconId = 101;
                    else if (newPackage.equals("com.android.email") || newPackage.equals("com.google.android.gm")) iconId = 200;
                    else iconId = AppIconUtils.getIconIdForPackage(newPackage);

                    if (iconId == -1) iconId = Constants.DEFAULT_ICON;

                    int notificationType = Constants.DEFAULT_NOTIFICATION_TYPE;
                    String notificationTemplate = Constants.DEFAULT_TEMPLATE;

                    // The default type and template depend on the band: band 1 is checked first,
                    // then bands that support app names; any other band keeps the general
                    // defaults.
                    if (MainService.bandManager.isMiBand1())
                    {
                        notificationType = Constants.DEFAULT_NOTIFICATION_TYPE_MIBAND1;
                        notificationTemplate = Constants.DEFAULT_TEMPLATE_MIBAND1;
                    }
                    else if (MainService.bandManager.supportsAppName())
                    {
                        notificationType = Constants.DEFAULT_NOTIFICATION_TYPE_APP_NAME;
                        notificationTemplate = Constants.DEFAULT_TEMPLATE_APP_NAME;
                    }

                    // The row starts with id -1 and all other settings at their defaults. It
                    // stores the currently selected band version, so onResult's version check
                    // passes for a newly created record.
                    NotificationInfo notificationInfo = new NotificationInfo(-1, newPackage, Constants.DEFAULT_USE_CUSTOM_ICON, iconId, Constants.DEFAULT_ICON2,
                            Constants.DEFAULT_ICON_SWAP_DELAY, Constants.DEFAULT_VIBRATION_TIME,
                            Constants.DEFAULT_VIBRATION_DELAY, Constants.DEFAULT_VIBRATION_COUNT, Constants.DEFAULT_COLOR,
                            Constants.DEFAULT_USER_TEXT, Constants.DEFAULT_TEXT_TYPE,
                            Constants.DEFAULT_TEXT_PIECES, notificationTemplate,
                            notificationType, Constants.DEFAULT_NOTIFICATION_DELAY, Constants.DEFAULT_REPEAT_COUNT,
                            Constants.DEFAULT_REPEAT_DELAY, Constants.DEFAULT_FILTER_HEADER, Constants.DEFAULT_FILTER_CONTENT, Constants.DEFAULT_FILTER_HEADER,
                            Constants.DEFAULT_FILTER_CONTENT, Constants.DEFAULT_CATEGORY, MainService.userSettings.mibandVersion,
                            Constants.DEFAULT_IGNORE_TIME, Constants.DEFAULT_SCREEN_ON, Constants.DEFAULT_SILENT_MODE,
                            Constants.DEFAULT_VIBRATE_MODE, Constants.DEFAULT_NORMAL_MODE, Constants.DEFAULT_TEXT_TRANSLIT,
                            Constants.DEFAULT_SHOW_APP_NAME, Constants.DEFAULT_TITLE_CUSTOM_TYPE, Constants.DEFAULT_CONTENT_CUSTOM_TYPE, Constants.DEFAULT_GROUP_SUMMARY, Constants.DEFAULT_ONLY_ALERT_ONCE, Constants.DEFAULT_IGNORE_NON_CLEARABLE, Constants.DEFAULT_UPPER_CASE, Constants.DEFAULT_ENABLED);

                    // One specific package starts with onlyAlertOnce set to ALERT_MODE_REPEAT_ONLY
                    // instead of the default.
                    if (newPackage.equals("com.whatsapp"))
                    {
                        notificationInfo.onlyAlertOnce = AppNotificationService.ALERT_MODE_REPEAT_ONLY;
                    }

                    // insertRow returns the new row id, which must be kept on the object because
                    // updateRow, removeRow and onSaveInstanceState all identify the record by it.
                    int newAppNotificationId = AppNotificationDb.insertRow(notificationInfo);
                    notificationInfo.id = newAppNotificationId;

                    mNotificationInfo = notificationInfo;
                }
            }

            if (mNotificationInfo == null)
            {
                AppUtils.logError("AppNotificationEditActivity.onCreate mNotificationInfo == null");
                return;
            }

            // The all_apps key names a shared catch-all record, not an installed package, so it
            // gets a localized label rather than an app-name lookup.
            if (mNotificationInfo.packageName.equals("all_apps"))
            {
                setToolbarTitle(mContext.getString(R.string.all_apps));
            }
            else
            {
                setToolbarTitle(AppUtils.getAppName(mContext, mNotificationInfo.packageName));
            }
        }
        else
        {
            AppUtils.logError("AppNotificationEditActivity.onCreate intent == null");
        }
    }

    /**
     * Keeps the record id so that onCreate can reload the same row when the activity is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (mNotificationInfo != null)
        {
            outState.putInt("id", mNotificationInfo.id);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        // Adds the check (test alert) and delete actions handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.toolbar_menu_check_delete, menu);
        return true;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs)
    {
        return super.onCreateView(name, context, attrs);
    }

    /**
     * Refreshes the app notification list, if its fragment exists, so edits made here show up
     * there.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (AppNotificationFragment.instance != null) AppNotificationFragment.refresh();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (MainService.bandManager == null)
        {
            AppUtils.logError("AppNotificationEditActivity.onOptionsItemSelected MainService.mMiBandApi == null");
            return super.onOptionsItemSelected(item);
        }

        if (mNotificationInfo == null)
        {
            AppUtils.logError("AppNotificationEditActivity.onOptionsItemSelected mNotificationInfo == null");
            return super.onOptionsItemSelected(item);
        }

        // Check sends a one-off test alert built from the current record; delete removes the row
        // and closes the screen. Both return true, and any other item goes to the base class.
        switch (item.getItemId())
        {
            case R.id.toolbar_action_check:
            {
                // The test is sent only while the band is connected and the record's band version
                // matches the selected one; otherwise the click does nothing visible.
                if (MainService.bandManager.isConnected())
                {
                    if (mNotificationInfo.mibandVersion == MainService.userSettings.mibandVersion)
                    {
                        // The test entry uses fixed "header" and "content" strings and the default
                        // screen and sound-mode flags instead of the record's own, while keeping
                        // the record's icon, vibration, text and type settings.
                        AlarmEntry alarmEntry = new AlarmEntry(AlarmType.APP_NOTIFICATION, null, mNotificationInfo.useCustomIcon,
                                mNotificationInfo.icon, mNotificationInfo.icon2, mNotificationInfo.iconSwapDelay, mNotificationInfo.vibrationTime, mNotificationInfo.vibrationDelay,
                                mNotificationInfo.vibrationCount, mNotificationInfo.color, mNotificationInfo.userText, mNotificationInfo.textType, mNotificationInfo.textPieces, mNotificationInfo.notificationTemplate,
                                mNotificationInfo.notificationType, mNotificationInfo.notificationDelay, 1, 0, mNotificationInfo.packageName, "header", "content", Constants.DEFAULT_SCREEN_ON,
                                Constants.DEFAULT_SILENT_MODE, Constants.DEFAULT_VIBRATE_MODE, Constants.DEFAULT_NORMAL_MODE, mNotificationInfo.textTranslit, mNotificationInfo.upperCase, "");

                        // Queues the entry on the shared alarm queue and processes it right away
                        // so the band receives it.
                        MainService.alarm.add(alarmEntry);
                        MainService.alarm.process();
                    }
                }

                break;
            }
            case R.id.toolbar_action_delete:
            {
                // Removes the row by id and refreshes the list before finish(), so the list no
                // longer shows the deleted record.
                AppNotificationDb.removeRow(mNotificationInfo.id);
                AppNotificationFragment.refresh();

                finish();

                break;
            }
            default: return super.onOptionsItemSelected(item);
        }

        return true;
    }
}
