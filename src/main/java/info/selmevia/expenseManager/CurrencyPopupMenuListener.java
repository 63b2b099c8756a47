/*
 * Handles picks from a currency row's popup menu; only the delete item has an action, which asks
 * for confirmation before deleting the captured row.
 */
package info.selmevia.expenseManager;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

class CurrencyPopupMenuListener implements PopupMenu.OnMenuItemClickListener
{
    final CurrencyListActivity activity;
    final int position;
    CurrencyPopupMenuListener(final CurrencyListActivity host, final int itemPosition)
    {
        activity = host;
        position = itemPosition;
    }

    @Override
    public boolean onMenuItemClick(final MenuItem menuItem)
    {
        if (menuItem.getItemId() == R.id.action_delete)
        {
            CurrencyListActivity.confirmDeleteCurrency(activity, position);
        }
        // Items other than delete are ignored, yet the click is still reported as handled.
        return true;
    }
}
