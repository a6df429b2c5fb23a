/*
 * Turns a URL into a routing decision: the router's tryHandle picks an action, external actions
 * open a custom tab, external app, browser or photo viewer here, and the returned value tells the
 * caller whether to navigate internally, pass through or skip. For redirects, any result other
 * than Passthrough is replaced by Passthrough after the action has run.
 */
@file:JvmName("RouterKt")

package de.qualatra.newsapp.features

import android.content.Context
import android.net.Uri
import androidx.browser.customtabs.CustomTabsSession
import de.qualatra.newsapp.common.environment
import de.qualatra.newsapp.common.log
import de.qualatra.newsapp.common.openCustomTab
import de.qualatra.newsapp.common.openExternalApp
import de.qualatra.newsapp.common.openInBrowser

fun Context.processUrlThroughRouter(
    url: Uri,
    fromUrl: String? = null,
    router: Router,
    customTabsSession: CustomTabsSession?,
    isRedirect: Boolean = false
): RouterProcessing =
    with(router) {
        when (val action = tryHandle(url.toString(), fromUrl)) {
            is RouterAction.CustomTab -> {
                openCustomTab(
                    url = Uri.parse(action.uriString).buildUpon().run {
                        // Params are appended only when their key text appears nowhere in
                        // uriString; for example, key "id" is skipped for "a.com/x?id=1", and also
                        // for any URI whose path merely contains "id".
                        action.params.filter { !action.uriString.contains(it.key) }.forEach { (k, v) ->
                            appendQueryParameter(k, v)
                        }
                        build()
                    },
                    customTabsSession = customTabsSession
                )
                RouterProcessing.ProcessedExternally
            }
            RouterAction.ExternalApp -> {
                // External handlers get the original Uri, with no params added.
                openExternalApp(url)
                RouterProcessing.ProcessedExternally
            }
            RouterAction.ExternalBrowser -> {
                openInBrowser(url)
                RouterProcessing.ProcessedExternally
            }
            is RouterAction.PhotoView -> {
                // The photo viewer decodes its params from action.url, not from the incoming url.
                PhotoViewer.open(this@processUrlThroughRouter, PhotoViewer.Params.fromEncoded(action.url))
                RouterProcessing.ProcessedExternally
            }
            // Internal navigation is left to the caller; nothing is opened here.
            RouterAction.NavigationWebview -> RouterProcessing.NavigateInternally
            RouterAction.Passthrough -> RouterProcessing.Passthrough
            RouterAction.Skip -> RouterProcessing.Skipped
        }
    }.run {
        // The override comes after the action ran, so a tab, app or viewer may already be open
        // while Passthrough is returned for a redirect.
        if (isRedirect && this !is RouterProcessing.Passthrough) {
            log(environment, "Overriding $this from router to Passthrough due to redirect")
            RouterProcessing.Passthrough
        } else this
    }
