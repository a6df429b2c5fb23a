/*
 * Collects Android-side helpers for opening links, toggling system bars, rewriting URLs, logging
 * and bridging WebView JavaScript callbacks into a Flow. Links go to a Custom Tab when a session
 * exists and otherwise to a browser chooser that leaves out this app. hideSystemUI returns a
 * UIPreviousState that must later be passed to showSystemUI to undo exactly what was changed.
 * resolveRedirects and unDeeplinkUrl both build their results through buildUrl. All logging goes
 * through the environment extensions near the end, which share one tag.
 */
package de.qualatra.newsapp.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.webkit.WebView

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsService
import androidx.browser.customtabs.CustomTabsSession
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData

import arrow.core.Either

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

import de.qualatra.newsapp.BuildConfig
import de.qualatra.newsapp.R
import de.qualatra.newsapp.features.Config
import de.qualatra.newsapp.features.JavascriptInterface

import io.ktor.http.URLBuilder

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

import kotlin.time.TimeSource
import kotlin.time.measureTimedValue

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * Functions for android-specific functionality.
 */

fun Config.getInitialUrl() = "$baseUrl?qa=nomessage"

fun Context.openExternalApp(url: Uri) =
    startActivity(Intent(Intent.ACTION_VIEW, url))

fun Context.openInBrowser(url: Uri) =
    openBrowserExcludingOwnApp(Intent(Intent.ACTION_VIEW, url))

/**
 * With no session, the link still opens, but in an external browser via openInBrowser; with a
 * session it opens in a Custom Tab whose toolbar uses mainColor.
 */
fun Context.openCustomTab(url: Uri, customTabsSession: CustomTabsSession?) =
    when (customTabsSession) {
        null -> {
            environment.logError("no custom tab packages found, opening in browser: $url")
            openInBrowser(url)
        }

        else -> {
            environment.log("openCustomTab: $url")
            CustomTabsIntent.Builder(customTabsSession)
                .setDefaultColorSchemeParams(
                    CustomTabColorSchemeParams.Builder()
                        .setToolbarColor(
                            ContextCompat.getColor(
                                this,
                                R.color.mainColor
                            )
                        )
                        .build()
                )
                .build()
                .launchUrl(this, url)
        }
    }

/**
 * An https Uri with an empty host serves only as a probe to list browsable handlers; this app's
 * own package is removed so a link cannot bounce back into it, and one copy of the intent is made
 * per remaining package.
 */
private fun Context.openBrowserExcludingOwnApp(intent: Intent) {
    val queryIntent = Intent()
        .setAction(Intent.ACTION_VIEW)
        .addCategory(Intent.CATEGORY_BROWSABLE)
        .setData(Uri.fromParts("https", "", null))
    val possibleActivities = packageManager.queryIntentActivities(queryIntent, 0)
        .mapNotNull { resolveInfo ->
            resolveInfo
                .activityInfo.packageName
                .takeIf { it != packageName }
                ?.let { Intent(intent).apply { setPackage(it) } }
        }
    // If this app is the only handler, nothing is started; the failure is only logged.
    if (possibleActivities.isEmpty()) {
        environment.logError("startActivityExcludingOwnApp ERROR no possible packages for intent $intent")
        return
    }
    environment.log("startActivityExcludingOwnApp creating chooser for ${possibleActivities.joinToString()}")
    val chooser = Intent.createChooser(possibleActivities.first(), null)
    // The first copy is already the chooser target, so it is dropped here to avoid listing it
    // twice; with three browsers that is one target plus two extra choices.
    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, possibleActivities.drop(1).toTypedArray())
    startActivity(chooser)
}

/**
 * Returns the packages that both handle browsable https links and expose the Custom Tabs service;
 * the list is empty when none qualify.
 */
fun Context.getCustomTabsPackages(): List<String> {
    val pm = packageManager
    val activityIntent = Intent().setAction(Intent.ACTION_VIEW)
        .addCategory(Intent.CATEGORY_BROWSABLE)
        .setData(Uri.fromParts("https", "", null))

    // Get all apps that can handle VIEW intents.
    val packagesSupportingCustomTabs: MutableList<String> = ArrayList()
    // MATCH_ALL lists every handler, not only the default one, so that no Custom Tabs provider is
    // missed.
    for (info in pm.queryIntentActivities(activityIntent, PackageManager.MATCH_ALL)) {
        // Check if this package also resolves the Custom Tabs service.
        val serviceIntent = Intent()
        serviceIntent.action = CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION
        serviceIntent.setPackage(info.activityInfo.packageName)
        // A null result means the package has a browser activity but no Custom Tabs service, so it
        // is skipped.
        if (pm.resolveService(serviceIntent, 0) != null) {
            packagesSupportingCustomTabs.add(info.activityInfo.packageName)
        }
    }
    return packagesSupportingCustomTabs
}


/**
 * Hide all system UI, e.g. the top status bar and the bottom navigation bar
 */
