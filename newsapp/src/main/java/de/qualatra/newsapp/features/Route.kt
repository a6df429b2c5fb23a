package de.qualatra.newsapp.features

/**
 * The route names a router rule may give; `native` is a Kotlin keyword, hence `native_`.
 */
@Suppress("EnumEntryName")
enum class Route {
    skip, unknown, webView, passthrough, recommend, appSettings, native_, externalApp, externalBrowser,
    internalBrowser, internalSafari, internalSafariWithTracking, detailWebView, photo;

    companion object {
        /** Maps a rule's route name to its Route; a name no Route has maps to [unknown]. */
        fun safeValueOf(name: String): Route =
            entries.firstOrNull { it.name == name || it.name == "${name}_" } ?: unknown
    }
}
