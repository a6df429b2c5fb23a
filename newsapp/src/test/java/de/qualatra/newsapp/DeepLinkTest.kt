/*
 * Hands view intents to MainActivity, either at launch through start or to the running activity
 * through onNewIntent, and compares the resulting list of screen URLs in stack. link builds such
 * an intent from an optional data URI and string extras. deliver passes it to the running activity
 * and idles so that navigation finishes. The cases also show the order of precedence (contentUrl
 * extra, then url extra, then the data URI), and that a link arriving before the UI exists is
 * logged rather than shown later.
 */
package de.qualatra.newsapp

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.test.platform.app.InstrumentationRegistry
import de.qualatra.newsapp.Jobs.tapLink
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import timber.log.Timber

/** Links that start the app or reach it while it runs: extras, site links and the newsapp scheme. */
@RunWith(AndroidJUnit4::class)
class DeepLinkTest : AppHarness() {

    /**
     * A null data gives an intent with no URI, which makes extras-only links possible; every extra
     * is stored as a string.
     */
    private fun link(data: String? = null, vararg extras: Pair<String, String>) =
        Intent(Intent.ACTION_VIEW, data?.let(Uri::parse)).setClass(context, MainActivity::class.java)
            .apply { extras.forEach { (key, value) -> putExtra(key, value) } }

    private fun deliver(intent: Intent) {
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, intent)
        idle()
    }

    @Test
    fun coldStartOpensTheLinkOnTopOfTheStartPage() {
        // The newsapp scheme maps onto the site, and the ?ref=mail query does not appear in the
        // pushed URL.
        start(link("newsapp://open/rezepte/kuchen.html?ref=mail"))
        assertEquals(listOf(START, BASE + "rezepte/kuchen.html"), stack)
    }

    @Test
    fun runningAppResetsToTheStartPageAndPushesTheLink() {
        start()
        // Pushes an article first, so the test can see the stack reset back to the start page.
        webView.tapLink(BASE + "artikel.html")
        // All three sources are given: contentUrl themen/ wins over url horoskop/ and over the
        // merkliste/ data URI.
        deliver(link(BASE + "merkliste/", "contentUrl" to BASE + "themen/", "url" to BASE + "horoskop/"))
        assertEquals(listOf(START, BASE + "themen/"), stack)
        deliver(link(BASE + "merkliste/", "url" to BASE + "horoskop/"))
        assertEquals(listOf(START, BASE + "horoskop/"), stack)
        deliver(link(BASE + "merkliste/"))
        assertEquals(listOf(START, BASE + "merkliste/"), stack)
        // Neither a link to another host nor the tracking path changes the stack left by the
        // previous link.
        deliver(link("https://example.org/merkliste/"))
        deliver(link("newsapp://open/tracking/pixel"))
        assertEquals(listOf(START, BASE + "merkliste/"), stack)
    }

    @Test
    fun linkBeforeTheScreenExistsIsLoggedAndDropped() {
        val logged = mutableListOf<String>()
        val tree = object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) { logged += message }
        }
        Timber.plant(tree)
        try {
            // Created but not yet started, so the intent below arrives before the screen exists.
            val controller = Robolectric.buildActivity(MainActivity::class.java, launcher).create()
            activity = controller.get()
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, link(BASE + "themen/"))
            assertTrue(logged.any { "before the UI was set" in it })
            controller.start().resume().visible()
            idle()
            shadowOf(Looper.getMainLooper()).idle()
            // After start and resume the dropped link has not been replayed: only the start page
            // is there.
            assertEquals(listOf(START), stack)
        } finally {
            // Uprooted in finally so the collecting tree does not outlive this test.
            Timber.uproot(tree)
        }
    }
}
