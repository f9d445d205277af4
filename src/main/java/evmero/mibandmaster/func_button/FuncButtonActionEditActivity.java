/*
 * Edits one stored function-button action as a preference screen, after onCreate loads it by the
 * "id" intent extra. onResult copies the action's fields into the preferences and decides which
 * are visible, onReset then writes the summaries, and onPreferenceChanged reads every key back,
 * clamps the vibration values, saves the row with FuncButtonActionDb and reruns both in that
 * order. The timer list is rebuilt from AlarmDatabase on each onResult, and its outcome is kept in
 * selectedTimerIndex for onReset to use. The toolbar can play the configured vibration on the band
 * or delete the row.
 */
package evmero.mibandmaster.func_button;

import android.widget.Toast;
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
import androidx.preference.PreferenceScreen;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.view.material_preference.IntEditTextPreference;
import evmero.mibandmaster.view.material_preference.MaterialMainActivity;
import evmero.mibandmaster.view.material_preference.MaterialPreferenceActivity;

import java.util.ArrayList;

import unnamed.AlarmDatabase;
import unnamed.AlarmInfo;
import unnamed.AppUtils;
import unnamed.Constants;
import unnamed.FuncButtonActionDb;
import unnamed.FuncButtonActionInfo;
import unnamed.FuncButtonFragment;
import unnamed.TextFormatter;

/**
 * Registers itself as the SettingsListener in onPreCreate, so its callbacks drive the screen.
 */
public class FuncButtonActionEditActivity extends MaterialPreferenceActivity implements MaterialMainActivity.SettingsListener {
    public Context appContext;
    /**
     * Row being edited, set in onCreate; every preference change is written back into it and
     * saved, so this object and the stored row stay in step.
     */
    public FuncButtonActionInfo funcButtonActionInfo;
    // Index of the chosen timer; -1 when none is chosen, -2 when no timer exists
    public int selectedTimerIndex;

    @Override
    public void onPreCreate(Bundle savedInstance) {
        // The title set here is only a placeholder; onCreate replaces it with "x" and the tap
        // count once the row is loaded.
        setListener(this);
        setToolbarTitle("--");
        setRootKey("func_button_action_preferences");
        setStatusBarColor(MainActivity.toolbarColor);
    }

