/*
 * Edits one reminder through a preference screen, creating it first when no id is passed. onCreate
 * either loads the reminder from ReminderStore or picks a free band slot and inserts a new record
 * set two minutes from now, keeping it in reminderInfo. onResult copies reminderInfo into the
 * preference widgets, and onPreferenceChanged copies the stored preference values back into it and
 * sets needsSave. The reminder is written out through SleepTracker only in onDestroy, while the
 * toolbar delete action removes it either locally or after disabling it on the band. needsSave and
 * isNewReminder survive recreation through the saved instance state.
 */
package evmero.mibandmaster.reminder;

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

import androidx.preference.ListPreference;
import androidx.preference.PreferenceScreen;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.view.material_preference.CustomEditTextPreference;
import evmero.mibandmaster.view.material_preference.DatePreference;
import evmero.mibandmaster.view.material_preference.DaysOfWeekRemindersPreference;
import evmero.mibandmaster.view.material_preference.MaterialMainActivity;
import evmero.mibandmaster.view.material_preference.MaterialPreferenceActivity;
import evmero.mibandmaster.view.material_preference.TimePreference;

import java.util.Calendar;

import unnamed.AppUtils;
import unnamed.Constants;
import unnamed.Reminder;
import unnamed.ReminderFragment;
import unnamed.ReminderStore;
import unnamed.SleepTracker;

public class ReminderEditActivity extends MaterialPreferenceActivity implements MaterialMainActivity.SettingsListener {
    public Reminder reminderInfo;
    /**
     * Set whenever a preference changes or a reminder is created; onDestroy saves only while it is
     * true, and delete clears it so the removed reminder is not written back.
     */
    public boolean needsSave;
    /**
     * True when this screen inserted the reminder itself, so delete can drop it from the store
     * without contacting the band.
     */
    public boolean isNewReminder;
    public Context appContext;

    @Override
    public void onPreCreate(Bundle savedInstanceState) {
        setListener(this);
        // Placeholder title until onCreate loads the reminder and updateTitle replaces it.
        setToolbarTitle("--");
        setRootKey("reminder_preferences");
        setStatusBarColor(MainActivity.toolbarColor);
    }

    public void updateTitle() {
        setToolbarTitle(reminderInfo.title);
    }

    @Override
    public void onResult(boolean isInit) {
        if(reminderInfo == null) {
            AppUtils.logError("ReminderEditActivity.onCreatePreferences mReminderInfo == null");
            return;
        }

        PreferenceScreen preferenceScreen = getPreferenceScreen();
        if(preferenceScreen == null) return;

        CustomEditTextPreference nameEditText = (CustomEditTextPreference) preferenceScreen.findPreference("title");
        nameEditText.setText(reminderInfo.title);

        DatePreference startDatePreference = (DatePreference) preferenceScreen.findPreference("start_date");
        startDatePreference.setDate(reminderInfo.day, reminderInfo.month, reminderInfo.year);

        TimePreference startTimePreference = (TimePreference) preferenceScreen.findPreference("start_time");
        startTimePreference.setTime(reminderInfo.hour, reminderInfo.minute);

        DaysOfWeekRemindersPreference repeatDaysPref = (DaysOfWeekRemindersPreference) preferenceScreen.findPreference("repeat_days");
        repeatDaysPref.setReminderDays(reminderInfo.repeatDays);

        ListPreference repeatModePref = (ListPreference) preferenceScreen.findPreference("repeat_mode");
        // The repeat mode is used directly as the entry index, so the list entries must be in mode
        // order 0 to 4, the same order ChooseReminderActivity offers.
        repeatModePref.setValueIndex(reminderInfo.repeatMode);

        // repeat days are only shown for the custom-days mode
        repeatDaysPref.setVisible(reminderInfo.repeatMode == 4);
    }

    @Override
    public void onReset() {
        if(reminderInfo == null)
            return;

        PreferenceScreen preferenceScreen = getPreferenceScreen();
        if(preferenceScreen == null) return;
    }

