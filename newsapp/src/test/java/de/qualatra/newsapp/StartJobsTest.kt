/*
 * Robolectric tests that launch MainActivity through Jobs.launch and check what its start sets off
 * around consent, ads, tracking, onboarding, permissions and logging. Each test waits with
 * Jobs.until or Jobs.idle and reads the running activity through scenario.on, next to the AppRule
 * set up for the app. The find and views extensions at the end search a view tree depth-first, so
 * tests can pick out a button in the content view or an image in a dialog.
 */
package de.qualatra.newsapp

import android.Manifest
import android.content.DialogInterface
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.widget.Button
import android.widget.ImageView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.microsoft.appcenter.AppCenter
import de.qualatra.newsapp.Jobs.on
import de.qualatra.newsapp.Jobs.postFromPage
import de.qualatra.newsapp.Jobs.webView
import de.qualatra.newsapp.features.Tracking
import de.qualatra.newsapp.features.TrackingImpl
import io.ixvalor.androidads.AdaAds
import java.io.File
import java.io.FileNotFoundException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

/** The jobs the launcher start sets off in MainActivity and its first WebView screen. */
@RunWith(AndroidJUnit4::class)
class StartJobsTest {
    /**
     * An empty Compose rule starts no activity of its own; it only lets tests find and click
     * Compose nodes and move the main clock inside the activity that Jobs.launch starts.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val rule = AppRule()

    /**
     * The origin whose cookies the tests read, and the base of the page URLs they load.
     */
    private val baseUrl = "http://localhost:8765/"

    @Test
    fun consentMessageForTheInstallIdThenAnalyticsConsent() {
        // Firebase Analytics reports the consent it was given in its log.
        ShadowLog.setLoggable("FA", Log.VERBOSE)
        Jobs.launch().use { scenario ->
            Jobs.until { scenario.on { shadowOf(it.webView).lastLoadedUrl } != null }
            // Once the WebView has a loaded URL, the install id is stored under authId in the
            // consentlayerdata prefs and must also be set as a cookie for the test origin.
            val authId = Jobs.prefs("consentlayerdata").getString("authId", null)!!
            assertTrue(CookieManager.getInstance().getCookie(baseUrl).contains("authId=$authId"))
            // The first page URL ends with the same id as its _sp_pass_authid parameter.
            scenario.on { assertTrue(shadowOf(it.webView).lastLoadedUrl.endsWith("_sp_pass_authid=$authId")) }

            // The page reports that the consent message is done; the app answers with buttons in
            // the activity's content view, and the reject one is found by its text.
            scenario.on { it.webView.postFromPage("useractioncomplete") }
            val reject = scenario.on { it.findViewById<ViewGroup>(android.R.id.content).find<Button> { b -> b.text == "Alle ablehnen" } }!!
            reject.performClick()
            // After the tap no Button at all is left in the content view.
            assertNull(scenario.on { it.findViewById<ViewGroup>(android.R.id.content).find<Button> { true } })
            // The reject must reach Firebase Analytics as analytics storage denied with ad storage
            // left uninitialized.
            Jobs.until { ShadowLog.getLogsForTag("FA").any { it.msg.contains("consent(FE): source=API,ad_storage=uninitialized,analytics_storage=denied") } }
        }
    }

