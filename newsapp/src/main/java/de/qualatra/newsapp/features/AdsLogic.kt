package de.qualatra.newsapp.features

import android.content.Context
import android.webkit.CookieManager
import android.webkit.WebView

import com.google.android.gms.ads.identifier.AdvertisingIdClient

import de.qualatra.newsapp.common.environment
import de.qualatra.newsapp.common.log

import io.ixvalor.androidads.adslots.interstitial.InterstitialConfig
import io.ixvalor.androidads.webviewsupport.AdaWebViewSupport

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Handles logic for displaying interstitial ads to users at specific time intervals.
 *
 * Ensures ads are not shown repeatedly in a short period and excludes the base page of the app
 * and when the page is opened from a push notification.
 *
 * @param adsSetup Initializes ad slots.
 * @property adsStorage Persists the timestamp of the last displayed ad.
 * @property remoteConfig Provides configuration for the app's base URL.
 * @property currentTime Provides the current time in milliseconds.
 * @property interstitialAd Handles the display of the ad.
 * @property adUnit Identifier for the ad unit.
 */
class AdsLogic(
    adsSetup: AdsSetupWrapper,
    private val adsStorage: AdsStorage,
    private val remoteConfig: Config,
    private val currentTime: () -> Long,
    private val interstitialAd: (InterstitialConfig, Boolean) -> Unit,
    private val adUnit: String
) {
    /**
     * Initializes the ad setup with the given ad unit.
     */
    init {
        // Setup ads
        adsSetup.setup(adUnit)
    }

    /**
     * Displays an interstitial ad if an interval has elapsed since the last ad was shown
     * and the user is not on the base page.
     *
     * @param url The current page URL.
     */
    fun displayInterstitialAdIfAvailable(url: String?) {
        val now = currentTime().also {
            // A stored 0 means no ad yet and passes the interval check. With last 1,000,000 and
            // now 1,500,000, the gap of 500,000 is below 600,000, so no ad is shown.
            if (!shouldDisplayAd(it, url)) {
                // Leaves the function, so no ad is requested and the stored timestamp stays
                // unchanged.
                return
            }
        }
        // The qualified this takes the AdsLogic adUnit rather than the config's own property of
        // that name.
        val config = InterstitialConfig(false).apply { this.adUnit = this@AdsLogic.adUnit }
        interstitialAd(config, true)
        // Stored right after the request, whatever the ad network then does, so the next ad waits
        // a full AD_DELAY_MS.
        adsStorage.storeLastTimestamp(now)
    }

    /**
     * Checks if enough time has elapsed since the last ad and if the user is not on the base page or
     * when the page is opened from a push notification.
     *
     * @param now Current timestamp in milliseconds.
     * @param url The current page URL.
     * @return `true` if the ad should be shown, `false` otherwise.
     */
    private fun shouldDisplayAd(now: Long, url: String?): Boolean =
        adsStorage.lastTimestamp.let { it == 0L || now - it >= AD_DELAY_MS }
                && trimParams(url) != remoteConfig.baseUrl
                && url?.contains("utm_source=androidpush", ignoreCase = true) != true

    /**
     * Registers a WebView with the ad network.
     */
    fun finishRegistration(webView: WebView, baseUrl: String, context: Context) {
        AdaWebViewSupport(webView, baseUrl, context).finishRegistration()
    }

    /**
     * Setup cookie manager.
     */
    suspend fun setupCookie(webView: WebView, context: Context) {
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        // Third-party cookies are enabled per WebView, so this applies only to the given one.
        cookieManager.setAcceptThirdPartyCookies(webView, true)

        try {
            // getAdvertisingIdInfo blocks, so it runs on the IO dispatcher instead of the caller's
            // thread.
            val adInfo: AdvertisingIdClient.Info = withContext(Dispatchers.IO) {
                AdvertisingIdClient.getAdvertisingIdInfo(context)
            }
            if (!adInfo.isLimitAdTrackingEnabled) {
                val cookieValue = "guj_advertising_id=${adInfo.id}"
                cookieManager.setCookie(remoteConfig.baseUrl, cookieValue)
                log(environment, "AdsLogic added cookie with guj_advertising_id: ${adInfo.id}")
            } else {
                // An expiry date in the past makes the cookie store drop any previously set cookie
                // of this name.
                cookieManager.setCookie(
                    remoteConfig.baseUrl,
                    "guj_advertising_id=; expires=Thu, 01 Jan 1970 00:00:00 GMT"
                )
                log(environment, "Ad tracking is limited. Removed existing guj_advertising_id cookie.")
            }
        } catch (e: Exception) {
            // A failure here is only logged; the accept settings above stay in place and flush
            // below still runs.
            log(environment, "Error getting advertising ID: ${e.message}")
            e.printStackTrace()
        }
        // Writes in-memory cookies to persistent storage so they survive the process ending.
        cookieManager.flush()
    }
}
