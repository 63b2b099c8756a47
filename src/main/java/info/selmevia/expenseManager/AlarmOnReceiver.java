/*
 * Handles a reminder alarm broadcast. It wakes the device with a full wake lock, reloads the app
 * preferences, shows the reminder notification through AppUtils and schedules the next alarm. The
 * lock is released on both the normal and the failure path, and each release checks isHeld first.
 */
package info.selmevia.expenseManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

public class AlarmOnReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager.WakeLock screenLock = null;

        try {
            PowerManager pManager = ((PowerManager) context.getSystemService(Context.POWER_SERVICE));
            // FULL_WAKE_LOCK together with ACQUIRE_CAUSES_WAKEUP turns the screen on, not only the
            // CPU; FULL_WAKE_LOCK is deprecated, hence the suppression.
            @SuppressWarnings("deprecation")
            int fullWakeLockFlag = PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP;
            screenLock = pManager.newWakeLock(fullWakeLockFlag, context.getClass().getCanonicalName());
            screenLock.acquire();
            Log.d("moneybb", "@AlarmOnReceiver");
            AppPreferences appPreferences = AppPreferences.getInstance(context);
            // Preferences are loaded first so the notification and the next alarm use the current
            // saved settings.
            appPreferences.loadPreferences();
            AppUtils.showReminderNotification(context);
            AppUtils.scheduleAlarm(context, true, true);

            try {
                if (screenLock != null && screenLock.isHeld()) {
                    screenLock.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (screenLock != null && screenLock.isHeld()) {
                    screenLock.release();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }
}
