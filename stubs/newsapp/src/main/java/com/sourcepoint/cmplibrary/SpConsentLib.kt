// Stand-in for the consent (CMP) library's main object; the real library is not served on Maven Central.
// Plain local behaviour, no network: a simple consent message view with "accept all" / "reject all".
package com.sourcepoint.cmplibrary

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.sourcepoint.cmplibrary.creation.delegate.SpConfigBuilder
import com.sourcepoint.cmplibrary.data.network.model.optimized.GCMStatus
import com.sourcepoint.cmplibrary.data.network.util.CampaignType
import com.sourcepoint.cmplibrary.model.ConsentAction
import com.sourcepoint.cmplibrary.model.PMTab
import com.sourcepoint.cmplibrary.model.exposed.GDPRConsent
import com.sourcepoint.cmplibrary.model.exposed.GoogleConsentMode
import com.sourcepoint.cmplibrary.model.exposed.SPConsents
import com.sourcepoint.cmplibrary.model.exposed.SPGDPR

/**
 * [loadMessage] shows the consent message once per auth id (the choice is kept in the app's
 * preferences, later calls report the kept choice), [loadPrivacyManager] always shows it. The
 * message view goes to the client through [SpClient.onUIReady]; a button press reports
 * onAction, onConsentReady, onUIFinished and onSpFinished, with analytics storage GRANTED on
 * accept and DENIED on reject.
 */
class SpConsentLib internal constructor(
    private val activity: Activity,
    private val spClient: SpClient,
    private val config: SpConfigBuilder
) {
    private val handler = Handler(Looper.getMainLooper())
    private val prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    private var authId: String? = null
    private var shownView: View? = null
    private var disposed = false

    fun loadMessage(authId: String) {
        this.authId = authId
        onMain {
            val stored = prefs.getString(key(authId), null)
            if (stored == null) {
                spClient.onUIReady(messageView(TITLE_MESSAGE))
            } else {
                val consents = consents(GCMStatus.valueOf(stored))
                spClient.onConsentReady(consents)
                spClient.onSpFinished(consents)
            }
        }
    }

    /**
     * Every call shows the same local view here, and pmId, pmTab and campaignType are ignored. The
     * real consent library loads the privacy manager that pmId names.
     */
    fun loadPrivacyManager(pmId: String, pmTab: PMTab, campaignType: CampaignType) {
        onMain { spClient.onUIReady(messageView(TITLE_PRIVACY_MANAGER)) }
    }

    fun showView(view: View) {
        if (disposed || view.parent != null) return
        val content: ViewGroup? = activity.findViewById(android.R.id.content)
        if (content == null) {
            spClient.onError(IllegalStateException("activity has no content view"))
            return
        }
        content.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        shownView = view
    }

    fun removeView(view: View) {
        (view.parent as? ViewGroup)?.removeView(view)
        if (shownView === view) shownView = null
    }

    fun dispose() {
        disposed = true
        handler.removeCallbacksAndMessages(null)
        shownView?.let { removeView(it) }
    }

    private fun onMain(action: () -> Unit) {
        if (disposed) return
        if (Looper.myLooper() == Looper.getMainLooper()) action() else handler.post { if (!disposed) action() }
    }

    private fun key(authId: String) = "${config.accountId}/${config.propertyId}/$authId"

    /**
     * Only the Google Consent Mode analytics storage status is set in this stub. The real
     * library's GDPR consent also carries the consent string, TC data and per-vendor grants.
     */
    private fun consents(analyticsStorage: GCMStatus) = SPConsents(
        if (CampaignType.GDPR in config.campaigns) {
            SPGDPR(GDPRConsent(GoogleConsentMode(analyticsStorage)))
        } else {
            null
        }
    )

    private fun decide(view: View, accepted: Boolean) {
        if (disposed) return
        val status = if (accepted) GCMStatus.GRANTED else GCMStatus.DENIED
        authId?.let { prefs.edit().putString(key(it), status.name).apply() }
        val consents = consents(status)
        spClient.onAction(view, ConsentAction(CampaignType.GDPR, accepted))
        spClient.onConsentReady(consents)
        spClient.onUIFinished(view)
        spClient.onSpFinished(consents)
    }

    private fun messageView(title: String): View {
        val root = FrameLayout(activity)
        root.setBackgroundColor(0x99000000.toInt())
        // Keeps touches from reaching the page below while the message is shown.
        root.isClickable = true
        val box = LinearLayout(activity)
        box.orientation = LinearLayout.VERTICAL
        box.setBackgroundColor(Color.WHITE)
        val padding = (16 * activity.resources.displayMetrics.density).toInt()
        box.setPadding(padding, padding, padding, padding)
        box.addView(TextView(activity).apply {
            text = title
            textSize = 20f
            setTextColor(Color.BLACK)
        })
        box.addView(TextView(activity).apply {
            text = BODY
            setTextColor(Color.DKGRAY)
        })
        box.addView(Button(activity).apply {
            text = ACCEPT_ALL
            setOnClickListener { decide(root, true) }
        })
        box.addView(Button(activity).apply {
            text = REJECT_ALL
            setOnClickListener { decide(root, false) }
        })
        root.addView(box, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM
        ))
        return root
    }

    private companion object {
        const val PREFS = "consent_standin"
        const val TITLE_MESSAGE = "Datenschutz"
        const val TITLE_PRIVACY_MANAGER = "Datenschutz-Einstellungen"
        const val BODY = "Wir verwenden Cookies und ähnliche Techniken für Analyse und Werbung."
        const val ACCEPT_ALL = "Alle akzeptieren"
        const val REJECT_ALL = "Alle ablehnen"
    }
}
