package evmero.mibandmaster.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import java.util.Locale;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import unnamed.AppUtils;
import unnamed.WeightDatabase;

/**
 * Home-screen widget that shows the last weight of the main profile. A tap opens the app with the action "open_weight_fragment".
 */
public class WeightWidget extends AppWidgetProvider {

    public static void update(Context context) {
        if (MainService.userSettings == null) return;
        WidgetViews.show(context, WeightWidget.class, weight(context), R.string.widget_weight, "open_weight_fragment");
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        update(context);
    }

    /** The main profile's last weight in the settings' unit. */
    static String weight(Context context) {
        float kg = WeightDatabase.getLastWeight();
        if (kg == -1f) return context.getString(R.string.widget_no_data);
        boolean lbs = MainService.userSettings.distanceUnit == 1;
        return String.format(Locale.US, "%.1f ", lbs ? AppUtils.kilogramsToPounds(kg) : kg) + context.getString(lbs ? R.string.lbs : R.string.kg);
    }
}
