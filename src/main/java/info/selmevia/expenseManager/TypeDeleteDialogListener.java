/*
 * Dialog click handler that deletes the category at a captured row, unless that category was
 * marked as related to transactions.
 */
package info.selmevia.expenseManager;

import android.content.DialogInterface;
import android.widget.Toast;

class TypeDeleteDialogListener implements DialogInterface.OnClickListener
{
    final TypeListActivity activity;
    final boolean isRelated;
    final int position;
    TypeDeleteDialogListener(final TypeListActivity host, final boolean related, final int itemPosition)
    {
        activity = host;
        isRelated = related;
        position = itemPosition;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int which)
    {
        // A related category is never deleted; a short toast explains why instead.
        if (isRelated)
        {
            Toast.makeText(activity.context, R.string.cannot_delete_type_related_transaction, Toast.LENGTH_SHORT).show();
        }
        else
        {
            TypeListActivity.deleteType(activity, position);
        }
    }
}
