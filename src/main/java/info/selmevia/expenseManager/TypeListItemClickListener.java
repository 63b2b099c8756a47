/*
 * Forwards a tap on a type list row to TypeListActivity.editType, passing the host activity and
 * the row's adapter position; the view and the row id are not used.
 */
package info.selmevia.expenseManager;

import android.view.View;
import android.widget.AdapterView;

class TypeListItemClickListener implements AdapterView.OnItemClickListener
{
    final TypeListActivity activity;
    TypeListItemClickListener(final TypeListActivity host)
    {
        activity = host;
    }

    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id)
    {
        TypeListActivity.editType(activity, position);
    }
}