    @Test
    fun interstitialOnlyOffTheStartPageAndPushesOncePerTenMinutes() {
        // Counts are compared with this baseline, not with zero, because the list of shown
        // interstitials belongs to the shared ads interface.
        val shown = AdaAds.adsInterface.interstitialsShown.size
        // The checks start once the app has registered this activity's WebView with the ads
        // interface.
        Jobs.launch().use { scenario ->
            Jobs.until { AdaAds.adsInterface.webViewRegistrations.any { it.webView === scenario.on { a -> a.webView } } }
            // No Play services here: the advertising id can't be read, so no id cookie is set.
            assertFalse(CookieManager.getInstance().getCookie(baseUrl).contains("guj_advertising_id"))

            // On the start page the allowed message shows nothing.
            scenario.on { it.webView.postFromPage("ads:interstitial:allowed") }
            assertEquals(shown, AdaAds.adsInterface.interstitialsShown.size)
            // nor on a page opened from a push
            scenario.on { it.webView.loadUrl(baseUrl + "artikel.html?utm_source=androidpush"); it.webView.postFromPage("ads:interstitial:allowed") }
            assertEquals(shown, AdaAds.adsInterface.interstitialsShown.size)
            // A page that is neither the start page nor opened from a push shows exactly one
            // interstitial, for the newsapp_interstitial ad unit.
            scenario.on { it.webView.loadUrl(baseUrl + "artikel.html"); it.webView.postFromPage("ads:interstitial:allowed") }
            assertEquals(shown + 1, AdaAds.adsInterface.interstitialsShown.size)
            assertEquals("newsapp_interstitial", AdaAds.adsInterface.interstitialsShown.last().adUnit)
            // A second allowed message straight after the first shows nothing more.
            scenario.on { it.webView.postFromPage("ads:interstitial:allowed") }
            assertEquals(shown + 1, AdaAds.adsInterface.interstitialsShown.size)
        }
    }

    @Test
    fun tabTapIsTracked() {
        // Each tracked event is kept as its name and the string of its parameter bundle.
        val events = mutableListOf<Pair<String, String>>()
        // Firebase Analytics records nothing under Robolectric; the app's Tracking gets a recording back end.
        loadKoinModules(module {
            // This module puts a TrackingImpl whose back end appends to events in place of the
            // app's Tracking binding, so the tab tap below is recorded here.
            single<Tracking> { TrackingImpl { name, params -> events += name to ParametersBuilder().apply(params).bundle.toString() } }
        })
        Jobs.launch().use {
            Jobs.idle(3)
            compose.mainClock.advanceTimeBy(2000)
            compose.onNodeWithText("Horoskop").performClick()
            // single() fails on no event or on several, so the tap must yield exactly one,
            // naviBottom, with action, label and source in its parameters.
            assertEquals("naviBottom", events.single().first)
            listOf("action=clicked", "label=Horoskop", "source=android").forEach { assertTrue(events.single().second.contains(it)) }
        }
    }

