package evmero.mibandmaster.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;

/**
 * Home-screen widget that shows the band's steps of the day. A tap opens the app with the action "open_steps_fragment".
 */
public class StepsWidget extends AppWidgetProvider {

    public static void updateWidget(Context context) {
        if (MainService.bandManager == null) return;
        WidgetViews.show(context, StepsWidget.class, String.valueOf(MainService.bandManager.steps), R.string.widget_steps, "open_steps_fragment");
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        updateWidget(context);
    }
}
