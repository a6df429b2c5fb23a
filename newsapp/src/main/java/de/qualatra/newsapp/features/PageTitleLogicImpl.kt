/*
 * Chooses a page title from the remote config's path-to-title rules by matching the URL path. Any
 * exception yields null.
 */
package de.qualatra.newsapp.features

import de.qualatra.newsapp.common.environment
import de.qualatra.newsapp.common.log
import java.net.URI

class PageTitleLogicImpl(private val remoteConfig: Config) : PageTitleLogic {
    override fun getPageTitle(urlString: String): String? = try {
        // Descending keys put "/sport/live" before "/sport", so the path "/sport/live/x" takes the
        // longer key's title.
        remoteConfig.barTitleRules.toSortedMap(compareByDescending { it })
            .map { it.toPair() }
            .filter {
                URI(urlString).let { uri ->
                    URI(uri.scheme, uri.authority, uri.path, null, null)
                }.let { uri ->
                    val isHtmlFile = uri.path.endsWith("html")
                    // Query and fragment are dropped first, and paths ending in html need an exact
                    // key match.
                    if (isHtmlFile) uri.path == it.first else uri.path.contains(it.first)
                }
            }
            .map { it.second }
            .firstOrNull()
            .also {
                environment.log("Using $it as page title")
            }
    } catch (e: Exception) {
        null
    }
}
