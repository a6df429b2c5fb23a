/*
 * Starts the launcher activity under Robolectric and checks the first screen: the "Horoskop" text
 * exists and the WebView's last loaded URL is the stub server's start page. AppRule provides the
 * stub server and clears Firebase and Koin after the test, and the screen is then saved as an
 * image.
 */
package de.qualatra.newsapp

import android.content.Context
import android.os.Looper
import android.webkit.WebView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import java.time.Duration
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Starts the app as Android does: the manifest's Application, then its launcher activity. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    /**
     * The empty rule starts no activity itself; it works on the one ActivityScenario launches.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val app = AppRule()

    @Test
    fun launcherShowsTabsAndLoadsTheStartPage() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        ActivityScenario.launch<MainActivity>(launch).use { scenario ->
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            compose.waitForIdle()
            compose.onNodeWithText("Horoskop").assertExists()
            scenario.onActivity { activity ->
                val url = shadowOf(activity.findViewById<WebView>(R.id.webview_id)).lastLoadedUrl
                // Only the prefix is checked, so the value after _sp_pass_authid= may be anything;
                // the url is the failure message.
                assertTrue(url, url.startsWith("http://localhost:8765/?qa=nomessage&_sp_pass_authid="))
                Screen.report(activity, compose, File("target/screens/newsapp-start.png"))
            }
        }
    }
}