@Suppress("Deprecation")
fun Activity.hideSystemUI(): UIPreviousState {
    return when {
        // Android 11+ has official API to manage system UI
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && window.insetsController != null -> {
            window.setDecorFitsSystemWindows(false)
            window.insetsController!!.run {
                hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
                // The old behavior is read before it is overwritten so that showSystemUI can put
                // it back.
                val prevSystemBarsBehavior = systemBarsBehavior
                systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                UIPreviousState.NewApi(prevSystemBarsBehavior)
            }
        }

        else -> {
            // The whole flag set is saved, so restoring it also restores any flags that are
            // unrelated to the bars.
            val prevSystemUiVisibility = window.decorView.systemUiVisibility
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
            UIPreviousState.OldApi(prevSystemUiVisibility)
        }
    }
}

/**
 * Records whichever value hideSystemUI overwrote, and through its subtype also which API was used.
 */
sealed interface UIPreviousState {
    class OldApi(val systemUiVisibility: Int) : UIPreviousState
    @RequiresApi(Build.VERSION_CODES.R)
    class NewApi(val systemBarsBehavior: Int) : UIPreviousState
}

/**
 * Show system UI again
 */
@Suppress("Deprecation")
fun Activity.showSystemUI(prevState: UIPreviousState) {
    // The branch follows the type of the saved state rather than the SDK version, so the undo
    // always mirrors the path hideSystemUI took.
    when (prevState) {
        is UIPreviousState.NewApi -> {
            window.setDecorFitsSystemWindows(true)
            // If the controller is null, only the decor-fitting setting is restored.
            window.insetsController?.run {
                show(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
                systemBarsBehavior = prevState.systemBarsBehavior
            }
        }

        is UIPreviousState.OldApi ->
            window.decorView.systemUiVisibility = prevState.systemUiVisibility
    }
}

fun AppCompatActivity.setupToolbar(
    toolbar: Toolbar,
    showBackButton: Boolean = true,
    showTitle: Boolean = false
) {
    setSupportActionBar(toolbar)
    // Passing false leaves the current home-as-up setting untouched rather than turning it off.
    if (showBackButton) supportActionBar?.setDisplayHomeAsUpEnabled(true)
    supportActionBar?.setDisplayShowTitleEnabled(showTitle)
}

/**
 * The parameter is sent as plain text, so any string can be shared, not just a URL.
 */
fun Context.shareText(url: String) {
    startActivity(
        Intent.createChooser(
            Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, url)
                type = "text/plain"
            }, null
        )
    )
}

/**
 * On any result other than SUCCESS, the code logs the result and asks Play services to prompt the
 * user. The result of that request is not returned, so callers cannot tell whether it succeeded.
 */
fun Activity.checkPlayServices() {
    val resultCode =
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)
    if (resultCode == ConnectionResult.SUCCESS) {
        environment.log("checkPlayServices alright!")
        return
    }
    environment.logError("checkPlayServices NOT AVAILABLE: $resultCode")
    GoogleApiAvailability.getInstance().apply { makeGooglePlayServicesAvailable(this@checkPlayServices) }
}

/**
 * Check if this String designating a valid Uri has the same host and path as the
 * String passed as parameter against
 */
fun String.compareUriAgainst(other: String): Boolean {
    // Removes a single trailing slash only, so "/a/" and "/a" compare equal while "/a//" becomes
    // "/a/".
    fun String.trimLastBar(): String = if (endsWith("/")) dropLast(1) else this

    // Only host and path are compared; scheme, port and query are ignored. A string that URL
    // cannot parse makes the result false instead of throwing.
    try {
        val thisUri = URL(this)
        val thatUri = URL(other)
        val thisHost = thisUri.host
        val thatHost = thatUri.host
        val thisPath = thisUri.path.trimLastBar()
        val thatPath = thatUri.path.trimLastBar()

        if (thisHost == thatHost && thisPath == thatPath) return true
    } catch (e: Exception) {
    }
    return false
}

/**
 * Sets the three itm parameters and overwrites any existing values with the same names. Because
 * encodedParameters stores values as given, the label is encoded by hand: URLEncoder form-encodes
 * spaces as "+", so these are turned into %20, and "Top News" becomes "Top%20News".
 */
fun String.appendQueryParameters(label: String): String {
    val urlBuilder = URLBuilder(this)
    val queryParameters = urlBuilder.encodedParameters
    queryParameters["itm_source"] = "androidApp"
    queryParameters["itm_medium"] = "naviBottom"
    queryParameters["itm_campaign"] = label.let {
        URLEncoder.encode(it, "UTF-8").replace("+", "%20")
    }
    queryParameters.build()

    return urlBuilder.buildString()
}

