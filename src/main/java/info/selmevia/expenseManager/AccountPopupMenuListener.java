/*
 * Handles picks from an account row's popup menu: delete goes to a confirmation step, and the
 * main-account item marks the captured row as the default account.
 */
package info.selmevia.expenseManager;

import android.app.Activity;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

class AccountPopupMenuListener implements PopupMenu.OnMenuItemClickListener
{
    final AccountListActivity activity;
    final int position;
    AccountPopupMenuListener(final AccountListActivity host, final int itemPosition)
    {
        activity = host;
        position = itemPosition;
    }

    @Override
    public boolean onMenuItemClick(final MenuItem menuItem)
    {
        // Deletion is not done here; confirmDelete is asked first, with the row position captured
        // when the menu was built.
        if (menuItem.getItemId() == R.id.action_delete)
        {
            AccountListActivity.confirmDelete(activity, position);
        }
        else if (menuItem.getItemId() == R.id.action_main_account)
        {
            activity.setDefaultAccount(position);
            // The caller receives RESULT_OK when this list closes.
            activity.setResult(Activity.RESULT_OK);
        }
        // Returns true for every item, including ids matched by neither branch, so the menu treats
        // each click as handled.
        return true;
    }
}
