/*
 * Long-press handler for the type list that opens a popup menu anchored to the pressed row.
 */
package info.selmevia.expenseManager;

import android.view.View;
import android.widget.AdapterView;

class TypeListItemLongClickListener implements AdapterView.OnItemLongClickListener
{
    final TypeListActivity activity;
    TypeListItemLongClickListener(final TypeListActivity host)
    {
        activity = host;
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> adapterView, final View view, final int position, final long id)
    {
        TypeListActivity.showPopupMenu(activity, view, position);
        // Returning true consumes the press, so no normal item click follows it.
        return true;
    }
}
