/*
 * Billing callback that fills UpgradeActivity's shared products list from one product-details
 * response. Each entry keeps the original ProductDetails alongside the display fields, so later
 * purchase code can reach the library object. Items are appended to whatever the list already
 * holds, and the restore and refresh steps run once per response, after every product has been
 * added.
 */
package info.selmevia.expenseManager;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;

import java.util.List;

/**
 * Turns each returned product into a ProductInfo for the upgrade screen, then restores purchases
 * and refreshes the UI.
 */
class UpgradeProductDetailsListener implements ProductDetailsResponseListener {
    final UpgradeActivity upgradeActivity;

    UpgradeProductDetailsListener(UpgradeActivity upgradeActivity) {
        this.upgradeActivity = upgradeActivity;
    }

    @Override
    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> list) {
        String formattedPrice;
        UpgradeActivity.ensureActivity(this.upgradeActivity);
        for (ProductDetails productDetails : list) {
            String productId = productDetails.getProductId();
            UpgradeActivity upgradeActivity2 = this.upgradeActivity;
            ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
            if (upgradeActivity2 == null) {
                throw null;
            }
            // Products without a one-time offer, such as subscription products, get an empty price
            // string instead of null.
            if (oneTimePurchaseOfferDetails != null) {
                formattedPrice = oneTimePurchaseOfferDetails.getFormattedPrice();
            } else {
                formattedPrice = "";
            }
            productDetails.getProductType();
            String title = productDetails.getTitle();
            // Strip the app name suffix that Play appends in parentheses
            if (title.contains("(")) {
                // Cuts at the first "(": a title of "Pro Upgrade (Expenses)" becomes "Pro Upgrade
                // " with its trailing space kept, and a title without "(" is left unchanged.
                title = title.substring(0, title.indexOf("("));
            }
            String description = productDetails.getDescription();
            ProductInfo productItem = new ProductInfo();
            productItem.productId = productId;
            productItem.title = title;
            productItem.description = description;
            productItem.price = formattedPrice;
            productItem.productDetails = productDetails;
            this.upgradeActivity.products.add(productItem);
        }
        UpgradeActivity upgradeActivity3 = this.upgradeActivity;
        // Restore runs after the loop so it receives the complete list built from this response,
        // together with the activity's billing client.
        UpgradeActivity.restorePurchases(upgradeActivity3, upgradeActivity3.billingClient, this.upgradeActivity.products);
        // The refresh comes last, so the screen is redrawn only after both the list and the
        // restore have run.
        this.upgradeActivity.refreshUi();
    }
}
