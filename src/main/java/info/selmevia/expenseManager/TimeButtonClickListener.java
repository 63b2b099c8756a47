/*
 * Opens a new TimePickerFragment, tagged "Time", on the host activity's fragment manager when the
 * reminder dialog's time button is tapped. The picker edits the shared calendar and relabels that
 * button.
 */
package info.selmevia.expenseManager;

import android.view.View;

class TimeButtonClickListener implements View.OnClickListener {
    final ReminderDialogFragment fragment;

    TimeButtonClickListener(ReminderDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ReminderDialogFragment.TimePickerFragment timePickerFragment = new ReminderDialogFragment.TimePickerFragment();
        timePickerFragment.show(this.fragment.getActivity().getSupportFragmentManager(), "Time");
    }
}
