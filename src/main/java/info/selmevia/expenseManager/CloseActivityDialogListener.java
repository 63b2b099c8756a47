/*
 * Dialog button handler that finishes AddTransactionActivity with RESULT_OK, so its caller sees a
 * successful result whichever button this is attached to.
 */
package info.selmevia.expenseManager;

import android.app.Activity;
import android.content.DialogInterface;

class CloseActivityDialogListener implements DialogInterface.OnClickListener {
    final AddTransactionActivity activity;

    CloseActivityDialogListener(AddTransactionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
