/*
 * Runnable that shows a toast with the text and duration given at construction, to be posted for
 * the upgrade screen.
 */
package info.selmevia.expenseManager;

import android.content.Context;
import android.widget.Toast;

class UpgradeToastRunnable implements Runnable
{
    final UpgradeActivity activity;
    final Context context;
    final int duration;
    final String message;
    UpgradeToastRunnable(final UpgradeActivity host, final Context ctx, final String text, final int length)
    {
        activity = host;
        context = ctx;
        message = text;
        duration = length;
    }

    @Override
    public void run()
    {
        // With a null context no toast appears; the stored activity is not used when running.
        if (context != null)
        {
            Toast.makeText(context, message, duration).show();
        }
    }
}
