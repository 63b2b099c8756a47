/*
 * Sends a long press on an item to MonthFragment.onDayClicked. It returns false, so the press is
 * not marked as consumed and other handling of it can still run.
 */
package info.selmevia.expenseManager;

import android.view.View;
import android.widget.AdapterView;

class ListItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final MonthFragment host;

    ListItemLongClickListener(MonthFragment host) {
        this.host = host;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        MonthFragment.onDayClicked(host, position);
        return false;
    }
}
