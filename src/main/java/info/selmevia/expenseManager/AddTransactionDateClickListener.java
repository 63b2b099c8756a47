package info.selmevia.expenseManager;

import android.app.DatePickerDialog;
import android.view.View;

import java.util.Calendar;

class AddTransactionDateClickListener implements View.OnClickListener {
    final AddTransactionActivity activity;

    AddTransactionDateClickListener(AddTransactionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        new DatePickerDialog(activity.context, new AddTransactionDateSetListener(activity),
                activity.calendar.get(Calendar.YEAR), activity.calendar.get(Calendar.MONTH),
                activity.calendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}
