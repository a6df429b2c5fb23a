package de.qualatra.newsapp.features

import android.content.Context

import com.google.firebase.messaging.RemoteMessage

import de.qualatra.newsapp.common.environment
import de.qualatra.newsapp.common.log

/**
 * Parses messages from Firebase Cloud Messaging and posts a notification for those
 * that carry a notification and a url.
 */
class FirebaseMessagingService : com.google.firebase.messaging.FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        log(environment, "FirebaseMessagingService onMessageReceived notification: ${remoteMessage.notification} | data: ${remoteMessage.data}")
        parseAndNotify(remoteMessage)
    }

    private fun parseAndNotify(remoteMessage: RemoteMessage) {
        val ctx: Context = applicationContext

        // Data-only messages stop here, so nothing is posted for them.
        val notification = remoteMessage.notification ?: return
        // Nothing is posted when extractUrl yields null, even if a notification payload is
        // present.
        val url = extractUrl(remoteMessage) ?: return

        postNewNotification(ctx, notification.title, notification.body, url)
    }
}

/** The url a message carries, under the keys a deep-link intent carries it ("contentUrl", else "url"). */
fun extractUrl(remoteMessage: RemoteMessage): String? =
    remoteMessage.data["contentUrl"] ?: remoteMessage.data["url"]
