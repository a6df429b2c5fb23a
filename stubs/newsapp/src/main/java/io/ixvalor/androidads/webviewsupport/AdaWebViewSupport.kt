// Stand-in for the ad SDK's WebView support; the real SDK is not served on Maven Central.
package io.ixvalor.androidads.webviewsupport

import android.content.Context
import android.webkit.WebView

import io.ixvalor.androidads.AdaAds

class AdaWebViewSupport(val webView: WebView, val baseUrl: String, val context: Context) {
    /** Records the WebView as registered with the ad SDK. */
    fun finishRegistration() {
        AdaAds.adsInterface.register(this)
    }
}
