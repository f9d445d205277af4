package evmero.mibandmaster.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;

/**
 * Home-screen widget that shows the last night's sleep. A tap opens the app with the action "open_sleep_fragment".
 */
public class SleepWidget extends AppWidgetProvider {

    public static void updateWidget(Context context) {
        if (MainService.bandManager == null) return;
        WidgetViews.show(context, SleepWidget.class, String.format(context.getString(R.string.time_hm), MainService.bandManager.sleepHours, MainService.bandManager.sleepMinutes), R.string.widget_sleep, "open_sleep_fragment");
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        updateWidget(context);
    }
}
