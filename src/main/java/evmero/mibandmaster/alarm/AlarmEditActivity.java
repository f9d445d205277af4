/*
 * Edits one alarm row through a preference screen. onCreate loads the alarm by id from
 * AlarmDatabase or, when no id arrives, builds one from defaults and inserts it at once, so the
 * rest of the screen works on a stored row. Each preference change is read back from
 * SharedPreferences into the shared alarmInfo object by onPreferenceChanged and clamped there.
 * onResult and onReset then push those values back into the widgets and rebuild visibility and
 * summaries. The changed flag gathers edits so onDestroy can pass a changed alarm to
 * AlarmUtil.setEnabled, while the toolbar menu tests or deletes the alarm.
 */
package evmero.mibandmaster.alarm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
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
import androidx.preference.PreferenceScreen;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.notification.NotificationTemplateActivity;
import evmero.mibandmaster.view.material_preference.ColorPreference;
import evmero.mibandmaster.view.material_preference.CustomEditTextPreference;
import evmero.mibandmaster.view.material_preference.DaysOfWeekPreference;
import evmero.mibandmaster.view.material_preference.IconPreference;
import evmero.mibandmaster.view.material_preference.IntEditTextPreference;
import evmero.mibandmaster.view.material_preference.MaterialMainActivity;
import evmero.mibandmaster.view.material_preference.MaterialPreferenceActivity;
import evmero.mibandmaster.view.material_preference.TimeDurationPickerPreference;
import evmero.mibandmaster.view.material_preference.TimePreference;

import java.util.Calendar;

import unnamed.AlarmDatabase;
import unnamed.AlarmEntry;
import unnamed.AlarmFragment;
import unnamed.AlarmInfo;
import unnamed.AlarmType;
import unnamed.AlarmUtil;
import unnamed.AppIconUtils;
import unnamed.AppUtils;
import unnamed.BandController;
import unnamed.Constants;
import unnamed.TextFormatter;

/**
 * The activity registers itself as its own MaterialMainActivity.SettingsListener in onPreCreate,
 * so the listener callbacks below all work on the same alarmInfo.
 */
public class AlarmEditActivity extends MaterialPreferenceActivity implements MaterialMainActivity.SettingsListener
{
    /**
     * Application context, used for toasts, icon loading and for starting the template editor with
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public Context appContext;
    /**
     * Set by any preference edit, by a picked ringtone or template, and when a new alarm is
     * created. Delete clears it so onDestroy does not pass a removed alarm to
     * AlarmUtil.setEnabled.
     */
    public boolean changed;
    /**
     * The alarm being edited. It stays null if onCreate could not load or build it, and onResult,
     * onReset, onPreferenceChanged and the menu handler check for that first.
     */
    public AlarmInfo alarmInfo;
    /**
     * True when this screen inserted the row itself. It is kept across recreation through the
     * saved state and lets delete remove a mode 4 alarm without going through writeAlarm.
     */
    public boolean newAlarm;

    /**
     * Registers the listener and picks the preference root. The "--" title is only a placeholder
     * until onCreate calls updateSummary.
     */
    @Override
    public void onPreCreate(Bundle savedInstanceState)
    {
        setListener(this);
        setToolbarTitle("--");
        setRootKey("alarm_preferences");

        setStatusBarColor(MainActivity.toolbarColor);
    }

    /**
     * Builds the toolbar title from alarmInfo. Because the text depends on mode and times, it is
     * called again after every change. Mode 5 shows the timer duration, and modes other than 1, 3
     * and 5 show the single alarm time.
     */
    public void updateSummary()
    {
        // A non-empty label always wins over any time-based title.
        if(alarmInfo.label.isEmpty())
        {
            // Mode 1 shows its repeat window as start -> end, both formatted by
            // AppUtils.formatTime.
            if(alarmInfo.mode == 1)
            {
                String start = AppUtils.formatTime(alarmInfo.repeatStartHour, alarmInfo.repeatStartMinute);
                String end = AppUtils.formatTime(alarmInfo.repeatEndHour, alarmInfo.repeatEndMinute);
                setToolbarTitle(start + " -> " + end);
            }
            else if(alarmInfo.mode == 3)
            {
                String end = AppUtils.formatTime(alarmInfo.hour, alarmInfo.minute);

                // In mode 3 the window ends at the alarm time, and its start is derived by
                // formatSmartStartTime from that time and smartTime, which onPreferenceChanged
                // caps at 60.
                String start = AppUtils.formatSmartStartTime(alarmInfo.hour, alarmInfo.minute, alarmInfo.smartTime);

                setToolbarTitle(start + " -> " + end);
            }
            else if(alarmInfo.mode == 5)
                setToolbarTitle(TextFormatter.formatDuration(alarmInfo.timerDuration));
            else
                setToolbarTitle(AppUtils.formatTime(alarmInfo.hour, alarmInfo.minute));
        }
        else
            setToolbarTitle(alarmInfo.label);
    }

