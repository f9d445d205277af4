package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;

import java.util.ArrayList;

/**
 * The band reminder writer: writes reminders to the band (Band 4 and later), the reminder
 * counterpart of AlarmUtil. The instance is MainService.sleepTracker.
 */
public class SleepTracker
{
    // Only one band write runs at a time.
    public static volatile boolean isWriting;

    /**
     * Sets the enabled state, saves the reminder and writes it to the band when it is connected.
     */
    static public void saveReminder(Reminder reminder, boolean enable)
    {
        reminder.enabled = enable ? 1 : 0;

        ReminderStore.updateReminder(reminder);

        if(MainService.bandManager != null && MainService.bandManager.isConnected())
            sendReminder(reminder, false, null);
    }

    /**
     * Writes the reminder on a worker thread. The callback runs on the main thread, only after a
     * successful write.
     */
    static public void sendReminder(final Reminder reminder, final boolean disableFirst, final Runnable callback)
    {
        if(isWriting)
        {
            AppUtils.showToast(MainService.appContext, MainService.appContext.getString(R.string.writing_in_process), Toast.LENGTH_SHORT);
            return;
        }
        isWriting = true;

        AppUtils.showToast(MainService.appContext, MainService.appContext.getString(R.string.writing), Toast.LENGTH_SHORT);

        final Handler handler = new Handler(Looper.getMainLooper());

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if(MainService.sleepTracker.writeReminder(reminder, disableFirst))
                {
                    // On the main thread: the callbacks finish their activity.
                    if(callback != null) handler.post(callback);
                }
                else
                    AppUtils.showToast(MainService.appContext, R.string.reminder_error_of_write, Toast.LENGTH_SHORT);

                isWriting = false;

                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ReminderFragment.updateListView();
                    }
                });
            }
        }).start();
    }

    /**
     * Writes one reminder into its band slot. True when the band accepted it.
     */
    public boolean writeReminder(Reminder reminder, boolean disableFirst)
    {
        MiBandApi band = MainService.bandManager;
        if(band == null || band.miBand2Util == null || !band.supportsReminders())
            return false;
        if(disableFirst && !deleteSlot((byte) reminder.slot))
            return false;
        return band.miBand2Util.setReminder((byte) reminder.slot, reminder.enabled == 1, reminder.repeatMode, reminder.repeatDays,
                reminder.year, reminder.month, reminder.day, reminder.hour, reminder.minute, reminder.title);
    }

    /**
     * Writes an empty, disabled reminder into the slot. True when the band accepted it.
     */
    public boolean deleteSlot(byte slot)
    {
        MiBandApi band = MainService.bandManager;
        return band != null && band.miBand2Util != null && band.supportsReminders()
                && band.miBand2Util.setReminder(slot, false, 0, 0, 2000, 0, 0, 0, 0, "");
    }

    /**
     * Writes every stored reminder to the band, stopping at the first failed write.
     */
    public boolean rewriteAll()
    {
        ArrayList<Reminder> reminders = ReminderStore.loadAll();
        if(reminders == null)
            return false;

        for(int i = 0; i < reminders.size(); i++)
            if(!writeReminder(reminders.get(i), false))
                return false;

        return true;
    }
}
