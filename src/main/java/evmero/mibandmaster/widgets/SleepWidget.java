package evmero.mibandmaster.widgets;

import android.appwidget.AppWidgetProvider;
import android.content.Context;

/**
 * Home-screen widget that shows the last night's sleep. A tap opens the app with the action "open_sleep_fragment".
 */
public class SleepWidget extends AppWidgetProvider {

    public static void updateWidget(Context context) {
        // TODO(gap) issue 7 (widgets): redraw every placed SleepWidget with the last night's sleep.
    }
}
