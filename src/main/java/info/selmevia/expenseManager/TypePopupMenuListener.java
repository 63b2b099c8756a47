/*
 * Handles picks from a type row's popup menu; only the delete item acts, asking for confirmation
 * before deleting the captured row.
 */
package info.selmevia.expenseManager;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

class TypePopupMenuListener implements PopupMenu.OnMenuItemClickListener
{
    final TypeListActivity activity;
    final int position;
    TypePopupMenuListener(final TypeListActivity host, final int itemPosition)
    {
        activity = host;
        position = itemPosition;
    }

    @Override
    public boolean onMenuItemClick(final MenuItem menuItem)
    {
        if (menuItem.getItemId() == R.id.action_delete)
        {
            TypeListActivity.confirmDeleteType(activity, position);
        }
        // Other items are ignored but still reported as handled.
        return true;
    }
}
