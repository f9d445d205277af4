package evmero.mibandmaster.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;

/**
 * Home-screen widget that shows the calories of the day. A tap opens the app with the action "open_steps_fragment".
 */
public class CaloriesWidget extends AppWidgetProvider {

    public static void updateWidget(Context context) {
        if (MainService.bandManager == null) return;
        WidgetViews.show(context, CaloriesWidget.class, String.valueOf(MainService.bandManager.dayCalories), R.string.widget_calories, "open_steps_fragment");
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        updateWidget(context);
    }
}
