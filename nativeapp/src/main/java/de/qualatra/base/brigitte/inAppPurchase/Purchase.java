// Part of the stand-in for the store's in-app billing service (IabHelper), which answers "not purchased".
package de.qualatra.base.brigitte.inAppPurchase;

/**
 * An owned in-app product as the store reports it.
 */
public class Purchase {

    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
