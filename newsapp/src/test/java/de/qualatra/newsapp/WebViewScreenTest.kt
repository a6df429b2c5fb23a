/*
 * Robolectric tests of the app's WebView screen, each starting it through AppHarness.start and
 * then driving the WebView's shadow, its chrome and web clients and the activity's back
 * dispatcher. The harness supplies webView, activity, stack, idle and the START and BASE URLs, and
 * the tests idle the main looper before reading the state the screen has changed.
 */
package de.qualatra.newsapp

import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.WindowInsetsController
import android.webkit.HttpAuthHandler
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.widget.EditText
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.android.material.textfield.TextInputLayout
import de.qualatra.newsapp.Jobs.postFromPage
import de.qualatra.newsapp.Jobs.tapLink
import de.qualatra.newsapp.common.AppEvent
import de.qualatra.newsapp.common.Bus
import de.qualatra.newsapp.common.PageLoadedEvent
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The WebView screen: settings, progress, cached page, refresh, back, fullscreen video, sign-in, page hooks. */
@RunWith(AndroidJUnit4::class)
class WebViewScreenTest : AppHarness() {

    @Test
    fun browsesWithTheAppsSettingsAndKeepsThePageOnReturn() {
        start()
        // Kept to show, after going back, that the same WebView object returns and not a new one.
        val first = webView
        assertTrue(first.settings.javaScriptEnabled && first.settings.domStorageEnabled)
        // The app appends its own token to the user agent; the message shows the actual string if
        // the end differs.
        assertTrue(first.settings.userAgentString, first.settings.userAgentString.endsWith(" NewsApp/8.12.1"))
        val agent = first.settings.userAgentString
        val loaded = shadowOf(first).lastLoadedUrl
        // The start URL is loaded with the consent layer's auth id appended as _sp_pass_authid.
        assertTrue(loaded, loaded.startsWith("$START&_sp_pass_authid="))
        assertTrue(activity.findViewById<View>(R.id.swipeToRefresh).width > 0)

        val progress = activity.findViewById<ProgressBar>(R.id.progressBar)
        // At 42 the bar shows that value; at 100 it hides and goes back to 0.
        shadowOf(first).webChromeClient.onProgressChanged(first, 42)
        assertEquals(View.VISIBLE to 42, progress.visibility to progress.progress)
        shadowOf(first).webChromeClient.onProgressChanged(first, 100)
        assertEquals(View.INVISIBLE to 0, progress.visibility to progress.progress)

        // Opening an article and going back must not reload the first page: its last loaded URL
        // and user agent stay the same, and it only gets a script that dispatches app:adreload-pi.
        webView.tapLink(BASE + "artikel.html")
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertSame(first, webView)
        assertEquals(loaded, shadowOf(first).lastLoadedUrl)
        assertEquals("window.GujEventObserver.dispatch('app:adreload-pi');", shadowOf(first).lastEvaluatedJavascript)
        assertEquals(agent, first.settings.userAgentString)
    }

