// Part of the stand-in for the store's in-app billing service (IabHelper), which answers "not purchased".
package de.qualatra.base.brigitte.inAppPurchase;

import java.util.HashMap;
import java.util.Map;

/**
 * What an inventory query returned: the owned products and the listings of the asked products.
 */
public class Inventory {

    private final Map<String, Purchase> purchases = new HashMap<>();
    private final Map<String, SkuDetails> skuDetails = new HashMap<>();

    /** The purchase of the product, or null if it is not owned. */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    /** The store listing of the product, or null if the store gave none. */
    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }
}
