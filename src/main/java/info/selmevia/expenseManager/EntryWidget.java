/*
 * Keeps every placed entry widget showing a layout whose add button sends a broadcast to
 * ActionReceiver. refreshWidgets sends an explicit broadcast to this provider, and onReceive
 * rebuilds the views through onUpdate whenever at least one widget is placed. onUpdate caches the
 * AppWidgetManager in a static field that all provider instances share.
 */
package info.selmevia.expenseManager;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.RemoteViews;

public class EntryWidget extends AppWidgetProvider {
    /**
     * Static, so a manager fetched during one broadcast is reused by later provider instances in
     * the same process; onUpdate sets it before it is first read.
     */
    private static AppWidgetManager widgetManager;

    private PowerManager powerManager;

    public EntryWidget() {
    }

    /**
     * The intent carries no action, so super.onReceive dispatches nothing for it and only the id
     * check in onReceive triggers the rebuild.
     */
    public static void refreshWidgets(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, EntryWidget.class);
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context, EntryWidget.class);
        // The ids come from the component, not from the intent, so an action-less refresh still
        // finds every placed widget.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
        if (appWidgetIds.length > 0) {
            onUpdate(context, appWidgetManager, appWidgetIds);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        if (context != null) {
            if (widgetManager == null) {
                widgetManager = AppWidgetManager.getInstance(context);
            }

            if (powerManager == null) {
                powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            }
        }

        ComponentName componentName = new ComponentName(context, EntryWidget.class);

        int[] placedWidgetIds = widgetManager.getAppWidgetIds(componentName);
        int widgetCount = placedWidgetIds.length;
        if (widgetCount > 0) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.entry_widget);

            Intent intent = new Intent(context, ActionReceiver.class);
            // Request code 1 with FLAG_UPDATE_CURRENT keeps one pending intent across rebuilds
            // instead of adding a new one each time.
            PendingIntent pi = com.android.lock.PendingIntentHelper.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            remoteViews.setOnClickPendingIntent(R.id.btnAdd, pi);

            // Updating by component name applies the same views to every placed instance, not only
            // to the ids passed in.
            widgetManager.updateAppWidget(componentName, remoteViews);
        }
    }
}
