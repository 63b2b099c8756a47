/*
 * Click handler that calls saveAccount on the host add-account screen for whatever view it is
 * attached to.
 */
package info.selmevia.expenseManager;

import android.view.View;

class AddAccountSaveClickListener implements View.OnClickListener
{
    final AddAccountActivity activity;
    AddAccountSaveClickListener(final AddAccountActivity host)
    {
        activity = host;
    }

    @Override
    public void onClick(final View view)
    {
        activity.saveAccount();
    }
}
