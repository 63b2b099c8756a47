/*
 * Keeps the LockActivity it was made for; onClick takes no action for any button.
 */
package info.selmevia.expenseManager;

import android.content.DialogInterface;

class LockDialogClickListener implements DialogInterface.OnClickListener
{
    final LockActivity activity;

    LockDialogClickListener(LockActivity lockActivity)
    {
        activity = lockActivity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
    }
}
