/*
 * Edits the stored call-notification settings of one contact on a preference screen. onCreate
 * loads the record by id, taken from the intent or from saved state, or inserts a new record with
 * default values for a "new_contact" lookup. onResult copies that record into the preference
 * widgets and shows only the widgets its notification type uses. onPreferenceChanged reads every
 * key back, clamps the numbers, saves the row and reruns onResult and onReset so that visibility
 * and summaries follow each edit. All of these methods, and the template callback, share the
 * notificationInfo record and read the band model from the static MainService.bandManager; the
 * toolbar menu either sends a test alert through MainService.alarm or deletes the row.
 */
package evmero.mibandmaster.call_notification;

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

import unnamed.AppIconUtils;
import unnamed.AlarmEntry;
import unnamed.AlarmType;
import unnamed.AppUtils;
import unnamed.CallNotificationDb;
import unnamed.CallNotificationFragment;
import unnamed.CallNotificationInfo;
import unnamed.Constants;
import androidx.preference.PreferenceScreen;

/**
 * Implements SettingsListener so the base preference activity can call back into onResult, onReset
 * and onPreferenceChanged once onPreCreate has registered this instance with setListener.
 */
public class CallNotificationEditActivity extends MaterialPreferenceActivity implements MaterialMainActivity.SettingsListener {
    /**
     * Application context stored in onCreate and used to load icons, show toasts and start the
     * template editor. Because it is not an activity context, the editor intent needs
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public Context               appContext       = null;
    /**
     * The record being edited. It stays null until onCreate finds or inserts a row, and the
     * callbacks that read it log and return early while it is null.
     */
    public CallNotificationInfo  notificationInfo = null;

    @Override
    public void onPreCreate(Bundle savedInstanceState) {
        // Registers this activity with the base screen first, so its settings callbacks reach the
        // methods below.
        setListener(this);
        // Placeholder title; onCreate replaces it with the contact name, or with "-" when no name
        // is found.
        setToolbarTitle("--");
        // Selects the preference hierarchy that every findPreference key used later in this class
        // must exist in.
        setRootKey("call_notification_preferences");
        setStatusBarColor(MainActivity.toolbarColor);
    }
    
