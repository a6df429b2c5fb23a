/*
 * Holds the section's tracking names and the steps run after an in-app purchase succeeds.
 */
package de.qualatra.base.brigitte.shoppingCard;

import android.content.Context;
import android.content.Intent;

import de.qualatra.base.brigitte.context.AppContext;

public class ShoppingUtil {

	public static final String CATEGORY_NAME = "Brigitte Shopping Days";
	public static final String IVW_CODE = "ShoppingDays//f3DBR-804Fashion/Beauty";
	
    /**
     * Stores the order id and initialises the e-mag downloader, then broadcasts the success action
     * heard by ShoppingCardFragment before tracking.
     */
    public static void onPurchaseSuccessful(Context context, String orderId) {
        AppContext.prefs().addInAppPurchase(orderId);
        EMagDownloader.INSTANCE.init();
        context.sendBroadcast(new Intent("de.brigitte.mobile.android.inAppPurchase.BROADCAST_PURCHASE_SUCCESSFUL"));
        AppContext.ga().bscSubscription(true);
        AppContext.ga().bscPurchase();
    }
}
