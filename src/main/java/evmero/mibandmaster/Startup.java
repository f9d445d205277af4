/*
 * Starts MainService as a foreground service on every broadcast this receiver gets, without
 * checking the action.
 */
package evmero.mibandmaster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.AppUtils;
import androidx.core.content.ContextCompat;

public class Startup extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        AppUtils.logDebug("Startup.onReceive");

        ContextCompat.startForegroundService(context, new Intent(context, MainService.class));
    }
}
