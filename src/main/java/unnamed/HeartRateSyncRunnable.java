/*
 * Pulls heart-rate samples from the band since the last recorded sync, stores them and moves the
 * saved sync point forward. Control runs through requesting the data header, starting the
 * transfer, checking the count, saving and updating settings. Every exit path, failed or
 * successful, clears bandManager.syncInProcess so another sync can start.
 */
package unnamed;

import android.util.Log;

import evmero.mibandmaster.MainService;

import java.util.Calendar;

public class HeartRateSyncRunnable implements Runnable {
    public final MiBandApi bandApi;

    public HeartRateSyncRunnable(MiBandApi bandApi) {
        this.bandApi = bandApi;
    }

    @Override
    public void run() {
        // lastHrSyncTime is kept in seconds; multiplying by 1000 gives the milliseconds that
        // Calendar expects.
        long currentLastCheckTime = MainService.userSettings.lastHrSyncTime * 1000L;

        // no previous sync: start 40 days back
        // 40L * 24 * 3600 * 1000 = 3,456,000,000 ms
        if (currentLastCheckTime == 0){
            currentLastCheckTime = System.currentTimeMillis() - (40L * 24 * 3600 * 1000);
        }

        Calendar activityDataTimestampToFetch = Calendar.getInstance();
        activityDataTimestampToFetch.setTimeInMillis(currentLastCheckTime);

        ActivityDataHeader dataHeader = bandApi.miBand2Util.requestActivityData(activityDataTimestampToFetch, (byte) 2);

        if (dataHeader == null) {
            AppUtils.logError("MiBandApi.SyncActivityHrDataRunnable dataHeader == null");
            MainService.bandManager.syncInProcess = false;
            return;
        }

        Log.d("", "MiBandApi.SyncActivityHrDataRunnable dataHeader dateTime=" + dataHeader.getStartTime().getTime().toString() + ", dataHeader size=" + dataHeader.getSize());

        // A header of size 0 means there are no new samples, so the run ends without a transfer
        // and without touching the saved time.
        if(dataHeader.getSize() == 0){
            MainService.bandManager.syncInProcess = false;
            return;
        }

        boolean syncStarted = bandApi.miBand2Util.startSyncActivityHrData();
        if (!syncStarted) {
            AppUtils.logError("MiBandApi.SyncActivityHrDataRunnable !mMiBand2Util.StartSyncActivityHrData()");
            MainService.bandManager.syncInProcess = false;
            return;
        }

        // If the announced and received counts differ, the run stops before saving, so a partial
        // transfer is not stored and lastHrSyncTime stays unchanged.
        if (dataHeader.getSize() != bandApi.miBand2Util.heartrateDataArray.size()) {
            AppUtils.logError("MiBandApi.SyncActivityHrDataRunnable dataHeader size != mHeartrateDataArray size (" + dataHeader.getSize() + "!=" + bandApi.miBand2Util.heartrateDataArray.size() + ")");
            MainService.bandManager.syncInProcess = false;
            return;
        }

        //store the synced heart rate data
        HeartrateRepository.saveHeartrateData(bandApi.miBand2Util.heartrateDataArray);

        //save last check time
        boolean needSaveLastCheck = false;

        int saved = bandApi.miBand2Util.heartrateDataArray.size();
        Log.d("", "MiBandApi.SyncActivityHrDataRunnable finished size=" + saved);

        if (saved> 0) {
            // The next sync point is one past the newest sample: if the last sample has timestamp
            // 1000, the saved value becomes 1001.
            int lastTimestamp = bandApi.miBand2Util.heartrateDataArray.get(saved-1).timestamp + 1;

            // Settings are written only when the value changes, which avoids a database update
            // when a sync ends at the same point.
            needSaveLastCheck = MainService.userSettings.lastHrSyncTime != lastTimestamp;
            if (needSaveLastCheck) {
                MainService.userSettings.lastHrSyncTime = lastTimestamp;

                SettingsDatabase.updateSettings();
            }
        }

        MainService.bandManager.syncInProcess = false;
    }
}