// Resolve more than one redirect, follow created url if the response returns a location header.
suspend fun String?.resolveRedirects(baseUrl: String): String? {
    // A null URL returns null without opening any connection.
    if (this == null) return null
    // Any exception inside the block, network or parsing, makes the function return the original
    // string.
    return Either.catch {
        environment.log("resolveRedirects for url $this")
        val timedValue = TimeSource.Monotonic.measureTimedValue {
            val connection = URL(this).openConnection() as HttpURLConnection
            // Automatic following is switched off so that the Location header of each hop can be
            // read and rebuilt against baseUrl.
            connection.instanceFollowRedirects = false
            environment.log("resolveRedirects connection open")
            // The finally block disconnects even when reading the header throws.
            val location = try {
                connection.getHeaderField("Location")
            } finally {
                connection.disconnect()
            }
            // Location is used as the path on baseUrl and resolved again. Each hop recurses until
            // a response has no Location header, and that URL is the result.
            location
                ?.let { buildUrl(baseUrl, it) }
                ?.resolveRedirects(baseUrl)
                ?: this
        }
        // The duration includes all nested hops, so each level logs the total time taken from that
        // level down.
        environment.log("resolveRedirects took ${timedValue.duration}")
        timedValue.value
    }.fold(
        { ex ->
            environment.logError(msg = "resolveRedirects failed ", throwable = ex)
            this
        },
        {
            environment.log("resolveRedirects result: $it")
            it
        }
    )
}

// check first if url provided is deep linked, if so build resolved url
// else return given url
fun String?.unDeeplinkUrl(baseUrl: String, deeplinkScheme: String): String? =
    this?.let(Uri::parse)?.let {
        if (it.scheme != deeplinkScheme)
            null
        else {
            environment.log("unDeeplinkUrl for host: $baseUrl and path ${it.path}")
            buildUrl(baseUrl, it.path)
        }
    } ?: this.also {
        environment.log("unDeeplinkUrl did nothing for $this")
    }

fun buildUrl(baseUrl: String, linkUrl: String?): String = Either.catch {
    environment.log("buildUrl building from baseUrl: $baseUrl, linkUrl:$linkUrl")
    val (scheme, host) = when {
        "://" in baseUrl -> baseUrl.split("://")
        else -> listOf("https", baseUrl)
    }
    Uri.Builder()
        .scheme(scheme)
        .encodedAuthority(host.dropLastWhile { it == '/' })
        .path(linkUrl)
        .build()
}.fold(
    { e ->
        environment.logError("buildUrl error building url with baseUrl: $baseUrl url: $linkUrl", e)
        "$baseUrl$linkUrl"
    },
    {
        environment.log("buildUrl URL built: $it")
        it.toString()
    }
)

/**
 * The result is truncated, not rounded: at density 2.75, 10dp becomes 27.5, which gives 27px.
 */
fun Context.dpToPx(dp: Int): Int {
    val scale = resources.displayMetrics.density
    return (dp * scale).toInt()
}

/**
 * The result is also truncated: 27px at density 2.75 gives 9, so a round trip from 10dp can lose
 * one unit.
 */
fun Context.pxToDp(px: Int): Int {
    val scale = resources.displayMetrics.density
    return (px / scale).toInt()
}

/**
 * Reads the whole asset into memory as UTF-8; use closes the reader even if reading fails.
 */
fun Context.readAsset(fileName: String): String =
    assets.open(fileName)
        .bufferedReader(Charsets.UTF_8)
        .use { it.readText() }

/**
 * The match ignores case, so any flavor name containing "beta" counts.
 */
fun isBetaBuild(): Boolean = BuildConfig.FLAVOR.contains("beta", true)

/**
 * A beta flavor never counts as production, even when it is built as a release.
 */
fun isProdReleaseBuild(): Boolean = !isBetaBuild() && BuildConfig.BUILD_TYPE.contains("release", true)

/**
 * All three logging helpers use the same tag, so the app's logs can be filtered together.
 */
fun Environment.logError(msg: String = "", throwable: Throwable) =
    this.logger.logError("GJNewsApp", msg, throwable)

fun Environment.logError(msg: String) = this.logger.logError("GJNewsApp", msg)
fun Environment.log(msg: String) = this.logger.logMessage("GJNewsApp", msg)

/**
 * Each JavaScript callback is turned into an event. trySend does not suspend, so an event is
 * dropped if the channel cannot take it. The interface is registered as "eventObserver" only while
 * the flow is being collected; when collection is cancelled, awaitClose removes it.
 */
fun WebView.javascriptInterfaceAsFlow(): Flow<JavascriptInterfaceEvent> =
    callbackFlow {
        addJavascriptInterface(
            JavascriptInterface(
                {
                    trySend(ConsentLayerChanged)
                },
                {
                    trySend(DrawerState(it))
                },
                {
                    trySend(InterstitialAdPermission(it))
                }
            ),
            "eventObserver"
        ).also {
            environment.log("added JavascriptInterface")
        }
        awaitClose {
            environment.log("removing JavascriptInterface")
            removeJavascriptInterface("eventObserver")
        }
    }

/**
 * requireNotNull throws if the LiveData has no value yet, so a value must be set before update is
 * called. The read and the write are separate steps, not one atomic change.
 */
inline fun <T> MutableLiveData<T>.update(function: (T) -> T) {
    value = function(requireNotNull(value))
}

/**
 * No null check is needed here because a MutableState always holds a value of type T.
 */
inline fun <T> MutableState<T>.update(function: (T) -> T) {
    value = function(value)
}
