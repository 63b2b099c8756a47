/*
 * Spinner selection handler for the add-account screen; a selection reads the chosen item as text,
 * and clearing the selection does nothing.
 */
package info.selmevia.expenseManager;

import android.view.View;
import android.widget.AdapterView;

class AddAccountSpinnerListener implements AdapterView.OnItemSelectedListener
{
    final AddAccountActivity activity;
    AddAccountSpinnerListener(final AddAccountActivity host)
    {
        activity = host;
    }

    @Override
    public void onItemSelected(final AdapterView<?> adapterView, final View view, final int position, final long id)
    {
        // getItemAtPosition must return non-null here, or toString throws a NullPointerException.
        adapterView.getItemAtPosition(position).toString();
    }

    @Override
    public void onNothingSelected(final AdapterView<?> adapterView)
    {
    }
}
