/*
 * Dialog click handler for the type list that ignores every click; it holds the host activity but
 * takes no action for any button.
 */
package info.selmevia.expenseManager;

import android.content.DialogInterface;

class TypeDialogNoOpListener implements DialogInterface.OnClickListener
{
    final TypeListActivity activity;
    TypeDialogNoOpListener(final TypeListActivity host)
    {
        activity = host;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int which)
    {
    }
}
