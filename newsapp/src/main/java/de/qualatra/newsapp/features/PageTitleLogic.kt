/*
 * Maps a URL string to a page title, or null if none applies.
 */
package de.qualatra.newsapp.features

interface PageTitleLogic {
    fun getPageTitle(urlString: String): String?
}
