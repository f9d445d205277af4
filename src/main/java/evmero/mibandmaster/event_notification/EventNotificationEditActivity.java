/*
 * Edits one event notification record stored in NotificationDatabase. The record is either loaded
 * from an "id" extra or saved id, or created with defaults and inserted from a "new_event" extra.
 * onCreate resolves the record into notificationInfo. onResult copies its fields into the
 * preference widgets and enables only those that the selected notification type uses.
 * onPreferenceChanged reads every preference back, clamps the values, saves the record and then
 * reruns onResult and onReset, so the widgets and summaries show what was stored. The toolbar
 * sends a test through MainService.alarm or deletes the record. Most handlers stop early while
 * MainService.bandManager or the record is null.
 */
package evmero.mibandmaster.event_notification;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuInflater;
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
import evmero.mibandmaster.view.material_preference.IconPreference;
import evmero.mibandmaster.view.material_preference.IntEditTextPreference;
import evmero.mibandmaster.view.material_preference.MaterialMainActivity;
import evmero.mibandmaster.view.material_preference.MaterialPreferenceActivity;

import unnamed.AlarmEntry;
import unnamed.AlarmType;
import unnamed.AppIconUtils;
import unnamed.AppUtils;
import unnamed.Broadcaster;
import unnamed.Constants;
import unnamed.EventsFragment;
import unnamed.NotificationDatabase;
import unnamed.EventNotificationInfo;

public class EventNotificationEditActivity extends MaterialPreferenceActivity implements MaterialMainActivity.SettingsListener
{
	/**
	 * Application context, used to load icons and to start the template editor, which is why that
	 * intent needs FLAG_ACTIVITY_NEW_TASK.
	 */
	public Context context;
	/**
	 * The record being edited. It stays null when the band manager is missing, the id is not in
	 * the database, or neither extra is present, and the handlers check for that.
	 */
	public EventNotificationInfo notificationInfo;

