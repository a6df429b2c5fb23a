/*
 * Receives the three outcome callbacks of the EMS SDK for an interstitial advert, logs each one,
 * and reduces them to two hooks: success, or failure for both the empty and the error result.
 * Subclasses override the empty hooks, and onAnyResult runs after the specific hook on every
 * outcome.
 */
package de.qualatra.android.generic.advert;

import de.qualatra.ems.mobile.sdk.controllers.IOnAdEmptyListener;
import de.qualatra.ems.mobile.sdk.controllers.IOnAdErrorListener;
import de.qualatra.ems.mobile.sdk.controllers.IOnAdSuccessListener;
import de.velbefen.android.generic.util.Log;

import java.io.Serializable;

public class InterstitialAdErrorHandler implements IOnAdSuccessListener, IOnAdEmptyListener, IOnAdErrorListener, Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public void onAdSuccess() {
        Log.debug("adverts", "Interstitial advert successfully called");
        onInterstitialSuccess();
        onAnyResult();
    }

    @Override
    public void onAdEmpty() {
        Log.debug("adverts", "Interstitial advert is empty");
        // An empty result counts as a failure, just like an error.
        onInterstitialFailed();
        onAnyResult();
    }

    @Override
    public void onAdError(String msg, Throwable throwable) {
        Log.error("adverts", "Interstitial advert returned error: " + msg, throwable);
        onInterstitialFailed();
        onAnyResult();
    }

    @Override
    public void onAdError(String msg) {
        // Forwards with a null throwable, so both error forms share the same logging and hooks.
        onAdError(msg, null);
    }

    /** called when either of the above three methods was called */
    public void onAnyResult() {

    }

    /** on success */
    public void onInterstitialSuccess() {

    }

    /** when interstitial advert is empty or an error occurred */
    public void onInterstitialFailed() {

    }
}
