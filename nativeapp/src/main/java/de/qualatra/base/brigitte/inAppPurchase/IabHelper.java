// Stand-in for the store's in-app billing service: answers "not purchased".
package de.qualatra.base.brigitte.inAppPurchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import de.velbefen.android.generic.util.Log;

import java.util.List;

/**
 * Stand-in for the store's in-app billing service (the Play billing service is not available
 * here). It answers "not purchased": setup succeeds, inventory queries return an inventory without
 * purchases or listings, and a purchase flow ends with "billing unavailable". Results arrive on the
 * main thread, after the call returns, as the store's answers would.
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean debugLogging;
    private boolean setupDone;
    private boolean disposed;

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public boolean setupDone() {
        return setupDone;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        deliver(new Runnable() {
            @Override
            public void run() {
                setupDone = true;
                if (listener != null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
                }
            }
        });
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final QueryInventoryFinishedListener listener,
                                    final List<String> moreSkus) {
        logDebug("Querying inventory, sku details: " + querySkuDetails + ", skus: " + moreSkus);
        deliver(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onQueryInventoryFinished(
                            new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), new Inventory());
                }
            }
        });
    }

    public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String extraData) {
        logDebug("Purchase of " + sku + " asked.");
        deliver(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing unavailable, " + sku + " not purchased."), null);
                }
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        deliver(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED,
                            "Item not owned: " + (purchase == null ? null : purchase.getSku())));
                }
            }
        });
    }

    /**
     * No purchase flow starts an activity here, so no activity result belongs to this helper.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        logDebug("Disposing.");
        setupDone = false;
        disposed = true;
    }

    /** Runs the answer on the main thread, unless the helper was disposed meanwhile. */
    private void deliver(final Runnable answer) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!disposed) {
                    answer.run();
                }
            }
        });
    }

    private void logDebug(String message) {
        if (debugLogging) {
            Log.debug("IabHelper: " + message);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}
