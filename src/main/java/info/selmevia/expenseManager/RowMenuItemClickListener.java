/*
 * Handles a click on a balance row's popup menu: the delete item asks the fragment to confirm
 * deleting the transaction at the row position captured when the menu was built, and every item is
 * reported as handled.
 */
package info.selmevia.expenseManager;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

class RowMenuItemClickListener
        implements PopupMenu.OnMenuItemClickListener
{
	final BalanceFragment fragment;
	final int position;

    RowMenuItemClickListener(BalanceFragment balanceFragment, int position)
    {
        fragment = balanceFragment;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        if(item.getItemId() == R.id.action_delete)
        {
            fragment.confirmDeleteTransaction(position);
        }
        return true;
    }
}
