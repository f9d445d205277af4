/*
 * Edits one SMS notification rule in a preference screen and keeps the stored entry in step with
 * the widgets. onCreate loads the entry from NotificationStorage by id, or creates and stores a
 * new one for a contact. onResult copies the entry's fields into the widgets and shows only the
 * settings that the chosen type and the connected band use. onPreferenceChanged reads every value
 * back, clamps it, saves it, and then runs onResult and onReset again so visibility and summaries
 * follow the edit. The toolbar sends a test alarm through MainService.alarm or deletes the entry,
 * and static fields on NotificationTemplateActivity carry values to and from the template editor.
 */
package evmero.mibandmaster.sms_notification;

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
import unnamed.AppUtils;
import unnamed.Constants;
import unnamed.SmsNotificationInfo;
import unnamed.CallNotificationFragment;
import unnamed.NotificationStorage;
import androidx.preference.PreferenceScreen;
import unnamed.SmsNotificationFragment;

/**
 * Preference editor for a single SmsNotificationInfo. It registers itself as the settings
 * listener, so the base activity calls back into onResult, onReset and onPreferenceChanged. Every
 * callback depends on notificationInfo having been set in onCreate.
 */
public class SmsNotificationEditActivity extends MaterialPreferenceActivity implements MaterialMainActivity.SettingsListener {
    /**
     * Application context, set first in onCreate. It is used to load icons, show toasts and start
     * the template editor with FLAG_ACTIVITY_NEW_TASK.
     */
    public Context appContext;
    /**
     * The entry being edited. It stays null when onCreate finds neither a stored id nor a new
     * contact name, and every callback checks for that and returns early.
     */
    public SmsNotificationInfo notificationInfo;

    @Override
    public void onPreCreate(Bundle savedInstanceState) {
        // Registering the listener here, before the screen is built, lets the base activity
        // deliver the onResult, onReset and onPreferenceChanged callbacks to this class.
        setListener(this);
        setToolbarTitle("--");
        // Tells the base activity which preference root key to build this screen from.
        setRootKey("sms_notification_preferences");
        setStatusBarColor(MainActivity.toolbarColor);
    }

