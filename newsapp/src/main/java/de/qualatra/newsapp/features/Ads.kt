package de.qualatra.newsapp.features

/**
 * Interval between ad impressions in milliseconds.
 */
const val AD_DELAY_MS = 600000L

/**
 * Removes the query string from a URL if it exists.
 */
internal fun trimParams(url: String?): String? =
    url?.indexOf("?")
        ?.takeIf { it != -1 }
        ?.let { url.substring(0, it) } ?: url
