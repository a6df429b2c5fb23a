// Part of the stand-in for the store's in-app billing service (IabHelper), which answers "not purchased".
package de.qualatra.base.brigitte.inAppPurchase;

/**
 * Store listing of an in-app product.
 */
public class SkuDetails {

    private final String price;

    SkuDetails(String price) {
        this.price = price;
    }

    /** The formatted price, e.g. "2,99 €". */
    public String getPrice() {
        return price;
    }
}
