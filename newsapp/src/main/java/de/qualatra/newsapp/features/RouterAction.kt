package de.qualatra.newsapp.features

/**
 * Action to take for a URL, as decided by [Router]
 */
sealed class RouterAction {
    /**
     * Open URL in a Custom Tab, appending [params] as query parameters
     */
    internal data class CustomTab(
        val uriString: String,
        val params: Map<String, String> = mapOf(),
    ) : RouterAction()

    /**
     * Open link in external app
     */
    internal object ExternalApp : RouterAction()

    /**
     * Open URL in external browser
     */
    internal object ExternalBrowser : RouterAction()

    /**
     * Navigate within the WebView
     */
    internal object NavigationWebview : RouterAction()

    /**
     * Pass the URL through without special handling
     */
    internal object Passthrough : RouterAction()

    /**
     * Skip URL completely (handling not specified)
     */
    internal object Skip : RouterAction()

    /**
     * Open URL in the photo viewer
     */
    internal data class PhotoView(
        val url: String,
    ) : RouterAction()

    /**
     * Only the class name is printed, so logs of CustomTab and PhotoView omit the URL and params.
     */
    override fun toString(): String = this::class.java.simpleName

    companion object {
        /**
         * Being a when expression, every Route value must map to an action here; several collapse
         * to Passthrough.
         */
        fun from(rule: RouterRule, urlString: String): RouterAction = when (rule.route) {
            Route.skip -> Skip
            Route.unknown, Route.webView, Route.passthrough, Route.recommend, Route.appSettings, Route.native_ -> Passthrough
            Route.externalApp -> ExternalApp
            Route.externalBrowser -> ExternalBrowser
            Route.internalBrowser, Route.internalSafari -> CustomTab(urlString)
            // The params are appended only when their key is absent from the URL, e.g. a plain URL
            // gains ?itm_source=app&itm_medium=android.
            Route.internalSafariWithTracking -> CustomTab(
                urlString,
                params = mapOf("itm_source" to "app", "itm_medium" to "android")
            )
            Route.detailWebView -> NavigationWebview
            Route.photo -> PhotoView(urlString)
        }
    }
}
