/*
 * Opens a new time picker on each click, starting at the hour and minute of
 * AddTransactionActivity's calendar and using the device's 24-hour setting. The chosen time goes
 * to the listener given at construction, not to the calendar directly.
 */
package info.selmevia.expenseManager;

import android.app.TimePickerDialog;
import android.text.format.DateFormat;
import android.view.View;

import java.util.Calendar;

class TimePickerClickListener implements View.OnClickListener {
    final AddTransactionActivity activity;
    final TimePickerDialog.OnTimeSetListener listener;

    TimePickerClickListener(AddTransactionActivity activity, TimePickerDialog.OnTimeSetListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        new TimePickerDialog(activity.context, listener, activity.calendar.get(Calendar.HOUR_OF_DAY), activity.calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(activity.context)).show();
    }
}
