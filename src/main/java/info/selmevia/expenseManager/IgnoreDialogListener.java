/*
 * Click listener with an empty body; the fragment argument is not stored.
 */
package info.selmevia.expenseManager;

import android.content.DialogInterface;

class IgnoreDialogListener implements DialogInterface.OnClickListener {
   IgnoreDialogListener(MonthFragment fragment) {}

   public void onClick(DialogInterface dialog, int which) {
   }
}
