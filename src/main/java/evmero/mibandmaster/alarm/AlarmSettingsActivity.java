/*
 * Preference screen for alarm settings, built on MaterialPreferenceActivity with this class as its
 * own SettingsListener. onPreCreate sets the listener, title, preference root key and status bar
 * colour, and onResult wires the disable-all-alarms item. A click, when the band is authenticated
 * and no run is in progress, clears each native alarm slot on a worker thread, disables the stored
 * alarm at the same index and then refreshes the alarm list on the main thread. The isRunning flag
 * keeps a second click from starting a parallel run.
 */
package evmero.mibandmaster.alarm;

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

import unnamed.AlarmDatabase;
import unnamed.AlarmFragment;
import unnamed.AlarmInfo;
import unnamed.AppUtils;

public class AlarmSettingsActivity extends MaterialPreferenceActivity implements MaterialMainActivity.SettingsListener
{
    public Context applicationContext;
    /**
     * Set true by a click and set false again in the main-thread post at the end of the run. Both
     * writes happen on the main thread.
     */
    public boolean isRunning;

    @Override
    public void onPreCreate(Bundle savedInstanceState)
    {
        setListener(this);

        setToolbarTitle(getString(R.string.alarm_settings));
        setRootKey("alarm_fragment_preferences");

        setStatusBarColor(MainActivity.toolbarColor);
    }

    @Override
    public void onResult(boolean isInit)
    {
        PreferenceScreen settingsScreen = getPreferenceScreen();
        // Null while no preferences are loaded. Nothing is wired then, and the item has no click
        // listener until a later call.
        if(settingsScreen == null)
        {
            return;
        }

        Preference disableAllAlarms = settingsScreen.findPreference("disable_all_alarms");
        // onResult runs again on every preference change, so each call replaces this listener
        // instead of adding another. The key must exist on the screen, because the result is used
        // without a null check.
        disableAllAlarms.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                // Every branch returns false, which leaves the click to the default preference
                // handling.
                if(isRunning)
                    return false;

                // With an unauthenticated band the click does nothing and shows no message.
                if(!MainService.bandManager.isAuthenticated())
                    return false;

                isRunning = true;
                Thread thread = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The slot count comes from the band. For example, a band reporting 10
                        // slots shows progress toasts 1/10 through 10/10.
                        int slots = MainService.bandManager.getMaxNativeAlarmCount();

                        boolean result = true;
                        // The loop stops at the first slot that fails. A failure at slot 3 of 10
                        // leaves slots 0 to 2 cleared, keeps the later stored alarms enabled and
                        // shows the write-error toast.
                        for(int i = 0; i < slots; i++)
                        {
                            if(!MainService.alarmUtil.clearAlarmSlot(i))
                            {
                                result = false;
                                break;
                            }

                            AppUtils.showToast(MainService.appContext, (i + 1) + "/" + slots, Toast.LENGTH_SHORT);

                            // The stored alarm with the same index as the slot is switched off and
                            // saved; a null record is skipped.
                            AlarmInfo alarm = AlarmDatabase.getAlarm(i);
                            if(alarm != null)
                            {
                                alarm.enabled = 0;

                                AlarmDatabase.save(alarm);
                            }
                        }

                        final boolean finalResult = result;
                        if(!finalResult)
                            AppUtils.showToast(MainService.appContext, R.string.alarm_error_of_write, Toast.LENGTH_SHORT);
                        else
                            AppUtils.showToast(MainService.appContext, R.string.done, Toast.LENGTH_SHORT);

                        (new Handler(Looper.getMainLooper())).post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Posted to the main looper because this code runs on the worker
                                // thread and the list belongs to the UI. isRunning clears only
                                // after the refresh.
                                AlarmFragment.refreshList();
                                isRunning = false;
                            }
                        });
                    }
                });

                thread.start();

                // Returns straight away while the thread keeps working; the result toasts come
                // from the worker.
                return false;
            }
        });
    }

    @Override
    public void onPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // Any preference change re-runs onResult, which fetches the screen again and rebinds the
        // click listener.
        onResult(false);

        onReset();
    }

    @Override
    public void onReset()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        applicationContext = getApplicationContext();

        // A missing band manager is only logged, and creation carries on.
        if(MainService.bandManager == null)
        {
            AppUtils.logError("AlarmSettingsActivity.onCreate MainService.mMiBandApi == null");
        }
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs)
    {
        return super.onCreateView(name, context, attrs);
    }
}
