/*
 * Holder for one store product's text, price and flags, which start false, with billing details
 * null until assigned.
 */
package info.selmevia.expenseManager;

import com.android.billingclient.api.ProductDetails;

public class ProductInfo {
    String productId;
    String title;
    String description;
    String price;
    boolean owned = false;
    boolean pending = false;
    ProductDetails productDetails = null;
}
