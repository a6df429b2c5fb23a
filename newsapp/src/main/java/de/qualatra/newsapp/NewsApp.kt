/*
 * Sets up the process once at start: Firebase, a Timber logging tree, the shared environment with
 * a Timber-backed logger, then Koin with the Remote Config and router instances that appModule
 * receives. The router is first built from remoteConfig.routerRules as they stand before any
 * fetch. A main-thread coroutine then fetches Remote Config and hands the router the rules it now
 * holds, logging either failure and going on. remoteConfigReady is that coroutine's Job.
 */
package de.qualatra.newsapp

import android.app.Application
import com.google.firebase.FirebaseApp
import de.qualatra.newsapp.common.Environment
import de.qualatra.newsapp.common.Logger
import de.qualatra.newsapp.common.environment
import de.qualatra.newsapp.common.logError
import de.qualatra.newsapp.features.RemoteConfig
import de.qualatra.newsapp.features.Router
import de.qualatra.newsapp.features.initPushNotifications
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import timber.log.Timber

/**
 * Starts the app: logging through Timber (reported by [LoggingReportingTree]) and Koin with [appModule].
 * Firebase is initialised first, from the resource settings (google_app_id, google_api_key, ...).
 */
class NewsApp : Application() {

    /** Done once Remote Config has been fetched (or failed to) and the router holds its rules. */
    lateinit var remoteConfigReady: Job

    override fun onCreate() {
        super.onCreate()
        FirebaseApp.initializeApp(this)
        Timber.plant(LoggingReportingTree())
        // Set before the launch below, so logError inside the coroutine already goes through
        // Timber.
        environment = Environment(logger = TimberLogger)

        val remoteConfig = RemoteConfig(this)
        val router = Router(remoteConfig.routerRules)
        startKoin {
            androidContext(this@NewsApp)
            modules(appModule(remoteConfig, router))
        }
        initPushNotifications()
        // The two runCatching blocks are separate, so a failed fetch still lets updateRules run
        // with whatever rules remoteConfig holds.
        remoteConfigReady = MainScope().launch {
            runCatching { remoteConfig.init() }
                .onFailure { logError(environment, "RemoteConfig fetch failed, keeping the values at hand", it) }
            runCatching { router.updateRules(remoteConfig.routerRules) }
                .onFailure { logError(environment, "Router rules not updated", it) }
        }
    }

    /**
     * Messages go to Timber's debug level and errors to its error level, under the tag given with
     * each call.
     */
    private object TimberLogger : Logger {
        override fun logMessage(tag: String, msg: String) = Timber.tag(tag).d(msg)
        override fun logError(tag: String, msg: String) = Timber.tag(tag).e(msg)
        override fun logError(tag: String, msg: String, throwable: Throwable) = Timber.tag(tag).e(throwable, msg)
    }
}
