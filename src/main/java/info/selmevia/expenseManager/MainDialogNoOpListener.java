/*
 * Dialog click handler for the main screen that ignores every click; it holds the host activity
 * but takes no action.
 */
package info.selmevia.expenseManager;

import android.content.DialogInterface;

class MainDialogNoOpListener implements DialogInterface.OnClickListener
{
    final MainActivity activity;
    MainDialogNoOpListener(final MainActivity host)
    {
        activity = host;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int which)
    {
    }
}
