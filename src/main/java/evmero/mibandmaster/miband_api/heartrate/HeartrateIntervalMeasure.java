/*
 * Alarm receiver that takes periodic heart-rate measurements on the band. On each fire it checks
 * MainService's shared settings and band manager. If the band has no heart-rate sensor, it cancels
 * its own alarm. It returns without re-arming when the manager or its heartRateUtil is missing,
 * the band is not authenticated, or intervalMeasureInProcess is false. Otherwise it schedules the
 * next fire first. It then starts a measurement only if the current local time falls inside the
 * configured start and end window.
 */
package evmero.mibandmaster.miband_api.heartrate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import evmero.mibandmaster.MainService;

import java.util.Calendar;

import unnamed.AppUtils;

public class HeartrateIntervalMeasure extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.d("MBM", "MiBandApi.HeartrateIntervalMeasure onReceive");

        if (MainService.userSettings == null)
        {
            Log.e("MBM", "MiBandApi.HeartrateIntervalMeasure mSettingsInfo == null");
            return;
        }

        if (MainService.bandManager == null || MainService.bandManager.heartRateUtil == null)
        {
            Log.e("MBM", "MiBandApi.HeartrateIntervalMeasure mMiBandApi == null || mHeartrateUtil == null");
            return;
        }

        // A band without a sensor can never measure, so the chain is cancelled outright rather
        // than just skipped.
        if (MainService.bandManager.hasHeartRateSensor() == false)
        {
            AppUtils.cancelAlarm(MainService.appContext, HeartrateIntervalMeasure.class);
            Log.e("MBM", "MiBandApi.HeartrateIntervalMeasure !IsSupportHR()");
            return;
        }

        if (MainService.bandManager.isAuthenticated() == false)
        {
            Log.e("MBM", "MiBandApi.HeartrateIntervalMeasure !IsAuth()");
            return;
        }

        // This flag works as the on switch for interval measuring: when it is false, the receiver
        // returns before re-arming, so no further alarms follow from here.
        if (MainService.bandManager.heartRateUtil.intervalMeasureInProcess == false)
        {
            Log.e("MBM", "MiBandApi.HeartrateIntervalMeasure !mIntervalMeasureInProcess");
            return;
        }

        // Set next interval measure
        AppUtils.scheduleAlarm(MainService.appContext, HeartrateIntervalMeasure.class, System.currentTimeMillis() + (int)(MainService.userSettings.hrIntervalMeasure * 60.0f * 1000.0f));

        // The next alarm was already set above, so outside the time window the chain keeps running
        // and only this measurement is skipped. hrIntervalMeasure is in minutes and may be
        // fractional. For example, 2.5 gives 150000 ms.
        int startHour = MainService.userSettings.hrMeasureStartTimeHour;
        int startMinute = MainService.userSettings.hrMeasureStartTimeMinute;
        int endHour = MainService.userSettings.hrMeasureEndTimeHour;
        int endMinute = MainService.userSettings.hrMeasureEndTimeMinute;

        // Calendar.getInstance uses the default time zone and locale, so the window is checked
        // against the device's local wall-clock hour and minute.
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        if (AppUtils.isInTimeRange(hour,minute, startHour,startMinute, endHour,endMinute) == false)
        {
            Log.e("MBM", "MiBandApi.HeartrateIntervalMeasure !Util.InTimeRange");
            return;
        }

        // Reached only inside the time window, after the next alarm has been armed.
        MainService.bandManager.heartRateUtil.startMeasure();
    }
}
