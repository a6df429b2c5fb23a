/*
 * Seeds Remote Config defaults before launch and checks that they take effect at start. The user
 * agent gains the addon, the router takes the fetched rules, and a minVersion above the running
 * 8.12.1 brings up a dialog that cannot be dismissed. The finally block empties the defaults
 * again. The last test pins down how version strings compare.
 */
package de.qualatra.newsapp

import android.content.DialogInterface
import android.content.Intent
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import de.qualatra.newsapp.Jobs.on
import de.qualatra.newsapp.Jobs.tapLink
import de.qualatra.newsapp.Jobs.webView
import de.qualatra.newsapp.features.isVersionLessThan
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Remote configuration at start: its values reach the WebView, the router and the update dialog. */
@RunWith(AndroidJUnit4::class)
class RemoteConfigJobTest {
    @get:Rule
    val rule = AppRule()

    @Test
    fun remoteValuesReachUserAgentRouterAndUpdateDialog() {
        // What the service would hand out (the fetch itself fails here: no network).
        val values = Firebase.remoteConfig.setDefaultsAsync(mapOf(
            "UserAgentAddon" to "RemoteUA",
            "RouterRules" to """[{"route":"skip","urlPattern":"http://localhost:8765/.*"}]""",
            "UpdateInformation" to """{"minVersion":"9.0","title":"Update needed","message":"Please update",
                "updateButtonTitle":"Update","updateURL":"http://localhost:8765/update.html"}""",
        ))
        // Busy-waits because the defaults must be in place before launch reads them.
        while (!values.isComplete) Thread.sleep(10)
        Jobs.prefs("onboardingdata").edit().putBoolean("onboarded_navigationbar", true).commit()

        try { Jobs.launch().use { scenario ->
            Jobs.until { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals("Update needed", shadowOf(dialog).title)
            assertFalse(shadowOf(dialog).isCancelable)
            // The update button opens updateURL, but the dialog stays showing, since 8.12.1 is
            // below 9.0.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            val opened = shadowOf(Jobs.app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW to "http://localhost:8765/update.html", opened.action to opened.dataString)
            assertTrue(dialog.isShowing)

            scenario.on { activity ->
                assertTrue(activity.webView.settings.userAgentString.endsWith(" RemoteUA/8.12.1"))
                // The bundled rules load this URL in place; the fetched rules skip it.
                assertTrue(activity.webView.tapLink("http://localhost:8765/"))
            }
        } } finally {
            // Remote Config caches its values per file name in static state that outlives the test.
            val cleared = Firebase.remoteConfig.setDefaultsAsync(emptyMap<String, Any>())
            while (!cleared.isComplete) Thread.sleep(10)
        }
    }

    @Test
    fun versionComparisonPadsParts() {
        assertTrue("8.12.1".isVersionLessThan("8.12.2"))
        assertTrue("8.12.1".isVersionLessThan("8.12.1.1"))
        assertTrue("8.12.1".isVersionLessThan("9"))
        assertFalse("8.12.1".isVersionLessThan("8.12.1"))
        assertFalse("8.12.1".isVersionLessThan("8.12"))
        assertFalse("8.12.1".isVersionLessThan("8.11.9"))
        assertFalse("8.12.1".isVersionLessThan("8.9"))
    }
}
