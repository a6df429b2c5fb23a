package de.qualatra.newsapp

import androidx.test.core.app.ApplicationProvider
import com.google.firebase.FirebaseApp
import de.qualatra.stubserver.StubServer
import org.junit.rules.ExternalResource
import org.koin.core.context.stopKoin

/** The stand-in server on the port the URL settings name, for one test; Koin is stopped after it. */
class AppRule : ExternalResource() {
    lateinit var server: StubServer

    override fun before() {
        // Robolectric answers bindService with a null binder, so Firebase Sessions' lifecycle client
        // throws on a background thread; Crashlytics, finding no platform handler behind it, would
        // then exit the test JVM. Such exceptions are printed instead, as a plain JVM does.
        Thread.setDefaultUncaughtExceptionHandler { thread, e -> System.err.println("Uncaught in $thread: $e") }
        server = StubServer.start(8765)
    }

    override fun after() {
        server.stop()
        // Firebase keeps its apps in static state, which outlives the test's Application: the next
        // test's Application initialises a fresh one on its own context.
        FirebaseApp.getApps(ApplicationProvider.getApplicationContext()).forEach { it.delete() }
        stopKoin()
    }
}