	@Override
	public void onPreCreate(Bundle savedInstanceState)
	{
		// Registers this activity as the settings listener; onPreferenceChanged, onReset and
		// onResult below are the SettingsListener callbacks.
		setListener(this);

		//MaterialPreference
		setToolbarTitle("--");
		// The "--" title set just above stays in place until onCreate finds the event name.
		setRootKey("event_notification_preferences");
		setStatusBarColor(MainActivity.toolbarColor);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		context = getApplicationContext();

		// With no band manager nothing is set up, so notificationInfo stays null and the later
		// handlers bail out too.
		if(MainService.bandManager == null)
		{
			AppUtils.logDebug("EventNotificationEditActivity.onCreate MainService.mMiBandApi == null");
			return;
		}

		int newEvent = -1;

		Intent intent = getIntent();
		if(intent != null)
		{
			int id = intent.getIntExtra("id", -1);
			// For a brand new event the intent carries no "id", but onSaveInstanceState stores the
			// inserted record's id. A recreated activity therefore reloads that record instead of
			// inserting a second one.
			if(id == -1 && savedInstanceState != null)
			{
				id = savedInstanceState.getInt("id", -1);
			}
			if(id != -1)
			{
				EventNotificationInfo notificationDBInfo = NotificationDatabase.getById(id);
				if(notificationDBInfo == null)
				{
					AppUtils.logDebug("EventNotificationEditActivity.onCreate notificationDBInfo == null");
					return;
				}

				notificationInfo = notificationDBInfo;
				// The event type doubles as the index into events_array used for the title below.
				newEvent = notificationDBInfo.eventType;
			}
			else
			{
				// Reached only when no id is known, meaning a fresh event picked in
				// ChooseEventActivity. If that extra is missing too, notificationInfo stays null.
				newEvent = intent.getIntExtra("new_event", -1);
				if(newEvent != -1)
				{
					//Defaults for a new event
					int notificationType             = Constants.DEFAULT_NOTIFICATION_ID;
					String template                  = Constants.DEFAULT_NOTIFICATION_TEXT;

					// The Mi Band 1 family and Mi Band 3 get their own default notification type
					// and template. Every other band keeps the generic defaults.
					if(MainService.bandManager.isMiBand1Family())
					{
						notificationType            = Constants.DEFAULT_NOTIFICATION_ID_MIBAND1;
						template                    = Constants.DEFAULT_NOTIFICATION_TEXT_MIBAND1;
					}
					else
					if(MainService.bandManager.isMiBand3())
					{
						notificationType            = Constants.DEFAULT_NOTIFICATION_ID_MIBAND3;
						template                    = Constants.DEFAULT_NOTIFICATION_TEXT_MIBAND3;
					}

					// Id -1 is a placeholder until the insert returns the real id. bandVersion is
					// taken from the current user settings, so the version check in onResult
					// passes for a new record.
					EventNotificationInfo defaultInfo = new EventNotificationInfo(-1,
							newEvent,
							Constants.DEFAULT_PARAM_N,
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
							template,
							notificationType,
							Constants.DEFAULT_NOTIFICATION_DELAY,
							Constants.DEFAULT_REPEAT_COUNT,
							Constants.DEFAULT_REPEAT_DELAY,
							MainService.userSettings.mibandVersion,
							Constants.DEFAULT_SCREEN_ON,
							Constants.DEFAULT_SILENT_MODE,
							Constants.DEFAULT_VIBRATE_MODE,
							Constants.DEFAULT_NORMAL_MODE,
							Constants.DEFAULT_TEXT_TRANSLIT,
							Constants.DEFAULT_PRIORITY,
							Constants.DEFAULT_FLAGS);
					notificationInfo = defaultInfo;
					// The record is inserted right away, so it exists even if the user leaves
					// without changing anything.
					notificationInfo.id = NotificationDatabase.insert(defaultInfo);
				}
			}

			if(notificationInfo == null)
			{
				AppUtils.logDebug("EventNotificationEditActivity.onCreate mNotificationInfo == null");
				return;
			}

			// newEvent must be a valid index into events_array; both paths set it from an event
			// type or a chosen list position.
			String eventName = getResources().getStringArray(R.array.events_array)[newEvent];
			if(eventName != null)
			{
				setToolbarTitle(eventName);
			}
			else
			{
				setToolbarTitle("-");
			}
		}
		else
		{
			AppUtils.logDebug("EventNotificationEditActivity.onCreate intent == null");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Storing the id lets a recreated activity reload this record through the
		// savedInstanceState branch in onCreate.
		if(notificationInfo != null)
		{
			outState.putInt("id", notificationInfo.id);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);

		MenuInflater menuInflater = getMenuInflater();
		// The check action sends a test notification and the delete action removes the record.
		menuInflater.inflate(R.menu.toolbar_menu_check_delete, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(MainService.bandManager == null)
		{
			AppUtils.logDebug("EventNotificationEditActivity.onOptionsItemSelected MainService.mMiBandApi == null");
			return super.onOptionsItemSelected(item);
		}

		if(notificationInfo == null)
		{
			AppUtils.logDebug("EventNotificationEditActivity.onOptionsItemSelected mNotificationInfo == null");
			return super.onOptionsItemSelected(item);
		}

		switch(item.getItemId())
		{
			case R.id.toolbar_action_check:
			{
				// The test is skipped without any message when the band is not connected or when
				// the record was made for a different band version than the current settings. The
				// method still returns true.
				if(!MainService.bandManager.isConnected()) break;
				if(notificationInfo.bandVersion != MainService.userSettings.mibandVersion) break;
				// The screen, silent, vibrate, normal and upper-case arguments are DEFAULT_
				// constants, not the record's own values, so the test ignores those settings of
				// the record.
				AlarmEntry alarmEntry = new AlarmEntry(
						AlarmType.SOURCE_EVENT,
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
						Constants.DEFAULT_TEXT_PIECES,
						notificationInfo.template,
						notificationInfo.notificationType,
						notificationInfo.notificationDelay,
						1,
						0,
						"event",
						"",
						"",
						Constants.DEFAULT_SCREEN_ON,
						Constants.DEFAULT_SILENT_MODE,
						Constants.DEFAULT_VIBRATE_MODE,
						Constants.DEFAULT_NORMAL_MODE,
						notificationInfo.translit,
						Constants.DEFAULT_UPPER_CASE,
						"Event");

				// process right after add so the test goes out at once instead of waiting in
				// the queue.
				MainService.alarm.add(alarmEntry);
				// Processing right after adding sends this test without waiting for other queued
				// entries.
				MainService.alarm.process();
			}
			break;

			case R.id.toolbar_action_delete:
			{
				// Removes the record, refreshes the events list and closes the editor. onDestroy
				// refreshes the list again when the fragment exists.
				NotificationDatabase.delete(notificationInfo.id);
				EventsFragment.refresh();
				finish();
			}
			break;

			default:
				return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Refreshing here lets the list show the edits on return. The null check covers the
		// fragment not existing.
		if(EventsFragment.instance != null)
		{
			EventsFragment.refresh();
		}
	}

	@Override
	public void onPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// Nothing can be saved when onCreate did not set up a record.
		if(notificationInfo == null)
		{
			AppUtils.logDebug("EventNotificationEditActivity.onPreferenceSettingsChanged mNotificationInfo == null");
			return;
		}

		// Every field is reread from the shared preferences, with the constant as the fallback, so
		// any single change rewrites the whole record.
		notificationInfo.paramN = AppUtils.getIntPreference(sharedPreferences,
				"param_n",
				Constants.DEFAULT_PARAM_N);

		notificationInfo.useCustomIcon = AppUtils.getBooleanPreferenceAsInt(sharedPreferences,
				"notification_use_custom_icon",
				Constants.DEFAULT_USE_CUSTOM_ICON);

		notificationInfo.icon = AppUtils.getIntPreference(sharedPreferences,
				"notification_icon",
				Constants.DEFAULT_ICON);

		notificationInfo.icon2 = AppUtils.getIntPreference(sharedPreferences,
				"notification_icon2",
				Constants.DEFAULT_ICON2);

		notificationInfo.iconSwapDelay = AppUtils.getIntPreference(sharedPreferences,
				"notification_icon_swap_delay",
				Constants.DEFAULT_ICON_SWAP_DELAY);

		// The icon swap delay has only an upper bound: 45000 becomes 30000, while 0 and negative
		// values pass through unchanged.
		if(notificationInfo.iconSwapDelay > 30000) notificationInfo.iconSwapDelay = 30000;

		notificationInfo.vibrationTime = AppUtils.getIntPreference(sharedPreferences,
				"vibration_time",
				Constants.DEFAULT_VIBRATION_TIME);

		// Below the minimum, the value is raised and a toast names the minimum. Above 10000 it is
		// cut without a message, so 20000 is stored as 10000.
		if(notificationInfo.vibrationTime < Constants.MIN_VIBRATION_TIME)
		{
			notificationInfo.vibrationTime = Constants.MIN_VIBRATION_TIME;
			AppUtils.showToast(MainService.appContext, String.format(getString(R.string.vibration_time_min), Constants.MIN_VIBRATION_TIME), Toast.LENGTH_SHORT);
		}

		if(notificationInfo.vibrationTime > 10000) notificationInfo.vibrationTime = 10000;

		notificationInfo.vibrationDelay = AppUtils.getIntPreference(sharedPreferences,
				"vibration_delay",
				Constants.DEFAULT_VIBRATION_DELAY);

		// The vibration delay follows the same pattern as the vibration time: a minimum with a
		// toast and a silent cap at 10000.
		if(notificationInfo.vibrationDelay < Constants.MIN_VIBRATION_DELAY)
		{
			notificationInfo.vibrationDelay = Constants.MIN_VIBRATION_DELAY;
			AppUtils.showToast(MainService.appContext, String.format(getString(R.string.vibration_delay_min), Constants.MIN_VIBRATION_DELAY), Toast.LENGTH_SHORT);
		}

		if(notificationInfo.vibrationDelay > 10000) notificationInfo.vibrationDelay = 10000;

		notificationInfo.vibrationCount = AppUtils.getIntPreference(sharedPreferences,
				"vibration_count",
				Constants.DEFAULT_VIBRATION_COUNT);

		// The count is raised to MIN_VIBRATION_COUNT with a toast, and any count over 50 is cut to
		// 50 without one.
		if(notificationInfo.vibrationCount < Constants.MIN_VIBRATION_COUNT)
		{
			notificationInfo.vibrationCount = Constants.MIN_VIBRATION_COUNT;
			AppUtils.showToast(MainService.appContext, String.format(getString(R.string.vibration_count_min), Constants.MIN_VIBRATION_COUNT), Toast.LENGTH_SHORT);
		}

		//HARDCODED
		if(notificationInfo.vibrationCount > 50) notificationInfo.vibrationCount = 50;

		notificationInfo.color = AppUtils.getIntPreference(sharedPreferences,
				"color",
				Constants.DEFAULT_COLOR);

		notificationInfo.userText = sharedPreferences.getString("user_text",
				Constants.DEFAULT_USER_TEXT);

		notificationInfo.textType = AppUtils.getBooleanPreferenceAsInt(sharedPreferences,
				"text_type",
				Constants.DEFAULT_TEXT_TYPE);

		notificationInfo.translit = AppUtils.getBooleanPreferenceAsInt(sharedPreferences,
				"text_translit",
				Constants.DEFAULT_TEXT_TRANSLIT);

		// The fallback here is DEFAULT_NOTIFICATION_TYPE, not the band-specific default chosen
		// when the record was created.
		notificationInfo.notificationType = AppUtils.getIntPreference(sharedPreferences,
				"notification_type",
				Constants.DEFAULT_NOTIFICATION_TYPE);

		notificationInfo.notificationDelay = AppUtils.getIntPreference(sharedPreferences,
				"notification_delay",
				Constants.DEFAULT_NOTIFICATION_DELAY);

		// The notification delay is capped at 30000 and has no lower bound.
		if(notificationInfo.notificationDelay > 30000) notificationInfo.notificationDelay = 30000;

		notificationInfo.repeatCount = AppUtils.getIntPreference(sharedPreferences,
				"notification_repeat_count",
				Constants.DEFAULT_REPEAT_COUNT);

		// The repeat count is clamped to the range 1 to 20, so 0 becomes 1 and 25 becomes 20. A
		// count of 1 later disables the repeat delay field in onResult.
		if(notificationInfo.repeatCount < 1) notificationInfo.repeatCount = 1;
		if(notificationInfo.repeatCount > 20) notificationInfo.repeatCount = 20;

		notificationInfo.repeatDelay = AppUtils.getIntPreference(sharedPreferences,
				"notification_repeat_delay",
				Constants.DEFAULT_REPEAT_DELAY);

		// Like the other delays, the repeat delay has only an upper cap.
		if(notificationInfo.repeatDelay > 30000) notificationInfo.repeatDelay = 30000; //Hardcoded

		notificationInfo.screenOn = AppUtils.getBooleanPreferenceAsInt(sharedPreferences,
				"notification_screen_on",
				Constants.DEFAULT_SCREEN_ON);

		notificationInfo.silentMode = AppUtils.getBooleanPreferenceAsInt(sharedPreferences,
				"notification_silent_mode",
				Constants.DEFAULT_SILENT_MODE);

		notificationInfo.vibrateMode = AppUtils.getBooleanPreferenceAsInt(sharedPreferences,
				"notification_vibrate_mode",
				Constants.DEFAULT_VIBRATE_MODE);

		notificationInfo.normalMode = AppUtils.getBooleanPreferenceAsInt(sharedPreferences,
				"notification_normal_mode",
				Constants.DEFAULT_NORMAL_MODE);

		// flags is reset to 0 on every save, whatever the record held before.
		notificationInfo.flags = 0;

		// The record is saved before the screen is refreshed. onResult then writes the clamped
		// values back into the widgets, and onReset rebuilds the summaries from them.
		NotificationDatabase.update(notificationInfo);

		onResult(false);
		onReset();
	}

	@Override
	public void onReset()
	{
		// Each summary is the current text plus a unit string. The casts assume every key exists
		// in the preference screen.
		PreferenceScreen ps = getPreferenceScreen();
		if(ps == null) return;

		IntEditTextPreference notificationIconSwapDelay = (IntEditTextPreference) ps.findPreference("notification_icon_swap_delay");
		notificationIconSwapDelay.setSummary(notificationIconSwapDelay.getText() + " " + getString(R.string.ms));

		IntEditTextPreference vibrationCount = (IntEditTextPreference) ps.findPreference("vibration_count");
		vibrationCount.setSummary(vibrationCount.getText() + " " + getString(R.string.count));

		IntEditTextPreference vibrationTime = (IntEditTextPreference) ps.findPreference("vibration_time");
		vibrationTime.setSummary(vibrationTime.getText() + " " + getString(R.string.ms));

		IntEditTextPreference vibrationDelay = (IntEditTextPreference) ps.findPreference("vibration_delay");
		vibrationDelay.setSummary(vibrationDelay.getText() + " " + getString(R.string.ms));

		IntEditTextPreference notificationDelay = (IntEditTextPreference) ps.findPreference("notification_delay");
		notificationDelay.setSummary(notificationDelay.getText() + " " + getString(R.string.sec));

		IntEditTextPreference repeatCount = (IntEditTextPreference) ps.findPreference("notification_repeat_count");
		repeatCount.setSummary(repeatCount.getText() + " " + getString(R.string.count));

		IntEditTextPreference repeatDelay = (IntEditTextPreference) ps.findPreference("notification_repeat_delay");
		repeatDelay.setSummary(repeatDelay.getText() + " " + getString(R.string.sec));
	}

	@Override
	public void onResult(boolean isInit)
	{
		// Without the band manager the type list cannot be chosen, and without a record there is
		// nothing to show.
		if(MainService.bandManager == null || notificationInfo == null)
		{
			AppUtils.logDebug("EventNotificationEditActivity.onCreatePreferences MainService.mMiBandApi == null");
			return;
		}

		PreferenceScreen ps = getPreferenceScreen();
		if(ps == null) return;

		ListPreference notificationType = (ListPreference) ps.findPreference("notification_type");
		String[] notificationTypeValues = null;

		// The type list comes from one of four resource pairs: old Mi Band 1, other Mi Band 1, the
		// Mi Band 2 family, and the Mi Band 3 arrays for every other band. The values array is
		// kept so the stored type can be matched below.
		if(MainService.bandManager.isMiBand1Family())
		{
			if(MainService.bandManager.isMiBand1Old())
			{
				notificationTypeValues = getResources().getStringArray(R.array.notification_type_values_miband1_old);
				notificationType.setEntryValues(notificationTypeValues);
				notificationType.setEntries(getResources().getStringArray(R.array.notification_type_miband1_old));
			}
			else
			{
				notificationTypeValues = getResources().getStringArray(R.array.notification_type_values_miband1);
				notificationType.setEntryValues(notificationTypeValues);
				notificationType.setEntries(getResources().getStringArray(R.array.notification_type_miband1));
			}
		}
		else
		if(MainService.bandManager.isMiBand2Family())
		{
			notificationTypeValues = getResources().getStringArray(R.array.alarm_notification_type_values);
			notificationType.setEntryValues(notificationTypeValues);
			notificationType.setEntries(getResources().getStringArray(R.array.alarm_notification_type));
		}
		else
		{
			notificationTypeValues = getResources().getStringArray(R.array.alarm_notification_type_values_miband3);
			notificationType.setEntryValues(notificationTypeValues);
			notificationType.setEntries(getResources().getStringArray(R.array.alarm_notification_type_miband3));
		}

		//Select
		for(int selected = 0; selected < notificationTypeValues.length; selected++)
		{
			// Selects the entry whose value string equals the stored type; for example, type 3
			// matches the value "3". If nothing matches, setValueIndex is never called.
			if(notificationTypeValues[selected].equals(String.valueOf(notificationInfo.notificationType)))
			{
				notificationType.setValueIndex(selected);
				break;
			}
		}

		CheckBoxPreference notificationUseCustomIcon = (CheckBoxPreference) ps.findPreference("notification_use_custom_icon");
		notificationUseCustomIcon.setChecked(notificationInfo.useCustomIcon == 1);

		IconPreference notificationIcon = (IconPreference) ps.findPreference("notification_icon");
		// The icon is loaded by its id and tinted for the current theme for display, while
		// setValue keeps the id itself.
		notificationIcon.setIcon(AppIconUtils.tintForTheme(AppIconUtils.loadIcon(context, notificationInfo.icon)));
		notificationIcon.setValue(notificationInfo.icon);

		IconPreference notificationIcon2 = (IconPreference) ps.findPreference("notification_icon2");
		notificationIcon2.setIcon(AppIconUtils.tintForTheme(AppIconUtils.loadIcon(context, notificationInfo.icon2)));
		notificationIcon2.setValue(notificationInfo.icon2);

		IntEditTextPreference paramN = (IntEditTextPreference) ps.findPreference("param_n");
		paramN.setText(String.valueOf(notificationInfo.paramN));

		IntEditTextPreference notificationIconSwapDelay = (IntEditTextPreference) ps.findPreference("notification_icon_swap_delay");
		notificationIconSwapDelay.setText(String.valueOf(notificationInfo.iconSwapDelay));

		IntEditTextPreference vibrationCount = (IntEditTextPreference) ps.findPreference("vibration_count");
		vibrationCount.setText(String.valueOf(notificationInfo.vibrationCount));

		IntEditTextPreference vibrationTime = (IntEditTextPreference) ps.findPreference("vibration_time");
		vibrationTime.setText(String.valueOf(notificationInfo.vibrationTime));

		IntEditTextPreference vibrationDelay = (IntEditTextPreference) ps.findPreference("vibration_delay");
		vibrationDelay.setText(String.valueOf(notificationInfo.vibrationDelay));

		ColorPreference notificationColor = (ColorPreference) ps.findPreference("color");
		notificationColor.setValue(notificationInfo.color);

		CustomEditTextPreference textPreference = (CustomEditTextPreference) ps.findPreference("user_text");
		textPreference.setText(notificationInfo.userText);

		CheckBoxPreference textType = (CheckBoxPreference) ps.findPreference("text_type");
		textType.setChecked(notificationInfo.textType == 1);

		CheckBoxPreference textTranslit = (CheckBoxPreference) ps.findPreference("text_translit");
		textTranslit.setChecked(notificationInfo.translit == 1);

		IntEditTextPreference notificationDelay = (IntEditTextPreference) ps.findPreference("notification_delay");
		notificationDelay.setText(String.valueOf(notificationInfo.notificationDelay));

		IntEditTextPreference repeatCount = (IntEditTextPreference) ps.findPreference("notification_repeat_count");
		repeatCount.setText(String.valueOf(notificationInfo.repeatCount));

		IntEditTextPreference repeatDelay = (IntEditTextPreference) ps.findPreference("notification_repeat_delay");
		repeatDelay.setText(String.valueOf(notificationInfo.repeatDelay));

		CheckBoxPreference screenOn = (CheckBoxPreference) ps.findPreference("notification_screen_on");
		screenOn.setChecked(notificationInfo.screenOn == 1);

		CheckBoxPreference silentMode = (CheckBoxPreference) ps.findPreference("notification_silent_mode");
		silentMode.setChecked(notificationInfo.silentMode == 1);

		CheckBoxPreference vibrateMode = (CheckBoxPreference) ps.findPreference("notification_vibrate_mode");
		vibrateMode.setChecked(notificationInfo.vibrateMode == 1);

		CheckBoxPreference normalMode = (CheckBoxPreference) ps.findPreference("notification_normal_mode");
		normalMode.setChecked(notificationInfo.normalMode == 1);

		// Final so the click listener can reach it; the listener opens the template editor.
		final Preference setTemplate = (Preference) ps.findPreference("set_template");

		setTemplate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				// Data passes both ways through static fields of NotificationTemplateActivity. The
				// transliteration and upper-case flags are set before the start, and
				// onCloseCallback reads the edited template back and saves the record.
				Intent intent = new Intent(context, NotificationTemplateActivity.class);
				intent.putExtra("template", notificationInfo.template);
				intent.putExtra("type", NotificationTemplateActivity.MODE_NONE);
				intent.putExtra("package_name", "event");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				NotificationTemplateActivity.textTranslit = notificationInfo.translit;
				NotificationTemplateActivity.upperCase = Constants.DEFAULT_UPPER_CASE;

				NotificationTemplateActivity.onCloseCallback = new Runnable()
				{
					@Override
					public void run()
					{
						notificationInfo.template = NotificationTemplateActivity.template;
						NotificationDatabase.update(notificationInfo);
					}
				};

				context.startActivity(intent);
				return false;
			}
		});

