/*
 * Does the same as the time button's listener, for the reminder dialog's time icon. A tap shows a
 * new TimePickerFragment tagged "Time" on the host activity's fragment manager, so the icon and
 * the button open the same picker.
 */
package info.selmevia.expenseManager;

import android.view.View;

class TimeIconClickListener implements View.OnClickListener {

    final ReminderDialogFragment fragment;

    TimeIconClickListener(ReminderDialogFragment fragment){
        this.fragment = fragment;
    }


    @Override
    public void onClick(View v) {
        ReminderDialogFragment.TimePickerFragment timePickerFragment = new ReminderDialogFragment.TimePickerFragment();
        timePickerFragment.show(this.fragment.getActivity().getSupportFragmentManager(), "Time");
    }
}
