/*
 * Background service that, on each handled intent, rebuilds the entry widget's layout and binds
 * its add button to a pending intent aimed at ActionReceiver. The widget manager is kept in a
 * static field, so it is fetched once and shared across service instances. The update goes through
 * EntryWidget's component name, so every placed instance receives the same views, and nothing is
 * built when none is placed.
 */
package info.selmevia.expenseManager;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.RemoteViews;

public class EntryWidgetService extends IntentService {

	   private static AppWidgetManager appWidgetManager;
	   private Context context;
	   private PowerManager powerManager;

	public EntryWidgetService() {
		super("EntryWidgetService");
	}

	public EntryWidgetService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		context = this;
	      
	      if (appWidgetManager == null) {
	          appWidgetManager = AppWidgetManager.getInstance(this);
	      }
	      
	      if(powerManager==null) {
	    	  powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
	      }
	      
	      RemoteViews views;
	      ComponentName componentName;
	      PendingIntent actionPendingIntent;
	      Intent actionIntent;
	      
          componentName = new ComponentName(context, EntryWidget.class);
          // getAppWidgetIds returns an empty array when no EntryWidget is on the home screen, so
          // this check skips building views that nothing would show.
          if (appWidgetManager.getAppWidgetIds(componentName).length > 0) {
        	  views = new RemoteViews(context.getPackageName(), R.layout.entry_widget);
              
          	actionIntent = new Intent(context, ActionReceiver.class);
          	actionPendingIntent = com.android.lock.PendingIntentHelper.getBroadcast(context, 1, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
              views.setOnClickPendingIntent(R.id.btnAdd, actionPendingIntent );

              appWidgetManager.updateAppWidget(componentName, views);
          }
	}
	
 }
