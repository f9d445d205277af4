package evmero.mibandmaster.widgets;

import android.appwidget.AppWidgetProvider;
import android.content.Context;

/**
 * Home-screen widget that shows the calories of the day. A tap opens the app with the action "open_steps_fragment".
 */
public class CaloriesWidget extends AppWidgetProvider {

    public static void updateWidget(Context context) {
        // TODO(gap) issue 7 (widgets): redraw every placed CaloriesWidget with the calories of the day.
    }
}
