/*
 * Click listener that does nothing; the fragment passed to its constructor is discarded.
 */
package info.selmevia.expenseManager;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
   CancelDialogListener(MonthFragment fragment) {}

   public void onClick(DialogInterface dialog, int which) {
   }
}
