package evmero.mibandmaster.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;

/**
 * Home-screen widget that shows the band's battery level. A tap opens the app with the action "open_battery_popup".
 */
public class BatteryWidget extends AppWidgetProvider {

    public static void update(Context context) {
        if (MainService.bandManager == null) return;
        WidgetViews.show(context, BatteryWidget.class, MainService.bandManager.batteryPercent + "%", R.string.widget_battery, "open_battery_popup");
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        update(context);
    }
}
