/*
 * Dialog click handler that turns off the preference asking for help to be shown.
 */
package info.selmevia.expenseManager;

import android.content.DialogInterface;

class MainResetDialogListener implements DialogInterface.OnClickListener
{
    final MainActivity activity;
    MainResetDialogListener(final MainActivity host)
    {
        activity = host;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int which)
    {
        // Only this flag changes; nothing else is reset here.
        AppPreferences.getInstance(activity.context).setRequireShowHelp(false);
    }
}
