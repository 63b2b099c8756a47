package info.selmevia.expenseManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Before Oreo, boot starts the service, whose onCreate reschedules jobs. From Oreo on, the
 * backup jobs and the reminder alarm are rescheduled here. Errors are swallowed.
 */
public class BootReceiver extends BroadcastReceiver
{

    public BootReceiver()
    {
    }

    public void onReceive(Context context, Intent intent)
    {
        try
        {
            if (AppUtils.isOreoOrLater() == false) {
                BGService.startBackgroundService(context);
            } else {
                BGService.restartBackupJobs(context);
                // A reboot clears the reminder alarm, and the service that re-arms it is not
                // started from here on Oreo and later.
                AppUtils.rescheduleReminder(context);
            }
        }
        catch (Exception e)
        {
        }
    }
}
