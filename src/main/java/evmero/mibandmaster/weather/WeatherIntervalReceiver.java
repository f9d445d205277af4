/*
 * Alarm-driven receiver that refreshes the weather periodically. It checks the settings, band
 * manager, pairing, connection and authentication in turn, logging and returning at the first
 * failure. Only disabled weather also cancels its alarm. When every check passes, it schedules the
 * next alarm and fetches weather on a new thread.
 */
package evmero.mibandmaster.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import evmero.mibandmaster.MainService;

import unnamed.AppUtils;
import unnamed.WeatherNotifier;

public class WeatherIntervalReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.d("MBM", "WeatherIntervalReceiver onReceive");

        if (MainService.userSettings == null){
            Log.e("MBM", "WeatherIntervalReceiver mSettingsInfo == null");
            return;
        }

        // Any early return in this method leaves no next alarm scheduled by this receiver. Only
        // this branch also cancels the existing one.
        if (MainService.userSettings.weatherEnabled == 0){
            Log.e("MBM", "WeatherIntervalReceiver weather_enabled == 0");
            AppUtils.cancelAlarm(MainService.appContext, WeatherIntervalReceiver.class);
            return;
        }

        if (MainService.bandManager == null){
            Log.e("MBM", "WeatherIntervalReceiver mMiBandApi == null");
            return;
        }

        if (MainService.userSettings.isPaired == 0){
            Log.e("MBM", "WeatherIntervalReceiver is_paired == 0)");
            return;
        }

        if (!MainService.bandManager.isConnected()) {
            Log.e("MBM", "WeatherIntervalReceiver !IsConnected()");
            return;
        }

        if (!MainService.bandManager.isAuthenticated()){
            Log.e("MBM", "WeatherIntervalReceiver !IsAuth()");
            return;
        }

        //Repeat
        AppUtils.scheduleAlarm(MainService.appContext, WeatherIntervalReceiver.class,
                System.currentTimeMillis() + MainService.userSettings.weatherInterval * 60 * 1000);

        // By this point the next alarm is already set at now plus weatherInterval × 60 × 1000 ms
        // (30 minutes gives 1,800,000 ms), so it does not depend on the fetch result. The fetch
        // runs on its own thread, off the main thread where onReceive is called.
        new Thread(new Runnable() {
            public void run() {
                WeatherNotifier.fetchWeather();
            }
        }).start();

    }
}
