/*
 * Pulls activity records from the band since the last sync time, stores them and moves the stored
 * sync time forward, showing status snackbars along the way. Once syncInProcess is set, each
 * failure or no-data exit clears it and shows a message, while finished syncs go through
 * onSyncEnded. If the records received fall more than one short of the minutes elapsed, run()
 * calls itself with retrying set. At the end, supported bands get a heart-rate sync, and realtime
 * steps are read when that setting is 0.
 */
package unnamed;

import android.util.Log;
import android.widget.Toast;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;

import java.util.Calendar;

public class SyncActivityDataRunnable implements Runnable {

    public MiBandApi service;
    public Runnable onComplete;
    public boolean retrying;

    public SyncActivityDataRunnable(MiBandApi service, Runnable onComplete) {
        this.service = service;
        this.onComplete = onComplete;
        this.retrying = false;
    }

    @Override
    public void run() {
        if (MainService.userSettings == null) {
            AppUtils.logDebug("MiBandApi.SyncActivityDataRunnable MainService.mSettingsInfo != null");
            return;
        }
        MainService.bandManager.syncInProcess = true;

        // lastSyncTime is in seconds, and 0 means never synced. In that case the window starts 40
        // days back: 1000*60*60*24*40 = 3,456,000,000 ms.
        long lastsync = MainService.userSettings.lastSyncTime * 1000L;
        if (lastsync == 0L) {
            lastsync = System.currentTimeMillis() - (1000L * 60L * 60L * 24L * 40L);
            AppUtils.showToast(MainService.appContext, R.string.sync_first, Toast.LENGTH_LONG);
        }
        int time = (int) (Calendar.getInstance().getTimeInMillis() / 1000L);
        // A stored time ahead of the clock is set to now, which makes the under-60-seconds check
        // below end this sync.
        if (MainService.userSettings.lastSyncTime > time) {
            MainService.userSettings.lastSyncTime = time;
            AppUtils.logDebug("MiBandApi.SyncActivityDataRunnable SyncTime > CurrentTime, reset");
        }
        // Less than 60 seconds since the last sync counts as no new data, e.g. a sync 45 s ago
        // stops here. With lastSyncTime 0 the difference is the whole clock value, so a first sync
        // goes on.
        if (time - MainService.userSettings.lastSyncTime < 60) {
            Log.d("MBM", "MiBandApi.SyncActivityDataRunnable diff < 60");
            MainService.bandManager.syncInProcess = false;
            service.showSnackbar(MainService.appContext.getString(R.string.sync_no_new_data), true);
            service.refreshNotifications();
            return;
        }
        service.showSnackbar(MainService.appContext.getString(R.string.sync_data), false);
        service.refreshNotifications();

        Calendar time_from = Calendar.getInstance();
        time_from.setTimeInMillis(lastsync);
        // Minutes covered by the request, clamped to 0. It is later compared with the number of
        // records received to decide on a retry.
        int diff = (int) ((System.currentTimeMillis() - lastsync) / 60000L);
        if (diff < 0) diff = 0;
        // A null header is an error. Size 0 means no data, or the end of a retry. Any other size
        // leads to fetching the records.
        ActivityDataHeader dataHeader = service.miBand2Util.requestActivityData(time_from, (byte) 1);
        if (dataHeader == null) {
            AppUtils.logDebug("MiBandApi.SyncActivityDataRunnable dataHeader == null");
            MainService.bandManager.syncInProcess = false;
            service.showSnackbar(MainService.appContext.getString(R.string.sync_error), true);
            service.refreshNotifications();
            return;
        } else if (dataHeader.getSize() == 0) {
            // On a retry pass, an empty header ends the sync through the heart-rate step and
            // onSyncEnded instead of reporting no data.
            if (this.retrying) {
                new HeartRateSyncRunnable(service).run();
                service.onSyncEnded(onComplete);
                return;
            }
            AppUtils.logDebug("MiBandApi.SyncActivityDataRunnable dataHeader size == 0");
            MainService.bandManager.syncInProcess = false;
            service.showSnackbar(MainService.appContext.getString(R.string.sync_no_new_data), true);
            service.refreshNotifications();
            return;
        }
        service.miBand2Util.sendCommand(0x27);
        if (!service.miBand2Util.startSyncActivityData()) {
            AppUtils.logDebug("MiBandApi.SyncActivityDataRunnable !mMiBand2Util.StartSyncActivityData()");
            MainService.bandManager.syncInProcess = false;
            service.showSnackbar(MainService.appContext.getString(R.string.sync_error), true);
            service.refreshNotifications();
            return;
        }
        // If the collected record count differs from the header's size, nothing is saved and the
        // sync fails.
        if (dataHeader.getSize() != service.miBand2Util.activityDataArray.size()) {
            AppUtils.logDebug("MiBandApi.SyncActivityDataRunnable dataHeader size != mActivityDataArray size ("
                    + dataHeader.getSize() + "!=" + service.miBand2Util.activityDataArray.size() +")");
            MainService.bandManager.syncInProcess = false;
            service.showSnackbar(MainService.appContext.getString(R.string.sync_error), true);
            service.refreshNotifications();
            return;
        }

        // saveEntries gets the records and the header's start time in seconds and returns the new
        // sync time. Settings are written only when that time changed.
        int new_lastsync = ActivityStore.saveEntries(service.miBand2Util.activityDataArray, (int) (dataHeader.getStartTime().getTimeInMillis() / 1000L));
        if (MainService.userSettings.lastSyncTime != new_lastsync) {
            MainService.userSettings.lastSyncTime = new_lastsync;
            SettingsDatabase.updateSettings();
        }

        // Records received are subtracted from the minutes requested. For example, 300 minutes and
        // 240 records leave 60, so run() repeats from the updated sync time with retrying set; a
        // remainder of 0 or 1 counts as complete.
        diff = diff - service.miBand2Util.activityDataArray.size();
        if (diff > 1) {
            Log.d("MBM", "MiBandApi.SyncActivityDataRunnable diff=" + diff);
            retrying = true;
            run();
            return;
        }
        // Only bands reporting both isMiBand2Plus and a heart-rate sensor get the heart-rate sync;
        // other bands clear syncInProcess here.
        if (service.isMiBand2Plus() && service.hasHeartRateSensor()) {
            new HeartRateSyncRunnable(service).run();
        } else {
            service.syncInProcess = false;
        }
        // With realtimeSteps at 0, the realtime steps characteristic is read once and handed to a
        // new RealtimeStepsListener.
        if (MainService.userSettings.realtimeSteps == 0) {
            RealtimeStepsListener listener = new RealtimeStepsListener(MainService.bandManager.miBand2Util);
            MiBandApi bandManager = MainService.bandManager;
            listener.onDataReceived(bandManager.readCharacteristic(bandManager.miBand2Util.charRealtimeSteps));
        }
        service.onSyncEnded(onComplete);
    }

}