		PreferenceCategory mainCategory = (PreferenceCategory) ps.findPreference("main_category");
		PreferenceCategory advancedCategory = (PreferenceCategory) ps.findPreference("adv_category");
		PreferenceCategory filtersCategory = (PreferenceCategory) ps.findPreference("filters_category");

		int libversion = MainService.userSettings.mibandVersion;
		// A record made for another band version gets a toast, and the type list and all three
		// categories are hidden so those settings cannot be edited. The test send is blocked for
		// such records as well.
		if(libversion != notificationInfo.bandVersion)
		{
			AppUtils.showToast(context, R.string.diff_miband_version, Toast.LENGTH_LONG);
			notificationType.setVisible(false);
			mainCategory.setVisible(false);
			advancedCategory.setVisible(false);
			filtersCategory.setVisible(false);
		}

		// Every type-specific field starts disabled and only the ones the current type uses are
		// enabled below. Because onResult runs again after each change, switching the type updates
		// which fields are active.
		vibrationTime.setEnabled(false);
		vibrationDelay.setEnabled(false);
		vibrationCount.setEnabled(false);
		notificationColor.setEnabled(false);
		textPreference.setEnabled(false);
		textType.setEnabled(false);
		textTranslit.setEnabled(false);
		notificationUseCustomIcon.setEnabled(false);
		notificationIcon.setEnabled(false);
		notificationIcon2.setEnabled(false);
		notificationIconSwapDelay.setEnabled(false);
		setTemplate.setEnabled(false);
		mainCategory.setEnabled(true);

