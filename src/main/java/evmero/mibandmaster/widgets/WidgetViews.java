/*
 * Fills the shared one-value widget layout for any widget provider class and pushes it to every
 * placed widget of that provider.
 */
package evmero.mibandmaster.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.R;

/**
 * Draws a value widget (layout widget_value): the value, its label, and a tap that opens the app with
 * the widget's action (MainActivity handles "open_*").
 */
public class WidgetViews {
    public static void show(Context context, Class<?> provider, String value, int label, String action) {
        if (context == null) return;
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Nothing is built when the context or manager is missing or when no widget of this
        // provider is on the home screen.
        int[] ids = manager == null ? null : manager.getAppWidgetIds(new ComponentName(context, provider));
        if (ids == null || ids.length == 0) return;
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_value);
        views.setTextViewText(R.id.widget_value, value);
        views.setTextViewText(R.id.widget_label, context.getString(label));
        Intent intent = new Intent(context, MainActivity.class).setAction(action);
        // Request code 0 is shared by all widgets, but intents that differ in action yield
        // distinct PendingIntents, so each action keeps its own tap target.
        views.setOnClickPendingIntent(R.id.widget_block, PendingIntent.getActivity(context, 0, intent, 0));
        manager.updateAppWidget(ids, views);
    }
}