    /**
     * Copies alarmInfo into the preference widgets and decides which of them are visible and
     * enabled. It runs again after every change, so visibility follows the current mode and
     * notification type. The isInit argument is not read.
     */
    @Override
    public void onResult(boolean isInit)
    {
        // A failed load in onCreate leaves alarmInfo null, and then there is nothing to show.
        if(alarmInfo == null)
        {
            AppUtils.logDebug("AlarmEditActivity.onCreatePreferences mAlarmInfo == null");
            return;
        }

        // Without a preference screen there are no widgets to fill, so the method returns and
        // leaves everything as it was.
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        if(preferenceScreen == null)
            return;

        // Each findPreference result is cast and used with no null check, so every key read here
        // must exist under the alarm_preferences root.
        CustomEditTextPreference label = (CustomEditTextPreference) preferenceScreen.findPreference("label");
        label.setText(alarmInfo.label);

        CheckBoxPreference alarmRepeatEnabled = (CheckBoxPreference) preferenceScreen.findPreference("alarm_repeat_enabled");
        alarmRepeatEnabled.setChecked(alarmInfo.repeatEnabled == 1);
        // When BandController.activateService() returns false, the repeat-on-band and smart-time
        // widgets get the listener from BandController.createClickListener. In that case
        // onPreferenceChanged also puts their values back to defaults.
        if(!BandController.activateService())
            alarmRepeatEnabled.setOnPreferenceClickListener(BandController.createClickListener(appContext));

        IntEditTextPreference alarmRepeatInterval = (IntEditTextPreference) preferenceScreen.findPreference("alarm_repeat_interval");
        // IntEditTextPreference holds text, so numbers are stored as their decimal string, e.g. 5
        // becomes "5".
        alarmRepeatInterval.setText(String.valueOf(alarmInfo.repeatInterval));

        IntEditTextPreference smartTime = (IntEditTextPreference) preferenceScreen.findPreference("smart_time");
        smartTime.setText(String.valueOf(alarmInfo.smartTime));
        if(!BandController.activateService())
            smartTime.setOnPreferenceClickListener(BandController.createClickListener(appContext));

        CheckBoxPreference smartNative = (CheckBoxPreference) preferenceScreen.findPreference("smart_native");
        smartNative.setChecked(alarmInfo.smartNative == 1);

        CheckBoxPreference lazy = (CheckBoxPreference) preferenceScreen.findPreference("lazy");
        lazy.setChecked(alarmInfo.lazy == 1);

        TimePreference repeatInterval = (TimePreference) preferenceScreen.findPreference("repeat_interval");
        repeatInterval.setTime(alarmInfo.repeatIntervalHour, alarmInfo.repeatIntervalMinute);

        DaysOfWeekPreference repeatDays = (DaysOfWeekPreference) preferenceScreen.findPreference("repeat_days");
        // days is narrowed to a byte for DaysOfWeekPreference, so only its low eight bits reach
        // the widget.
        repeatDays.setDays((byte) alarmInfo.days);

        TimePreference repeatStartTime = (TimePreference) preferenceScreen.findPreference("repeat_start_time");
        repeatStartTime.setTime(alarmInfo.repeatStartHour, alarmInfo.repeatStartMinute);

        TimePreference repeatEndTime = (TimePreference) preferenceScreen.findPreference("repeat_end_time");
        repeatEndTime.setTime(alarmInfo.repeatEndHour, alarmInfo.repeatEndMinute);

        TimePreference time = (TimePreference) preferenceScreen.findPreference("time");
        time.setTime(alarmInfo.hour, alarmInfo.minute);

        TimeDurationPickerPreference timerDuration = (TimeDurationPickerPreference) preferenceScreen.findPreference("timer_duration");
        timerDuration.setDuration(alarmInfo.timerDuration);
        // The summary is refreshed right after the value is set, so the shown duration matches
        // alarmInfo.
        timerDuration.updateSummary();

        ListPreference notificationType = (ListPreference) preferenceScreen.findPreference("notification_type");
        String[] values;
        // The notification type list depends on the band. There is one pair of arrays each for
        // isMiBand1Old, for the other isMiBand1Family bands, for isMiBand2Family bands, and for
        // all remaining bands. Values and labels come from matching arrays so their indexes line
        // up.
        if(MainService.bandManager.isMiBand1Family())
        {
            if(MainService.bandManager.isMiBand1Old())
            {
                values = this.getResources().getStringArray(R.array.notification_type_values_miband1_old);
                notificationType.setEntryValues(values);
                notificationType.setEntries(this.getResources().getStringArray(R.array.notification_type_miband1_old));
            }
            else
            {
                values = this.getResources().getStringArray(R.array.notification_type_values_miband1);
                notificationType.setEntryValues(values);
                notificationType.setEntries(this.getResources().getStringArray(R.array.notification_type_miband1));
            }
        }
        else if(MainService.bandManager.isMiBand2Family())
        {
            values = this.getResources().getStringArray(R.array.alarm_notification_type_values);
            notificationType.setEntryValues(values);
            notificationType.setEntries(this.getResources().getStringArray(R.array.alarm_notification_type));
        }
        else
        {
            values = this.getResources().getStringArray(R.array.alarm_notification_type_values_miband3);
            notificationType.setEntryValues(values);
            notificationType.setEntries(this.getResources().getStringArray(R.array.alarm_notification_type_miband3));
        }

        // Selects the entry whose value string equals notificationType; a type of 3 matches the
        // value "3". If no value matches, no index is set and the list keeps the value it already
        // held.
        for(int i = 0; i < values.length; i++)
            if(values[i].equals(String.valueOf(alarmInfo.notificationType)))
            {
                notificationType.setValueIndex(i);
                break;
            }

        CheckBoxPreference notificationUseCustomIcon = (CheckBoxPreference) preferenceScreen.findPreference("notification_use_custom_icon");
        notificationUseCustomIcon.setChecked(alarmInfo.useCustomIcon == 1);

        IconPreference notificationIcon = (IconPreference) preferenceScreen.findPreference("notification_icon");
        // The stored icon number is loaded and tinted for the theme for display, and the number
        // itself becomes the widget value.
        notificationIcon.setIcon(AppIconUtils.tintForTheme(AppIconUtils.loadIcon(appContext, alarmInfo.icon)));
        notificationIcon.setValue(alarmInfo.icon);

        IconPreference notificationIcon2 = (IconPreference) preferenceScreen.findPreference("notification_icon2");
        notificationIcon2.setIcon(AppIconUtils.tintForTheme(AppIconUtils.loadIcon(appContext, alarmInfo.icon2)));
        notificationIcon2.setValue(alarmInfo.icon2);

        IntEditTextPreference notificationIconSwapDelay = (IntEditTextPreference) preferenceScreen.findPreference("notification_icon_swap_delay");
        notificationIconSwapDelay.setText(String.valueOf(alarmInfo.iconSwapDelay));

        IntEditTextPreference vibrationCount = (IntEditTextPreference) preferenceScreen.findPreference("vibration_count");
        vibrationCount.setText(String.valueOf(alarmInfo.vibrationCount));

        IntEditTextPreference vibrationTime = (IntEditTextPreference) preferenceScreen.findPreference("vibration_time");
        vibrationTime.setText(String.valueOf(alarmInfo.vibrationTime));

        IntEditTextPreference vibrationDelay = (IntEditTextPreference) preferenceScreen.findPreference("vibration_delay");
        vibrationDelay.setText(String.valueOf(alarmInfo.vibrationDelay));

        ColorPreference color = (ColorPreference) preferenceScreen.findPreference("color");
        color.setValue(alarmInfo.color);

        CustomEditTextPreference userText = (CustomEditTextPreference) preferenceScreen.findPreference("user_text");
        userText.setText(alarmInfo.userText);

        CheckBoxPreference textType = (CheckBoxPreference) preferenceScreen.findPreference("text_type");
        textType.setChecked(alarmInfo.textType == 1);

        IntEditTextPreference notificationRepeatCount = (IntEditTextPreference) preferenceScreen.findPreference("notification_repeat_count");
        notificationRepeatCount.setText(String.valueOf(alarmInfo.repeatCount));

        IntEditTextPreference notificationRepeatDelay = (IntEditTextPreference) preferenceScreen.findPreference("notification_repeat_delay");
        notificationRepeatDelay.setText(String.valueOf(alarmInfo.repeatDelay));

        Preference setTemplate = preferenceScreen.findPreference("set_template");
        setTemplate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                // The editor is started from the application context, which needs
                // FLAG_ACTIVITY_NEW_TASK. Its input goes through static fields on
                // NotificationTemplateActivity that must be set before startActivity.
                Intent intent = new Intent(appContext, NotificationTemplateActivity.class);
                intent.putExtra("template", alarmInfo.template);
                intent.putExtra("type", NotificationTemplateActivity.MODE_NONE);
                intent.putExtra("package_name", "alarm");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                NotificationTemplateActivity.textTranslit = Constants.DEFAULT_TEXT_TRANSLIT;
                NotificationTemplateActivity.upperCase = Constants.DEFAULT_UPPER_CASE;
                // When the editor closes, this copies the edited template back into alarmInfo and
                // marks the alarm changed so onDestroy acts on it.
                NotificationTemplateActivity.onCloseCallback = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        alarmInfo.template = NotificationTemplateActivity.template;
                        changed = true;
                    }
                };

                appContext.startActivity(intent);
                // Returning false leaves the click to the default preference handling as well.
                return false;
            }
        });

        ListPreference ringtoneMode = (ListPreference) preferenceScreen.findPreference("ringtone_mode");
        String[] ringtone_mode_values = this.getResources().getStringArray(R.array.ringtone_mode_values);
        // Same value matching as the notification type, this time against the ringtone mode
        // values.
        for(int i = 0; i < ringtone_mode_values.length; i++)
            if(ringtone_mode_values[i].equals("" + alarmInfo.ringtoneMode))
            {
                ringtoneMode.setValueIndex(i);
                break;
            }

        Preference setRingtone = preferenceScreen.findPreference("set_ringtone");
        setRingtone.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                // The stored path is passed so the picker can preselect it. The choice comes back
                // in onActivityResult under request code 0.
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(alarmInfo.ringtonePath));
                startActivityForResult(intent, 0);

                return false;
            }
        });

        PreferenceCategory mainCategory = (PreferenceCategory) preferenceScreen.findPreference("main_category");
        PreferenceCategory notificationCategory = (PreferenceCategory) preferenceScreen.findPreference("notification_category");
        PreferenceCategory notificationRepeatCategory = (PreferenceCategory) preferenceScreen.findPreference("notification_repeat_category");

        // An alarm saved for another band version can still be viewed, but its three categories
        // are disabled and a toast explains why. The check action in the menu makes the same
        // comparison.
        if(MainService.userSettings.mibandVersion != alarmInfo.miBandVersion)
        {
            AppUtils.showToast(appContext, R.string.diff_miband_version, Toast.LENGTH_LONG);

            mainCategory.setEnabled(false);
            notificationCategory.setEnabled(false);
            notificationRepeatCategory.setEnabled(false);
        }

        // Everything is hidden first and only the widgets that match the current mode and
        // notification type are switched on below. Without this, a widget shown for an earlier
        // choice would stay visible after a change.
        smartNative.setVisible(false);
        smartTime.setVisible(false);
        alarmRepeatEnabled.setVisible(false);
        alarmRepeatInterval.setVisible(false);
        repeatDays.setVisible(false);
        repeatInterval.setVisible(false);
        repeatStartTime.setVisible(false);
        repeatEndTime.setVisible(false);
        timerDuration.setVisible(false);
        time.setVisible(true);
        vibrationTime.setVisible(false);
        vibrationDelay.setVisible(false);
        vibrationCount.setVisible(false);
        color.setVisible(false);
        userText.setVisible(false);
        textType.setVisible(false);
        notificationUseCustomIcon.setVisible(false);
        notificationIcon.setVisible(false);
        notificationIcon2.setVisible(false);
        notificationIconSwapDelay.setVisible(false);
        setTemplate.setVisible(false);
        notificationCategory.setVisible(false);
        notificationRepeatCategory.setVisible(false);
        notificationType.setVisible(false);
        notificationRepeatCount.setVisible(false);
        notificationRepeatDelay.setVisible(false);
        setRingtone.setVisible(false);
        ringtoneMode.setVisible(false);
        lazy.setVisible(false);

        // Mode 5 swaps the clock time for the duration picker.
        if(alarmInfo.mode == 5)
        {
            timerDuration.setVisible(true);
            time.setVisible(false);
        }

        // Days of the week apply to every mode except 0 and 5.
        if(alarmInfo.mode != 0 && alarmInfo.mode != 5)
            repeatDays.setVisible(true);

        // Mode 4 adds one option and none of the notification widgets. That option is smartNative
        // on isMiBand1Family bands and lazy on the rest.
        if(alarmInfo.mode == 4)
        {
            if(MainService.bandManager.isMiBand1Family())
                smartNative.setVisible(true);
            else
                lazy.setVisible(true);
        }
        else
        {
            // In every other mode the notification category is shown, and the type, repeat count
            // and ringtone mode are always visible in it.
            notificationCategory.setVisible(true);
            notificationRepeatCategory.setVisible(true);
            notificationType.setVisible(true);
            notificationRepeatCount.setVisible(true);
            ringtoneMode.setVisible(true);
            // The ringtone picker appears only when ringtoneMode is above 0.
            if(alarmInfo.ringtoneMode > 0)
                setRingtone.setVisible(true);

            // A delay between repeats only matters with two or more repeats, so with repeatCount 1
            // it stays hidden.
            if(alarmInfo.repeatCount > 1)
                notificationRepeatDelay.setVisible(true);

            if(alarmInfo.mode == 3)
                smartTime.setVisible(true);

            // Mode 1 replaces the single time with an interval plus start and end times.
            if(alarmInfo.mode == 1)
            {
                time.setVisible(false);
                repeatInterval.setVisible(true);
                repeatStartTime.setVisible(true);
                repeatEndTime.setVisible(true);
            }

            // Band-side repeat settings appear only on isMiBand2Family bands in modes 2 and 3. The
            // interval is greyed out while repeating is off.
            if(MainService.bandManager.isMiBand2Family())
                if(alarmInfo.mode == 2 || alarmInfo.mode == 3)
                {
                    alarmRepeatEnabled.setVisible(true);
                    alarmRepeatInterval.setVisible(true);
                    if(alarmInfo.repeatEnabled == 0)
                        alarmRepeatInterval.setEnabled(false);
                    else
                        alarmRepeatInterval.setEnabled(true);
                }

            // Extra fields follow the notification type, and types not listed below add no extra
            // fields.
            if(alarmInfo.notificationType == AlarmType.NOTIFICATION_ICON)
            {
                notificationIcon.setVisible(true);
            }
            else if(alarmInfo.notificationType == AlarmType.NOTIFICATION_TWO_ICONS)
            {
                notificationIcon.setVisible(true);
                notificationIcon2.setVisible(true);
                notificationIconSwapDelay.setVisible(true);
            }
            else if(alarmInfo.notificationType == AlarmType.NOTIFICATION_VIBRATION)
            {
                vibrationTime.setVisible(true);
                // The pause between vibrations is shown only for two or more vibrations, e.g. a
                // count of 1 hides it.
                if(alarmInfo.vibrationCount > 1)
                    vibrationDelay.setVisible(true);

                vibrationCount.setVisible(true);
            }
            else if(alarmInfo.notificationType == AlarmType.NOTIFICATION_USER_TEXT)
            {
                // The custom icon checkbox appears only on bands where supportsCustomIcon() is
                // true. The icon picker appears only once that box is ticked.
                if(MainService.bandManager.supportsCustomIcon())
                {
                    notificationUseCustomIcon.setVisible(true);
                    notificationIcon.setVisible(alarmInfo.useCustomIcon == 1);
                }

                userText.setVisible(true);
                textType.setVisible(true);
            }
            else if(alarmInfo.notificationType == AlarmType.NOTIFICATION_TEXT || alarmInfo.notificationType == AlarmType.NOTIFICATION_TEXT_ALTERNATE)
            {
                if(MainService.bandManager.supportsCustomIcon())
                {
                    notificationUseCustomIcon.setVisible(true);
                    notificationIcon.setVisible(alarmInfo.useCustomIcon == 1);
                }

                textType.setVisible(true);
            }
            else if(alarmInfo.notificationType == AlarmType.NOTIFICATION_TEMPLATE)
            {
                setTemplate.setVisible(true);
            }
            else if(alarmInfo.notificationType == AlarmType.NOTIFICATION_COLOR)
                color.setVisible(true);
        }
    }

    /**
     * Rewrites summaries from the widgets' current text, each followed by a unit string; a
     * smart_time text of "15" becomes "15 " plus the minutes string. It runs after onResult so it
     * reads the values just copied from alarmInfo.
     */
    @Override
    public void onReset()
    {
        if(alarmInfo == null)
            return;

        PreferenceScreen preferenceScreen = getPreferenceScreen();
        if(preferenceScreen == null)
            return;

        CustomEditTextPreference label = (CustomEditTextPreference) preferenceScreen.findPreference("label");
        // Only an empty label gets the placeholder summary; a set label keeps the summary the
        // widget already has.
        if(label.getText() == null || label.getText().isEmpty())
            label.setSummary(getString(R.string.alarm_no_label));

        IntEditTextPreference smartTime = (IntEditTextPreference) preferenceScreen.findPreference("smart_time");
        smartTime.setSummary(smartTime.getText() + " " + getString(R.string.minutes));

        IntEditTextPreference alarmRepeatInterval = (IntEditTextPreference) preferenceScreen.findPreference("alarm_repeat_interval");
        alarmRepeatInterval.setSummary(alarmRepeatInterval.getText() + " " + getString(R.string.minutes));

        TimeDurationPickerPreference timerDuration = (TimeDurationPickerPreference) preferenceScreen.findPreference("timer_duration");
        timerDuration.updateSummary();

        IntEditTextPreference notificationIconSwapDelay = (IntEditTextPreference) preferenceScreen.findPreference("notification_icon_swap_delay");
        notificationIconSwapDelay.setSummary(notificationIconSwapDelay.getText() + " " + getString(R.string.ms));

        IntEditTextPreference vibrationCount = (IntEditTextPreference) preferenceScreen.findPreference("vibration_count");
        vibrationCount.setSummary(vibrationCount.getText() + " " + getString(R.string.count));

        IntEditTextPreference vibrationTime = (IntEditTextPreference) preferenceScreen.findPreference("vibration_time");
        vibrationTime.setSummary(vibrationTime.getText() + " " + getString(R.string.ms));

        IntEditTextPreference vibrationDelay = (IntEditTextPreference) preferenceScreen.findPreference("vibration_delay");
        vibrationDelay.setSummary(vibrationDelay.getText() + " " + getString(R.string.ms));

        IntEditTextPreference notificationRepeatCount = (IntEditTextPreference) preferenceScreen.findPreference("notification_repeat_count");
        notificationRepeatCount.setSummary(notificationRepeatCount.getText() + " " + getString(R.string.count));

        IntEditTextPreference notificationRepeatDelay = (IntEditTextPreference) preferenceScreen.findPreference("notification_repeat_delay");
        notificationRepeatDelay.setSummary(notificationRepeatDelay.getText() + " " + getString(R.string.sec));

        Preference setRingtone = preferenceScreen.findPreference("set_ringtone");
        // The ringtone row shows the stored path, which is "-" when the picker returned no URI.
        setRingtone.setSummary(alarmInfo.ringtonePath);
    }

    /**
     * The changed key is ignored: every value is read again from SharedPreferences into alarmInfo,
     * with the Constants defaults for keys not yet stored, and clamped along the way. Then the
     * title, the widgets and the summaries are rebuilt in that order.
     */
    @Override
    public void onPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        if(alarmInfo == null)
        {
            AppUtils.logDebug("AlarmEditActivity.onPreferenceSettingsChanged mAlarmInfo == null");
            return;
        }

        // Any change marks the alarm for onDestroy, even one that the clamping below undoes.
        changed = true;

        // Times are stored as hour:minute strings, the same form the defaults are built in, and
        // parseHour and parseMinute split them.
        String repeat_interval = sharedPreferences.getString("repeat_interval", (Constants.DEFAULT_REPEAT_INTERVAL_HOUR + ":" +
                                                                                Constants.DEFAULT_REPEAT_INTERVAL_MINUTE));
        alarmInfo.repeatIntervalHour = AppUtils.parseHour(repeat_interval);
        alarmInfo.repeatIntervalMinute = AppUtils.parseMinute(repeat_interval);
        // An interval of 0:00 is replaced by the default interval with a toast; any other value is
        // kept.
        if(alarmInfo.repeatIntervalHour == 0 && alarmInfo.repeatIntervalMinute == 0)
        {
            alarmInfo.repeatIntervalHour = Constants.DEFAULT_REPEAT_INTERVAL_HOUR;
            alarmInfo.repeatIntervalMinute = Constants.DEFAULT_REPEAT_INTERVAL_MINUTE;

            AppUtils.showToast(MainService.appContext, getString(R.string.alarm_repeat_interval_min), Toast.LENGTH_SHORT);
        }

        String time = sharedPreferences.getString("time", "" + (Constants.DEFAULT_HOUR + ":" +
                                                                Constants.DEFAULT_MINUTE));
        alarmInfo.hour = AppUtils.parseHour(time);
        alarmInfo.minute = AppUtils.parseMinute(time);

        String repeat_start_time = sharedPreferences.getString("repeat_start_time", (Constants.DEFAULT_REPEAT_START_HOUR + ":" +
                                                                                     Constants.DEFAULT_REPEAT_START_MINUTE));
        alarmInfo.repeatStartHour = AppUtils.parseHour(repeat_start_time);
        alarmInfo.repeatStartMinute = AppUtils.parseMinute(repeat_start_time);

        String repeat_end_time = sharedPreferences.getString("repeat_end_time", (Constants.DEFAULT_REPEAT_END_HOUR + ":" +
                                                                                 Constants.DEFAULT_REPEAT_END_MINUTE));
        alarmInfo.repeatEndHour = AppUtils.parseHour(repeat_end_time);
        alarmInfo.repeatEndMinute = AppUtils.parseMinute(repeat_end_time);

        // The stored long is narrowed to int.
        alarmInfo.timerDuration = (int) AppUtils.getLongPreference(sharedPreferences, "timer_duration", Constants.DEFAULT_TIMER_DURATION);

        alarmInfo.label = sharedPreferences.getString("label", Constants.DEFAULT_LABEL);

        alarmInfo.repeatEnabled = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "alarm_repeat_enabled", Constants.DEFAULT_REPEAT_ENABLED);

        alarmInfo.repeatInterval = AppUtils.getIntPreference(sharedPreferences, "alarm_repeat_interval", Constants.DEFAULT_REPEAT_INTERVAL);
        // Capped at 60, so a stored 90 becomes 60. No lower bound is applied here.
        if(alarmInfo.repeatInterval > 60)
            alarmInfo.repeatInterval = 60;

        alarmInfo.smartTime = AppUtils.getIntPreference(sharedPreferences, "smart_time", Constants.DEFAULT_SMART_TIME);
        // When activateService() returns false, the three band-side values go back to defaults
        // whatever was entered, and the cap on smartTime still applies after that.
        if(!BandController.activateService())
        {
            alarmInfo.repeatEnabled = Constants.DEFAULT_REPEAT_ENABLED;
            alarmInfo.repeatInterval = Constants.DEFAULT_REPEAT_INTERVAL;
            alarmInfo.smartTime = Constants.DEFAULT_SMART_TIME;
        }
        if(alarmInfo.smartTime > 60)
            alarmInfo.smartTime = 60;

        alarmInfo.lazy = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "lazy", Constants.DEFAULT_LAZY);

        alarmInfo.smartNative = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "smart_native", Constants.DEFAULT_SMART_NATIVE);
        // smartType has no widget here and is reset to its default on every change.
        alarmInfo.smartType = Constants.DEFAULT_SMART_TYPE;

        alarmInfo.days = AppUtils.getIntPreference(sharedPreferences, "repeat_days", Constants.DEFAULT_ALARM_REPEAT_DAYS);
        // Every mode except 4 needs at least one day, so 0 becomes 1 with a toast. Mode 4 may keep
        // 0.
        if(alarmInfo.days == 0 && alarmInfo.mode != 4)
        {
            alarmInfo.days = 1;

            AppUtils.showToast(MainService.appContext, getString(R.string.alarm_repeat_days_no), Toast.LENGTH_SHORT);
        }

        alarmInfo.useCustomIcon = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "notification_use_custom_icon", Constants.DEFAULT_USE_CUSTOM_ICON);
        alarmInfo.icon = AppUtils.getIntPreference(sharedPreferences, "notification_icon", Constants.DEFAULT_ICON);
        alarmInfo.icon2 = AppUtils.getIntPreference(sharedPreferences, "notification_icon2", Constants.DEFAULT_ICON2);
        alarmInfo.iconSwapDelay = AppUtils.getIntPreference(sharedPreferences, "notification_icon_swap_delay", Constants.DEFAULT_ICON_SWAP_DELAY);
        // Capped at 30000, the same cap that repeatDelay gets below.
        if(alarmInfo.iconSwapDelay > 30000)
            alarmInfo.iconSwapDelay = 30000;

        alarmInfo.vibrationTime = AppUtils.getIntPreference(sharedPreferences, "vibration_time", Constants.DEFAULT_VIBRATION_TIME);
        // Vibration time, delay and count each get a lower bound from Constants, with a toast when
        // it is applied. They also get a silent upper cap: 10000 for time and delay, 50 for count,
        // so a count of 80 becomes 50 with no toast.
        if(alarmInfo.vibrationTime < Constants.MIN_VIBRATION_TIME)
        {
            alarmInfo.vibrationTime = Constants.MIN_VIBRATION_TIME;

            AppUtils.showToast(MainService.appContext, String.format(getString(R.string.vibration_time_min), Constants.MIN_VIBRATION_TIME), Toast.LENGTH_SHORT);
        }
        if(alarmInfo.vibrationTime > 10000)
            alarmInfo.vibrationTime = 10000;

        alarmInfo.vibrationDelay = AppUtils.getIntPreference(sharedPreferences, "vibration_delay", Constants.DEFAULT_VIBRATION_DELAY);
        if(alarmInfo.vibrationDelay < Constants.MIN_VIBRATION_DELAY)
        {
            alarmInfo.vibrationDelay = Constants.MIN_VIBRATION_DELAY;

            AppUtils.showToast(MainService.appContext, String.format(getString(R.string.vibration_delay_min), Constants.MIN_VIBRATION_DELAY), Toast.LENGTH_SHORT);
        }
        if(alarmInfo.vibrationDelay > 10000)
            alarmInfo.vibrationDelay = 10000;

        alarmInfo.vibrationCount = AppUtils.getIntPreference(sharedPreferences, "vibration_count", Constants.DEFAULT_VIBRATION_COUNT);
        if(alarmInfo.vibrationCount < Constants.MIN_VIBRATION_COUNT)
        {
            alarmInfo.vibrationCount = Constants.MIN_VIBRATION_COUNT;

            AppUtils.showToast(MainService.appContext, String.format(getString(R.string.vibration_count_min), Constants.MIN_VIBRATION_COUNT), Toast.LENGTH_SHORT);
        }
        if(alarmInfo.vibrationCount > 50)
            alarmInfo.vibrationCount = 50;

        alarmInfo.color = AppUtils.getIntPreference(sharedPreferences, "color", Constants.DEFAULT_COLOR);

        alarmInfo.userText = sharedPreferences.getString("user_text", Constants.DEFAULT_USER_TEXT);
        alarmInfo.textType = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "text_type", Constants.DEFAULT_TEXT_TYPE);

        alarmInfo.notificationType = AppUtils.getIntPreference(sharedPreferences, "notification_type", Constants.DEFAULT_ALARM_NOTIFY_TYPE);

        alarmInfo.repeatCount = AppUtils.getIntPreference(sharedPreferences, "notification_repeat_count", Constants.DEFAULT_REPEAT_COUNT);
        // repeatCount is kept between 1 and 20: 0 becomes 1 and 25 becomes 20.
        if(alarmInfo.repeatCount < 1)
            alarmInfo.repeatCount = 1;
        if(alarmInfo.repeatCount > 20)
            alarmInfo.repeatCount = 20;

        alarmInfo.repeatDelay = AppUtils.getIntPreference(sharedPreferences, "notification_repeat_delay", Constants.DEFAULT_REPEAT_DELAY);
        if(alarmInfo.repeatDelay > 30000)
            alarmInfo.repeatDelay = 30000;

        alarmInfo.ringtoneMode = AppUtils.getIntPreference(sharedPreferences, "ringtone_mode", Constants.DEFAULT_RINGTONE_MODE);

        // The rebuild reads the clamped alarmInfo, so a clamped value replaces the typed one in
        // its widget at once.
        updateSummary();
        onResult(false);
        onReset();
    }

    /**
     * Handles only the ringtone picker started in onResult with request code 0; other results are
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(resultCode == RESULT_OK && requestCode == 0 && data != null)
        {
            // A result with no URI is stored as "-".
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if(uri != null)
                alarmInfo.ringtonePath = uri.toString();
            else
                alarmInfo.ringtonePath = "-";

            changed = true;

            // The widgets and the ringtone summary are refreshed so the new path shows at once.
            onResult(false);
            onReset();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();

        changed = false;
        newAlarm = false;

        Intent intent = getIntent();
        if(intent != null)
        {
            // An id in the intent opens an existing alarm. With no id, the saved state may hold
            // the id of a row this screen already inserted before it was recreated. Reading it
            // here keeps a recreation from inserting a second new row.
            int id = intent.getIntExtra("id", -1);
            if(id == -1 && savedInstanceState != null)
            {
                id = savedInstanceState.getInt("id", -1);
                newAlarm = savedInstanceState.getBoolean("new_alarm");
            }
            if(id != -1)
            {
                // If no row matches, the method returns with alarmInfo still null and the activity
                // stays open.
                AlarmInfo alarmDBInfo = AlarmDatabase.getAlarm(id, "id");
                if(alarmDBInfo == null)
                {
                    AppUtils.logDebug("AlarmEditActivity.onCreate alarmDBInfo == null");
                    return;
                }
                else
                    alarmInfo = alarmDBInfo;
            }
            else
            {
                // With no id from either source, a new alarm is built in the requested mode and
                // marked both changed and new.
                int newAlarmRepeatMode = intent.getIntExtra("new_alarm_repeat_mode", Constants.DEFAULT_NEW_ALARM_MODE);

                changed = true;
                newAlarm = true;

                // The default time is five minutes from now. Calendar rolls the hour and day over,
                // so 23:58 gives 0:03.
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.MINUTE, 5);

                // The row is inserted below, so without a database the screen closes.
                if(AlarmDatabase.db == null)
                {
                    AppUtils.logDebug("AlarmEditActivity.onCreate AlarmDB.mDB == null");
                    finish();
                    return;
                }

                int nativeAlarmId = 0;
                int timerId = 0;

                // Mode 4 needs a free native slot, so ids 0 to maxCount-1 are scanned and the
                // first unused one is taken. With maxCount 3 and ids 0 and 2 in use, id 1 is
                // chosen. If the last id is also in use, every slot is taken and the screen closes
                // with a toast.
                if(newAlarmRepeatMode == 4)
                {
                    int maxCount = MainService.bandManager.getMaxNativeAlarmCount();
                    for(int i = 0; i < maxCount; i++)
                    {
                        if(AlarmDatabase.isNativeAlarmIdUsed(i))
                        {
                            if(i == maxCount - 1)
                            {
                                finish();
                                AppUtils.showToast(appContext, String.format(getString(R.string.native_alarm_max_count_reached), maxCount), Toast.LENGTH_SHORT);
                                return;
                            }
                            continue;
                        }

                        nativeAlarmId = i;
                        break;
                    }
                }
                else if(newAlarmRepeatMode == 5)
                {
                    // Timers use the same scan over ids below MAX_TIMER_COUNT, with their own
                    // toast when all are in use.
                    for(int i = 0; i < Constants.MAX_TIMER_COUNT; i++)
                    {
                        if(AlarmDatabase.isTimerIdUsed(i))
                        {
                            if(i == Constants.MAX_TIMER_COUNT - 1)
                            {
                                finish();
                                AppUtils.showToast(appContext, String.format(getString(R.string.timer_max_count_reached), Constants.MAX_TIMER_COUNT), Toast.LENGTH_SHORT);
                                return;
                            }
                            continue;
                        }

                        timerId = i;
                        break;
                    }
                }

                // The default notification type and package text each come from one of three
                // groups: isMiBand1Family bands, bands where usesAltAlarmDefaults() is true, and
                // all others.
                int alarmNotifyType = Constants.DEFAULT_ALARM_NOTIFY_TYPE;
                if(MainService.bandManager.isMiBand1Family())
                    alarmNotifyType = Constants.DEFAULT_ALARM_NOTIFY_TYPE_MIBAND1;
                else if(MainService.bandManager.usesAltAlarmDefaults())
                    alarmNotifyType = Constants.DEFAULT_ALARM_NOTIFY_TYPE_ALT;

                String alarmNotifyText = Constants.DEFAULT_ALARM_PACKAGES;
                if(MainService.bandManager.isMiBand1Family())
                    alarmNotifyText = Constants.DEFAULT_ALARM_PACKAGES_MIBAND1;
                else if(MainService.bandManager.usesAltAlarmDefaults())
                    alarmNotifyText = Constants.DEFAULT_ALARM_PACKAGES_ALT;

                // Every field takes its default except mode, the slot ids found above, the time,
                // text_type set to 1, the package text, the notify type and the current band
                // version.
                alarmInfo = new AlarmInfo(-1,                                     // id
                                          newAlarmRepeatMode,                     // mode
                                          Constants.DEFAULT_LABEL,                // name
                                          timerId,                                // timer_id
                                          nativeAlarmId,                          // native_alarm_id
                                          Constants.DEFAULT_REPEAT_ENABLED,       // repeat_enable
                                          Constants.DEFAULT_REPEAT_INTERVAL,      // repeat_min
                                          Constants.DEFAULT_REPEAT_MAX,           // repeat_max
                                          Constants.DEFAULT_LAZY,                 // lazy
                                          Constants.DEFAULT_SMART_NATIVE,         // smart_native
                                          Constants.DEFAULT_SMART_TIME,           // smart_time
                                          Constants.DEFAULT_SMART_TYPE,           // smart_type
                                          Constants.DEFAULT_ENABLED,              // is_enable
                                          Constants.DEFAULT_REPEAT_INTERVAL_HOUR, // repeat_interval_hour
                                          Constants.DEFAULT_REPEAT_INTERVAL_MINUTE, // repeat_interval_min
                                          Constants.DEFAULT_ALARM_REPEAT_DAYS,    // repeat_days
                                          Constants.DEFAULT_REPEAT_START_HOUR,    // repeat_start_hour
                                          Constants.DEFAULT_REPEAT_START_MINUTE,  // repeat_start_min
                                          Constants.DEFAULT_REPEAT_END_HOUR,      // repeat_end_hour
                                          Constants.DEFAULT_REPEAT_END_MINUTE,    // repeat_end_min
                                          Constants.DEFAULT_REPEAT_AUTO,          // repeat_auto
                                          Constants.DEFAULT_NOTIFICATION_BAND,    // notification_band
                                          Constants.DEFAULT_RINGTONE_MODE,        // ringtone
                                          Constants.DEFAULT_RINGTONE_PATH,        // path_to_ringtone
                                          Constants.DEFAULT_TEXT_BEFORE,          // text_before
                                          Constants.DEFAULT_TIMER_DURATION,       // timer_duration
                                          Constants.DEFAULT_TIMER_LAST_TIME,      // timer_last_time
                                          Constants.DEFAULT_TIMER_CURRENT_TIME,   // timer_current_time
                                          Constants.DEFAULT_TIMER_RUNNING,        // timer_is_running
                                          calendar.get(Calendar.HOUR_OF_DAY),     // hour
                                          calendar.get(Calendar.MINUTE),          // minute
                                          Constants.DEFAULT_USE_CUSTOM_ICON,      // notification_use_custom_icon
                                          Constants.DEFAULT_ICON,                 // notification_icon
                                          Constants.DEFAULT_ICON2,                // notification_icon2
                                          Constants.DEFAULT_ICON_SWAP_DELAY,      // notification_icon_swap_delay
                                          Constants.DEFAULT_VIBRATION_TIME,       // vibration_time
                                          Constants.DEFAULT_VIBRATION_DELAY,      // vibration_delay
                                          Constants.DEFAULT_VIBRATION_COUNT,      // vibration_count
                                          Constants.DEFAULT_COLOR,                // color
                                          Constants.DEFAULT_USER_TEXT,            // user_text
                                          1,                                      // text_type
                                          alarmNotifyText,                        // packages
                                          alarmNotifyType,                        // type_of_notify
                                          Constants.DEFAULT_REPEAT_COUNT,         // repeat_alarm_count
                                          Constants.DEFAULT_REPEAT_DELAY,         // repeat_alarm_delay
                                          MainService.userSettings.mibandVersion);  // mi_band_version
                // The row is inserted at once and its generated id kept, so onSaveInstanceState
                // and delete work with that id.
                alarmInfo.id = AlarmDatabase.insert(alarmInfo);
            }

            if(alarmInfo == null)
            {
                AppUtils.logDebug("AlarmEditActivity.onCreate mAlarmInfo == null");
                return;
            }

            // Now that alarmInfo is known, the placeholder title is replaced.
            updateSummary();
        }
        else
            AppUtils.logDebug("AlarmEditActivity.onCreate intent == null");
    }

    /**
     * Saves the id and newAlarm only when an alarm is loaded. onCreate reads them back when the
     * intent carries no id.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if(alarmInfo != null)
        {
            outState.putInt("id", alarmInfo.id);
            outState.putBoolean("new_alarm", newAlarm);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);

        // The check and delete entries of this menu are handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.toolbar_menu_check_delete, menu);

        return true;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs)
    {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // A changed alarm is passed to AlarmUtil.setEnabled with true when the screen closes.
        // Delete clears changed first, so a removed alarm is not passed on.
        if(changed && alarmInfo != null)
            AlarmUtil.setEnabled(alarmInfo, true);

        // The list is refreshed only while an AlarmFragment instance exists.
        if(AlarmFragment.instance != null)
            AlarmFragment.refreshList();
    }

    /**
     * Runs the check and delete toolbar actions. Both return true once reached, even when their
     * conditions stop them from doing anything.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(MainService.bandManager == null)
        {
            AppUtils.logDebug("AlarmEditActivity.onOptionsItemSelected MainService.mMiBandApi == null");
            return super.onOptionsItemSelected(item);
        }

        if(alarmInfo == null)
        {
            AppUtils.logDebug("AlarmEditActivity.onOptionsItemSelected mAlarmInfo == null");
            return super.onOptionsItemSelected(item);
        }

        switch(item.getItemId())
        {
            case R.id.toolbar_action_check:
            {
                // Mode 4 alarms cannot be tried from here, and a toast says so.
                if(alarmInfo.mode == 4)
                    AppUtils.showToast(MainService.appContext, R.string.alarm_check_native_alarm, Toast.LENGTH_SHORT);
                else
                {
                    // A test run needs a connected band whose version matches the alarm's.
                    // Otherwise nothing happens.
                    if(MainService.bandManager.isConnected())
                        if(alarmInfo.miBandVersion == MainService.userSettings.mibandVersion)
                        {
                            // The entry copies the alarm's notification settings, and an empty
                            // label is sent as "Alarm".
                            AlarmEntry alarmEntry = new AlarmEntry(AlarmType.ALARM,
                                                                   null,
                                                                   alarmInfo.useCustomIcon,
                                                                   alarmInfo.icon,
                                                                   alarmInfo.icon2,
                                                                   alarmInfo.iconSwapDelay,
                                                                   alarmInfo.vibrationTime,
                                                                   alarmInfo.vibrationDelay,
                                                                   alarmInfo.vibrationCount,
                                                                   alarmInfo.color,
                                                                   alarmInfo.userText,
                                                                   alarmInfo.textType,
                                                                   Constants.DEFAULT_TEXT_PIECES,
                                                                   alarmInfo.template,
                                                                   alarmInfo.notificationType,
                                                                   0,
                                                                   1,
                                                                   0,
                                                                   "alarm",
                                                                   "",
                                                                   "",
                                                                   Constants.DEFAULT_SCREEN_ON,
                                                                   Constants.DEFAULT_SILENT_MODE,
                                                                   Constants.DEFAULT_VIBRATE_MODE,
                                                                   Constants.DEFAULT_NORMAL_MODE,
                                                                   Constants.DEFAULT_TEXT_TRANSLIT,
                                                                   Constants.DEFAULT_UPPER_CASE,
                                                                   (alarmInfo.label.isEmpty() ? "Alarm" : (alarmInfo.label)));

                            // The entry is queued first and then processing starts.
                            MainService.alarm.add(alarmEntry);
                            MainService.alarm.process();
                        }
                }

                return true;
            }
            case R.id.toolbar_action_delete:
            {
                // A new alarm, or any alarm not in mode 4, is removed from the database right
                // away.
                if(newAlarm || alarmInfo.mode != 4)
                {
                    alarmInfo.enabled = 0;

                    AlarmDatabase.delete(alarmInfo.id);

                    // Cleared so onDestroy does not pass the deleted alarm to
                    // AlarmUtil.setEnabled.
                    changed = false;

                    AlarmFragment.refreshList();

                    // Only alarms outside mode 4 are resynced here. Mode 4 alarms go through
                    // writeAlarm in the other branch.
                    if(alarmInfo.mode != 4)
                        MainService.alarmUtil.scheduleNextAlarm();

                    finish();
                }
                else
                {
                    // A saved mode 4 alarm is removed only while the band is connected. When it is
                    // not, the action does nothing and the screen stays open.
                    if(MainService.bandManager.isConnected())
                    {
                        alarmInfo.enabled = 0;

                        // The true flag and callback are passed to writeAlarm. The row is
                        // deleted only once that callback runs.
                        AlarmUtil.writeAlarm(alarmInfo, true, new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                AlarmDatabase.delete(alarmInfo.id);

                                changed = false;

                                finish();
                            }
                        });
                    }
                }

                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }
}
