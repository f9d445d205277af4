package evmero.mibandmaster.sms_notification;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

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
import unnamed.AppUtils;
import unnamed.Constants;
import unnamed.NotificationInfo;
import unnamed.NotificationStorage;
import unnamed.PreferenceHolder;
import unnamed.SmsNotificationFragment;

/**
 * Edits one stored SMS notification entry. Every preference change is copied into notificationInfo
 * and saved straight away, and the screen is then rebuilt from it, so there is no separate save
 * step.
 */
public class SmsNotificationEditActivity extends MaterialPreferenceActivity implements MaterialMainActivity.SettingsListener {
    public Context appContext;
    public NotificationInfo notificationInfo;

    @Override
    public void onPreCreate(Bundle savedInstanceState) {
        setListener(this);
        setToolbarTitle("--");
        setRootKey("sms_notification_preferences");
        setStatusBarColor(MainActivity.toolbarColor);
    }

    @Override
    public void onResult(boolean add) {
        if (MainService.bandManager == null) {
            AppUtils.logError("SmsNotificationEditActivity.onCreatePreferences MainService.mMiBandApi == null");
            return;
        }
        PreferenceHolder preferenceScreen = getPreferenceScreen();
        if (preferenceScreen == null) {
            return;
        }
        IntEditTextPreference editText;
        ListPreference listPreference;
        String[] values;
        // The type list depends on the band model: old Mi Band 1, Mi Band 1, Mi Band 2, and all
        // other bands. In each pair the values array and the labels array must have the same
        // length and order. values is kept for the index lookup below.
        listPreference = (ListPreference) preferenceScreen.findPreference("notification_type");
        if (MainService.bandManager.isMiBand1()) {
            if (MainService.bandManager.isMiBand1Old()) {
                values = getResources().getStringArray(R.array.notification_type_values_miband1_old);
                listPreference.X0(values);
                listPreference.W0(getResources().getStringArray(R.array.notification_type_miband1_old));
            } else {
                values = getResources().getStringArray(R.array.notification_type_values_miband1);
                listPreference.X0(values);
                listPreference.W0(getResources().getStringArray(R.array.notification_type_miband1));
            }
        } else if (MainService.bandManager.isMiBand2()) {
            values = getResources().getStringArray(R.array.sms_notification_type_values);
            listPreference.X0(values);
            listPreference.W0(getResources().getStringArray(R.array.sms_notification_type));
        } else {
            values = getResources().getStringArray(R.array.sms_notification_type_values_miband3);
            listPreference.X0(values);
            listPreference.W0(getResources().getStringArray(R.array.sms_notification_type_miband3));
        }
        // The stored type is matched as text against the values for this band. If the band does
        // not offer that type, no index is found and the call below is skipped.
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(String.valueOf(notificationInfo.type))) {
                listPreference.Z0(i);
                break;
            }
        }
        CheckBoxPreference checkBoxPreference = (CheckBoxPreference) preferenceScreen.findPreference("notification_use_custom_icon");
        checkBoxPreference.H0(notificationInfo.useCustomIcon == 1);
        IconPreference iconPreference = (IconPreference) preferenceScreen.findPreference("notification_icon");
        iconPreference.setIcon(AppIconUtils.toIconDrawable(AppIconUtils.getIconDrawable(appContext, notificationInfo.icon)));
        iconPreference.setValue(notificationInfo.icon);
        IconPreference iconPreference2 = (IconPreference) preferenceScreen.findPreference("notification_icon2");
        iconPreference2.setIcon(AppIconUtils.toIconDrawable(AppIconUtils.getIconDrawable(appContext, notificationInfo.icon2)));
        iconPreference2.setValue(notificationInfo.icon2);
        editText = (IntEditTextPreference) preferenceScreen.findPreference("notification_icon_swap_delay");
        editText.S0(String.valueOf(notificationInfo.iconSwapDelay));
        editText = (IntEditTextPreference) preferenceScreen.findPreference("vibration_count");
        editText.S0(String.valueOf(notificationInfo.vibrationCount));
        editText = (IntEditTextPreference) preferenceScreen.findPreference("vibration_time");
        editText.S0(String.valueOf(notificationInfo.vibrationTime));
        editText = (IntEditTextPreference) preferenceScreen.findPreference("vibration_delay");
        editText.S0(String.valueOf(notificationInfo.vibrationDelay));
        ColorPreference colorPreference = (ColorPreference) preferenceScreen.findPreference("color");
        colorPreference.setValue(notificationInfo.color);
        CustomEditTextPreference customEditTextPreference = (CustomEditTextPreference) preferenceScreen.findPreference("user_text");
        customEditTextPreference.S0(notificationInfo.userText);
        checkBoxPreference = (CheckBoxPreference) preferenceScreen.findPreference("text_type");
        checkBoxPreference.H0(notificationInfo.textType == 1);
        checkBoxPreference = (CheckBoxPreference) preferenceScreen.findPreference("upper_case");
        checkBoxPreference.H0(notificationInfo.upperCase == 1);
        editText = (IntEditTextPreference) preferenceScreen.findPreference("text_pieces");
        editText.S0(String.valueOf(notificationInfo.textPieces));
        checkBoxPreference = (CheckBoxPreference) preferenceScreen.findPreference("text_translit");
        checkBoxPreference.H0(notificationInfo.textTranslit == 1);
        editText = (IntEditTextPreference) preferenceScreen.findPreference("notification_delay");
        editText.S0(String.valueOf(notificationInfo.notificationDelay));
        editText = (IntEditTextPreference) preferenceScreen.findPreference("notification_repeat_count");
        editText.S0(String.valueOf(notificationInfo.repeatCount));
        editText = (IntEditTextPreference) preferenceScreen.findPreference("notification_repeat_delay");
        editText.S0(String.valueOf(notificationInfo.repeatDelay));
        CustomEditTextPreference filterInclude = (CustomEditTextPreference) preferenceScreen.findPreference("filter_content_include");
        filterInclude.S0(notificationInfo.filterInclude);
        CustomEditTextPreference filterExclude = (CustomEditTextPreference) preferenceScreen.findPreference("filter_content_exclude");
        filterExclude.S0(notificationInfo.filterExclude);
        checkBoxPreference = (CheckBoxPreference) preferenceScreen.findPreference("notification_screen_on");
        checkBoxPreference.H0(notificationInfo.screenOn == 1);
        checkBoxPreference = (CheckBoxPreference) preferenceScreen.findPreference("notification_silent_mode");
        checkBoxPreference.H0(notificationInfo.silentMode == 1);
        checkBoxPreference = (CheckBoxPreference) preferenceScreen.findPreference("notification_vibrate_mode");
        checkBoxPreference.H0(notificationInfo.vibrateMode == 1);
        checkBoxPreference = (CheckBoxPreference) preferenceScreen.findPreference("notification_normal_mode");
        checkBoxPreference.H0(notificationInfo.normalMode == 1);
        checkBoxPreference = (CheckBoxPreference) preferenceScreen.findPreference("notification_bt_off");
        checkBoxPreference.H0(notificationInfo.btOff == 1);
        Preference templatePreference = preferenceScreen.findPreference("set_template");
        // The template screen gets its input through extras and static fields rather than a
        // result. The Runnable keeps a reference to this notificationInfo and saves it again
        // whenever a template is saved there.
        templatePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                final Intent i = new Intent(appContext, NotificationTemplateActivity.class);
                i.putExtra("template", notificationInfo.template);
                i.putExtra("type", NotificationTemplateActivity.TYPE_SMS);
                i.putExtra("package_name", "sms");
                // The activity is started from the application context, not from an Activity, and
                // Android requires FLAG_ACTIVITY_NEW_TASK for that.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // These static fields are assigned before startActivity, so the template screen
                // can read the translit and upper-case flags of this entry. They hold only the
                // last values set here.
                NotificationTemplateActivity.templateIcon = notificationInfo.textTranslit;
                NotificationTemplateActivity.templateIcon2 = notificationInfo.upperCase;
                NotificationTemplateActivity.onTemplateSaved = new Runnable() {
                    @Override
                    public void run() {
                        notificationInfo.template = NotificationTemplateActivity.templateResult;
                        NotificationStorage.save(notificationInfo);
                    }
                };
                appContext.startActivity(i);
                // Returning false reports the click as not consumed.
                return false;
            }
        });
        PreferenceCategory mainCategory = (PreferenceCategory) preferenceScreen.findPreference("main_category");
        PreferenceCategory advCategory = (PreferenceCategory) preferenceScreen.findPreference("adv_category");
        PreferenceCategory filtersCategory = (PreferenceCategory) preferenceScreen.findPreference("filters_category");
        // The entry was created for another band version
        if (MainService.userSettings.bandVersion != notificationInfo.bandVersion) {
            AppUtils.showToastRes(appContext, R.string.diff_miband_version, 1);
            listPreference.n0(false);
            mainCategory.n0(false);
            advCategory.n0(false);
            filtersCategory.n0(false);
        }
        // Every type-dependent setting is first switched off here, and the branches below switch
        // back on only what the current type uses. This runs again after every change, so the
        // resets must stay ahead of the branches. Otherwise settings from a previously selected
        // type would stay shown.
        Preference vibrationTime = preferenceScreen.findPreference("vibration_time");
        vibrationTime.A0(false);
        Preference vibrationDelay = preferenceScreen.findPreference("vibration_delay");
        vibrationDelay.A0(false);
        Preference vibrationCount = preferenceScreen.findPreference("vibration_count");
        vibrationCount.A0(false);
        Preference color = preferenceScreen.findPreference("color");
        color.A0(false);
        Preference userText = preferenceScreen.findPreference("user_text");
        userText.A0(false);
        Preference textType = preferenceScreen.findPreference("text_type");
        textType.A0(false);
        Preference textPieces = preferenceScreen.findPreference("text_pieces");
        textPieces.A0(false);
        Preference textTranslit = preferenceScreen.findPreference("text_translit");
        textTranslit.A0(false);
        Preference useCustomIcon = preferenceScreen.findPreference("notification_use_custom_icon");
        useCustomIcon.A0(false);
        Preference notificationIcon = preferenceScreen.findPreference("notification_icon");
        notificationIcon.A0(false);
        Preference notificationIcon2 = preferenceScreen.findPreference("notification_icon2");
        notificationIcon2.A0(false);
        Preference iconSwapDelay = preferenceScreen.findPreference("notification_icon_swap_delay");
        iconSwapDelay.A0(false);
        Preference setTemplate = preferenceScreen.findPreference("set_template");
        setTemplate.A0(false);
        mainCategory.A0(true);
        Preference notificationRepeatDelay = preferenceScreen.findPreference("notification_repeat_delay");
        notificationRepeatDelay.A0(true);
        // A repeat delay only matters between repeats. onPreferenceChanged clamps repeatCount to
        // at least 1, so 1 means a single send.
        if (notificationInfo.repeatCount == 1) {
            notificationRepeatDelay.A0(false);
        }
        // Only the settings used by the selected notification type are switched back on
        if (notificationInfo.type == AlarmType.TYPE_ICON) {
            notificationIcon.A0(true);
        } else if (notificationInfo.type == AlarmType.TYPE_ICON_SWAP) {
            notificationIcon.A0(true);
            notificationIcon2.A0(true);
            iconSwapDelay.A0(true);
        } else if (notificationInfo.type == AlarmType.TYPE_VIBRATION) {
            vibrationTime.A0(true);
            // The delay sits between vibrations, so it is only offered when more than one
            // vibration is set.
            if (notificationInfo.vibrationCount > 1) {
                vibrationDelay.A0(true);
            }
            vibrationCount.A0(true);
        } else if (notificationInfo.type == AlarmType.TYPE_TEXT) {
            if (MainService.bandManager.supportsCustomIcon()) {
                useCustomIcon.A0(true);
                // The icon picker follows the use-custom-icon checkbox; it is shown only when that
                // is set to 1.
                notificationIcon.A0(notificationInfo.useCustomIcon == 1);
            }
            userText.A0(true);
            textType.A0(true);
            if (MainService.bandManager.supportsAdvancedText()) {
                textTranslit.A0(true);
            }
        } else if (notificationInfo.type == AlarmType.TYPE_TEXT_VARIANT || notificationInfo.type == AlarmType.TYPE_TEXT_VARIANT_2) {
            if (MainService.bandManager.supportsCustomIcon()) {
                useCustomIcon.A0(true);
                notificationIcon.A0(notificationInfo.useCustomIcon == 1);
            }
            textType.A0(true);
            if (notificationInfo.type == AlarmType.TYPE_TEXT_VARIANT_2) {
                textPieces.A0(true);
            }
            if (MainService.bandManager.supportsAdvancedText()) {
                textTranslit.A0(true);
            }
        } else if (notificationInfo.type == AlarmType.TYPE_TEMPLATE) {
            setTemplate.A0(true);
            if (MainService.bandManager.supportsAdvancedText()) {
                textTranslit.A0(true);
            }
        } else if (notificationInfo.type == AlarmType.TYPE_EXTRA || notificationInfo.type == AlarmType.TYPE_EXTRA_2) {
            // The extra types use none of the main settings, so the whole main category stays off.
            mainCategory.A0(false);
        } else if (notificationInfo.type == AlarmType.TYPE_COLOR) {
            color.A0(true);
        } else if (notificationInfo.type == AlarmType.TYPE_COLOR_TEXT) {
            if (MainService.bandManager.supportsCustomIcon()) {
                useCustomIcon.A0(true);
                notificationIcon.A0(notificationInfo.useCustomIcon == 1);
            }
            // For colour-plus-text, the text options are offered only on bands with extended
            // notifications.
            if (MainService.bandManager.supportsExtendedNotifications()) {
                textType.A0(true);
                textTranslit.A0(true);
            }
        }
    }

    @Override
    public void onReset() {
        if (notificationInfo == null) {
            AppUtils.logError("SmsNotificationEditActivity.onPostInitSummary mNotificationInfo == null");
            return;
        }
        PreferenceHolder preferenceScreen = getPreferenceScreen();
        if (preferenceScreen == null) {
            return;
        }
        IntEditTextPreference editTextPreference = (IntEditTextPreference) preferenceScreen.findPreference("notification_icon_swap_delay");
        editTextPreference.w0(editTextPreference.R0() + " " + getString(R.string.ms));
        editTextPreference = (IntEditTextPreference) preferenceScreen.findPreference("vibration_count");
        editTextPreference.w0(editTextPreference.R0() + " " + getString(R.string.count));
        editTextPreference = (IntEditTextPreference) preferenceScreen.findPreference("vibration_time");
        editTextPreference.w0(editTextPreference.R0() + " " + getString(R.string.ms));
        editTextPreference = (IntEditTextPreference) preferenceScreen.findPreference("vibration_delay");
        editTextPreference.w0(editTextPreference.R0() + " " + getString(R.string.ms));
        editTextPreference = (IntEditTextPreference) preferenceScreen.findPreference("notification_delay");
        editTextPreference.w0(editTextPreference.R0() + " " + getString(R.string.sec));
        editTextPreference = (IntEditTextPreference) preferenceScreen.findPreference("notification_repeat_count");
        editTextPreference.w0(editTextPreference.R0() + " " + getString(R.string.count));
        editTextPreference = (IntEditTextPreference) preferenceScreen.findPreference("notification_repeat_delay");
        editTextPreference.w0(editTextPreference.R0() + " " + getString(R.string.sec));
        editTextPreference = (IntEditTextPreference) preferenceScreen.findPreference("text_pieces");
        editTextPreference.w0(editTextPreference.R0() + " " + getString(R.string.pieces));
        CustomEditTextPreference filterInclude = (CustomEditTextPreference) preferenceScreen.findPreference("filter_content_include");
        filterInclude.S0(notificationInfo.filterInclude);
        // An empty filter shows the not-set text in place of an empty summary.
        if (notificationInfo.filterInclude.isEmpty()) {
            filterInclude.w0(getString(R.string.not_set));
        }
        CustomEditTextPreference filterExclude = (CustomEditTextPreference) preferenceScreen.findPreference("filter_content_exclude");
        filterExclude.S0(notificationInfo.filterExclude);
        if (notificationInfo.filterExclude.isEmpty()) {
            filterExclude.w0(getString(R.string.not_set));
        }
    }

    @Override
    public void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (notificationInfo == null) {
            AppUtils.logError("SmsNotificationEditActivity.onPreferenceSettingsChanged mNotificationInfo == null");
            return;
        }
        notificationInfo.useCustomIcon = AppUtils.getBooleanAsInt(sharedPreferences, "notification_use_custom_icon", Constants.DEFAULT_USE_CUSTOM_ICON);
        notificationInfo.icon = AppUtils.getIntPref(sharedPreferences, "notification_icon", Constants.DEFAULT_ICON);
        notificationInfo.icon2 = AppUtils.getIntPref(sharedPreferences, "notification_icon2", Constants.DEFAULT_ICON2);
        notificationInfo.iconSwapDelay = AppUtils.getIntPref(sharedPreferences, "notification_icon_swap_delay", Constants.DEFAULT_ICON_SWAP_DELAY);
        if (notificationInfo.iconSwapDelay > 30000) {
            notificationInfo.iconSwapDelay = 30000;
        }
        notificationInfo.vibrationTime = AppUtils.getIntPref(sharedPreferences, "vibration_time", Constants.DEFAULT_VIBRATION_TIME);
        if (notificationInfo.vibrationTime < Constants.VIBRATION_TIME_MIN) {
            notificationInfo.vibrationTime = Constants.VIBRATION_TIME_MIN;
            // A toast is shown only when a value is raised to its minimum. Cutting a value down to
            // its maximum is silent, so an entry of 20000 becomes 10000 with no message.
            AppUtils.showToast(MainService.appContext, String.format(getString(R.string.vibration_time_min), Constants.VIBRATION_TIME_MIN), 0);
        }
        if (notificationInfo.vibrationTime > 10000) {
            notificationInfo.vibrationTime = 10000;
        }
        notificationInfo.vibrationDelay = AppUtils.getIntPref(sharedPreferences, "vibration_delay", Constants.DEFAULT_VIBRATION_DELAY);
        if (notificationInfo.vibrationDelay < Constants.VIBRATION_DELAY_MIN) {
            notificationInfo.vibrationDelay = Constants.VIBRATION_DELAY_MIN;
            AppUtils.showToast(MainService.appContext, String.format(getString(R.string.vibration_delay_min), Constants.VIBRATION_DELAY_MIN), 0);
        }
        if (notificationInfo.vibrationDelay > 10000) {
            notificationInfo.vibrationDelay = 10000;
        }
        notificationInfo.vibrationCount = AppUtils.getIntPref(sharedPreferences, "vibration_count", Constants.DEFAULT_VIBRATION_COUNT);
        if (notificationInfo.vibrationCount < Constants.VIBRATION_COUNT_MIN) {
            notificationInfo.vibrationCount = Constants.VIBRATION_COUNT_MIN;
            AppUtils.showToast(MainService.appContext, String.format(getString(R.string.vibration_count_min), Constants.VIBRATION_COUNT_MIN), 0);
        }
        if (notificationInfo.vibrationCount > 50) {
            notificationInfo.vibrationCount = 50;
        }
        notificationInfo.color = AppUtils.getIntPref(sharedPreferences, "color", Constants.DEFAULT_COLOR);
        notificationInfo.userText = sharedPreferences.getString("user_text", Constants.DEFAULT_USER_TEXT);
        notificationInfo.textType = AppUtils.getBooleanAsInt(sharedPreferences, "text_type", Constants.DEFAULT_TEXT_TYPE);
        notificationInfo.upperCase = AppUtils.getBooleanAsInt(sharedPreferences, "upper_case", Constants.DEFAULT_UPPER_CASE);
        notificationInfo.textPieces = AppUtils.getIntPref(sharedPreferences, "text_pieces", Constants.DEFAULT_TEXT_PIECES);
        if (notificationInfo.textPieces > 20) {
            notificationInfo.textPieces = 20;
        }
        notificationInfo.textTranslit = AppUtils.getBooleanAsInt(sharedPreferences, "text_translit", Constants.DEFAULT_TEXT_TRANSLIT);
        // The type is read here, and onResult below then rebuilds the visible settings for the new
        // type.
        notificationInfo.type = AppUtils.getIntPref(sharedPreferences, "notification_type", Constants.DEFAULT_TYPE);
        notificationInfo.notificationDelay = AppUtils.getIntPref(sharedPreferences, "notification_delay", Constants.DEFAULT_NOTIFICATION_DELAY);
        if (notificationInfo.notificationDelay > 30000) {
            notificationInfo.notificationDelay = 30000;
        }
        notificationInfo.repeatCount = AppUtils.getIntPref(sharedPreferences, "notification_repeat_count", Constants.DEFAULT_REPEAT_COUNT);
        if (notificationInfo.repeatCount < 1) {
            notificationInfo.repeatCount = 1;
        }
        if (notificationInfo.repeatCount > 20) {
            notificationInfo.repeatCount = 20;
        }
        notificationInfo.repeatDelay = AppUtils.getIntPref(sharedPreferences, "notification_repeat_delay", Constants.DEFAULT_REPEAT_DELAY);
        if (notificationInfo.repeatDelay > 30000) {
            notificationInfo.repeatDelay = 30000;
        }
        // Filters are stored in normalized form. onReset then writes that form back into the two
        // filter fields.
        notificationInfo.filterInclude = AppUtils.normalizeText(sharedPreferences.getString("filter_content_include", Constants.DEFAULT_FILTER));
        notificationInfo.filterExclude = AppUtils.normalizeText(sharedPreferences.getString("filter_content_exclude", Constants.DEFAULT_FILTER));
        notificationInfo.screenOn = AppUtils.getBooleanAsInt(sharedPreferences, "notification_screen_on", Constants.DEFAULT_SCREEN_ON);
        notificationInfo.silentMode = AppUtils.getBooleanAsInt(sharedPreferences, "notification_silent_mode", Constants.DEFAULT_SILENT_MODE);
        notificationInfo.vibrateMode = AppUtils.getBooleanAsInt(sharedPreferences, "notification_vibrate_mode", Constants.DEFAULT_VIBRATE_MODE);
        notificationInfo.normalMode = AppUtils.getBooleanAsInt(sharedPreferences, "notification_normal_mode", Constants.DEFAULT_NORMAL_MODE);
        notificationInfo.btOff = AppUtils.getBooleanAsInt(sharedPreferences, "notification_bt_off", Constants.DEFAULT_BT_OFF);
        // The entry is saved before the refresh, so the stored copy already holds the clamped
        // values.
        NotificationStorage.save(notificationInfo);
        onResult(false);
        onReset();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        if (MainService.bandManager == null) {
            AppUtils.logError("SmsNotificationEditActivity.onCreate MainService.mMiBandApi == null");
            return;
        }
        Intent intent = getIntent();
        if (intent == null) {
            AppUtils.logError("SmsNotificationEditActivity.onCreate intent == null");
            return;
        }
        int id = intent.getIntExtra("id", -1);
        String newName = null;
        if (id != -1) {
            NotificationInfo storedInfo = NotificationStorage.get(id);
            if (storedInfo == null) {
                AppUtils.logError("SmsNotificationEditActivity.onCreate notificationDBInfo == null");
                return;
            }
            notificationInfo = storedInfo;
        } else {
            newName = intent.getStringExtra("new_contact");
            if (newName != null) {
                // The default type and sender depend on the band: Mi Band 1 first, then bands with
                // extended notifications, and otherwise the general defaults.
                int type = Constants.DEFAULT_TYPE;
                String sender = Constants.DEFAULT_SENDER;
                if (MainService.bandManager.isMiBand1()) {
                    type = Constants.DEFAULT_TYPE_MIBAND1;
                    sender = Constants.DEFAULT_SENDER_MIBAND1;
                } else if (MainService.bandManager.supportsExtendedNotifications()) {
                    type = Constants.DEFAULT_TYPE_MIBAND2;
                    sender = Constants.DEFAULT_SENDER_MIBAND2;
                }
                NotificationInfo newInfo = new NotificationInfo(
                        -1, newName,
                        Constants.DEFAULT_USE_CUSTOM_ICON, Constants.DEFAULT_ICON, Constants.DEFAULT_ICON2, Constants.DEFAULT_ICON_SWAP_DELAY,
                        Constants.DEFAULT_VIBRATION_TIME, Constants.DEFAULT_VIBRATION_DELAY, Constants.DEFAULT_VIBRATION_COUNT,
                        Constants.DEFAULT_COLOR, Constants.DEFAULT_USER_TEXT, Constants.DEFAULT_TEXT_TYPE, Constants.DEFAULT_TEXT_PIECES,
                        sender, type, Constants.DEFAULT_NOTIFICATION_DELAY,
                        Constants.DEFAULT_REPEAT_COUNT, Constants.DEFAULT_REPEAT_DELAY, Constants.DEFAULT_FILTER, Constants.DEFAULT_FILTER,
                        MainService.userSettings.bandVersion,
                        Constants.DEFAULT_SCREEN_ON, Constants.DEFAULT_SILENT_MODE, Constants.DEFAULT_VIBRATE_MODE, Constants.DEFAULT_NORMAL_MODE, Constants.DEFAULT_BT_OFF,
                        Constants.DEFAULT_TEXT_TRANSLIT, Constants.DEFAULT_UPPER_CASE,
                        Constants.DEFAULT_BAND_VERSION
                );
                notificationInfo = newInfo;
                // A new entry is added to storage as soon as the screen opens, and its id comes
                // from that add. Leaving the screen without changes still keeps it stored.
                notificationInfo.id = NotificationStorage.add(notificationInfo);
            }
        }
        if (notificationInfo == null) {
            AppUtils.logError("SmsNotificationEditActivity.onCreate mNotificationInfo == null");
            return;
        }
        // The title is the app label of the sender. If there is no label, the title becomes "-",
        // which replaces the "--" set in onPreCreate.
        newName = AppUtils.getAppLabel(MainService.appContext, notificationInfo.sender);
        if (newName != null) {
            setToolbarTitle(newName);
        } else {
            setToolbarTitle("-");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.toolbar_menu_check_delete, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (MainService.bandManager == null) {
            AppUtils.logError("SmsNotificationEditActivity.onOptionsItemSelected MainService.mMiBandApi == null");
            return super.onOptionsItemSelected(item);
        }
        if (notificationInfo == null) {
            AppUtils.logError("SmsNotificationEditActivity.onOptionsItemSelected mNotificationInfo == null");
            return super.onOptionsItemSelected(item);
        }
        int id = item.getItemId();
        switch (id) {
            // The check action has no case body of its own. It breaks out of the switch to send
            // the test notification below.
            case R.id.toolbar_action_check:
                break;
            case R.id.toolbar_action_delete:
                // The entry is removed from storage and the list fragment instance is cleared
                // before the screen closes.
                NotificationStorage.delete(notificationInfo.id);
                SmsNotificationFragment.clearInstance();
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Send a test notification with the current settings
        if (MainService.bandManager.isConnected()) {
            // A test is sent only when the entry belongs to the band version now in use. This is
            // the same version check that disables editing in onResult.
            if (notificationInfo.bandVersion == MainService.userSettings.bandVersion) {
                // The test uses the entry's display settings but fixed sender and text. It uses a
                // repeat count of 1 with delay 0 and the default mode flags, so it is not held
                // back by the entry's repeat or phone-mode settings.
                AlarmEntry alarmEntry = new AlarmEntry(
                        AlarmType.TYPE_SMS,
                        null,
                        notificationInfo.useCustomIcon,
                        notificationInfo.icon,
                        notificationInfo.icon2,
                        notificationInfo.iconSwapDelay,
                        notificationInfo.vibrationTime,
                        notificationInfo.vibrationDelay,
                        notificationInfo.vibrationCount,
                        notificationInfo.color,
                        notificationInfo.userText,
                        notificationInfo.textType,
                        notificationInfo.textPieces,
                        notificationInfo.template,
                        notificationInfo.type,
                        notificationInfo.notificationDelay,
                        1,
                        0,
                        "sms",
                        "Mike Test",
                        "Hello!",
                        Constants.DEFAULT_SCREEN_ON, Constants.DEFAULT_SILENT_MODE, Constants.DEFAULT_VIBRATE_MODE, Constants.DEFAULT_NORMAL_MODE,
                        notificationInfo.textTranslit,
                        notificationInfo.upperCase,
                        "Sms"
                );
                MainService.stepCounter.add(alarmEntry);
                // The entry is added and then flushed, so the test goes out now.
                MainService.stepCounter.flush();
            }
        }
        // The check action always reports handled, even when no band is connected and nothing was
        // sent.
        return true;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closing the editor clears the list fragment instance, just as delete does.
        if (SmsNotificationFragment.instance != null) {
            SmsNotificationFragment.clearInstance();
        }
    }
}
