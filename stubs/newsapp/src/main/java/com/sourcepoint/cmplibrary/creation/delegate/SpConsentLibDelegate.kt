// Stand-in for the consent (CMP) library's creation DSL (spConsentLibLazy { ... }); the real library is not served on Maven Central.
package com.sourcepoint.cmplibrary.creation.delegate

import android.app.Activity

import com.sourcepoint.cmplibrary.SpClient
import com.sourcepoint.cmplibrary.SpConsentLib
import com.sourcepoint.cmplibrary.data.network.util.CampaignType
import com.sourcepoint.cmplibrary.model.MessageLanguage

/** Builds the [SpConsentLib] on first access of the returned [Lazy]. */
fun spConsentLibLazy(block: SpConsentLibBuilder.() -> Unit): Lazy<SpConsentLib> =
    lazy { SpConsentLibBuilder().apply(block).build() }

class SpConsentLibBuilder {
    var activity: Activity? = null
    var spClient: SpClient? = null
    private var spConfig = SpConfigBuilder()

    fun config(block: SpConfigBuilder.() -> Unit) {
        spConfig = SpConfigBuilder().apply(block)
    }

    internal fun build() = SpConsentLib(
        requireNotNull(activity) { "activity is not set" },
        requireNotNull(spClient) { "spClient is not set" },
        spConfig
    )
}

class SpConfigBuilder {
    var accountId: Int = 0
    var propertyId: Int = 0
    var propertyName: String = ""
    var messLanguage: MessageLanguage? = null

    /** Campaigns with their targeting parameters. */
    val campaigns = mutableMapOf<CampaignType, List<Pair<String, String>>>()

    operator fun Pair<CampaignType, List<Pair<String, String>>>.unaryPlus() {
        campaigns[first] = second
    }
}
