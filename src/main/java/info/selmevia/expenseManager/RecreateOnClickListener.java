/*
 * Handles the OK button of the post-restore dialog on the main screen.
 */
package info.selmevia.expenseManager;

import android.content.DialogInterface;

/**
 * After a restore, OK rebuilds the main screen so it shows the restored data.
 */
class RecreateOnClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    RecreateOnClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // recreate destroys and rebuilds the activity, so its onCreate runs again and loads the
        // data afresh.
        activity.recreate();
    }
}