    @Override
    public void onResult(boolean firstTime) {
        PreferenceScreen screen = getPreferenceScreen();
        // Both the screen and the loaded row are needed, so before either exists this does
        // nothing.
        if (screen == null || funcButtonActionInfo == null) return;

        ListPreference actionPref = (ListPreference)screen.findPreference("action");
        // setValueIndex treats the stored number as a position in the list's entries, so the
        // stored action codes must follow the entry order of the preference screen.
        actionPref.setValueIndex(funcButtonActionInfo.action);
        
        ListPreference actionOnCallPref = (ListPreference)screen.findPreference("action_on_call");
        actionOnCallPref.setValueIndex(funcButtonActionInfo.actionOnCall);
        
        ListPreference timerIdPref = (ListPreference)screen.findPreference("timer_id");
        CheckBoxPreference timerStatePref = (CheckBoxPreference)screen.findPreference("timer_state_on_screen");
        timerStatePref.setChecked(funcButtonActionInfo.timerStateOnScreen == 1);

        IntEditTextPreference vibrationCountPref = (IntEditTextPreference)screen.findPreference("vibration_count");
        vibrationCountPref.setText(String.valueOf(funcButtonActionInfo.vibrationCount));

        IntEditTextPreference vibrationTimePref = (IntEditTextPreference)screen.findPreference("vibration_time");
        vibrationTimePref.setText(String.valueOf(funcButtonActionInfo.vibrationTime));
        
        IntEditTextPreference vibrationDelayPref = (IntEditTextPreference)screen.findPreference("vibration_delay");
        vibrationDelayPref.setText(String.valueOf(funcButtonActionInfo.vibrationDelay));
        
        // The delay only separates vibrations, so it is hidden below two; a count of 1 shows the
        // duration without the delay, and a count of 0 hides both.
        if (funcButtonActionInfo.vibrationCount < 2) vibrationDelayPref.setVisible(false);
        else vibrationDelayPref.setVisible(true);
        
        if (funcButtonActionInfo.vibrationCount == 0) vibrationTimePref.setVisible(false);
        else vibrationTimePref.setVisible(true);
        
        // The timer preferences apply only to action 4
        if (funcButtonActionInfo.action == 4) {
            timerIdPref.setVisible(true);
            timerStatePref.setVisible(true);
            
            // Titles and ids are collected in parallel, so entry i and value i always describe the
            // same timer.
            ArrayList<String> entryTitles = new ArrayList<>();
            ArrayList<String> entryIds = new ArrayList<>();
            
            boolean hasTimer = false;
            
            ArrayList<AlarmInfo> list = AlarmDatabase.getAll();
            if (list == null) return;
            
            for (int i = 0; i < list.size(); i++) {
                AlarmInfo info = list.get(i);
                // Alarms of mode 5 are timers
                if (info.mode == 5) {
                    hasTimer = true;
                    String title = info.label;
                    if (title.isEmpty()) title = getString(R.string.alarm_no_label);
                    title += " " + TextFormatter.formatDuration(info.timerDuration);
                    entryTitles.add(title);
                    entryIds.add(String.valueOf(info.id));
                }
            }
            
            // -2 marks that no timer exists at all; onReset shows the not-created
            // summary for it.
            if (!hasTimer) {
                selectedTimerIndex = -2;
            } else {
                // ListPreference takes arrays, so both lists are copied into arrays of the same
                // length.
                String[] entryTitlesArr = new String[entryTitles.size()];
                String[] entryIdsArr = new String[entryIds.size()];
                for (int i = 0; i < entryTitles.size(); i++) {
                    entryTitlesArr[i] = entryTitles.get(i);
                    entryIdsArr[i] = entryIds.get(i);
                }
                timerIdPref.setEntries(entryTitlesArr);
                timerIdPref.setEntryValues(entryIdsArr);
                
                // The stored timerId is compared as a string with each entry value; if the saved
                // timer no longer exists nothing matches and the index stays -1, which onReset
                // shows as not set.
                selectedTimerIndex = -1;
                for (int i = 0; i < entryIds.size(); i++) {
                    if (entryIds.get(i).equals(String.valueOf(funcButtonActionInfo.timerId))) selectedTimerIndex = i;
                }
                if (selectedTimerIndex != -1) {
                    // Only a found index is applied to the preference.
                    timerIdPref.setValueIndex(selectedTimerIndex);
                }
            }
            
        } else {
            // For any other action the timer preferences are hidden and selectedTimerIndex is left
            // as it was.
            timerIdPref.setVisible(false);
            timerStatePref.setVisible(false);
        }
    }

    /**
     * Sets summaries after the values are in place. The timer summary depends on
     * selectedTimerIndex, so this must follow onResult.
     */
    @Override
    public void onReset() {
        PreferenceScreen screen = getPreferenceScreen();
        if (screen == null) return;

        ListPreference timerIdPref = (ListPreference)screen.findPreference("timer_id");
        // An index of 0 or more leaves the timer summary untouched here.
        if (selectedTimerIndex == -1) timerIdPref.setSummary(getString(R.string.timer_not_set));
        else if (selectedTimerIndex == -2) {
            timerIdPref.setSummary(getString(R.string.timer_not_created));
            timerIdPref.setEnabled(false);
        }
        
        IntEditTextPreference vibrationCountPref = (IntEditTextPreference)screen.findPreference("vibration_count");
        // Summaries are built from the preference's current text plus a unit, so a count of 3
        // reads as 3 followed by the count string.
        vibrationCountPref.setSummary(vibrationCountPref.getText() + " " + getString(R.string.count));
        
        IntEditTextPreference vibrationTimePref = (IntEditTextPreference)screen.findPreference("vibration_time");
        vibrationTimePref.setSummary(vibrationTimePref.getText() + " " + getString(R.string.ms));
        
        IntEditTextPreference vibrationDelayPref = (IntEditTextPreference)screen.findPreference("vibration_delay");
        vibrationDelayPref.setSummary(vibrationDelayPref.getText() + " " + getString(R.string.ms));
    }

