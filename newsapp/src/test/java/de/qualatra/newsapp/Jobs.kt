package de.qualatra.newsapp

import android.app.Activity
import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import de.qualatra.newsapp.features.JavascriptInterface
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/** Starting the app and acting on it as a user or the page would. */
object Jobs {
    val app: NewsApp get() = ApplicationProvider.getApplicationContext()

    /** The launcher intent, as Android starts the app. */
    fun launch(): ActivityScenario<MainActivity> =
        ActivityScenario.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

    fun idle(seconds: Long = 1) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** Runs the main looper (and waits for background work) until [done] holds. */
    fun until(timeoutMs: Long = 15_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            idle()
            Thread.sleep(20)
        }
    }

    fun <A : Activity, T> ActivityScenario<A>.on(block: (A) -> T): T {
        var result: T? = null
        onActivity { result = block(it) }
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    /** The WebView of the screen on top. */
    val MainActivity.webView: WebView
        get() = supportFragmentManager.findFragmentById(R.id.nav_host_container)!!
            .childFragmentManager.primaryNavigationFragment!!.requireView().findViewById(R.id.webview_id)

    /** What the page sends through its `eventObserver.postMessage(...)`. */
    fun WebView.postFromPage(message: String) {
        (shadowOf(this).getJavascriptInterface("eventObserver") as JavascriptInterface).postMessage(message)
        idle()
    }

    /** A link tap on the page (or a [redirect] to [url]), as the WebView reports it to its client; true = the app took it. */
    fun WebView.tapLink(url: String, redirect: Boolean = false): Boolean = shadowOf(this).webViewClient.shouldOverrideUrlLoading(this, object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = redirect
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders(): Map<String, String> = emptyMap()
    }).also { idle() }

    fun prefs(name: String) = app.getSharedPreferences(name, 0)
}
