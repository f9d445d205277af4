package evmero.mibandmaster.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import java.util.Locale;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import unnamed.AppUtils;

/**
 * Home-screen widget that shows the distance of the day. A tap opens the app with the action "open_steps_fragment".
 */
public class DistanceWidget extends AppWidgetProvider {

    public static void updateWidget(Context context) {
        if (MainService.bandManager == null || MainService.userSettings == null) return;
        WidgetViews.show(context, DistanceWidget.class, distance(), R.string.widget_distance, "open_steps_fragment");
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        updateWidget(context);
    }

    /** As the home screen shows it: metres, km from 1000 m, or miles. */
    static String distance() {
        int metres = AppUtils.calculateDistance(MainService.bandManager.steps, MainService.userSettings.userInfoHeight);
        if (MainService.userSettings.distanceUnit != 0) return String.format(Locale.US, "%.2f mi", AppUtils.metersToMiles(metres));
        return metres >= 1000 ? String.format(Locale.US, "%.1f km", metres / 1000f) : metres + " m";
    }
}
