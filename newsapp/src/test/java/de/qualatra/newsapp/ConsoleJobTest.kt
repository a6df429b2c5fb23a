/*
 * Runs the main app with the console activity on top and drives the console end to end. A page
 * console message shows in the log, and typed input is evaluated in the main WebView, with its
 * JSON answer shown pretty-printed. A favourite only fills the input until Execute is tapped,
 * Share starts an activity whose inner intent carries the log, and Close finishes the console.
 * Page messages and answers are fed in through the WebView's Robolectric shadow.
 */
package de.qualatra.newsapp

import android.content.Intent
import android.webkit.ConsoleMessage
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.qualatra.newsapp.Jobs.on
import de.qualatra.newsapp.Jobs.webView
import de.qualatra.newsapp.features.debugdrawer.ConsoleScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The WebView console, started as its manifest activity over the running app. */
@RunWith(AndroidJUnit4::class)
class ConsoleJobTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val rule = AppRule()

    @Test
    fun consoleShowsPageMessagesAndRunsJavascriptOnTheTopScreen() {
        // commit writes synchronously, so the flag is stored before the app starts.
        Jobs.prefs("onboardingdata").edit().putBoolean("onboarded_navigationbar", true).commit()
        Jobs.launch().use { main ->
            Jobs.until { main.on { shadowOf(it.webView).lastLoadedUrl } != null }
            val webView = main.on { it.webView }
            ActivityScenario.launch<ConsoleScreen.ConsoleActivity>(Intent(Jobs.app, ConsoleScreen.ConsoleActivity::class.java)).use { console ->
                Jobs.idle()
                // Called directly as the WebView would for a page's console.log; LOG shows as a
                // Normal message.
                shadowOf(webView).webChromeClient.onConsoleMessage(ConsoleMessage("page says hi", "page.js", 3, ConsoleMessage.MessageLevel.LOG))
                Jobs.idle()
                compose.onNodeWithText("page says hi").assertExists()

                compose.onNode(hasSetTextAction()).performTextInput("window.answer")
                compose.onNodeWithContentDescription("Execute").performClick()
                Jobs.idle()
                // The console's input reaches the main screen's WebView, where the shadow records
                // it.
                assertEquals("window.answer", shadowOf(webView).lastEvaluatedJavascript)
                // Answers through the recorded callback as the page would, with a compact JSON
                // object string.
                shadowOf(webView).lastEvaluatedJavascriptCallback.onReceiveValue("""{"a":1}""")
                Jobs.idle()
                // Echoed input is shown with a "> " prefix.
                compose.onNodeWithText("> window.answer").assertExists()
                // prettyPrint indents by four spaces, so {"a":1} shows as three lines.
                compose.onNodeWithText("{\n    \"a\": 1\n}").assertExists()

                // a favourite stands in the input until it is sent
                compose.onNodeWithText("LoginState").performClick()
                Jobs.idle()
                compose.onNode(hasSetTextAction()).assert(hasText("GujConfig.get('loginState')"))
                // Still the earlier command, which shows that choosing the favourite evaluated
                // nothing.
                assertEquals("window.answer", shadowOf(webView).lastEvaluatedJavascript)
                compose.onNodeWithContentDescription("Execute").performClick()
                Jobs.idle()
                assertEquals("GujConfig.get('loginState')", shadowOf(webView).lastEvaluatedJavascript)

                compose.onNodeWithContentDescription("Share").performClick()
                Jobs.idle()
                // The started activity wraps the shared intent in EXTRA_INTENT, so the log text is
                // read from that inner intent.
                val shared = shadowOf(Jobs.app).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
                // The shared text joins all message texts with newlines, so it contains the page
                // message.
                assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.contains("page says hi"))

                compose.onNodeWithContentDescription("Close").performClick()
                Jobs.idle()
                // Close is bound to finish, so the console activity is finishing afterwards.
                assertTrue(console.on { it.isFinishing })
            }
        }
    }
}