    /**
     * Fills every widget from notificationInfo and then sets which preferences are visible. It
     * also runs again after each saved change, with false, so every visibility flag it touches is
     * set explicitly each time instead of being left over from the previous type.
     */
    @Override
    public void onResult(boolean isInit) {
        // Without a band manager, neither the type lists nor the capability checks below can be
        // resolved, so nothing is filled in.
        if (MainService.bandManager == null) {
            AppUtils.logError("SmsNotificationEditActivity.onCreatePreferences MainService.mMiBandApi == null");
            return;
        }
        if (notificationInfo == null) {
            AppUtils.logError("SmsNotificationEditActivity.onCreatePreferences mNotificationInfo == null");
            return;
        }
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        if (preferenceScreen == null) {
            return;
        }
        IntEditTextPreference editText;
        ListPreference listPreference;
        String[] values;
        // The type list's choices depend on the band model. Old Mi Band 1, other Mi Band 1, and Mi
        // Band 2 each have their own arrays, and every other model falls through to the miband3
        // arrays.
        listPreference = (ListPreference) preferenceScreen.findPreference("notification_type");
        if (MainService.bandManager.isMiBand1()) {
            if (MainService.bandManager.isMiBand1Old()) {
                values = getResources().getStringArray(R.array.notification_type_values_miband1_old);
                listPreference.setEntryValues(values);
                listPreference.setEntries(getResources().getStringArray(R.array.notification_type_miband1_old));
            } else {
                values = getResources().getStringArray(R.array.notification_type_values_miband1);
                listPreference.setEntryValues(values);
                listPreference.setEntries(getResources().getStringArray(R.array.notification_type_miband1));
            }
        } else if (MainService.bandManager.isMiBand2()) {
            values = getResources().getStringArray(R.array.sms_notification_type_values);
            listPreference.setEntryValues(values);
            listPreference.setEntries(getResources().getStringArray(R.array.sms_notification_type));
        } else {
            values = getResources().getStringArray(R.array.sms_notification_type_values_miband3);
            listPreference.setEntryValues(values);
            listPreference.setEntries(getResources().getStringArray(R.array.sms_notification_type_miband3));
        }
        // Selects the list entry whose value string equals the stored type; for example, type 3
        // matches the entry "3". If no value matches, for instance a type from another band's
        // list, the selection is left unchanged.
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(String.valueOf(notificationInfo.type))) {
                listPreference.setValueIndex(i);
                break;
            }
        }
        // Flags are stored as ints, and only 1 checks a box; 0 or any other value leaves it
        // unchecked.
        CheckBoxPreference checkBoxPreference = (CheckBoxPreference) preferenceScreen.findPreference("notification_use_custom_icon");
        checkBoxPreference.setChecked(notificationInfo.useCustomIcon == 1);
        IconPreference iconPreference = (IconPreference) preferenceScreen.findPreference("notification_icon");
        // The icon picker shows the tinted image of the stored icon id and also keeps the id as
        // its value, so a later change can be read back as an int.
        iconPreference.setIcon(AppIconUtils.tintForTheme(AppIconUtils.loadIcon(appContext, notificationInfo.icon)));
        iconPreference.setValue(notificationInfo.icon);
        IconPreference iconPreference2 = (IconPreference) preferenceScreen.findPreference("notification_icon2");
        iconPreference2.setIcon(AppIconUtils.tintForTheme(AppIconUtils.loadIcon(appContext, notificationInfo.icon2)));
        iconPreference2.setValue(notificationInfo.icon2);
        // One IntEditTextPreference variable is reused for every numeric field, and each value is
        // shown as its decimal string.
        editText = (IntEditTextPreference) preferenceScreen.findPreference("notification_icon_swap_delay");
        editText.setText(String.valueOf(notificationInfo.iconSwapDelay));
        editText = (IntEditTextPreference) preferenceScreen.findPreference("vibration_count");
        editText.setText(String.valueOf(notificationInfo.vibrationCount));
        editText = (IntEditTextPreference) preferenceScreen.findPreference("vibration_time");
        editText.setText(String.valueOf(notificationInfo.vibrationTime));
        editText = (IntEditTextPreference) preferenceScreen.findPreference("vibration_delay");
        editText.setText(String.valueOf(notificationInfo.vibrationDelay));
        ColorPreference colorPreference = (ColorPreference) preferenceScreen.findPreference("color");
        colorPreference.setValue(notificationInfo.color);
        CustomEditTextPreference customEditTextPreference = (CustomEditTextPreference) preferenceScreen.findPreference("user_text");
        customEditTextPreference.setText(notificationInfo.userText);
        checkBoxPreference = (CheckBoxPreference) preferenceScreen.findPreference("text_type");
        checkBoxPreference.setChecked(notificationInfo.textType == 1);
        checkBoxPreference = (CheckBoxPreference) preferenceScreen.findPreference("upper_case");
        checkBoxPreference.setChecked(notificationInfo.upperCase == 1);
        editText = (IntEditTextPreference) preferenceScreen.findPreference("text_pieces");
        editText.setText(String.valueOf(notificationInfo.textPieces));
        checkBoxPreference = (CheckBoxPreference) preferenceScreen.findPreference("text_translit");
        checkBoxPreference.setChecked(notificationInfo.textTranslit == 1);
        editText = (IntEditTextPreference) preferenceScreen.findPreference("notification_delay");
        editText.setText(String.valueOf(notificationInfo.notificationDelay));
        editText = (IntEditTextPreference) preferenceScreen.findPreference("notification_repeat_count");
        editText.setText(String.valueOf(notificationInfo.repeatCount));
        editText = (IntEditTextPreference) preferenceScreen.findPreference("notification_repeat_delay");
        editText.setText(String.valueOf(notificationInfo.repeatDelay));
        CustomEditTextPreference filterInclude = (CustomEditTextPreference) preferenceScreen.findPreference("filter_content_include");
        filterInclude.setText(notificationInfo.filterInclude);
        CustomEditTextPreference filterExclude = (CustomEditTextPreference) preferenceScreen.findPreference("filter_content_exclude");
        filterExclude.setText(notificationInfo.filterExclude);
        checkBoxPreference = (CheckBoxPreference) preferenceScreen.findPreference("notification_screen_on");
        checkBoxPreference.setChecked(notificationInfo.screenOn == 1);
        checkBoxPreference = (CheckBoxPreference) preferenceScreen.findPreference("notification_silent_mode");
        checkBoxPreference.setChecked(notificationInfo.silentMode == 1);
        checkBoxPreference = (CheckBoxPreference) preferenceScreen.findPreference("notification_vibrate_mode");
        checkBoxPreference.setChecked(notificationInfo.vibrateMode == 1);
        checkBoxPreference = (CheckBoxPreference) preferenceScreen.findPreference("notification_normal_mode");
        checkBoxPreference.setChecked(notificationInfo.normalMode == 1);
        checkBoxPreference = (CheckBoxPreference) preferenceScreen.findPreference("notification_bt_off");
        checkBoxPreference.setChecked(notificationInfo.btOff == 1);
        Preference templatePreference = preferenceScreen.findPreference("set_template");
        // Opens the template editor in triple mode for the "sms" package. The translit and
        // upper-case flags are handed over through static fields because the activity is started
        // with an Intent.
        templatePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                final Intent i = new Intent(appContext, NotificationTemplateActivity.class);
                i.putExtra("template", notificationInfo.template);
                i.putExtra("type", NotificationTemplateActivity.MODE_TRIPLE);
                i.putExtra("package_name", "sms");
                // The activity is started from the application context, not an Activity, and
                // Android requires FLAG_ACTIVITY_NEW_TASK in that case.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                NotificationTemplateActivity.textTranslit = notificationInfo.textTranslit;
                NotificationTemplateActivity.upperCase = notificationInfo.upperCase;
                // The editor writes its result to the static NotificationTemplateActivity.template
                // field. This callback copies that field into the entry and saves it right away,
                // because onPreferenceChanged does not read the template.
                NotificationTemplateActivity.onCloseCallback = new Runnable() {
                    @Override
                    public void run() {
                        notificationInfo.template = NotificationTemplateActivity.template;
                        NotificationStorage.save(notificationInfo);
                    }
                };
                appContext.startActivity(i);
                // Returning false means the click is not reported as handled, which leaves any
                // default handling of the preference in place.
                return false;
            }
        });
        PreferenceCategory mainCategory = (PreferenceCategory) preferenceScreen.findPreference("main_category");
        PreferenceCategory advCategory = (PreferenceCategory) preferenceScreen.findPreference("adv_category");
        PreferenceCategory filtersCategory = (PreferenceCategory) preferenceScreen.findPreference("filters_category");
        // The entry was created for another band version
        if (MainService.userSettings.mibandVersion != notificationInfo.bandVersion) {
            AppUtils.showToast(appContext, R.string.diff_miband_version, Toast.LENGTH_LONG);
            // The widgets stay filled but are disabled, so the entry can be seen and deleted, but
            // not edited, on a band of a different version.
            listPreference.setEnabled(false);
            mainCategory.setEnabled(false);
            advCategory.setEnabled(false);
            filtersCategory.setEnabled(false);
        }
        // Every type-specific preference is hidden first and then only the ones the current type
        // needs are shown again. Because this method reruns after each change, switching type
        // never leaves fields from the old type showing.
        Preference vibrationTime = preferenceScreen.findPreference("vibration_time");
        vibrationTime.setVisible(false);
        Preference vibrationDelay = preferenceScreen.findPreference("vibration_delay");
        vibrationDelay.setVisible(false);
        Preference vibrationCount = preferenceScreen.findPreference("vibration_count");
        vibrationCount.setVisible(false);
        Preference color = preferenceScreen.findPreference("color");
        color.setVisible(false);
        Preference userText = preferenceScreen.findPreference("user_text");
        userText.setVisible(false);
        Preference textType = preferenceScreen.findPreference("text_type");
        textType.setVisible(false);
        Preference textPieces = preferenceScreen.findPreference("text_pieces");
        textPieces.setVisible(false);
        Preference textTranslit = preferenceScreen.findPreference("text_translit");
        textTranslit.setVisible(false);
        Preference useCustomIcon = preferenceScreen.findPreference("notification_use_custom_icon");
        useCustomIcon.setVisible(false);
        Preference notificationIcon = preferenceScreen.findPreference("notification_icon");
        notificationIcon.setVisible(false);
        Preference notificationIcon2 = preferenceScreen.findPreference("notification_icon2");
        notificationIcon2.setVisible(false);
        Preference iconSwapDelay = preferenceScreen.findPreference("notification_icon_swap_delay");
        iconSwapDelay.setVisible(false);
        Preference setTemplate = preferenceScreen.findPreference("set_template");
        setTemplate.setVisible(false);
        // Plain types hide the whole main category further down, so it is shown again here;
        // otherwise changing from a plain type to another type would keep it hidden.
        mainCategory.setVisible(true);
        Preference notificationRepeatDelay = preferenceScreen.findPreference("notification_repeat_delay");
        notificationRepeatDelay.setVisible(true);
        // With one repeat there is no gap between repeats, so the repeat delay is hidden. A count
        // of 3 shows it again.
        if (notificationInfo.repeatCount == 1) {
            notificationRepeatDelay.setVisible(false);
        }
        // Only the settings used by the selected notification type are switched back on
        if (notificationInfo.type == AlarmType.NOTIFICATION_ICON) {
            notificationIcon.setVisible(true);
        } else if (notificationInfo.type == AlarmType.NOTIFICATION_TWO_ICONS) {
            notificationIcon.setVisible(true);
            notificationIcon2.setVisible(true);
            iconSwapDelay.setVisible(true);
        } else if (notificationInfo.type == AlarmType.NOTIFICATION_VIBRATION) {
            vibrationTime.setVisible(true);
            if (notificationInfo.vibrationCount > 1) {
                vibrationDelay.setVisible(true);
            }
            vibrationCount.setVisible(true);
        } else if (notificationInfo.type == AlarmType.NOTIFICATION_USER_TEXT) {
            // The custom-icon checkbox is offered only if the band supports custom icons, and the
            // icon picker is then shown only while the stored flag equals 1.
            if (MainService.bandManager.supportsCustomIcon()) {
                useCustomIcon.setVisible(true);
                notificationIcon.setVisible(notificationInfo.useCustomIcon == 1);
            }
            userText.setVisible(true);
            textType.setVisible(true);
            if (MainService.bandManager.supportsTranslit()) {
                textTranslit.setVisible(true);
            }
        } else if (notificationInfo.type == AlarmType.NOTIFICATION_TEXT || notificationInfo.type == AlarmType.NOTIFICATION_TEXT_ALTERNATE) {
            if (MainService.bandManager.supportsCustomIcon()) {
                useCustomIcon.setVisible(true);
                notificationIcon.setVisible(notificationInfo.useCustomIcon == 1);
            }
            textType.setVisible(true);
            if (notificationInfo.type == AlarmType.NOTIFICATION_TEXT_ALTERNATE) {
                textPieces.setVisible(true);
            }
            if (MainService.bandManager.supportsTranslit()) {
                textTranslit.setVisible(true);
            }
        } else if (notificationInfo.type == AlarmType.NOTIFICATION_TEMPLATE) {
            setTemplate.setVisible(true);
            if (MainService.bandManager.supportsTranslit()) {
                textTranslit.setVisible(true);
            }
        } else if (notificationInfo.type == AlarmType.NOTIFICATION_PLAIN || notificationInfo.type == AlarmType.NOTIFICATION_PLAIN_ALTERNATE) {
            // Plain types have no settings of their own, so the whole main category is hidden
            // rather than single preferences.
            mainCategory.setVisible(false);
        } else if (notificationInfo.type == AlarmType.NOTIFICATION_COLOR) {
            color.setVisible(true);
        } else if (notificationInfo.type == AlarmType.NOTIFICATION_CUSTOM) {
            if (MainService.bandManager.supportsCustomIcon()) {
                useCustomIcon.setVisible(true);
                notificationIcon.setVisible(notificationInfo.useCustomIcon == 1);
            }
            if (MainService.bandManager.supportsAppName()) {
                textType.setVisible(true);
                textTranslit.setVisible(true);
            }
        }
    }

    /**
     * Rebuilds the summaries from the text each numeric preference currently holds, adding a unit;
     * for example, a swap delay of "500" shows as "500 ms". It is called after onResult in
     * onPreferenceChanged, so the summaries show values that have already been clamped.
     */
    @Override
    public void onReset() {
        if (notificationInfo == null) {
            AppUtils.logError("SmsNotificationEditActivity.onPostInitSummary mNotificationInfo == null");
            return;
        }
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        if (preferenceScreen == null) {
            return;
        }
        IntEditTextPreference editTextPreference = (IntEditTextPreference) preferenceScreen.findPreference("notification_icon_swap_delay");
        editTextPreference.setSummary(editTextPreference.getText() + " " + getString(R.string.ms));
        editTextPreference = (IntEditTextPreference) preferenceScreen.findPreference("vibration_count");
        editTextPreference.setSummary(editTextPreference.getText() + " " + getString(R.string.count));
        editTextPreference = (IntEditTextPreference) preferenceScreen.findPreference("vibration_time");
        editTextPreference.setSummary(editTextPreference.getText() + " " + getString(R.string.ms));
        editTextPreference = (IntEditTextPreference) preferenceScreen.findPreference("vibration_delay");
        editTextPreference.setSummary(editTextPreference.getText() + " " + getString(R.string.ms));
        editTextPreference = (IntEditTextPreference) preferenceScreen.findPreference("notification_delay");
        editTextPreference.setSummary(editTextPreference.getText() + " " + getString(R.string.sec));
        editTextPreference = (IntEditTextPreference) preferenceScreen.findPreference("notification_repeat_count");
        editTextPreference.setSummary(editTextPreference.getText() + " " + getString(R.string.count));
        editTextPreference = (IntEditTextPreference) preferenceScreen.findPreference("notification_repeat_delay");
        editTextPreference.setSummary(editTextPreference.getText() + " " + getString(R.string.sec));
        editTextPreference = (IntEditTextPreference) preferenceScreen.findPreference("text_pieces");
        editTextPreference.setSummary(editTextPreference.getText() + " " + getString(R.string.pieces));
        // The filter text is reset from the stored entry, so the value after normalization is what
        // is displayed. An empty filter is summarised as "not set"; a non-empty one keeps whatever
        // summary it already has.
        CustomEditTextPreference filterInclude = (CustomEditTextPreference) preferenceScreen.findPreference("filter_content_include");
        filterInclude.setText(notificationInfo.filterInclude);
        if (notificationInfo.filterInclude.isEmpty()) {
            filterInclude.setSummary(getString(R.string.not_set));
        }
        CustomEditTextPreference filterExclude = (CustomEditTextPreference) preferenceScreen.findPreference("filter_content_exclude");
        filterExclude.setText(notificationInfo.filterExclude);
        if (notificationInfo.filterExclude.isEmpty()) {
            filterExclude.setSummary(getString(R.string.not_set));
        }
    }

    /**
     * Ignores which key changed and reads every field back from SharedPreferences, then saves the
     * whole entry. Missing keys fall back to the Constants defaults. The template, sender, id and
     * band version are not touched here.
     */
    @Override
    public void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (notificationInfo == null) {
            AppUtils.logError("SmsNotificationEditActivity.onPreferenceSettingsChanged mNotificationInfo == null");
            return;
        }
        notificationInfo.useCustomIcon = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "notification_use_custom_icon", Constants.DEFAULT_USE_CUSTOM_ICON);
        notificationInfo.icon = AppUtils.getIntPreference(sharedPreferences, "notification_icon", Constants.DEFAULT_ICON);
        notificationInfo.icon2 = AppUtils.getIntPreference(sharedPreferences, "notification_icon2", Constants.DEFAULT_ICON2);
        // The swap delay has only an upper bound. For example, 45000 becomes 30000, while a
        // negative value is kept.
        notificationInfo.iconSwapDelay = AppUtils.getIntPreference(sharedPreferences, "notification_icon_swap_delay", Constants.DEFAULT_ICON_SWAP_DELAY);
        if (notificationInfo.iconSwapDelay > 30000) {
            notificationInfo.iconSwapDelay = 30000;
        }
        notificationInfo.vibrationTime = AppUtils.getIntPreference(sharedPreferences, "vibration_time", Constants.DEFAULT_VIBRATION_TIME);
        // Values below the minimum are raised to it and the user is told with a toast; values
        // above 10000 are cut to 10000 with no message. For example, 20000 is stored as 10000.
        if (notificationInfo.vibrationTime < Constants.MIN_VIBRATION_TIME) {
            notificationInfo.vibrationTime = Constants.MIN_VIBRATION_TIME;
            AppUtils.showToast(MainService.appContext, String.format(getString(R.string.vibration_time_min), Constants.MIN_VIBRATION_TIME), Toast.LENGTH_SHORT);
        }
        if (notificationInfo.vibrationTime > 10000) {
            notificationInfo.vibrationTime = 10000;
        }
        notificationInfo.vibrationDelay = AppUtils.getIntPreference(sharedPreferences, "vibration_delay", Constants.DEFAULT_VIBRATION_DELAY);
        if (notificationInfo.vibrationDelay < Constants.MIN_VIBRATION_DELAY) {
            notificationInfo.vibrationDelay = Constants.MIN_VIBRATION_DELAY;
            AppUtils.showToast(MainService.appContext, String.format(getString(R.string.vibration_delay_min), Constants.MIN_VIBRATION_DELAY), Toast.LENGTH_SHORT);
        }
        if (notificationInfo.vibrationDelay > 10000) {
            notificationInfo.vibrationDelay = 10000;
        }
        notificationInfo.vibrationCount = AppUtils.getIntPreference(sharedPreferences, "vibration_count", Constants.DEFAULT_VIBRATION_COUNT);
        // The vibration count is kept between MIN_VIBRATION_COUNT and 50; only the low end
        // triggers a toast.
        if (notificationInfo.vibrationCount < Constants.MIN_VIBRATION_COUNT) {
            notificationInfo.vibrationCount = Constants.MIN_VIBRATION_COUNT;
            AppUtils.showToast(MainService.appContext, String.format(getString(R.string.vibration_count_min), Constants.MIN_VIBRATION_COUNT), Toast.LENGTH_SHORT);
        }
        if (notificationInfo.vibrationCount > 50) {
            notificationInfo.vibrationCount = 50;
        }
        notificationInfo.color = AppUtils.getIntPreference(sharedPreferences, "color", Constants.DEFAULT_COLOR);
        notificationInfo.userText = sharedPreferences.getString("user_text", Constants.DEFAULT_USER_TEXT);
        notificationInfo.textType = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "text_type", Constants.DEFAULT_TEXT_TYPE);
        notificationInfo.upperCase = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "upper_case", Constants.DEFAULT_UPPER_CASE);
        // Text pieces are capped at 20 with no lower bound, so 25 becomes 20.
        notificationInfo.textPieces = AppUtils.getIntPreference(sharedPreferences, "text_pieces", Constants.DEFAULT_TEXT_PIECES);
        if (notificationInfo.textPieces > 20) {
            notificationInfo.textPieces = 20;
        }
        notificationInfo.textTranslit = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "text_translit", Constants.DEFAULT_TEXT_TRANSLIT);
        // The type is read here, and onResult, which runs below, uses it to choose the visible
        // settings.
        notificationInfo.type = AppUtils.getIntPreference(sharedPreferences, "notification_type", Constants.DEFAULT_TYPE);
        notificationInfo.notificationDelay = AppUtils.getIntPreference(sharedPreferences, "notification_delay", Constants.DEFAULT_NOTIFICATION_DELAY);
        if (notificationInfo.notificationDelay > 30000) {
            notificationInfo.notificationDelay = 30000;
        }
        // The repeat count is kept between 1 and 20: 0 becomes 1 and 25 becomes 20. A count of 1
        // is also what makes onResult hide the repeat delay.
        notificationInfo.repeatCount = AppUtils.getIntPreference(sharedPreferences, "notification_repeat_count", Constants.DEFAULT_REPEAT_COUNT);
        if (notificationInfo.repeatCount < 1) {
            notificationInfo.repeatCount = 1;
        }
        if (notificationInfo.repeatCount > 20) {
            notificationInfo.repeatCount = 20;
        }
        // The notification delay and the repeat delay are both capped at 30000 and have no lower
        // bound.
        notificationInfo.repeatDelay = AppUtils.getIntPreference(sharedPreferences, "notification_repeat_delay", Constants.DEFAULT_REPEAT_DELAY);
        if (notificationInfo.repeatDelay > 30000) {
            notificationInfo.repeatDelay = 30000;
        }
        // Both content filters pass through AppUtils.normalizeFilter before they are stored;
        // onReset then shows the stored form in the widgets.
        notificationInfo.filterInclude = AppUtils.normalizeFilter(sharedPreferences.getString("filter_content_include", Constants.DEFAULT_FILTER));
        notificationInfo.filterExclude = AppUtils.normalizeFilter(sharedPreferences.getString("filter_content_exclude", Constants.DEFAULT_FILTER));
        notificationInfo.screenOn = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "notification_screen_on", Constants.DEFAULT_SCREEN_ON);
        notificationInfo.silentMode = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "notification_silent_mode", Constants.DEFAULT_SILENT_MODE);
        notificationInfo.vibrateMode = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "notification_vibrate_mode", Constants.DEFAULT_VIBRATE_MODE);
        notificationInfo.normalMode = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "notification_normal_mode", Constants.DEFAULT_NORMAL_MODE);
        notificationInfo.btOff = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "notification_bt_off", Constants.DEFAULT_BT_OFF);
        // Saving happens before the UI refresh. onResult writes the clamped values back into the
        // widgets and recomputes visibility, and then onReset builds summaries from that refreshed
        // text; in the opposite order the summaries would show the unclamped input.
        NotificationStorage.save(notificationInfo);
        onResult(false);
        onReset();
    }

    /**
     * Picks the entry to edit and sets the toolbar title. On any early return notificationInfo
     * stays null, and the callbacks then only log.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the guards so the template click handler and the icon loading always have a
        // context.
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
        // An "id" extra in the intent wins; otherwise the id saved in onSaveInstanceState is used,
        // and -1 means there is no stored entry to load.
        int id = intent.getIntExtra("id", savedInstanceState != null ? savedInstanceState.getInt("id", -1) : -1);
        String newName = null;
        if (id != -1) {
            SmsNotificationInfo storedInfo = NotificationStorage.get(id);
            if (storedInfo == null) {
                AppUtils.logError("SmsNotificationEditActivity.onCreate notificationDBInfo == null");
                return;
            }
            notificationInfo = storedInfo;
        } else {
            // With no id, a "new_contact" extra starts a new entry. If that is also missing,
            // nothing is created and the check below ends onCreate.
            newName = intent.getStringExtra("new_contact");
            if (newName != null) {
                // The default type and sender depend on the band. Mi Band 1 uses the MIBAND1
                // constants, any other band that supports app names uses the MIBAND2 constants,
                // and the rest keep the generic defaults.
                int type = Constants.DEFAULT_TYPE;
                String sender = Constants.DEFAULT_SENDER;
                if (MainService.bandManager.isMiBand1()) {
                    type = Constants.DEFAULT_TYPE_MIBAND1;
                    sender = Constants.DEFAULT_SENDER_MIBAND1;
                } else if (MainService.bandManager.supportsAppName()) {
                    type = Constants.DEFAULT_TYPE_MIBAND2;
                    sender = Constants.DEFAULT_SENDER_MIBAND2;
                }
                // A new entry starts with id -1, every other setting at its default, and the
                // current band version. Because the version is recorded here, the mismatch check
                // in onResult passes for entries made on this band.
                notificationInfo = new SmsNotificationInfo(
                        -1, newName,
                        Constants.DEFAULT_USE_CUSTOM_ICON, Constants.DEFAULT_ICON, Constants.DEFAULT_ICON2, Constants.DEFAULT_ICON_SWAP_DELAY,
                        Constants.DEFAULT_VIBRATION_TIME, Constants.DEFAULT_VIBRATION_DELAY, Constants.DEFAULT_VIBRATION_COUNT,
                        Constants.DEFAULT_COLOR, Constants.DEFAULT_USER_TEXT, Constants.DEFAULT_TEXT_TYPE, Constants.DEFAULT_TEXT_PIECES,
                        sender, type, Constants.DEFAULT_NOTIFICATION_DELAY,
                        Constants.DEFAULT_REPEAT_COUNT, Constants.DEFAULT_REPEAT_DELAY, Constants.DEFAULT_FILTER, Constants.DEFAULT_FILTER,
                        MainService.userSettings.mibandVersion,
                        Constants.DEFAULT_SCREEN_ON, Constants.DEFAULT_SILENT_MODE, Constants.DEFAULT_VIBRATE_MODE, Constants.DEFAULT_NORMAL_MODE, Constants.DEFAULT_BT_OFF,
                        Constants.DEFAULT_TEXT_TRANSLIT, Constants.DEFAULT_UPPER_CASE,
                        Constants.DEFAULT_ENABLED
                );
                // The id that storage returns replaces the -1. onSaveInstanceState saves it, so a
                // recreated activity loads this entry instead of adding a second one for the same
                // contact.
                notificationInfo.id = NotificationStorage.add(notificationInfo);
            }
        }
        if (notificationInfo == null) {
            AppUtils.logError("SmsNotificationEditActivity.onCreate mNotificationInfo == null");
            return;
        }
        // The title is the contact's name (or all/only contacts); "-" replaces the "--" set in
        // onPreCreate when the contact is not found.
        newName = CallNotificationFragment.contactName(MainService.appContext, notificationInfo.sender);
        if (newName != null) {
            setToolbarTitle(newName);
        } else {
            setToolbarTitle("-");
        }
    }

    /**
     * Adds the check and delete actions to the toolbar; returning true makes the menu show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.toolbar_menu_check_delete, menu);
        return true;
    }

    /**
     * The check action goes on to send a test notification, delete removes the entry, and every
     * other item is passed to the base class.
     */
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
            // The break leaves the switch and runs the test-send code below; this is the only case
            // that reaches it.
            case R.id.toolbar_action_check:
                break;
            case R.id.toolbar_action_delete:
                // The entry is removed from storage and the list is refreshed before the screen
                // closes.
                NotificationStorage.delete(notificationInfo.id);
                SmsNotificationFragment.updateListView();
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Send a test notification with the current settings
        if (MainService.bandManager.isConnected()) {
            if (notificationInfo.bandVersion == MainService.userSettings.mibandVersion) {
                // The test uses the entry's look and text settings, but a repeat count of 1, a
                // repeat delay of 0 and the default screen, silent, vibrate and normal flags
                // instead of the entry's. Fixed sample sender and message strings stand in for a
                // real SMS.
                AlarmEntry alarmEntry = new AlarmEntry(
                        AlarmType.SOURCE_SMS,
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
                // The alarm is queued first and then processing is triggered, so the test goes out
                // through the same path as other alarms.
                MainService.alarm.add(alarmEntry);
                MainService.alarm.process();
            }
        }
        return true;
    }

    /**
     * Only the id is kept. onCreate reloads the full entry from storage with it, which also covers
     * entries that were created in this session.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (notificationInfo != null) {
            outState.putInt("id", notificationInfo.id);
        }
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    /**
     * The list is refreshed only while a fragment instance exists; the delete path calls
     * updateListView without this check.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closing the editor refreshes the list, just as delete does.
        if (SmsNotificationFragment.instance != null) {
            SmsNotificationFragment.updateListView();
        }
    }
}
