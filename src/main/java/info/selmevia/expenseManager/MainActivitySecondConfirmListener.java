package info.selmevia.expenseManager;

import android.content.DialogInterface;

/**
 * Routes any button of the dialog to MainActivity.onSecondConfirmAccepted.
 */
class MainActivitySecondConfirmListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainActivitySecondConfirmListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        MainActivity.onSecondConfirmAccepted(this.activity);
    }
}
