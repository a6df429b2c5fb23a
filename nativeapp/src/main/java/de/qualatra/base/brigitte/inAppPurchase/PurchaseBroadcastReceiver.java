/*
 * Turns in-app purchase broadcasts into method calls: onReceive matches the intent action against
 * five fixed action strings and calls the matching hook. The hooks have empty bodies here, so a
 * subclass overrides the ones it needs. Three of the hooks receive the text stored under
 * EXTRAS_MESSAGE, and actions other than the five are ignored.
 */
package de.qualatra.base.brigitte.inAppPurchase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PurchaseBroadcastReceiver extends BroadcastReceiver {
    /**
     * Extra key read for the init-success, init-failure and purchase-failure actions;
     * getStringExtra yields null when the sender left it out.
     */
    public static final String EXTRAS_MESSAGE = "EXTRAS_MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        switch (action) {
            case "de.brigitte.mobile.android.inAppPurchase.BROADCAST_CANNOT_HANDLE_ACTIVITY_RESULT":
                onCannotHandleActivityResult();
                break;
            case "de.brigitte.mobile.android.inAppPurchase.BROADCAST_INIT_PURCHASE_SERVICE_SUCCESS":
                onInitPurchaseServiceSuccess(intent.getStringExtra(EXTRAS_MESSAGE));
                break;
            case "de.brigitte.mobile.android.inAppPurchase.BROADCAST_INIT_PURCHASE_SERVICE_FAILED":
                onInitPurchaseServiceFailed(intent.getStringExtra(EXTRAS_MESSAGE));
                break;
            case "de.brigitte.mobile.android.inAppPurchase.BROADCAST_PURCHASE_FAILED":
                onPurchaseFailed(intent.getStringExtra(EXTRAS_MESSAGE));
                break;
            case "de.brigitte.mobile.android.inAppPurchase.BROADCAST_PURCHASE_SUCCESSFUL":
                onPurchaseSuccessful();
                break;
        }
    }

    /**
     * Empty by default, so the receiver does nothing for an action until the matching hook is
     * overridden.
     */
    @SuppressWarnings("unused")
    public void onInitPurchaseServiceSuccess(String message) {

    }

    @SuppressWarnings("unused")
    public void onInitPurchaseServiceFailed(String message) {

    }

    @SuppressWarnings("unused")
    public void onPurchaseFailed(String message) {

    }

    @SuppressWarnings("unused")
    public void onPurchaseSuccessful() {

    }

    @SuppressWarnings("unused")
    public void onCannotHandleActivityResult() {

    }
}
