/*
 * Composes the debug drawer over a launched MainActivity and clicks through its sections in drawer
 * order, checking what each action leaves behind: the navigation controller's back stack, started
 * activities, a posted notification, a consent log line, stored preferences and a thrown
 * exception. The local click and type helpers find Compose nodes by their text, scroll to them and
 * act. click also idles the main looper, so each effect is in place before the next assertion. The
 * drawer's close callback only increments a counter, which is checked near the end.
 */
package de.qualatra.newsapp

import android.Manifest
import android.app.NotificationManager
import android.preference.PreferenceManager
import android.util.Log
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation.findNavController
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.qualatra.newsapp.Jobs.on
import de.qualatra.newsapp.features.PhotoViewer
import de.qualatra.newsapp.features.debugdrawer.ConsoleScreen
import de.qualatra.newsapp.features.debugdrawer.CrashMeException
import de.qualatra.newsapp.features.debugdrawer.DebugDrawerContent
import de.qualatra.newsapp.ui.theme.GJNewsAppTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

/**
 * The debug drawer's sections. The committed BuildConfig is a prod release, where MainActivity
 * keeps the drawer out; its content is composed here over the running MainActivity.
 */
@RunWith(AndroidJUnit4::class)
class DebugDrawerJobTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val rule = AppRule()

    @Test
    fun drawerSectionsDoTheirActions() {
        // Stored before launch so MainActivity reads it at start; RemoteConfigJobTest sets the
        // same flag the same way.
        Jobs.prefs("onboardingdata").edit().putBoolean("onboarded_navigationbar", true).commit()
        // Without this grant the Notify action could not post the notification that is looked up
        // later by its id.
        shadowOf(Jobs.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Makes the FA tag loggable at verbose, so ShadowLog records the analytics_storage=granted
        // line that is awaited after the consent is accepted.
        ShadowLog.setLoggable("FA", Log.VERBOSE)
        // Counts calls of the drawer's close callback; three are expected once the console has
        // been opened.
        var closed = 0
        Jobs.launch().use { scenario ->
            Jobs.idle(2)
            // Read on the activity and handed to the drawer, so the drawer's navigation happens on
            // the same controller the assertions inspect.
            val nav = scenario.on { it.findNavController(R.id.nav_host_container) }
            scenario.on { activity ->
                activity.addContentView(ComposeView(activity).apply {
                    setContent { GJNewsAppTheme { DebugDrawerContent(activity, nav, activity.remoteConfig) { closed++ } } }
                }, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }
            // Scrolls before clicking because later sections may lie outside the visible area. The
            // one-second idle lets navigation and activity starts settle before they are checked.
            fun click(label: String) = compose.onNodeWithText(label).performScrollTo().performClick().also { Jobs.idle() }
            // Requiring a set-text action picks the input field itself rather than other text
            // nodes that show the same label.
            fun type(label: String, text: String) =
                compose.onNode(hasSetTextAction() and hasText(label)).performScrollTo().performTextReplacement(text)
            // Each call takes one intent from the shadow application, the most recently started
            // one, and returns null once none are left.
            val started = { shadowOf(Jobs.app).nextStartedActivity }

            // App & device info
            compose.onNodeWithText("8.12.1").assertExists()
            compose.onNodeWithText("2025111215").assertExists()

            // URL override: prod builds keep the bundled base URL, which is opened on a new screen.
            type("Base URL", "http://localhost:8765/other/")
            click("Override")
            assertEquals("http://localhost:8765/", nav.currentBackStackEntry!!.arguments!!.getString("url"))
            // The graph root entry is excluded, so the 2 here is the start screen plus the screen
            // the override opened.
            assertEquals(2, nav.currentBackStack.value.count { it.destination.id != nav.graph.id })

            // URL navigate: a deep link opens a new MainActivity.
            type("URL", "newsapp://x/leben/artikel.html")
            click("Go")
            // The deep link starts MainActivity with the data string passed through unchanged.
            started().let { assertEquals(MainActivity::class.java.name to "newsapp://x/leben/artikel.html", it.component!!.className to it.dataString) }

            // Pushes: ids, then a test notification.
            click("Refresh")
            compose.onNodeWithText("100000000000").assertExists()
            type("Title", "Test")
            type("Body", "Hallo")
            type("Link", "http://localhost:8765/leben/artikel.html")
            click("Notify")
            // Notify posts under id 250521, the same id FirebaseMessagingService uses in
            // PushJobsTest.
            assertNotNull(shadowOf(Jobs.app.getSystemService(NotificationManager::class.java)).getNotification(250521))

            // Photo viewer
            click("Open photo viewer")
            assertEquals(PhotoViewer.PhotoViewerActivity::class.java.name, started().component!!.className)

            // Consent layer: the privacy manager, accepted; then the stored preferences.
            click("Show consent")
            // The consent layer is built from Views rather than Compose, so its accept button is
            // found in the activity's content view by its label.
            scenario.on { it.findViewById<ViewGroup>(android.R.id.content).find<Button> { b -> b.text == "Alle akzeptieren" }!!.performClick() }
            Jobs.until { ShadowLog.getLogsForTag("FA").any { it.msg.contains("analytics_storage=granted") } }
            // Written after consent, so the preferences dialog has this string to list.
            PreferenceManager.getDefaultSharedPreferences(Jobs.app).edit().putString("IABTCF_TCString", "CP-test").commit()
            click("Show prefs")
            ShadowDialog.getLatestDialog().window!!.decorView.find<ListView> { true }!!.performItemClick(null, 0, 0)
            Jobs.idle()
            // The list is read again from the latest dialog after its first item was clicked, and
            // it must start with the stored string.
            assertEquals("CP-test", ShadowDialog.getLatestDialog().window!!.decorView.find<ListView> { true }!!.adapter.getItem(0))

            // WebView console
            click("Open")
            assertEquals(ConsoleScreen.ConsoleActivity::class.java.name, started().component!!.className)
            assertEquals(3, closed)

            // Crash me
            val crash = compose.onNodeWithText("Crash").performScrollTo()
            // The exception may surface during the click, during Compose idling or while the
            // looper runs, so all three steps sit inside assertThrows.
            assertThrows(CrashMeException::class.java) { crash.performClick(); compose.waitForIdle(); Jobs.idle() }
        }
    }
}
