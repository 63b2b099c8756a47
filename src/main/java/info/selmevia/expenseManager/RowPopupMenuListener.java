/*
 * Handles a row's popup menu using the position captured at construction. Delete asks
 * MonthFragment to confirm removal of that row, and view opens it for editing. Every item,
 * including unmatched ones, is reported as handled.
 */
package info.selmevia.expenseManager;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

class RowPopupMenuListener implements PopupMenu.OnMenuItemClickListener {
    final MonthFragment host;
    final int position;

    RowPopupMenuListener(MonthFragment host, int position) {
        this.host = host;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {
            MonthFragment.confirmDeleteTransaction(host, position);
        } else if (item.getItemId() == R.id.action_view) {
            MonthFragment.openEditTransaction(host, position);
        }
        return true;
    }
}
