/*
 * Bridges messages posted by web page JavaScript to three callbacks, mapping five fixed strings to
 * consent, drawer and interstitial events.
 */
package de.qualatra.newsapp.features

import de.qualatra.newsapp.common.environment
import de.qualatra.newsapp.common.log

class JavascriptInterface(
    val consentLayerChanged: () -> Unit,
    val drawerStateChanged: (opened: Boolean) -> Unit,
    val interstitialAdPermissionChanged: (permissionToPlay: Boolean) -> Unit,
) {
    /**
     * The annotation exposes this method to JavaScript, so it runs on a WebView background thread.
     */
    @android.webkit.JavascriptInterface
    fun postMessage(value: String?) {
        environment.log("JavascriptInterface postMessage: $value")
        // Any other value, including null, is only logged.
        when (value) {
            "useractioncomplete" -> consentLayerChanged()
            "drawer:opened" -> drawerStateChanged(true)
            "drawer:closed" -> drawerStateChanged(false)
            "ads:interstitial:allowed" -> interstitialAdPermissionChanged(true)
            "ads:interstitial:forbidden" -> interstitialAdPermissionChanged(false)
        }
    }
}