    @Override
    public void onPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        if(reminderInfo == null) {
            AppUtils.logError("ReminderEditActivity.onPreferenceSettingsChanged mReminderInfo == null");
            return;
        }

        needsSave = true;

        reminderInfo.repeatMode = AppUtils.getIntPreference(sharedPreferences, "repeat_mode", Constants.DEFAULT_REPEAT_MODE);
        reminderInfo.title = sharedPreferences.getString("title", Constants.DEFAULT_TITLE);
        reminderInfo.enabled = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "enabled", Constants.DEFAULT_ENABLED);
        reminderInfo.repeatDays = AppUtils.getIntPreference(sharedPreferences, "repeat_days", Constants.DEFAULT_REPEAT_DAYS);

        // The default time string is the default hour and minute joined with a colon, and AppUtils
        // splits the stored string into the two numbers.
        String timeStr = sharedPreferences.getString("start_time", Constants.DEFAULT_HOUR + ":" + Constants.DEFAULT_MINUTE);
        reminderInfo.hour = AppUtils.parseHour(timeStr);
        reminderInfo.minute = AppUtils.parseMinute(timeStr);

        // The default date is the year, DEFAULT_MONTH plus one and the day joined with dots, and
        // DatePreference parses the three parts back out.
        String dateStr = sharedPreferences.getString("start_date", Constants.DEFAULT_YEAR + "." + (Constants.DEFAULT_MONTH + 1) + "." + Constants.DEFAULT_DAY);
        if(dateStr != null) {
            reminderInfo.year = DatePreference.getYear(dateStr);
            reminderInfo.month = DatePreference.getMonth(dateStr);
            reminderInfo.day = DatePreference.getDay(dateStr);
        }

        // The title is refreshed after the fields are reread, then onResult resyncs the widgets.
        updateTitle();
        onResult(false);
        onReset();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        needsSave = false;
        isNewReminder = false;
        Intent intent = getIntent();
        if(intent != null) {
            // -1 marks a new reminder; ChooseReminderActivity sends no id.
            int reminderId = intent.getIntExtra("id", -1);
            // A recreated screen keeps editing the reminder it already had.
            if(savedInstanceState != null && savedInstanceState.containsKey("reminder_id")) {
                // Once a new reminder has been inserted its id is saved, so a recreated screen
                // loads that record instead of inserting a second one.
                reminderId = savedInstanceState.getInt("reminder_id");
                isNewReminder = savedInstanceState.getBoolean("is_new_reminder");
                needsSave = savedInstanceState.getBoolean("needs_save");
            }
            if(reminderId == -1) {
                int repeatMode = intent.getIntExtra("new_reminder_repeat_mode", Constants.DEFAULT_REPEAT_MODE);
                needsSave = true;
                isNewReminder = true;

                // The new record is inserted into this database below, so without it the screen
                // closes.
                if(ReminderStore.database == null) {
                    AppUtils.logError("ReminderEditActivity.onCreate ReminderDB.mDB == null");
                    finish();
                    return;
                }

                int maxReminderCount = MainService.bandManager.getMaxReminderCount();

                // first free slot on the band
                int slot = 0;
                // Takes the first slot ReminderStore reports as unused, e.g. with 3 slots and
                // slots 0 and 1 used it picks 2; if the last slot is also used the screen closes
                // with a toast showing the limit. With a count of zero the loop does not run and
                // slot stays 0.
                for(int i = 0; i < maxReminderCount; ++i) {
                    if(ReminderStore.isSlotUsed(i)) {
                        if(i == maxReminderCount - 1) {
                            finish();
                            AppUtils.showToast(appContext, String.format(getString(R.string.native_reminder_max_count_reached), maxReminderCount), Toast.LENGTH_SHORT);
                            return;
                        }
                    } else {
                        slot = i;
                        break;
                    }
                }

                Calendar startCalendar = Calendar.getInstance();
                // Starts two minutes from now; Calendar.add carries the overflow, so 23:59 on 31
                // December becomes 00:01 on 1 January of the next year.
                startCalendar.add(Calendar.MINUTE, 2);
                int year = startCalendar.get(Calendar.YEAR);
                // Calendar months run 0 to 11, so 1 is added to store 1 to 12.
                int month = startCalendar.get(Calendar.MONTH) + 1;
                int day = startCalendar.get(Calendar.DAY_OF_MONTH);
                int hour = startCalendar.get(Calendar.HOUR_OF_DAY);
                int minute = startCalendar.get(Calendar.MINUTE);

                reminderInfo = new Reminder(-1, slot, repeatMode, Constants.DEFAULT_REPEAT_DAYS, Constants.DEFAULT_EXTRA, Constants.DEFAULT_REMINDER_TITLE, Constants.DEFAULT_ENABLED, day, month, year, hour, minute);
                // The placeholder id -1 is replaced by the one insertReminder returns, which
                // onSaveInstanceState later stores.
                reminderInfo.id = ReminderStore.insertReminder(reminderInfo);
            } else {
                // Looked up by the "id" column; if no row matches, the screen stays open with
                // reminderInfo null and the null checks elsewhere skip their work.
                Reminder reminderDBInfo = ReminderStore.getReminder(reminderId, "id");
                if (reminderDBInfo == null) {
                    AppUtils.logError("ReminderEditActivity.onCreate reminderDBInfo == null");
                    return;
                }
                reminderInfo = reminderDBInfo;
            }

            if(reminderInfo == null) {
                AppUtils.logError("ReminderEditActivity.onCreate mReminderInfo == null");
                return;
            }

            updateTitle();
        } else  {
            AppUtils.logError("ReminderEditActivity.onCreate intent == null");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only written when a reminder is loaded; onCreate reads these keys back before deciding
        // whether to create a new reminder.
        if(reminderInfo != null) {
            outState.putInt("reminder_id", reminderInfo.id);
            outState.putBoolean("is_new_reminder", isNewReminder);
            outState.putBoolean("needs_save", needsSave);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.toolbar_menu_delete, menu);
        return true;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saving happens here, once, rather than on each change, since onPreferenceChanged only
        // updates reminderInfo in memory.
        if(needsSave && reminderInfo != null) {
            SleepTracker.saveReminder(reminderInfo, true);
        }
        // Refreshes the reminder list only while ReminderFragment holds a context.
        if(ReminderFragment.context != null) {
            ReminderFragment.updateListView();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(MainService.bandManager == null) {
            AppUtils.logError("ReminderEditActivity.onOptionsItemSelected MainService.mMiBandApi == null");
            return super.onOptionsItemSelected(item);
        }

        if(reminderInfo == null) {
            AppUtils.logError("ReminderEditActivity.onOptionsItemSelected mReminderInfo == null");
            return super.onOptionsItemSelected(item);
        }

        switch (item.getItemId()) {
            case R.id.toolbar_action_delete:
                // A new reminder is deleted from the store only, with no band call, and the list
                // is refreshed at once.
                if(isNewReminder) {
                    reminderInfo.enabled = 0;
                    ReminderStore.deleteReminder(reminderInfo.id);
                    needsSave = false;
                    ReminderFragment.updateListView();
                    finish();
                } else {
                    // An existing reminder needs the band; while it is disconnected the click is
                    // consumed and nothing changes.
                    if(!MainService.bandManager.isConnected())
                        return true;
                    // The reminder is disabled and sent to the band first; its store row is
                    // deleted only in the callback, after the send.
                    reminderInfo.enabled = 0;
                    SleepTracker.sendReminder(reminderInfo, true, new Runnable() {
                           @Override
                           public void run() {
                               ReminderStore.deleteReminder(reminderInfo.id);
                               // Clearing needsSave keeps onDestroy from saving the deleted
                               // reminder again.
                               needsSave = false;
                               finish();
                           }
                    });
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
