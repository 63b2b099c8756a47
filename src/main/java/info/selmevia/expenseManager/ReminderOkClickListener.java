package info.selmevia.expenseManager;

import android.content.DialogInterface;

import java.util.Calendar;

class ReminderOkClickListener implements DialogInterface.OnClickListener {

    final ReminderDialogFragment fragment;

    ReminderOkClickListener(ReminderDialogFragment fragment){
        this.fragment = fragment;
    }


    /**
     * Saves the hour and minute currently held in the shared static calendar, which the time
     * picker edits, as the reminder time, and moves the reminder alarm to it.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        int hour = ReminderDialogFragment.calendar.get(Calendar.HOUR_OF_DAY);
        int min = ReminderDialogFragment.calendar.get(Calendar.MINUTE);

        AppPreferences.getInstance(fragment.context).setOnHour(hour);
        AppPreferences.getInstance(fragment.context).setOnMin(min);
        // The pending alarm still holds the old time, so it is set again at the new one.
        AppUtils.rescheduleReminder(fragment.context);
    }
}
