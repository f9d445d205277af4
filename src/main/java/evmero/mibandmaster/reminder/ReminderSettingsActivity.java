/*
 * Shows the reminder settings screen, whose disable_all_reminders item clears every reminder slot
 * on the band from a background thread. onResult attaches that click listener and runs again after
 * any preference change. deletingAll keeps a second run from starting until the thread posts its
 * finish back to the main thread.
 */
package evmero.mibandmaster.reminder;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.view.material_preference.MaterialMainActivity;
import evmero.mibandmaster.view.material_preference.MaterialPreferenceActivity;

import unnamed.AppUtils;
import unnamed.Reminder;
import unnamed.ReminderFragment;
import unnamed.ReminderStore;

public class ReminderSettingsActivity extends MaterialPreferenceActivity implements MaterialMainActivity.SettingsListener {

    /**
     * Read and set in the click listener and cleared in the posted runnable, so it is only touched
     * on the main thread.
     */
    public boolean deletingAll;
    public Context appContext;

    @Override
    public void onPreCreate(Bundle savedInstanceState) {
        setListener(this);
        setToolbarTitle(getString(R.string.reminder_settings));
        setRootKey("reminder_fragment_preferences");
        setStatusBarColor(MainActivity.toolbarColor);
    }

    @Override
    public void onResult(boolean isInit) {
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        if(preferenceScreen == null) return;

        preferenceScreen.findPreference("disable_all_reminders").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // A run already in progress, or a missing or disconnected band, makes the click do
                // nothing.
                if(deletingAll) return false;
                if(MainService.bandManager == null || !MainService.bandManager.isConnected()) return false;
                deletingAll = true;
                Thread deleteTh = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int maxCount = MainService.bandManager.getMaxReminderCount();
                        boolean writeResult = true;
                        // Walks slots 0 to maxCount - 1 in order and stops at the first slot the
                        // band fails to delete, leaving later slots as they were.
                        for(int i = 0; i < maxCount; ++i) {
                            if(!MainService.sleepTracker.deleteSlot((byte) i)) {
                                writeResult = false;
                                break;
                            }
                            // Progress toast after each slot, e.g. "3/10" once the third of ten
                            // slots is cleared.
                            AppUtils.showToast(MainService.appContext, (i + 1) + "/" + maxCount, Toast.LENGTH_SHORT);
                            // The stored reminder for a cleared slot is kept but marked disabled
                            // rather than deleted.
                            Reminder reminder = ReminderStore.getReminderBySlot(i);
                            if(reminder != null) {
                                reminder.enabled = 0;
                                ReminderStore.updateReminder(reminder);
                            }
                        }
                        if(!writeResult)
                            AppUtils.showToast(MainService.appContext, R.string.reminder_error_of_write, Toast.LENGTH_SHORT);
                        else
                            AppUtils.showToast(MainService.appContext, R.string.done, Toast.LENGTH_SHORT);
                        // The list refresh and the reset of deletingAll are posted to the main
                        // looper, because the list view belongs to the main thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                ReminderFragment.updateListView();
                                deletingAll = false;
                            }
                        });
                    }
                });
                deleteTh.start();
                return false;
            }
        });
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Reruns onResult so the click listener is attached to the current preference screen.
        onResult(false);
        onReset();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        // A missing bandManager is only logged here; the click listener checks it again before any
        // work.
        if(MainService.bandManager == null)
            AppUtils.logError("ReminderSettingsActivity.onCreate MainService.mMiBandApi == null");
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }
}
