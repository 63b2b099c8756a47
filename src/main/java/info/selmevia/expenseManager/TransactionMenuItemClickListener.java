/*
 * Handles a row's popup menu. The delete item opens the delete confirmation for the row position
 * captured when the menu was built, and every item click is reported as handled.
 */
package info.selmevia.expenseManager;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

class TransactionMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
  final TransactionListFragment fragment;
  final int position;

  TransactionMenuItemClickListener(TransactionListFragment fragment, int position) {
    this.fragment = fragment;
    this.position = position;
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    if (item.getItemId() == R.id.action_delete) {
      TransactionListFragment.confirmDelete(fragment, position);
    }
    return true;
  }
}
