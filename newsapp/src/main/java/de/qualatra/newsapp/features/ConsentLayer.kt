/*
 * Wraps the consent library: a lazily built SpConsentLib runs in the given activity and uses this
 * object as its SpClient, so every library event comes back through the overridden callbacks
 * below. The authId comes from the delegated storage, which creates and persists it on first read.
 * That authId is passed to the library in resume(), to web pages as a cookie on the base URL, and
 * as a query parameter on URLs. onUIReady and onUIFinished show and remove the library's views.
 * onSpFinished turns the GDPR Google consent mode analytics choice into the Firebase Analytics
 * consent setting.
 */
package de.qualatra.newsapp.features

import android.app.Activity
import android.net.Uri
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView

import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus
import com.google.firebase.analytics.FirebaseAnalytics.ConsentType
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.sourcepoint.cmplibrary.NativeMessageController
import com.sourcepoint.cmplibrary.SpClient
import com.sourcepoint.cmplibrary.SpConsentLib
import com.sourcepoint.cmplibrary.core.nativemessage.MessageStructure
import com.sourcepoint.cmplibrary.creation.delegate.spConsentLibLazy
import com.sourcepoint.cmplibrary.data.network.model.optimized.GCMStatus
import com.sourcepoint.cmplibrary.data.network.util.CampaignType
import com.sourcepoint.cmplibrary.model.ConsentAction
import com.sourcepoint.cmplibrary.model.MessageLanguage
import com.sourcepoint.cmplibrary.model.PMTab
import com.sourcepoint.cmplibrary.model.exposed.SPConsents

import de.qualatra.newsapp.common.environment
import de.qualatra.newsapp.common.log
import de.qualatra.newsapp.common.logError

import org.json.JSONObject

/**
 * Wrapper around Consent Layer
 *
 * [delegate] activity where [SpConsentLib] runs. [resume] loads the consent message.
 */
class ConsentLayer private constructor(
    private val delegate: Activity,
    private val remoteConfig: Config,
    private val propertyId: Int,
    private val storage: ConsentLayerLogicStorage
) : ConsentLayerStorage by storage, SpClient {

    /**
     * Built on first access, whichever call comes first (resume, forceOpenGDPR, destroy or a
     * callback); each later access reuses the same instance.
     */
    private val spConsentLib by spConsentLibLazy {
        activity = delegate
        spClient = this@ConsentLayer
        // Sets one GDPR campaign with the targeting pair location=DE, and messages in German; the
        // property name is the app's package name.
        config {
            accountId = 212
            // The qualifier is needed because inside the config block the bare name would point to
            // the builder's own propertyId.
            this.propertyId = this@ConsentLayer.propertyId
            propertyName = delegate.packageName
            messLanguage = MessageLanguage.GERMAN
            +(CampaignType.GDPR to listOf("location" to "DE"))
        }
    }

    fun resume() {
        // The first read of authId generates and stores it, so later launches load the message for
        // the same id.
        spConsentLib.loadMessage(authId)
    }

    // region handling key/value pair from WebView
    fun handlePageFinished(view: WebView) {
        log(environment, "ConsentLayer handlePageFinished adding javascript listener to $view")
        // Runs after the page has loaded, so the page's own scripts have had a chance to define
        // __tcfapi; if it is absent the script does nothing, and the callback only logs the
        // evaluation result.
        view.evaluateJavascript(eventListenerScript) {
            log(environment, "ConsentLayer handlePageFinished javascript listener added, returned: $it")
        }
    }

    fun setupCookie(webView: WebView) {
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.setAcceptThirdPartyCookies(webView, true)
        // Web content under baseUrl receives the same authId the native library uses; flush writes
        // the cookie store to persistent storage.
        cookieManager.setCookie(remoteConfig.baseUrl, "authId=$authId")
        cookieManager.flush()
        log(environment, "ConsentLayer added cookie with authId: $authId")
    }
    // endregion

    // region destroy session
    fun destroy() {
        spConsentLib.dispose()
    }
    // endregion

    /**
     * Manually call to show privacy manager
     */
    fun forceOpenGDPR() {
        spConsentLib.loadPrivacyManager("386022", PMTab.DEFAULT, CampaignType.GDPR)
    }

    fun appendAuthIdToUrl(url: String): String {
        // An empty URL is returned as is rather than turned into a bare query string.
        if (url.isEmpty()) {
            return url
        }
        return try {
            Uri.parse(url).buildUpon().appendQueryParameter("_sp_pass_authid", authId).build().toString()
        } catch (e: Exception) {
            logError(environment, "ConsentLayer failed to append auth ID to URL: $url", e)
            url
        }
    }

    override fun onError(error: Throwable) {
        logError(environment, "ConsentLayer on error", error)
    }

    @Deprecated("onMessageReady callback will be removed in favor of onUIReady. Currently this callback is disabled.")
    override fun onMessageReady(message: JSONObject) {
        log(environment, "ConsentLayer on Message Ready")
    }

    override fun onNativeMessageReady(message: MessageStructure, messageController: NativeMessageController) {
        log(environment, "ConsentLayer onNativeMessageReady")
    }

    override fun onNoIntentActivitiesFound(url: String) {
        log(environment, "ConsentLayer onNoIntentActivitiesFound")
    }

    /**
     * Called when the library's flow finishes for the loaded consent.
     */
    override fun onSpFinished(sPConsents: SPConsents) {
        log(environment, "ConsentLayer onSpFinished")

        val gdpr = sPConsents.gdpr
        val consent = gdpr?.consent
        val googleConsentMode = consent?.googleConsentMode

        val consentSettings = mapOf(
            ConsentType.ANALYTICS_STORAGE to if (googleConsentMode?.analyticsStorage == GCMStatus.GRANTED) {
                ConsentStatus.GRANTED
            } else {
                ConsentStatus.DENIED
            }
        )
        // Only ANALYTICS_STORAGE is passed, so other Firebase consent types are not changed here.
        Firebase.analytics.setConsent(consentSettings)
    }

    override fun onConsentReady(consent: SPConsents) {
        log(environment, "ConsentLayer on consent ready")
    }

    override fun onAction(view: View, consentAction: ConsentAction): ConsentAction {
        log(environment, "ConsentLayer on action $consentAction")
        // Passes the action back unchanged, so the library handles it as the user chose it.
        return consentAction
    }

    override fun onUIFinished(view: View) {
        log(environment, "ConsentLayer local client removing view")
        spConsentLib.removeView(view)
    }

    override fun onUIReady(view: View) {
        log(environment, "ConsentLayer local client adding view")
        spConsentLib.showView(view)
    }

    companion object {
        /**
         * The constructor is private, so this is the only way to build an instance; storage is
         * bound to the activity's preferences.
         */
        fun init(activity: Activity, remoteConfig: Config, propertyId: Int) =
            ConsentLayer(activity, remoteConfig, propertyId, ConsentLayerLogicStorage(activity))

        /**
         * When the page defines __tcfapi, registers a version-2 event listener that posts each
         * successful event's eventStatus to the page's eventObserver object; failed callbacks are
         * skipped.
         */
        private const val eventListenerScript = """
     if (typeof window.__tcfapi !== "undefined") {
        window.__tcfapi("addEventListener", 2, (tcData, success) => {
            if (!success) {
			    return;
		    }
		    eventObserver.postMessage(tcData.eventStatus);
	    });
    }
    """
    }
}
