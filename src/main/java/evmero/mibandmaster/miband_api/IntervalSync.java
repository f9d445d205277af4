/*
 * Alarm receiver that drives periodic band syncs. Each time it fires it checks the shared
 * MainService state, re-arms itself for intervalSync minutes later, and then asks the band manager
 * to sync. A zero interval cancels the alarm. Missing settings, a missing manager or an
 * unauthenticated band return without re-arming, so the chain stops until something schedules it
 * again.
 */
package evmero.mibandmaster.miband_api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import evmero.mibandmaster.MainService;

import unnamed.AppUtils;

public class IntervalSync extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        AppUtils.logInfo("MiBandApi.IntervalSync onReceive");

        if (MainService.userSettings == null)
        {
            AppUtils.logError("MiBandApi.IntervalSync mSettingsInfo == null");
            return;
        }

        // Zero means periodic sync is off, so the pending alarm is removed as well as skipped.
        if (MainService.userSettings.intervalSync == 0)
        {
            AppUtils.logInfo("MiBandApi.IntervalSync interval_sync == 0");
            AppUtils.cancelAlarm(MainService.appContext, IntervalSync.class);
            return;
        }

        if (MainService.bandManager == null)
        {
            AppUtils.logError("MiBandApi.IntervalSync mMiBandApi == null");
            return;
        }

        // Returning here leaves no next alarm set, which ends the chain.
        if (MainService.bandManager.isAuthenticated() == false)
        {
            AppUtils.logError("MiBandApi.IntervalSync !IsAuth()");
            return;
        }

        // Set next interval sync
        AppUtils.scheduleAlarm(MainService.appContext, IntervalSync.class, System.currentTimeMillis() + MainService.userSettings.intervalSync * 60 * 1000);

        // The next alarm is already armed, so the chain continues whatever sync does. For example,
        // intervalSync 15 gives 15*60*1000 = 900000 ms from now.
        MainService.bandManager.sync(true);
    }
}