    @Override
    public void onResult(boolean isInit) {

        if(MainService.bandManager == null) {
            AppUtils.logError("CallNotificationEditActivity.onCreatePreferences MainService.mMiBandApi == null");
            return;
        }
        if(notificationInfo == null) {
            AppUtils.logError("CallNotificationEditActivity.onResult mNotificationInfo == null");
            return;
        }

        PreferenceScreen prefScreen = getPreferenceScreen();
        if(prefScreen == null) {
            return;
        }
        ListPreference notificationTypePref = (ListPreference) prefScreen.findPreference("notification_type");

        String[] notificationTypeValues = null;
        String[] notificationTypeTitles = null;
        // Picks the list of offered types by band model: Mi Band 1 has separate arrays for old and
        // newer units, Mi Band 2 uses the call_notification_type arrays, and every other band
        // falls through to the miband3 arrays.
        if(MainService.bandManager.isMiBand1()) {
            if(MainService.bandManager.isMiBand1Old()) {
                notificationTypeValues = getResources().getStringArray(R.array.notification_type_values_miband1_old);
                notificationTypeTitles = getResources().getStringArray(R.array.notification_type_miband1_old);
            } else {
                notificationTypeValues = getResources().getStringArray(R.array.notification_type_values_miband1);
                notificationTypeTitles = getResources().getStringArray(R.array.notification_type_miband1);
            }
        } else if(MainService.bandManager.isMiBand2()) {
            notificationTypeValues = getResources().getStringArray(R.array.call_notification_type_values);
            notificationTypeTitles = getResources().getStringArray(R.array.call_notification_type);
        } else {
            notificationTypeValues = getResources().getStringArray(R.array.call_notification_type_values_miband3);
            notificationTypeTitles = getResources().getStringArray(R.array.call_notification_type_miband3);
        }
        // Entries and entry values are set as a pair, and their positions must line up so that the
        // title at index i stands for the value at index i.
        notificationTypePref.setEntryValues(notificationTypeValues);
        notificationTypePref.setEntries(notificationTypeTitles);
        // The entry is matched by the stored type's decimal string. If no value matches, for
        // example a type saved under another band model, setValueIndex is never called.
        for(int index = 0; index < notificationTypeValues.length; index++) {
            if(notificationTypeValues[index].equals(String.valueOf(notificationInfo.notificationType))) {
                notificationTypePref.setValueIndex(index);
                break;
            }
        }


        CheckBoxPreference notificationUseCustomIcon = (CheckBoxPreference) prefScreen.findPreference("notification_use_custom_icon");
        // Flags are stored as ints, and only the exact value 1 ticks the box; 0 or any other
        // number leaves it unticked.
        notificationUseCustomIcon.setChecked(notificationInfo.useCustomIcon == 1);

        IconPreference notificationIcon = (IconPreference) prefScreen.findPreference("notification_icon");
        // Shows the tinted image of the stored icon id, while setValue keeps the id itself so
        // onPreferenceChanged can read it back under "notification_icon".
        notificationIcon.setIcon(AppIconUtils.tintForTheme(AppIconUtils.loadIcon(appContext, notificationInfo.icon)));
        notificationIcon.setValue(notificationInfo.icon);

        IconPreference notificationIcon2 = (IconPreference) prefScreen.findPreference("notification_icon2");
        notificationIcon2.setIcon(AppIconUtils.tintForTheme(AppIconUtils.loadIcon(appContext, notificationInfo.icon2)));
        notificationIcon2.setValue(notificationInfo.icon2);

        IntEditTextPreference notificationIconSwapDelay = (IntEditTextPreference) prefScreen.findPreference("notification_icon_swap_delay");
        // IntEditTextPreference holds text, so each stored number is passed in as its decimal
        // string, for example 500 becomes "500".
        notificationIconSwapDelay.setText(String.valueOf(notificationInfo.iconSwapDelay));

        IntEditTextPreference vibrationCount = (IntEditTextPreference) prefScreen.findPreference("vibration_count");
        vibrationCount.setText(String.valueOf(notificationInfo.vibrationCount));

        IntEditTextPreference vibrationTime = (IntEditTextPreference) prefScreen.findPreference("vibration_time");
        vibrationTime.setText(String.valueOf(notificationInfo.vibrationTime));

        IntEditTextPreference vibrationDelay = (IntEditTextPreference) prefScreen.findPreference("vibration_delay");
        vibrationDelay.setText(String.valueOf(notificationInfo.vibrationDelay));

        ColorPreference notificationColor = (ColorPreference) prefScreen.findPreference("color");
        notificationColor.setValue(notificationInfo.color);

        CustomEditTextPreference notificationUserText = (CustomEditTextPreference) prefScreen.findPreference("user_text");
        notificationUserText.setText(notificationInfo.userText);

        CheckBoxPreference notificationTextType = (CheckBoxPreference) prefScreen.findPreference("text_type");
        notificationTextType.setChecked(notificationInfo.textType == 1);

        CheckBoxPreference notificationUpperCase = (CheckBoxPreference) prefScreen.findPreference("upper_case");
        notificationUpperCase.setChecked(notificationInfo.upperCase == 1);

        CheckBoxPreference notificationTextTranslit = (CheckBoxPreference) prefScreen.findPreference("text_translit");
        notificationTextTranslit.setChecked(notificationInfo.textTranslit == 1);

        IntEditTextPreference notificationDelay = (IntEditTextPreference) prefScreen.findPreference("notification_delay");
        notificationDelay.setText(String.valueOf(notificationInfo.notificationDelay));

        IntEditTextPreference notificationRepeatCount = (IntEditTextPreference) prefScreen.findPreference("notification_repeat_count");
        notificationRepeatCount.setText(String.valueOf(notificationInfo.repeatCount));

        IntEditTextPreference notificationRepeatDelay = (IntEditTextPreference) prefScreen.findPreference("notification_repeat_delay");
        notificationRepeatDelay.setText(String.valueOf(notificationInfo.repeatDelay));

        CheckBoxPreference notificationScreenOn = (CheckBoxPreference) prefScreen.findPreference("notification_screen_on");
        notificationScreenOn.setChecked(notificationInfo.screenOn == 1);

        CheckBoxPreference notificationSilentPohoneMode = (CheckBoxPreference) prefScreen.findPreference("notification_silent_mode");
        notificationSilentPohoneMode.setChecked(notificationInfo.silentMode == 1);

        CheckBoxPreference notificationVibratePohoneMode = (CheckBoxPreference) prefScreen.findPreference("notification_vibrate_mode");
        notificationVibratePohoneMode.setChecked(notificationInfo.vibrateMode == 1);

        CheckBoxPreference notificationNormalPohoneMode = (CheckBoxPreference) prefScreen.findPreference("notification_normal_mode");
        notificationNormalPohoneMode.setChecked(notificationInfo.normalMode == 1);

        final Preference setNotificationTemplate = prefScreen.findPreference("set_template");
        // Opens the template editor for this record, passing the current template, MODE_DOUBLE and
        // the package name "call" as extras.
        setNotificationTemplate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(appContext, NotificationTemplateActivity.class);
                intent.putExtra("template", notificationInfo.template);
                intent.putExtra("type", NotificationTemplateActivity.MODE_DOUBLE);
                intent.putExtra("package_name", "call");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // These two options go through static fields rather than intent extras, and are
                // set before startActivity so the editor can read them. Being static, they hold
                // whatever the most recent caller put there.
                NotificationTemplateActivity.textTranslit = notificationInfo.textTranslit;
                NotificationTemplateActivity.upperCase = notificationInfo.upperCase;
                // Runs when the editor closes. The edited template is read from the editor's
                // static field and written to the database right away, because onPreferenceChanged
                // reads no template key and would not save it.
                NotificationTemplateActivity.onCloseCallback = new Runnable() {
                    @Override
                    public void run() {
                        notificationInfo.template = NotificationTemplateActivity.template;
                        CallNotificationDb.updateRow(notificationInfo);
                    }
                };
                appContext.startActivity(intent);
                // Returning false leaves the click to the preference's default handling as well.
                return false;
            }
        });

        PreferenceCategory mainCategory = (PreferenceCategory) prefScreen.findPreference("main_category");
        PreferenceCategory advCategory = (PreferenceCategory) prefScreen.findPreference("adv_category");
        PreferenceCategory filtersCategory = (PreferenceCategory) prefScreen.findPreference("filters_category");

        // A record saved for a different band version is shown but cannot be edited: the type list
        // and all three categories are disabled after the toast. The test action in
        // onOptionsItemSelected also checks the same version match.
        if(MainService.userSettings.mibandVersion != notificationInfo.miBandVersion) {
            AppUtils.showToast(appContext, R.string.diff_miband_version, Toast.LENGTH_LONG);
            notificationTypePref.setEnabled(false);
            mainCategory.setEnabled(false);
            advCategory.setEnabled(false);
            filtersCategory.setEnabled(false);
        }

        // Only the preferences used by the selected notification type are shown
        vibrationTime.setVisible(false);
        vibrationDelay.setVisible(false);
        vibrationCount.setVisible(false);
        notificationColor.setVisible(false);
        notificationUserText.setVisible(false);
        notificationTextType.setVisible(false);
        notificationTextTranslit.setVisible(false);
        notificationUseCustomIcon.setVisible(false);
        notificationIcon.setVisible(false);
        notificationIcon2.setVisible(false);
        notificationIconSwapDelay.setVisible(false);
        setNotificationTemplate.setVisible(false);
        // These two are turned back on each time, because an earlier call may have hidden them,
        // either for a plain type or because repeatCount was 1.
        mainCategory.setVisible(true);
        notificationRepeatDelay.setVisible(true);

        // A single repeat has no gap to configure, so the delay is hidden. With repeatCount 1 it
        // disappears, and with 3 it stays.
        if(notificationInfo.repeatCount == 1) {
            notificationRepeatDelay.setVisible(false);
        }

        // Visibility follows the type stored in the record rather than the list widget's value. A
        // type that matches none of the branches below shows only the widgets left visible above.
        if(notificationInfo.notificationType == AlarmType.NOTIFICATION_ICON) {
            notificationIcon.setVisible(true);
        } else if(notificationInfo.notificationType == AlarmType.NOTIFICATION_TWO_ICONS) {
            notificationIcon.setVisible(true);
            notificationIcon2.setVisible(true);
            notificationIconSwapDelay.setVisible(true);
        } else if(notificationInfo.notificationType == AlarmType.NOTIFICATION_VIBRATION) {
            vibrationTime.setVisible(true);
            // The pause between vibrations matters only when there is more than one. A count of 1
            // hides it, and a count of 2 shows it.
            if(notificationInfo.vibrationCount > 1) {
                vibrationDelay.setVisible(true);
            }
            vibrationCount.setVisible(true);
        } else if(notificationInfo.notificationType == AlarmType.NOTIFICATION_USER_TEXT) {
            // The custom-icon checkbox appears only on bands that support it. The icon picker
            // follows the stored flag, so ticking the box reveals the picker once
            // onPreferenceChanged has saved the flag and rerun this method.
            if (MainService.bandManager.supportsCustomIcon()) {
                notificationUseCustomIcon.setVisible(true);
                notificationIcon.setVisible(notificationInfo.useCustomIcon == 1);
            }
            notificationUserText.setVisible(true);
            notificationTextType.setVisible(true);
            if (MainService.bandManager.supportsTranslit()) {
                notificationTextTranslit.setVisible(true);
            }
        } else if(notificationInfo.notificationType == AlarmType.NOTIFICATION_TEXT ||
                  notificationInfo.notificationType == AlarmType.NOTIFICATION_TEXT_ALTERNATE) {
            if (MainService.bandManager.supportsCustomIcon()) {
                notificationUseCustomIcon.setVisible(true);
                notificationIcon.setVisible(notificationInfo.useCustomIcon == 1);
            }
            notificationTextType.setVisible(true);
            if (MainService.bandManager.supportsTranslit()) {
                notificationTextTranslit.setVisible(true);
            }
        } else if(notificationInfo.notificationType == AlarmType.NOTIFICATION_TEMPLATE) {
            setNotificationTemplate.setVisible(true);
            if (MainService.bandManager.supportsTranslit()) {
                notificationTextTranslit.setVisible(true);
            }
        } else if(notificationInfo.notificationType == AlarmType.NOTIFICATION_PLAIN ||
                  notificationInfo.notificationType == AlarmType.NOTIFICATION_PLAIN_ALTERNATE) {
            // Plain types use none of the main settings, so the whole main category is
            // hidden, not just single items.
            mainCategory.setVisible(false);
        } else if(notificationInfo.notificationType == AlarmType.NOTIFICATION_COLOR) {
            notificationColor.setVisible(true);
        }
    }

    @Override
    public void onReset() {
        PreferenceScreen prefScreen = getPreferenceScreen();
        if(prefScreen == null) {
            return;
        }
        IntEditTextPreference notificationIconSwapDelay = (IntEditTextPreference) prefScreen.findPreference("notification_icon_swap_delay");
        String summ = "", unit = getString(R.string.ms);
        summ = notificationIconSwapDelay.getText() + " " + unit;
        notificationIconSwapDelay.setSummary(summ);
        IntEditTextPreference vibrationCount = (IntEditTextPreference) prefScreen.findPreference("vibration_count");
        unit = getString(R.string.count);
        summ = vibrationCount.getText() + " " + unit;
        vibrationCount.setSummary(summ);
        IntEditTextPreference vibrationTime = (IntEditTextPreference) prefScreen.findPreference("vibration_time");
        unit = getString(R.string.ms);
        summ = vibrationTime.getText() + " " + unit;
        vibrationTime.setSummary(summ);
        IntEditTextPreference vibrationDelay = (IntEditTextPreference) prefScreen.findPreference("vibration_delay");
        unit = getString(R.string.ms);
        summ = vibrationDelay.getText() + " " + unit;
        vibrationDelay.setSummary(summ);
        IntEditTextPreference notificationDelay = (IntEditTextPreference) prefScreen.findPreference("notification_delay");
        unit = getString(R.string.sec);
        summ = notificationDelay.getText() + " " + unit;
        notificationDelay.setSummary(summ);
        IntEditTextPreference notificationRepeatCount = (IntEditTextPreference) prefScreen.findPreference("notification_repeat_count");
        unit = getString(R.string.count);
        summ = notificationRepeatCount.getText() + " " + unit;
        notificationRepeatCount.setSummary(summ);
        IntEditTextPreference notificationRepeatDelay = (IntEditTextPreference) prefScreen.findPreference("notification_repeat_delay");
        unit = getString(R.string.sec);
        summ = notificationRepeatDelay.getText() + " " + unit;
        notificationRepeatDelay.setSummary(summ);
    }

    @Override
    public void onPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        if(notificationInfo == null) {
            AppUtils.logError("CallNotificationEditActivity.onPreferenceSettingsChanged mNotificationInfo == null");
            return;
        }
        notificationInfo.useCustomIcon = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "notification_use_custom_icon", Constants.DEFAULT_USE_CUSTOM_ICON);
        notificationInfo.icon = AppUtils.getIntPreference(sharedPreferences, "notification_icon", Constants.DEFAULT_ICON);
        notificationInfo.icon2 = AppUtils.getIntPreference(sharedPreferences, "notification_icon2", Constants.DEFAULT_ICON2);
        // The swap delay has only an upper bound here: 45000 is stored as 30000, and smaller
        // values pass through unchanged.
        notificationInfo.iconSwapDelay = AppUtils.getIntPreference(sharedPreferences, "notification_icon_swap_delay", Constants.DEFAULT_ICON_SWAP_DELAY);
        if(notificationInfo.iconSwapDelay > 30000) {
            notificationInfo.iconSwapDelay = 30000;
        }
        // Vibration time is kept between MIN_VIBRATION_TIME and 10000. Only the lower clamp shows
        // a toast, so 20000 silently becomes 10000.
        notificationInfo.vibrationTime = AppUtils.getIntPreference(sharedPreferences, "vibration_time", Constants.DEFAULT_VIBRATION_TIME);
        if(notificationInfo.vibrationTime < Constants.MIN_VIBRATION_TIME) {
            notificationInfo.vibrationTime = Constants.MIN_VIBRATION_TIME;
            // The toast text is formatted with the minimum value and shown through the service's
            // context.
            AppUtils.showToast(MainService.appContext, String.format(getString(R.string.vibration_time_min), Constants.MIN_VIBRATION_TIME), Toast.LENGTH_SHORT);
        }
        if(notificationInfo.vibrationTime > 10000) {
            notificationInfo.vibrationTime = 10000;
        }
        // Vibration delay follows the same pattern: a floor at MIN_VIBRATION_DELAY with a toast,
        // and a silent cap at 10000.
        notificationInfo.vibrationDelay = AppUtils.getIntPreference(sharedPreferences, "vibration_delay", Constants.DEFAULT_VIBRATION_DELAY);
        if(notificationInfo.vibrationDelay < Constants.MIN_VIBRATION_DELAY) {
            notificationInfo.vibrationDelay = Constants.MIN_VIBRATION_DELAY;
            AppUtils.showToast(MainService.appContext, String.format(getString(R.string.vibration_delay_min), Constants.MIN_VIBRATION_DELAY), Toast.LENGTH_SHORT);
        }
        if(notificationInfo.vibrationDelay > 10000) {
            notificationInfo.vibrationDelay = 10000;
        }
        notificationInfo.vibrationCount = AppUtils.getIntPreference(sharedPreferences, "vibration_count", Constants.DEFAULT_VIBRATION_COUNT);
        if(notificationInfo.vibrationCount < Constants.MIN_VIBRATION_COUNT) {
            notificationInfo.vibrationCount = Constants.MIN_VIBRATION_COUNT;
            AppUtils.showToast(MainService.appContext, String.format(getString(R.string.vibration_count_min), Constants.MIN_VIBRATION_COUNT), Toast.LENGTH_SHORT);
        }
        // The count is capped at 50 and floored at MIN_VIBRATION_COUNT. An entry of 80 is stored
        // as 50.
        if(notificationInfo.vibrationCount > 50) {
            notificationInfo.vibrationCount = 50;
        }
        // Color, user text and the text flags are taken as read, with no range checks.
        notificationInfo.color = AppUtils.getIntPreference(sharedPreferences, "color", Constants.DEFAULT_COLOR);
        notificationInfo.userText = sharedPreferences.getString("user_text", Constants.DEFAULT_USER_TEXT);
        notificationInfo.textType = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "text_type", Constants.DEFAULT_TEXT_TYPE);
        notificationInfo.upperCase = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "upper_case", Constants.DEFAULT_UPPER_CASE);
        notificationInfo.textTranslit = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "text_translit", Constants.DEFAULT_TEXT_TRANSLIT);
        // notificationType must be read before onResult runs again, because the type decides which
        // widgets are made visible.
        notificationInfo.notificationType = AppUtils.getIntPreference(sharedPreferences, "notification_type", Constants.DEFAULT_NOTIFICATION_TYPE);
        // Notification delay is only capped, so 40000 is stored as 30000.
        notificationInfo.notificationDelay = AppUtils.getIntPreference(sharedPreferences, "notification_delay", Constants.DEFAULT_NOTIFICATION_DELAY);
        if (notificationInfo.notificationDelay > 30000) {
            notificationInfo.notificationDelay = 30000;
        }
        // Repeat count is kept between 1 and 20: an entry of 0 is stored as 1 and 25 as 20.
        // onResult hides the repeat delay when the result is 1.
        notificationInfo.repeatCount = AppUtils.getIntPreference(sharedPreferences, "notification_repeat_count", Constants.DEFAULT_REPEAT_COUNT);
        if (notificationInfo.repeatCount < 1) {
            notificationInfo.repeatCount = 1;
        }
        if (notificationInfo.repeatCount > 20) {
            notificationInfo.repeatCount = 20;
        }
        // Repeat delay is only capped at 30000.
        notificationInfo.repeatDelay = AppUtils.getIntPreference(sharedPreferences, "notification_repeat_delay", Constants.DEFAULT_REPEAT_DELAY);
        if (notificationInfo.repeatDelay > 30000) {
            notificationInfo.repeatDelay = 30000;
        }
        // The four phone-mode flags are stored as 0 or 1 through getBooleanPreferenceAsInt.
        notificationInfo.screenOn = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "notification_screen_on", Constants.DEFAULT_SCREEN_ON);
        notificationInfo.silentMode = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "notification_silent_mode", Constants.DEFAULT_SILENT_MODE);
        notificationInfo.vibrateMode = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "notification_vibrate_mode", Constants.DEFAULT_VIBRATE_MODE);
        notificationInfo.normalMode = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "notification_normal_mode", Constants.DEFAULT_NORMAL_MODE);

        // Each change is written to the database right away. There is no separate save step, since
        // the check action in the menu sends a test instead of saving.
        CallNotificationDb.updateRow(notificationInfo);

        // onResult runs first, so the widgets show the clamped numbers and the set of widgets for
        // the new type. onReset then builds its summaries from those updated texts.
        onResult(false);
        onReset();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = getApplicationContext();

        // Returning here leaves notificationInfo null, so the later callbacks only log.
        if(MainService.bandManager == null) {
            AppUtils.logError("CallNotificationEditActivity.onCreate MainService.mMiBandApi == null");
            return;
        }

        Intent intent = getIntent();
        if (intent == null) {
            AppUtils.logError("CallNotificationEditActivity.onCreate intent == null");
            return;
        }
        int id = intent.getIntExtra("id", -1);
        // Example: a screen opened with "new_contact" inserts a row, and onSaveInstanceState
        // stores its id. When the screen is recreated, the intent still has no id, so the saved id
        // loads that same row instead of inserting a second one.
        if(id == -1 && savedInstanceState != null) {
            id = savedInstanceState.getInt("id", -1);
        }
        if(id != -1) {
            CallNotificationInfo notificationDBInfo = CallNotificationDb.getRow(id);
            // An id with no matching row ends setup with notificationInfo still null.
            if (notificationDBInfo == null) {
                AppUtils.logError("CallNotificationEditActivity.onCreate notificationDBInfo == null");
                return;
            }
            notificationInfo = notificationDBInfo;
        } else {
            // With neither an id nor a "new_contact" extra, nothing is created, and the null check
            // below logs the problem.
            String newContactLookup = intent.getStringExtra("new_contact");
            if(newContactLookup != null) {
                int defaultNotificationType = Constants.DEFAULT_NOTIFICATION_TYPE;
                String defText = Constants.DEFAULT_TITLE;
                // Mi Band 1 gets its own default type and title; bands with extended
                // notifications get DEFAULT_TITLE_NEW, as in the app and SMS screens.
                if(MainService.bandManager.isMiBand1()) {
                    defaultNotificationType = Constants.DEFAULT_NOTIFICATION_TYPE_MIBAND1;
                    defText = Constants.DEFAULT_TITLE_MIBAND1;
                }
                else if(MainService.bandManager.supportsAppName()) {
                    defText = Constants.DEFAULT_TITLE_NEW;
                }

                // The new record starts with id -1, the contact lookup and default values, and is
                // stamped with the current band version, so the version check in onResult passes
                // for it.
                notificationInfo = new CallNotificationInfo(-1,
                                                            newContactLookup,
                                                            Constants.DEFAULT_USE_CUSTOM_ICON,
                                                            Constants.DEFAULT_ICON,
                                                            Constants.DEFAULT_ICON2,
                                                            Constants.DEFAULT_ICON_SWAP_DELAY,
                                                            Constants.DEFAULT_VIBRATION_TIME,
                                                            Constants.DEFAULT_VIBRATION_DELAY,
                                                            Constants.DEFAULT_VIBRATION_COUNT,
                                                            Constants.DEFAULT_COLOR,
                                                            Constants.DEFAULT_USER_TEXT,
                                                            Constants.DEFAULT_TEXT_TYPE,
                                                            defText,
                                                            defaultNotificationType,
                                                            Constants.DEFAULT_NOTIFICATION_DELAY,
                                                            Constants.DEFAULT_REPEAT_COUNT,
                                                            Constants.DEFAULT_REPEAT_DELAY,
                                                            MainService.userSettings.mibandVersion,
                                                            Constants.DEFAULT_SCREEN_ON,
                                                            Constants.DEFAULT_SILENT_MODE,
                                                            Constants.DEFAULT_VIBRATE_MODE,
                                                            Constants.DEFAULT_NORMAL_MODE,
                                                            Constants.DEFAULT_TEXT_TRANSLIT,
                                                            Constants.DEFAULT_UPPER_CASE,
                                                            Constants.DEFAULT_ENABLED);
                // The id returned by insertRow replaces -1 and is used from then on for updates,
                // deletion and saved state.
                notificationInfo.id = CallNotificationDb.insertRow(notificationInfo);
            }
        }

        if(notificationInfo == null) {
            AppUtils.logError("CallNotificationEditActivity.onCreate mNotificationInfo == null");
            return;
        }

        // All/only contacts show their names; if the contact lookup returns null, the title is "-".
        String lookupContactName = CallNotificationFragment.contactName(MainService.appContext, notificationInfo.contactLookup);
        if(lookupContactName != null) {
            setToolbarTitle(lookupContactName);
        } else {
            setToolbarTitle("-");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(notificationInfo != null) {
            outState.putInt("id", notificationInfo.id);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Inflates the toolbar menu whose check and delete actions onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.toolbar_menu_check_delete, menu);
        return true;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        View view = super.onCreateView(name, context, attrs);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(CallNotificationFragment.appContext != null) {
            CallNotificationFragment.updateListView();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(MainService.bandManager == null) {
            AppUtils.logError("CallNotificationEditActivity.onOptionsItemSelected MainService.mMiBandApi == null");
            return super.onOptionsItemSelected(item);
        }
        if(notificationInfo == null) {
            AppUtils.logError("CallNotificationEditActivity.onOptionsItemSelected mNotificationInfo == null");
            return super.onOptionsItemSelected(item);
        }
        switch (item.getItemId()) {
            case R.id.toolbar_action_check:
                // Sends a test call notification to the band
                if(MainService.bandManager.isAuthenticated() &&
                   notificationInfo.miBandVersion == MainService.userSettings.mibandVersion) {
                    // Builds a call alert from the record's settings, with fixed sample caller
                    // strings. The phone-mode flags and text pieces come from the default
                    // constants, not from the record, so the test fires regardless of the phone's
                    // ring mode settings.
                    AlarmEntry alarmEntry =
                    new AlarmEntry(AlarmType.SOURCE_CALL, null,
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
                                               Constants.DEFAULT_TEXT_PIECES,
                                               notificationInfo.template,
                                               notificationInfo.notificationType,
                                               notificationInfo.notificationDelay,
                                               1, 0,
                                               "call", "Mike Test", "",
                                               Constants.DEFAULT_SCREEN_ON,
                                               Constants.DEFAULT_SILENT_MODE,
                                               Constants.DEFAULT_VIBRATE_MODE,
                                               Constants.DEFAULT_NORMAL_MODE,
                                               notificationInfo.textTranslit,
                                               notificationInfo.upperCase,
                                               "Call");
                    // The entry is queued and processed straight away instead of waiting for a
                    // real call.
                    MainService.alarm.add(alarmEntry);
                    MainService.alarm.process();
                }
                break;
            case R.id.toolbar_action_delete:
                // Deletes the row, refreshes the list and closes the screen; onDestroy then
                // refreshes the list again if the fragment still has a context.
                CallNotificationDb.removeRow(notificationInfo.id);
                CallNotificationFragment.updateListView();
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
