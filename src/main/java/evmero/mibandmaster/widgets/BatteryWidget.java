package evmero.mibandmaster.widgets;

import android.appwidget.AppWidgetProvider;
import android.content.Context;

/**
 * Home-screen widget that shows the band's battery level. A tap opens the app with the action "open_battery_popup".
 */
public class BatteryWidget extends AppWidgetProvider {

    public static void update(Context context) {
        // TODO(gap) issue 7 (widgets): redraw every placed BatteryWidget with the band's battery level.
    }
}
