package info.selmevia.expenseManager;

import android.content.DialogInterface;

class IgnoreDialogListener implements DialogInterface.OnClickListener {
   IgnoreDialogListener(MonthFragment paramPilFragment) {}

   public void onClick(DialogInterface paramDialogInterface, int paramInt) {
   }
}