    @Test
    fun onboardingShownUntilTappedOrCancelled() {
        // Read anew on each call, so it sees what the app wrote after the dialog was cancelled or
        // tapped.
        val onboarded = { Jobs.prefs("onboardingdata").getBoolean("onboarded_navigationbar", false) }
        val image = { dialog: android.app.Dialog -> dialog.window!!.decorView.find<ImageView> { it.contentDescription == "News" } }
        // The onboarding dialog is told apart from other dialogs by an image described as News;
        // the last one still showing is taken.
        val onboarding = { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && image(it) != null } }
        Jobs.launch().use { scenario ->
            Jobs.until { onboarding() != null }
            // Cancelling must count as onboarded too, and after a recreate the dialog must not
            // come back.
            onboarding()!!.cancel()
            Jobs.idle()
            assertTrue(onboarded())
            scenario.recreate()
            Jobs.idle(2)
            assertNull(onboarding())

            // Clearing the flag and recreating brings the dialog back, this time closed by a tap
            // on its image.
            Jobs.prefs("onboardingdata").edit().clear().commit()
            scenario.recreate()
            Jobs.until { onboarding() != null }
            val dialog = onboarding()!!
            image(dialog)!!.performClick()
            Jobs.idle()
            assertFalse(dialog.isShowing)
            assertTrue(onboarded())
        }
    }

    @Test
    fun reviewPromptDoesNotHoldUpTheLaunch() {
        // Both values are set before launch so the start reads them: opti at 4 and the install
        // time three days back.
        Jobs.prefs("rddata").edit().putInt("opti", 4).commit()
        shadowOf(Jobs.app.packageManager).getInternalMutablePackageInfo(Jobs.app.packageName).firstInstallTime =
            System.currentTimeMillis() - 3 * DAY
        Jobs.launch().use { scenario ->
            Jobs.until { scenario.on { shadowOf(it.webView).lastLoadedUrl } != null }
            // The launch is judged not held up once the first page is loaded; by then opti has
            // gone from 4 to 5 and laapve and rvwd have been written.
            val stored = Jobs.prefs("rddata")
            assertEquals(5, stored.getInt("opti", 0))
            assertEquals(2025111215, stored.getInt("laapve", 0))
            assertTrue(stored.getLong("rvwd", -1) > 0)
        }
    }

    @Test
    fun notificationPermissionRequestedWithRationaleWhereAsked() {
        Jobs.launch().use { scenario ->
            Jobs.idle()
            // The permissions of the latest request, or null when none was made.
            val requested = { scenario.on { shadowOf(it).lastRequestedPermission?.requestedPermissions?.toList() } }
            assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), requested())

            // With a rationale asked for, the recreated activity shows an alert dialog first, and
            // its positive button leads to the same permission request.
            shadowOf(Jobs.app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true)
            scenario.recreate()
            Jobs.idle()
            val rationale = ShadowAlertDialog.getLatestAlertDialog()
            assertTrue(shadowOf(rationale).message.startsWith("Um Neuigkeiten und Updates zu erhalten"))
            rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), requested())
        }
    }

    @Test
    fun playServicesCheckedOnResume() {
        // With the Play Store present the missing Play services can be installed: the system prompt is shown.
        shadowOf(Jobs.app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.android.vending"
            applicationInfo = ApplicationInfo().apply { packageName = "com.android.vending" }
        })
        Jobs.launch().use { scenario ->
            Jobs.idle()
            assertTrue(scenario.on { it.supportFragmentManager.findFragmentByTag("GooglePlayServicesErrorDialog") } != null)
        }
    }

    @Test
    fun appCenterOnlyForBetaBuilds() {
        Jobs.launch().use {
            Jobs.idle()
            // The committed BuildConfig is no beta build.
            assertFalse(AppCenter.isConfigured())
        }
    }

    @Test
    fun logsAndErrorsGoToCrashlyticsNotToLogcat() {
        Jobs.launch().use { scenario ->
            Jobs.until { scenario.on { shadowOf(it.webView).lastLoadedUrl } != null }
            scenario.on {
                shadowOf(it.webView).webChromeClient.onConsoleMessage(ConsoleMessage("broken", "page.js", 7, ConsoleMessage.MessageLevel.ERROR))
            }
        }
        // Crashlytics writes on its own threads, which a loaded machine may hold up for a while.
        Jobs.until(timeoutMs = 120_000) {
            // Polled after the scenario is closed: both the start line in the user log and the
            // console error must be on disk.
            crashlytics("userlog").contains("GJNewsApp Starting app") && crashlytics("event").contains("broken 7")
        }
        // ShadowLog records every Log call, so an empty list means nothing went to logcat under
        // the app's tag.
        assertTrue(ShadowLog.getLogsForTag("GJNewsApp").isEmpty())
    }

    /** Crashlytics' session files whose names start with [prefix]; one that it moved or trimmed meanwhile is skipped. */
    private fun crashlytics(prefix: String): String =
        File(Jobs.app.filesDir, ".crashlytics.v3").walk().filter { it.isFile && it.name.startsWith(prefix) }
            .mapNotNull { try { it.readBytes() } catch (gone: FileNotFoundException) { null } }
            .joinToString { it.toString(Charsets.ISO_8859_1) }

    companion object {
        /**
         * Milliseconds in a day, 24 × 60 × 60 × 1000 = 86,400,000; three days back is 259,200,000
         * ms before now.
         */
        const val DAY = 86_400_000L
    }
}

/** The first view of type [T] in this view's tree that matches. */
inline fun <reified T : View> View.find(crossinline match: (T) -> Boolean): T? =
    views().filterIsInstance<T>().firstOrNull { match(it) }

/**
 * Yields this view first and then each child's views in order, depth-first; the sequence is lazy,
 * so find stops at the first match.
 */
fun View.views(): Sequence<View> =
    sequenceOf(this) + if (this is ViewGroup) (0 until childCount).asSequence().flatMap { getChildAt(it).views() } else emptySequence()
