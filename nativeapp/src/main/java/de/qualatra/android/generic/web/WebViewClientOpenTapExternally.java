package de.qualatra.android.generic.web;

/**
 * Communicate with {@link android.webkit.WebViewClient} and {@link android.webkit.WebView} through class hierarchy for instance for tracdelight.
 */
public interface WebViewClientOpenTapExternally {

    /**
     * The next link loaded shortly after this call is opened in an external browser instead of the WebView.
     */
    void shouldOverrideNextUrlAndOpenExternally();
}
