/*
 * Reacts to the billing client finishing its connection for the upgrade screen: on success it
 * starts the product query, otherwise it hands the failed result to the activity.
 */
package info.selmevia.expenseManager;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

class BillingSetupListener implements BillingClientStateListener {
    final UpgradeActivity upgradeActivity;

    BillingSetupListener(UpgradeActivity activity) {
        this.upgradeActivity = activity;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // 0 is the billing library's OK code; any other code skips the product query.
        if (billingResult.getResponseCode() == 0) {
            UpgradeActivity.queryProducts(this.upgradeActivity);
            return;
        }
        UpgradeActivity.onBillingResult(this.upgradeActivity, billingResult);
    }

    /**
     * A dropped connection is ignored by this listener.
     */
    @Override
    public void onBillingServiceDisconnected() {
    }
}
