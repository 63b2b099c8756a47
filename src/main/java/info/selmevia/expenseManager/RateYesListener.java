package info.selmevia.expenseManager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.safedk.android.utils.Logger;

class RateYesListener implements DialogInterface.OnClickListener {
   final MainActivity owner;

   RateYesListener(MainActivity owner) {
      this.owner = owner;
   }

   public void onClick(DialogInterface dialog, int which) {
      Uri uri = Uri.parse("market://details?id=" + this.owner.getPackageName());
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);

      try {
         startActivity(owner, intent);
      } catch (ActivityNotFoundException e) {
         ;
      }

      AppPreferences.getInstance(this.owner.context).setAskRate(false);
   }

   /**
    * Writes a debug log line, then starts the intent; a null intent is skipped.
    */
   public static void startActivity(Activity activity, Intent intent)
   {
      Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
      if (intent == null)
      {
         return;
      }
      else {
         activity.startActivity(intent);
      }
   }
}
