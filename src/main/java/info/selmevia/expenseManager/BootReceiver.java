package info.selmevia.expenseManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Before Oreo, boot starts the service, whose onCreate reschedules jobs. From Oreo on, only the
 * backup jobs are rescheduled. Errors are swallowed.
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
            if (ExpenseUtils.isOreoOrLater() == false) {
                BGService.startBackgroundService(context);
            } else {
                BGService.restartBackupJobs(context);
            }
        }
        catch (Exception e)
        {
        }
    }
}
