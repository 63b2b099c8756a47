/*
 * On the decline button, it switches off the ask-rate preference through AppPreferences, using the
 * activity's context.
 */
package info.selmevia.expenseManager;

import android.content.DialogInterface;

class RateNoListener implements DialogInterface.OnClickListener {
   final MainActivity activity;

   RateNoListener(MainActivity activity) {
      this.activity = activity;
   }

   public void onClick(DialogInterface dialog, int which) {
      AppPreferences.getInstance(this.activity.context).setAskRate(false);
   }
}
