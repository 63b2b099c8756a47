/*
 * Dialog fragment that lets the user pick the day of the month on which a period starts, from 1 to
 * 31, starting at the stored AppPreferences.periodStartDay. On OK, a changed day is saved and the
 * ContextHolder listener's fragment is updated and reloaded. When the day is unchanged or no
 * listener is set, OK only closes the dialog.
 */
package info.selmevia.expenseManager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.snackbar.Snackbar;

public class PeriodStartDialog extends DialogFragment {
    /**
     * Declares no methods; the OK handler casts the listener to ContextHolder, so that is the only
     * type that can be passed in.
     */
    public interface PeriodSelectionListener {
    }

    private Context context = null;

    private PeriodSelectionListener listener;
    private NumberPicker dayPicker;

    public void setListener(PeriodSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();

        // Loaded before the static periodStartDay is read into the picker below.
        AppPreferences appPrefs = AppPreferences.getInstance(context);
        appPrefs.loadPreferences();

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_number_picker_dialog, container, false);

        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setText(context.getString(R.string.period_start));

        // getDialog() is dereferenced here and below, so the fragment must be shown as a dialog
        // rather than embedded in a layout.
        PeriodStartDialog.this.getDialog().setTitle(context.getString(R.string.period_start));

        //set OK button
        Button btnOK = (Button) view.findViewById(R.id.btnOK);

        dayPicker = (NumberPicker) view.findViewById(R.id.numberPicker);
        dayPicker.setMaxValue(31);
        dayPicker.setMinValue(1);
        dayPicker.setValue(AppPreferences.periodStartDay);
        dayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            }
        });

        //setting title
        PeriodStartDialog.this.getDialog().setTitle(context.getString(R.string.action_define_period_long));

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing focus commits a value typed into the picker's text field, so getValue
                // returns it rather than the previous value.
                dayPicker.clearFocus();

                if (null != listener) {
                    int day = dayPicker.getValue();
                    // Only a ContextHolder works here; any other implementation of the interface
                    // throws ClassCastException.
                    ContextHolder periodListener = (ContextHolder) listener;
                    // Only store and refresh when the start day actually changed
                    if (day != AppPreferences.periodStartDay) {
                        // Saved first, so updatePeriod and the refresh that follow run after the
                        // new start day is set.
                        AppPreferences.getInstance(MonthFragment.appContext).setPeriodStartDay(day);
                        periodListener.fragment.updatePeriod();
                        MonthFragment.refreshAfterActivityResult(periodListener.fragment, Activity.RESULT_OK, null);
                        // Shown after the reload, whose own snackbar it replaces.
                        Snackbar.make(periodListener.fragment.rootView,
                                MonthFragment.appContext.getString(R.string.refresh_period), Snackbar.LENGTH_SHORT).show();
                    }
                }

                // Reached in every case, including when there is no listener or the day is
                // unchanged.
                PeriodStartDialog.this.dismiss();
            }
        });

        return view;
    }
}
