/*
 * Confirm handler that deletes one MonthFragment transaction, found by its position in
 * monthTransactions. It deletes through the fragment's shared static database helper, refreshes
 * the fragment as if an activity had returned RESULT_OK, then shows a deleted message.
 */
package info.selmevia.expenseManager;

import android.app.Activity;
import android.content.DialogInterface;

import com.google.android.material.snackbar.Snackbar;

class DeleteRecordListener implements DialogInterface.OnClickListener {
   final MonthFragment fragment;
   final int position;

   DeleteRecordListener(MonthFragment monthFragment, int position) {
      fragment = monthFragment;
      this.position = position;
   }

   public void onClick(DialogInterface dialog, int which) {
      // With no loaded list nothing happens; a position out of range throws inside the try and is
      // only printed.
      if(fragment.monthTransactions != null) {
         try {
            Transaction curTran = fragment.monthTransactions.get(position);
            if(MonthFragment.dbHelper == null) {
               MonthFragment.dbHelper = new ExpenseDatabaseHelper(MonthFragment.appContext);
            }

            MonthFragment.dbHelper.deleteTransaction(curTran);
            MonthFragment.refreshAfterActivityResult(fragment, Activity.RESULT_OK, null);
            // Shown after the refresh, whose own snackbar it replaces.
            Snackbar.make(fragment.rootView, MonthFragment.appContext.getString(R.string.record_deleted), Snackbar.LENGTH_SHORT).show();
         } catch (Exception e) {
            e.printStackTrace();
            return;
         }
      }

   }
}
