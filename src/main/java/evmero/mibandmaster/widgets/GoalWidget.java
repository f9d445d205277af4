package evmero.mibandmaster.widgets;

import android.appwidget.AppWidgetProvider;
import android.content.Context;

/**
 * Home-screen widget that shows the share of the day's step goal reached. A tap opens the app with the action "open_steps_fragment".
 */
public class GoalWidget extends AppWidgetProvider {

    public static void updateWidget(Context context) {
        // TODO(gap) issue 7 (widgets): redraw every placed GoalWidget with the share of the day's step goal reached.
    }
}
