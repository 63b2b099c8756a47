/*
 * Text watcher for the add-account screen that re-checks the day-budget field on every text
 * change; the before and after callbacks do nothing.
 */
package info.selmevia.expenseManager;

import android.text.Editable;
import android.text.TextWatcher;

class AddAccountFirstTextWatcher implements TextWatcher
{
    final AddAccountActivity activity;
    AddAccountFirstTextWatcher(final AddAccountActivity host)
    {
        activity = host;
    }

    @Override
    public void afterTextChanged(final Editable editable)
    {
    }

    @Override
    public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after)
    {
    }

    @Override
    public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count)
    {
        // It always checks the host's dayBudgetEdit, whichever field it is attached to, and runs
        // after the new characters are in place.
        AddAccountActivity.checkNumberInput(activity, activity.dayBudgetEdit);
    }
}
