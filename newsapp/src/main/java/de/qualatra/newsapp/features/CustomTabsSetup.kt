/*
 * Keeps a Custom Tabs connection in step with a host activity's lifecycle. ON_START picks a
 * browser package that supports Custom Tabs and binds to it. Once connected, it opens a session,
 * warms up the browser and asks it to validate a handle-all-URLs relationship for baseUrl; the
 * result is only logged. ON_STOP unbinds and clears the connection and session, and ON_DESTROY
 * drops the host reference. Other code reads session, which stays null until the service connects
 * and again after ON_STOP.
 */
package de.qualatra.newsapp.features

import android.content.ComponentName
import android.content.Context
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsCallback
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsService
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import de.qualatra.newsapp.common.environment
import de.qualatra.newsapp.common.getCustomTabsPackages
import de.qualatra.newsapp.common.log
import de.qualatra.newsapp.common.logError

/**
 * [LifecycleEventObserver] that attaches to the lifecycle of a host [AppCompatActivity] in order
 * to warm up and validate the custom tabs connection once view is showed. Maintains properly
 * the session.
 */
class CustomTabsSetup(host: AppCompatActivity, private val remoteConfig: Config) : LifecycleEventObserver {

    /**
     * Set in onStart before binding and cleared in onStop; it marks whether there is something to
     * unbind.
     */
    private var connection: CustomTabsServiceConnection? = null
    var session: CustomTabsSession? = null
    /**
     * Nullable so it can be released in onDestroy.
     */
    private var host: AppCompatActivity? = host

    init {
        // Constructing the object is enough to start; the lifecycle replays the events up to the
        // host's current state to a newly added observer.
        host.lifecycle.addObserver(this)
        log(environment, "CustomTabsSetup INIT")
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        log(environment, "CustomTabsSetup onStateChanged $event")
        when (event) {
            Lifecycle.Event.ON_START -> this.onStart()
            Lifecycle.Event.ON_STOP -> this.onStop()
            Lifecycle.Event.ON_DESTROY -> this.onDestroy()
            else -> {}
        }
    }

    private fun onStart() {
        val callback: CustomTabsCallback = object : CustomTabsCallback() {
            override fun onRelationshipValidationResult(
                relation: Int,
                requestedOrigin: Uri,
                result: Boolean,
                extras: Bundle?
            ) {
                log(environment, "CustomTabsSetup onRelationshipValidationResult: $result")
            }
        }
        connection = object : CustomTabsServiceConnection() {
            override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
                // newSession can return null, so the calls below use a safe call on session.
                this@CustomTabsSetup.session = client.newSession(callback)

                // Warms up the browser process ahead of launching a tab; 0 means no flags.
                client.warmup(0)
                session?.validateRelationship(
                    CustomTabsService.RELATION_HANDLE_ALL_URLS,
                    Uri.parse(remoteConfig.baseUrl),
                    null
                )
            }

            override fun onServiceDisconnected(componentName: ComponentName) {}
        }
        // After ON_DESTROY the host is gone and nothing is bound.
        val host = this.host ?: return
        val context: Context = host

        val packageNames = context.getCustomTabsPackages()
        log(environment, "CustomTabsSetup getCustomTabsPackages ${packageNames.joinToString()}")
        // With ignoreDefault set to true, the user's default browser gets no preference; the
        // result is null if no listed package supports Custom Tabs.
        val packageName = CustomTabsClient.getPackageName(context, packageNames, true)
        if (packageName == null) {
            logError(environment, "CustomTabsSetup no package found!! Disconnecting from lifecycle.")
            // Without a browser there is nothing to bind, so the observer stops receiving
            // lifecycle events.
            host.lifecycle.removeObserver(this)
            return
        }
        log(environment, "CustomTabsSetup binding to package $packageName")
        CustomTabsClient.bindCustomTabsService(context, packageName, connection!!)
    }

    private fun onStop() {
        log(environment, "CustomTabsSetup disconnecting...")
        // Unbinding depends on connection, which is set as soon as binding starts.
        if (connection != null) {
            host?.unbindService((connection)!!)
            // Clearing both means a repeated ON_STOP does nothing, and the next ON_START builds a
            // new connection.
            connection = null
            session = null
        }
    }

    private fun onDestroy() {
        // The observer no longer holds a reference to the destroyed activity.
        host = null
    }

}
