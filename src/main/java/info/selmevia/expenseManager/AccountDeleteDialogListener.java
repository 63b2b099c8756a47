package info.selmevia.expenseManager;

import android.app.Activity;
import android.content.DialogInterface;

class AccountDeleteDialogListener implements DialogInterface.OnClickListener
{
    final AccountListActivity activity;
    final int position;
    AccountDeleteDialogListener(final AccountListActivity host, final int itemPosition)
    {
        activity = host;
        position = itemPosition;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int which)
    {
        AccountListActivity.deleteAccount(activity, position);
        // RESULT_OK after deleting lets whoever opened this list know the accounts may have
        // changed.
        activity.setResult(Activity.RESULT_OK);
    }
}
