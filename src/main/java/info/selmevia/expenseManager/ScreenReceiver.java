/*
 * Receives the screen on/off broadcasts and writes each action to the debug log.
 */
package info.selmevia.expenseManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Registered by BGService for SCREEN_ON and SCREEN_OFF, which reach only receivers registered at
 * run time. Nothing in the app acts on them, so they are only logged.
 */
public class ScreenReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Logs the action name only; the intent carries no other data that is read here.
        Log.d("moneybb", "ScreenReceiver: " + intent.getAction());
    }
}
