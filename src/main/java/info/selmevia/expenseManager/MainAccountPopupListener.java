/*
 * Handles picks from the account popup on the main screen, for the account captured when the menu
 * was built: it either makes that account the main one and refreshes the screen, or opens that
 * account for editing.
 */
package info.selmevia.expenseManager;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

class MainAccountPopupListener implements PopupMenu.OnMenuItemClickListener
{
    final MainActivity activity;
    final Account account;
    MainAccountPopupListener(final MainActivity host, final Account selectedAccount)
    {
        activity = host;
        account = selectedAccount;
    }

    @Override
    public boolean onMenuItemClick(final MenuItem menuItem)
    {
        if (menuItem.getItemId() == R.id.action_main_account)
        {
            // Runs in this order: reset the supplement account to the chosen id, then
            // reloadAll(false), then the balance header, then the data.
            activity.resetSupplementAccount(account.id);
            activity.reloadAll(false);
            activity.refreshBalanceHeader();
            activity.reloadData();
        }
        else if (menuItem.getItemId() == R.id.action_edit_account)
        {
            // The editor opens on the account captured when the menu opened.
            activity.openAddAccount(account.id);
        }
        // Every item, matched or not, is reported as handled.
        return true;
    }
}
