/*
 * Copies a date picked in a date dialog into the add-transaction activity's calendar, keeping its
 * time of day, then has the activity refresh its date and budget views.
 */
package info.selmevia.expenseManager;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

class AddTransactionDateSetListener
        implements DatePickerDialog.OnDateSetListener
{
	final AddTransactionActivity activity;

    AddTransactionDateSetListener(AddTransactionActivity addTransactionActivity)
    {
        activity = addTransactionActivity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
    {
    	activity.calendar.set(Calendar.YEAR, year);
    	// DatePicker months are zero-based like Calendar.MONTH, so the value is stored without any
    	// offset.
    	activity.calendar.set(Calendar.MONTH, monthOfYear);
    	activity.calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

    	activity.updateDateView();
    	activity.refreshBudgetViews();
    }
}
