package evmero.mibandmaster.widgets;

import android.appwidget.AppWidgetProvider;
import android.content.Context;

/**
 * Home-screen widget that shows the distance of the day. A tap opens the app with the action "open_steps_fragment".
 */
public class DistanceWidget extends AppWidgetProvider {

    public static void updateWidget(Context context) {
        // TODO(gap) issue 7 (widgets): redraw every placed DistanceWidget with the distance of the day.
    }
}
