// Stand-in for the ad SDK's entry point; the real SDK is not served on Maven Central.
// Plain local behaviour, no network: an interstitial is a plain dialog titled "Ad" that can be
// closed; shown interstitials and WebView registrations are recorded.
package io.ixvalor.androidads

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.ContextWrapper
import android.os.Handler
import android.os.Looper
import android.util.Log

import io.ixvalor.androidads.adslots.AdSlotManagerConfig
import io.ixvalor.androidads.adslots.interstitial.InterstitialConfig
import io.ixvalor.androidads.webviewsupport.AdaWebViewSupport

object AdaAds {
    val adsInterface = AdsInterface()
}

class AdsInterface internal constructor() {
    private var config: AdSlotManagerConfig? = null
    private val shown = mutableListOf<InterstitialConfig>()
    private val registrations = mutableListOf<AdaWebViewSupport>()

    /** Interstitials shown so far, oldest first. */
    val interstitialsShown: List<InterstitialConfig> get() = shown.toList()

    /** WebViews registered so far, oldest first. */
    val webViewRegistrations: List<AdaWebViewSupport> get() = registrations.toList()

    fun setup(config: AdSlotManagerConfig) {
        this.config = config
    }

    /** Shows the interstitial once; without [setup] there is no slot and nothing is shown. */
    fun createInterstitialAdSlot(context: Context, interstitialConfig: InterstitialConfig, onlyOnce: Boolean) {
        val setup = config
        if (setup == null) {
            Log.w(TAG, "createInterstitialAdSlot before setup: no ad")
            return
        }
        val show = Runnable {
            shown += interstitialConfig
            val activity = context.findActivity()
            if (activity == null || activity.isFinishing) {
                Log.i(TAG, "interstitial ${interstitialConfig.adUnit}: no activity to show it in")
            } else {
                AlertDialog.Builder(activity)
                    .setTitle("Ad")
                    .setMessage(interstitialConfig.adUnit + if (setup.isTestMode) " (test)" else "")
                    .setPositiveButton("Close", null)
                    .show()
            }
        }
        if (Looper.myLooper() == Looper.getMainLooper()) show.run() else Handler(Looper.getMainLooper()).post(show)
    }

    internal fun register(webViewSupport: AdaWebViewSupport) {
        registrations += webViewSupport
    }

    private fun Context.findActivity(): Activity? = when (this) {
        is Activity -> this
        is ContextWrapper -> baseContext?.findActivity()
        else -> null
    }

    private companion object {
        const val TAG = "AdaAds"
    }
}
