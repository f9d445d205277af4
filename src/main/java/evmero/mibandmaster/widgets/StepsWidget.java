package evmero.mibandmaster.widgets;

import android.appwidget.AppWidgetProvider;
import android.content.Context;

/**
 * Home-screen widget that shows the band's steps of the day. A tap opens the app with the action "open_steps_fragment".
 */
public class StepsWidget extends AppWidgetProvider {

    public static void updateWidget(Context context) {
        // TODO(gap) issue 7 (widgets): redraw every placed StepsWidget with the band's steps of the day.
    }
}
