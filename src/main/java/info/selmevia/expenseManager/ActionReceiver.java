/*
 * Handles a broadcast by opening the app. On the first launch it starts MainActivity; otherwise it
 * opens AddTransactionActivity in quick widget mode, first starting the background service on
 * versions before Oreo if no instance exists. Preferences are loaded before the static firstLaunch
 * flag is read.
 */
package info.selmevia.expenseManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ActionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any failure is printed and the broadcast is otherwise dropped.
        try {
            AppPreferences appPreferences = AppPreferences.getInstance(context);
            appPreferences.loadPreferences();

            if (AppPreferences.firstLaunch) {
                Intent i = new Intent();
                i.setClass(context, MainActivity.class);
                // NEW_TASK is required because a receiver's context is not an activity.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                
                context.startActivity(i);
            } else {
                if (!AppUtils.isOreoOrLater()) {
                    if (BGService.instance == null) {
                        BGService.startBackgroundService(context);
                    }
                }

                Intent i = new Intent();
                i.setClass(context, AddTransactionActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Both extras are set so the transaction screen opens in its widget and quick
                // entry mode.
                i.putExtra("bWidgetMode", true);
                i.putExtra("quick", true);
                
                context.startActivity(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
