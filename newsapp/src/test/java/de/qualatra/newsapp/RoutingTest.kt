/*
 * Taps links in the page's WebView and checks each route's effect: loaded in place, a new screen
 * on the stack, a Custom Tab, a chooser, a plain view intent, the photo viewer, or nothing.
 * installBrowser registers a fake https browser with the shadow package manager before start,
 * optionally with a Custom Tabs service. assertCustomTab checks the session binder and the toolbar
 * colour. Started intents are consumed one by one through started(), so each assertion sees the
 * intent the tap before it caused.
 */
package de.qualatra.newsapp

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsService
import androidx.browser.customtabs.CustomTabsSessionToken
import androidx.core.content.ContextCompat
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.qualatra.newsapp.Jobs.tapLink
import de.qualatra.newsapp.features.PhotoViewer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Links the page follows, routed by the rules of router_config.json (the RouterRules setting). */
@RunWith(AndroidJUnit4::class)
class RoutingTest : AppHarness() {

    /** A browser on the device (https links), with a Custom Tabs service if [customTabs]. */
    private fun installBrowser(customTabs: Boolean) {
        val pm = shadowOf(context.packageManager)
        val browser = ComponentName(BROWSER, "$BROWSER.Browser")
        pm.addActivityIfNotPresent(browser)
        // Matches https view intents as browsable and default, so the browser is found for outside
        // links.
        pm.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_BROWSABLE)
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("https")
        })
        // Without the service, Custom Tabs cannot connect, which leads to the chooser path in the
        // last test.
        if (!customTabs) return
        val service = ComponentName(BROWSER, "$BROWSER.Tabs")
        pm.addServiceIfNotPresent(service)
        pm.addIntentFilterForService(service, IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION))
        // Binding to the service returns the Tabs binder, so the app can open a session.
        shadowOf(context).setComponentNameAndServiceForBindService(service, Tabs().onBind(Intent()))
    }

    /** The browser's Custom Tabs service: accepts sessions. */
    class Tabs : CustomTabsService() {
        var sessions = 0
        override fun warmup(flags: Long) = true
        /**
         * Accepts every session and counts it.
         */
        override fun newSession(sessionToken: CustomTabsSessionToken) = true.also { sessions++ }
        override fun mayLaunchUrl(sessionToken: CustomTabsSessionToken, url: Uri?, extras: Bundle?, otherLikelyBundles: MutableList<Bundle>?) = true
        override fun extraCommand(commandName: String, args: Bundle?): Bundle? = null
        override fun updateVisuals(sessionToken: CustomTabsSessionToken, bundle: Bundle?) = true
        override fun requestPostMessageChannel(sessionToken: CustomTabsSessionToken, postMessageOrigin: Uri) = false
        override fun postMessage(sessionToken: CustomTabsSessionToken, message: String, extras: Bundle?) = 0
        override fun validateRelationship(sessionToken: CustomTabsSessionToken, relation: Int, origin: Uri, extras: Bundle?) = true
        override fun receiveFile(sessionToken: CustomTabsSessionToken, uri: Uri, purpose: Int, extras: Bundle?) = false
    }

    /**
     * A session binder in the extras shows the tab was launched with a connected session; the
     * toolbar takes the app's mainColor.
     */
    private fun assertCustomTab(url: String, intent: Intent?) {
        assertEquals(url, intent!!.dataString)
        assertNotNull(intent.extras!!.getBinder(CustomTabsIntent.EXTRA_SESSION))
        assertEquals(ContextCompat.getColor(context, R.color.mainColor), intent.getIntExtra(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, 0))
    }

    @Test
    fun everyRouteDoesWhatItsRuleSays() {
        installBrowser(customTabs = true)
        start()
        // javascript: and ftp: links are taken but start nothing, while a site page such as
        // horoskop/ loads in place.
        assertTrue(webView.tapLink("javascript:void(0)"))
        assertFalse(webView.tapLink(BASE + "horoskop/"))
        assertTrue(webView.tapLink("ftp://localhost/datei"))
        assertNull(started())
        assertEquals(listOf(START), stack)

        // An article link is taken and pushed as a new screen.
        assertTrue(webView.tapLink(BASE + "artikel.html"))
        assertEquals(listOf(START, BASE + "artikel.html"), stack)

        assertTrue(webView.tapLink("https://example.org/seite"))
        assertCustomTab("https://example.org/seite", started())
        // Tracking is added to abo/ links; when itm_source is already present, it is kept and only
        // itm_medium is added.
        webView.tapLink(BASE + "abo/")
        assertCustomTab(BASE + "abo/?itm_source=app&itm_medium=android", started())
        webView.tapLink(BASE + "abo/?itm_source=newsletter")
        assertCustomTab(BASE + "abo/?itm_source=newsletter&itm_medium=android", started())

        webView.tapLink("mailto:redaktion@example.org")
        started()!!.let { assertEquals(Intent.ACTION_VIEW to "mailto:redaktion@example.org", it.action to it.dataString) }
        // A PDF goes through a chooser whose target is bound to the installed browser package.
        webView.tapLink(BASE + "heft.pdf")
        started()!!.let {
            assertEquals(Intent.ACTION_CHOOSER, it.action)
            val target = it.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            assertEquals(listOf(BASE + "heft.pdf", BROWSER), listOf(target.dataString, target.`package`))
        }
        webView.tapLink(BASE + "images/bild.jpg#Foto%3A%20Jane%20Doe")
        started()!!.let {
            assertEquals(PhotoViewer.PhotoViewerActivity::class.java.name, it.component!!.className)
            assertEquals(listOf(BASE + "images/bild.jpg", "Foto: Jane Doe"), listOf(it.getStringExtra("url"), it.getStringExtra("copyright")))
        }
        // None of the outside routes added a screen.
        assertEquals(listOf(START, BASE + "artikel.html"), stack)
    }

    @Test
    fun refererDebounceAndRedirects() {
        installBrowser(customTabs = true)
        start()
        // a contest page's article links go to a custom tab with tracking, elsewhere to a new screen
        webView.loadUrl(BASE + "gewinnspiele/")
        assertTrue(webView.tapLink(BASE + "preis.html"))
        assertCustomTab(BASE + "preis.html?itm_source=app&itm_medium=android", started())
        assertEquals(listOf(START), stack)
        // Back on the start page, the same kind of link opens a new screen instead.
        webView.loadUrl(START)
        webView.tapLink(BASE + "gewinner.html")
        assertEquals(listOf(START, BASE + "gewinner.html"), stack)

        // the same link again within 2 s is not routed again, another one is, and the same after 2 s
        webView.tapLink("https://example.org/a")
        webView.tapLink("https://example.org/a")
        webView.tapLink("https://example.org/b")
        // Waits beyond the 2-second window so the same link is routed again.
        Thread.sleep(2100)
        webView.tapLink("https://example.org/b")
        // nextStartedActivity returns the most recent intent first, so the sequence is reversed
        // into tap order: a, b, b, with the repeated a dropped.
        assertEquals(listOf("https://example.org/a", "https://example.org/b", "https://example.org/b"),
            generateSequence { started() }.map { it.dataString }.toList().reversed())

        // a redirect is loaded in place: an article stays on this screen, an outside page has
        // already gone to its custom tab as well
        assertFalse(webView.tapLink(BASE + "weiter.html", redirect = true))
        assertEquals(listOf(START, BASE + "gewinner.html"), stack)
        // The outside redirect is loaded in place too, and a Custom Tab has also been started.
        assertFalse(webView.tapLink("https://example.org/c", redirect = true))
        assertCustomTab("https://example.org/c", started())
    }

    @Test
    fun withoutCustomTabsTheBrowserChooserOpens() {
        // With no Custom Tabs service the same link falls back to a chooser bound to the browser
        // package.
        installBrowser(customTabs = false)
        start()
        webView.tapLink("https://example.org/seite")
        val chooser = started()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val target = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(listOf("https://example.org/seite", BROWSER), listOf(target.dataString, target.`package`))
    }

    private companion object {
        /**
         * Used both for the fake browser's component names and for the package the chooser targets
         * must carry.
         */
        const val BROWSER = "org.example.browser"
    }
}