    @Override
    public void onPreferenceChanged(SharedPreferences sp, String s) {
        // Every key is reread whichever one changed, so the whole row is rebuilt from
        // SharedPreferences each time.
        funcButtonActionInfo.action = AppUtils.getIntPreference(sp, "action", Constants.DEFAULT_ACTION);
        funcButtonActionInfo.actionOnCall = AppUtils.getIntPreference(sp, "action_on_call", Constants.DEFAULT_ACTION_ON_CALL);
        funcButtonActionInfo.timerId = AppUtils.getIntPreference(sp, "timer_id", Constants.DEFAULT_TIMER_ID);
        funcButtonActionInfo.timerStateOnScreen = AppUtils.getBooleanPreferenceAsInt(sp, "timer_state_on_screen", Constants.DEFAULT_TIMER_STATE_ON_SCREEN);
        funcButtonActionInfo.vibrationTime = AppUtils.getIntPreference(sp, "vibration_time", Constants.DEFAULT_VIBRATION_TIME);
        // A value below the minimum is raised to it with a toast naming the minimum; the screen
        // shows the raised value because onResult below rewrites the preference text from this
        // object.
        if (funcButtonActionInfo.vibrationTime < Constants.MIN_VIBRATION_TIME) {
            funcButtonActionInfo.vibrationTime = Constants.MIN_VIBRATION_TIME;
            AppUtils.showToast(MainService.appContext, String.format(getString(R.string.vibration_time_min), Constants.MIN_VIBRATION_TIME), Toast.LENGTH_SHORT);
        }
        funcButtonActionInfo.vibrationDelay = AppUtils.getIntPreference(sp, "vibration_delay", Constants.DEFAULT_VIBRATION_DELAY);
        if (funcButtonActionInfo.vibrationDelay < Constants.MIN_VIBRATION_DELAY) {
            funcButtonActionInfo.vibrationDelay = Constants.MIN_VIBRATION_DELAY;
            AppUtils.showToast(MainService.appContext, String.format(getString(R.string.vibration_delay_min), Constants.MIN_VIBRATION_DELAY), Toast.LENGTH_SHORT);
        }
        funcButtonActionInfo.vibrationCount = AppUtils.getIntPreference(sp, "vibration_count", Constants.DEFAULT_VIBRATION_COUNT);
        // Saved before the refresh so the stored row and the redrawn screen hold the same values.
        FuncButtonActionDb.updateRow(funcButtonActionInfo);

        // onResult must come first because onReset reads the text and selectedTimerIndex it sets;
        // rerunning it also updates visibility, so switching the action to 4 reveals the timer
        // preferences.
        onResult(false);
        onReset();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = getApplicationContext();

        // A missing intent, a missing "id" extra (-1) or an unknown row all close the activity
        // before anything is shown.
        Intent intent = getIntent();
        if (intent != null) {
            int actionId = intent.getIntExtra("id", -1);
            if (actionId != -1) {
                FuncButtonActionInfo dbInfo = FuncButtonActionDb.getRow(actionId);
                if (dbInfo == null) {
                    AppUtils.logError("FuncButtonActionEditActivity.onCreate funcButtonActionDBInfo == null");
                    finish();
                    return;
                } else {
                    funcButtonActionInfo = dbInfo;
                }
                // The title shows the action's tap count, for example "x2" for a tapCount of 2.
                setToolbarTitle("x" + funcButtonActionInfo.tapCount);
            } else {
                finish();
                return;
            }
        } else {
            AppUtils.logError("FuncButtonActionEditActivity.onCreate intent == null");
            finish();
            return;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // releaseFragment is called only while FuncButtonFragment holds an instance.
        if (FuncButtonFragment.fragmentInstance != null) {
            FuncButtonFragment.releaseFragment();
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

        int id = item.getItemId();

        switch (id) {
            case R.id.toolbar_action_check:
                // Testing needs a connected and authenticated band; otherwise the tap is consumed
                // and nothing happens.
                if (!MainService.bandManager.isConnected()) return true;
                if (!MainService.bandManager.isAuthenticated()) return true;
                // The alert is sent on a new thread, keeping the band call off the UI thread; a
                // vibration count of 0 sends nothing.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (funcButtonActionInfo.vibrationCount > 0) {
                            MainService.bandManager.alertUtil.sendCustomAlert(
                                    funcButtonActionInfo.vibrationTime,
                                    funcButtonActionInfo.vibrationDelay,
                                    funcButtonActionInfo.vibrationCount);
                        }
                    }
                }).start();
                return true;
            case R.id.toolbar_action_delete:
                // Removes the row, releases the fragment and closes; onDestroy then calls
                // releaseFragment again only if an instance still exists.
                FuncButtonActionDb.removeRow(funcButtonActionInfo.id);
                FuncButtonFragment.releaseFragment();
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

}