		repeatDelay.setEnabled(true);
		// With a single repetition there is no gap between repeats, so the delay field is turned
		// off.
		if(notificationInfo.repeatCount == 1) repeatDelay.setEnabled(false);

		// Each branch enables the fields its type uses. An icon type enables one icon, a two-icon
		// type adds the second icon and the swap delay, a vibration type enables its timing
		// fields, and text types enable the text settings. Any type not listed keeps everything
		// disabled except the main category.
		if(notificationInfo.notificationType == AlarmType.NOTIFICATION_ICON)
		{
			notificationIcon.setEnabled(true);
		}
		else
		if(notificationInfo.notificationType == AlarmType.NOTIFICATION_TWO_ICONS)
		{
			notificationIcon.setEnabled(true);
			notificationIcon2.setEnabled(true);
			notificationIconSwapDelay.setEnabled(true);
		}
		else
		if(notificationInfo.notificationType == AlarmType.NOTIFICATION_VIBRATION)
		{
			vibrationTime.setEnabled(true);
			// The pause between vibrations matters only when there are more than one, so a count
			// of 1 leaves the delay disabled.
			if(notificationInfo.vibrationCount > 1)
			{
				vibrationDelay.setEnabled(true);
			}
			vibrationCount.setEnabled(true);
		}
		else
		if(notificationInfo.notificationType == AlarmType.NOTIFICATION_USER_TEXT)
		{
			//If supports custom icon
			if(MainService.bandManager.supportsCustomIcon())
			{
				//Custom icon
				notificationUseCustomIcon.setEnabled(true);
				// The icon picker follows the custom-icon checkbox, and the second icon stays
				// disabled for user text.
				notificationIcon.setEnabled(notificationInfo.useCustomIcon == 1);
			}

			textPreference.setEnabled(true);
			textType.setEnabled(true);

			// Transliteration is offered only when the band reports support for it; the same check
			// repeats for each text type below.
			if(MainService.bandManager.supportsTranslit())
			{
				//Translit
				textTranslit.setEnabled(true);
			}
		}
		else
		if(notificationInfo.notificationType == AlarmType.NOTIFICATION_TEXT)
		{
			textType.setEnabled(true);

			if(MainService.bandManager.supportsTranslit())
			{
				//Translit
				textTranslit.setEnabled(true);
			}
		}
		else
		if(notificationInfo.notificationType == AlarmType.NOTIFICATION_TEMPLATE)
		{
			setTemplate.setEnabled(true);

			if(MainService.bandManager.supportsTranslit())
			{
				//Translit
				textTranslit.setEnabled(true);
			}
		}
		else
		if(notificationInfo.notificationType == AlarmType.NOTIFICATION_TEXT_ALTERNATE)
		{
			textType.setEnabled(true);

			if(MainService.bandManager.supportsTranslit())
			{
				//Translit
				textTranslit.setEnabled(true);
			}
		}
		else
		if(notificationInfo.notificationType == AlarmType.NOTIFICATION_PLAIN || notificationInfo.notificationType == AlarmType.NOTIFICATION_PLAIN_ALTERNATE)
		{
			//Disable main
			mainCategory.setEnabled(false);
		}
		else
		if(notificationInfo.notificationType == AlarmType.NOTIFICATION_COLOR)
		{
			//Only Color
			notificationColor.setEnabled(true);
		}

		// paramN is disabled for the band-connected and battery-full events.
		if(notificationInfo.eventType == Broadcaster.TYPE_BAND_CONNECTED || notificationInfo.eventType == Broadcaster.TYPE_BATTERY_FULL)
		{
			paramN.setEnabled(false);
		}
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs)
	{
		return super.onCreateView(name, context, attrs);
	}
}