    @Test
    fun pullToRefreshReloadsUnlessThePagesDrawerIsOpen() {
        start()
        val refresh = activity.findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh)
        // A pull down the page; the layout starts refreshing and, once its spinner has settled (a
        // drawn animation, which is not drawn here), calls its listener.
        fun pull(): Boolean {
            val down = SystemClock.uptimeMillis()
            fun touch(action: Int, y: Float) =
                refresh.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, refresh.width / 2f, y, 0))
            touch(MotionEvent.ACTION_DOWN, 10f)
            // Twenty moves of 30 px carry the finger from y 10 to 610, a pull of 600 px, enough to
            // start a refresh.
            for (step in 1..20) touch(MotionEvent.ACTION_MOVE, 10f + step * 30f)
            touch(MotionEvent.ACTION_UP, 610f)
            // A refused pull, as with the drawer open, leaves isRefreshing false.
            if (!refresh.isRefreshing) return false
            // The listener is read from the private mListener field and called directly instead of
            // waiting for the spinner to settle.
            SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
                .let { (it.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh() }
            idle()
            return true
        }
        assertTrue(pull())
        // One pull gives one reload, and the screen stops the spinner itself afterwards.
        assertEquals(1, shadowOf(webView).reloadInvocations)
        assertFalse(refresh.isRefreshing)

        // While the page reports its drawer open, a pull does not start refreshing; once it is
        // closed a pull reloads again, bringing the count to 2.
        webView.postFromPage("drawer:opened")
        assertFalse(pull())
        webView.postFromPage("drawer:closed")
        assertTrue(pull())
        assertEquals(2, shadowOf(webView).reloadInvocations)
    }

    @Test
    fun backGoesThroughPageHistoryThenScreensThenFinishes() {
        start()
        webView.tapLink(BASE + "artikel.html")
        // Two history entries let the WebView go back once inside the article, so the first back
        // uses goBack instead of leaving the screen.
        shadowOf(webView).pushEntryToHistory(BASE + "artikel.html")
        shadowOf(webView).pushEntryToHistory(BASE + "artikel-2.html")
        val article = webView
        fun back() = activity.onBackPressedDispatcher.onBackPressed().also { idle() }

        back()
        assertEquals(1, shadowOf(article).goBackInvocations)
        // After that first back the stack still holds both screens; the second back leaves only
        // START, and the third finishes the activity.
        assertEquals(2, stack.size)
        back()
        assertEquals(listOf(START), stack)
        assertFalse(activity.isFinishing)
        back()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun fullscreenVideoCoversTheScreenAndProtectedMediaIsGranted() {
        start()
        val chrome = shadowOf(webView).webChromeClient
        val controller = activity.window.insetsController!!
        // Saved to check that closing the video restores the bars' behaviour.
        val behaviour = controller.systemBarsBehavior
        val video = View(activity)
        var hidden = false
        assertNull(chrome.defaultVideoPoster)

        // The video view is added straight to the decor view, the bars switch to showing
        // transiently on swipe, and a default poster is now supplied.
        chrome.onShowCustomView(video, WebChromeClient.CustomViewCallback { hidden = true })
        assertSame(activity.window.decorView, video.parent)
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, controller.systemBarsBehavior)
        assertNotNull(chrome.defaultVideoPoster)

        // Hiding removes the view, restores the saved behaviour and calls the callback the WebView
        // passed in.
        chrome.onHideCustomView()
        assertNull(video.parent)
        assertEquals(behaviour, controller.systemBarsBehavior)
        assertTrue(hidden)

        val answers = mutableListOf<String>()
        fun ask(vararg resources: String) = chrome.onPermissionRequest(object : PermissionRequest() {
            override fun getOrigin() = Uri.parse(BASE)
            override fun getResources() = arrayOf(*resources)
            override fun grant(granted: Array<String>) { answers += "grant " + granted.joinToString() }
            override fun deny() { answers += "deny" }
        })
        // From audio capture plus protected media only protected media is granted; a request for
        // video capture alone is denied.
        ask(PermissionRequest.RESOURCE_AUDIO_CAPTURE, PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID)
        ask(PermissionRequest.RESOURCE_VIDEO_CAPTURE)
        assertEquals(listOf("grant ${PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID}", "deny"), answers)
    }

    @Test
    fun siteSignInProceedsWithUserAndPasswordOrCancels() {
        start()
        val answers = mutableListOf<String>()
        val handler = object : HttpAuthHandler() {
            override fun proceed(username: String, password: String) { answers += "$username:$password" }
            override fun cancel() { answers += "cancel" }
        }
        // Each sign-in raises the auth request, fills both fields of the dialog and presses one
        // button; the handler records proceed with user and password, or cancel.
        fun signIn(button: Int, user: String = "", password: String = "") {
            shadowOf(webView).webViewClient.onReceivedHttpAuthRequest(webView, handler, "localhost", "site")
            idle()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.findViewById<TextInputLayout>(R.id.auth_dialog_user)!!.editText!!.setText(user)
            dialog.findViewById<TextInputLayout>(R.id.auth_dialog_password)!!.editText!!.setText(password)
            dialog.getButton(button).performClick()
            idle()
            assertFalse(dialog.isShowing)
        }
        // Positive proceeds with the typed credentials; negative cancels even with empty fields.
        signIn(AlertDialog.BUTTON_POSITIVE, "anna", "geheim")
        signIn(AlertDialog.BUTTON_NEGATIVE)
        assertEquals(listOf("anna:geheim", "cancel"), answers)
    }

    @Test
    fun finishedPageIsReportedAndGetsTheConsentListener() {
        start()
        val events = mutableListOf<AppEvent>()
        // UNDISPATCHED starts the collector at once, before the page load, so an event emitted
        // during it is not missed.
        val scope = MainScope()
        scope.launch(start = CoroutineStart.UNDISPATCHED) { GlobalContext.get().get<Bus>().events.collect { events += it } }
        // A successful page load played through the client callbacks must post PageLoadedEvent on
        // the Bus and evaluate a script that uses __tcfapi.
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks()
        webView.loadUrl(BASE + "horoskop/")
        idle()
        // Cancelled before the asserts so the collector does not outlive the test.
        scope.cancel()
        assertTrue(events.toString(), PageLoadedEvent in events)
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("__tcfapi"))
    }
}
