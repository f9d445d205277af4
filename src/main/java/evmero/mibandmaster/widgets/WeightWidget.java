package evmero.mibandmaster.widgets;

import android.appwidget.AppWidgetProvider;
import android.content.Context;

/**
 * Home-screen widget that shows the last weight of the main profile. A tap opens the app with the action "open_weight_fragment".
 */
public class WeightWidget extends AppWidgetProvider {

    public static void update(Context context) {
        // TODO(gap) issue 7 (widgets): redraw every placed WeightWidget with the last weight of the main profile.
    }
}
