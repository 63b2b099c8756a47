/*
 * Handles the "yes" button of the incomplete-pattern dialog on the lock screen.
 */
package info.selmevia.expenseManager;

import android.content.DialogInterface;

/**
 * "Yes" to leaving with an incomplete pattern: the screen closes and nothing is saved.
 */
class IncompletePatternYesListener implements DialogInterface.OnClickListener {
    final LockActivity activity;

    IncompletePatternYesListener(LockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // finish is the only step, so no pattern is stored.
        this.activity.finish();
    }
}
