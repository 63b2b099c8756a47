/*
 * Purchase update callback with an empty body, so updates reported for purchases are not acted on
 * here; it only keeps a reference to MainActivity.
 */
package info.selmevia.expenseManager;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

class PurchaseUpdateListener implements PurchasesUpdatedListener
{
    final MainActivity owner;

    PurchaseUpdateListener(MainActivity paramOwner)
    {
        this.owner = paramOwner;
    }

    public void onPurchasesUpdated(BillingResult paramBillingResult, List<Purchase> paramList) {}
}
