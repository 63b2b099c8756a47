/*
 * Lets the user choose a reminder time in a dialog. onCreateDialog seeds the static calendar with
 * the hour and minute from AppPreferences and shows that time on the static time button. The
 * button and its icon each open TimePickerFragment, which reads and writes the same calendar and
 * relabels the button. OK saves the calendar's time, and Cancel dismisses. Because calendar and
 * timeButton are static, the picker and updateTimeButton only work after onCreateDialog has set
 * them.
 */
package info.selmevia.expenseManager;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ReminderDialogFragment extends DialogFragment {
    private View contentView;
    /**
     * A 24-hour pattern with no leading zero on the hour, so seven minutes past nine in the
     * morning shows as "9:07".
     */
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm", Locale.getDefault());
    private ImageView timeIcon;
    private static Button timeButton;
    Context context = null;
    static Calendar calendar;

    static void updateTimeButton(){
        timeButton.setText(timeFormat.format(calendar.getTime()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The context is stored before the dialog is built, since onCreateDialog takes its title,
        // button labels and preferences from it.
        this.context = getActivity();

        AppPreferences.getInstance(this.context).loadPreferences();

        if(getActivity() == null) {
            dismiss();
        }

        getArguments();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
            .setTitle(context.getString(R.string.reminder_set))
            .setPositiveButton(context.getString(R.string.ok), new ReminderOkClickListener(this))
            .setNegativeButton(context.getString(R.string.cancel),
                    new DismissDialogListener(this));


        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        contentView = inflater.inflate(R.layout.reminder_config, null);

        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Light_Dialog);

        timeButton = (Button)contentView.findViewById(R.id.btnTimeWest);
        timeButton.setOnClickListener(new TimeButtonClickListener(this));

        timeIcon = (ImageView)contentView.findViewById(R.id.ivTimeWest);
        timeIcon.setOnClickListener(new TimeIconClickListener(this));

        // Only the hour and minute come from preferences; the date and seconds keep the values
        // getInstance gave.
        calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, AppPreferences.getInstance(this.context).getOnHour());
        calendar.set(Calendar.MINUTE, AppPreferences.getInstance(this.context).getOnMin());

        timeButton.setText(timeFormat.format(calendar.getTime()));

        builder.setView(contentView);

        return builder.create();
    }

    public void attachActivity(MainActivity activity) {
    }


    /**
     * Shows a 24-hour TimePickerDialog that starts at the shared calendar's time.
     */
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, minute, true);
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            updateTimeButton();
        }
    }
}
