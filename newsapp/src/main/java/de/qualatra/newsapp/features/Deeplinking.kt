package de.qualatra.newsapp.features

import android.content.Intent
import android.net.Uri

import de.qualatra.newsapp.common.environment
import de.qualatra.newsapp.common.log
import de.qualatra.newsapp.common.logError
import de.qualatra.newsapp.common.unDeeplinkUrl

/**
 * Determine if an [Intent] is a deep linking one and needs to be handled in the app
 *
 * @return Uri for new webview handling, null if it doesn't need to be handled
 */
fun determineDeepLink(intent: Intent?, baseUrl: String, deeplinkScheme: String): Uri? {
    log(environment, "Determining deeplink for $intent")
    log(environment, "with extras ${intent?.extras?.keySet()?.joinToString()}")
    val deeplinkUrl: Uri? = extractUrl(intent, baseUrl, deeplinkScheme)?.let { url ->
        runCatching {
            Uri.parse(url)
        }.onFailure {
            logError(environment, "error parsing url!", it)
        }.getOrNull()
    }
    log(environment, "Extracted url: $deeplinkUrl")
    return deeplinkUrl
}

/**
 * Extract a potential url to be deeplinked, taken from the "contentUrl" or "url" extras or from
 * the [Intent] data, the latter only if it contains the base url.
 */
private fun extractUrl(intent: Intent?, baseUrl: String, deeplinkScheme: String): String? {
    val fromContentUrl: String? = intent?.extras?.getString("contentUrl")?.unDeeplinkUrl(baseUrl, deeplinkScheme)
    val fromURL = intent?.extras?.getString("url")?.unDeeplinkUrl(baseUrl, deeplinkScheme)
    // Only the intent data must contain baseUrl after unDeeplinkUrl; the extras are not checked.
    val fromDataUrl = intent?.data?.toString()?.unDeeplinkUrl(baseUrl, deeplinkScheme)?.takeIf {
        it.contains(baseUrl)
    }
    // Priority is contentUrl, then url, then the intent data; null if none gives a value.
    return listOfNotNull(fromContentUrl, fromURL, fromDataUrl).firstOrNull()
}
