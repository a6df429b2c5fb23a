/*
 * Bundles one widget entry's kicker, headline, footer, link string and image URL.
 */
package de.qualatra.newsapp.features

import java.net.URL

data class WidgetItem(
    val kicker: String,
    val headline: String,
    val footer: String,
    val linkUrl: String,
    val image: URL
)
