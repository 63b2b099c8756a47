/*
 * Holds the MainActivity given at construction. It ignores the button index, so one instance
 * behaves the same for positive, negative and neutral presses.
 */
package info.selmevia.expenseManager;

import android.content.DialogInterface;

/**
 * Routes any button of the dialog to MainActivity.openTutorialVideo.
 */
class MainActivitySecondConfirmListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainActivitySecondConfirmListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        MainActivity.openTutorialVideo(this.activity);
    }
}
