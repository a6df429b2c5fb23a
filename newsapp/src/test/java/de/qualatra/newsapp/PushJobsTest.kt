/*
 * Checks both push paths. CleverPush is ready from the app's start, and its opened notification
 * starts MainActivity, which loads the message URL. FirebaseMessagingService posts a notification
 * only for messages that carry notification fields. Its content intent reopens MainActivity with
 * the URL as data.
 */
package de.qualatra.newsapp

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cleverpush.CleverPush
import com.cleverpush.Notification
import com.google.firebase.messaging.RemoteMessage
import de.qualatra.newsapp.Jobs.on
import de.qualatra.newsapp.Jobs.webView
import de.qualatra.newsapp.features.FirebaseMessagingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Push from both services: set up by the app's start, opened into MainActivity with the message's URL. */
@RunWith(AndroidJUnit4::class)
class PushJobsTest {
    /**
     * The rule starts the app, which is why the channel and the CleverPush subscription already
     * exist below.
     */
    @get:Rule
    val rule = AppRule()

    private val url = "http://localhost:8765/leben/garten-im-sommer-10000001.html"

    @Test
    fun cleverPushInitialisedAtStartOpensTappedNotification() {
        val manager = Jobs.app.getSystemService(NotificationManager::class.java)
        // The channel is created with this name without the test doing anything.
        assertEquals("Nachrichten", manager.getNotificationChannel("de.qualatra.newsapp").name)
        val push = CleverPush.getInstance(Jobs.app)
        // A subscription id is present without any setup in the test.
        assertNotNull(push.subscriptionId)

        push.openNotification(Notification("Neu", url))
        val opened = shadowOf(Jobs.app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, opened.component!!.className)
        // Exactly these two flags, no others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP, opened.flags)
        // The WebView's last loaded URL must start with the message URL, so a query added on
        // loading still passes.
        ActivityScenario.launch<MainActivity>(opened).use { scenario ->
            Jobs.until { scenario.on { shadowOf(it.webView).lastLoadedUrl }?.startsWith(url) == true }
        }
    }

    @Test
    fun fcmMessageWithNotificationAndUrlIsPostedDataOnlyIgnored() {
        shadowOf(Jobs.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The service Android hands FCM messages to: the app's own (the push stand-in declares none).
        val event = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(Jobs.app.packageName)
        // Checks that Android would route the FCM action to the app's service before the test
        // calls it directly.
        assertEquals(FirebaseMessagingService::class.java.name, Jobs.app.packageManager.resolveService(event, 0)!!.serviceInfo.name)
        val service = Robolectric.buildService(FirebaseMessagingService::class.java, event).create().get()
        val manager = shadowOf(Jobs.app.getSystemService(NotificationManager::class.java))

        // A data-only message with just a url posts nothing.
        service.onMessageReceived(RemoteMessage(Bundle().apply { putString("url", url) }))
        assertEquals(0, manager.size())

        // gcm.n.e set to 1 plus title and body make this a notification message; contentUrl
        // carries the link.
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("gcm.n.e", "1")
            putString("gcm.notification.title", "Neu")
            putString("gcm.notification.body", "Sommer im Garten")
            putString("contentUrl", url)
        }))
        // Posted under id 250521, the same id the debug drawer's Notify uses.
        val posted = manager.getNotification(250521)
        assertEquals("Neu", posted.extras.getString(android.app.Notification.EXTRA_TITLE))
        // Sending the content intent starts MainActivity with the URL as its data.
        posted.contentIntent.send()
        val opened = shadowOf(Jobs.app).nextStartedActivity
        assertTrue(opened.component!!.className == MainActivity::class.java.name && opened.dataString == url)
    }
}
