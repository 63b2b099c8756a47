/*
 * Billing connection callback for MainActivity: when setup reports response code 0 (OK), it
 * restores purchases through UpgradeActivity with the activity's billingClient. Other codes and
 * disconnections are ignored.
 */
package info.selmevia.expenseManager;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

class BillingSetupListener2 implements BillingClientStateListener {
   final MainActivity owner;

   BillingSetupListener2(MainActivity paramOwner) {
      this.owner = paramOwner;
   }

   public void onBillingServiceDisconnected() {
   }

   public void onBillingSetupFinished(BillingResult paramBillingResult) {
      if(paramBillingResult.getResponseCode() == 0) {
         UpgradeActivity.restorePurchases(owner, this.owner.billingClient, null);
      }

   }
}
