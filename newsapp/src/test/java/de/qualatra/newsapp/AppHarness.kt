package de.qualatra.newsapp

import android.app.Application
import android.content.Intent
import android.webkit.WebView
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.navigation.NavGraph
import androidx.navigation.findNavController
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Starts the app from its launcher (or a given intent) and drives its screens as a user and the page would. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class AppHarness {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val app = AppRule()

    val context: Application get() = ApplicationProvider.getApplicationContext()
    lateinit var activity: MainActivity
    private var scenario: ActivityScenario<MainActivity>? = null

    val launcher: Intent get() = context.packageManager.getLaunchIntentForPackage(context.packageName)!!

    fun start(intent: Intent = launcher): MainActivity {
        scenario = ActivityScenario.launch<MainActivity>(intent).also { it.onActivity { a -> activity = a } }
        idle()
        // the notification permission request of the start is not what the jobs look at
        while (shadowOf(activity).nextStartedActivity != null) Unit
        return activity
    }

    /**
     * Crashlytics' handler ends the process on any uncaught exception; Firebase Sessions throws one on
     * its background thread under Robolectric (its service gives no binder). The JVM's own handling is
     * kept, so such an exception is printed and the run goes on.
     */
    @Before
    fun keepTheProcess() {
        Thread.setDefaultUncaughtExceptionHandler(null)
    }

    @After
    fun close() {
        scenario?.close()
    }

    /** Lets the main looper and Compose (its effects wait in 50 ms steps for the nav host) settle. */
    fun idle() {
        Jobs.idle(3)
        compose.mainClock.advanceTimeBy(500)
        compose.waitForIdle()
    }

    val webView: WebView get() = activity.findViewById(R.id.webview_id)

    /** The URLs of the WebView screens on the back stack. */
    val stack: List<String>
        get() = activity.findNavController(R.id.nav_host_container).currentBackStack.value
            .filter { it.destination !is NavGraph }.map { it.arguments!!.getString("url")!! }

    fun started(): Intent? = shadowOf(activity).nextStartedActivity

    fun tab(title: String) = hasText(title) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)

    companion object {
        const val BASE = "http://localhost:8765/"
        const val START = BASE + "?qa=nomessage"
    }
}
