/*
 * Turns incoming push messages into system notifications. For each message with a notification
 * payload it builds an intent to the main activity carrying the url and headline. It wraps that
 * intent in a PendingIntent keyed by a per-process counter. When the url maps to an article-like
 * deep link and a resource flag allows it, it also adds share and bookmark buttons that broadcast
 * to PushNotificationReceiver. The channel id comes from AppContext.firebasePushMessages() and the
 * url from the message's data map.
 */
package de.qualatra.android.generic.firebase;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.helpers.DeepLinkHelper;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.receivers.PushNotificationReceiver;
import de.velbefen.android.generic.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

public class FirebaseMessageHandlingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.debug("FCM: onReceived, data: "
            + (remoteMessage.getData() == null ? "null" : remoteMessage.getData().toString()));

        postNewNotification(remoteMessage);
    }

    private void postNewNotification(RemoteMessage message) {
        // a push without notification has no headline and text, so no notification should be shown
        if (message != null && message.getNotification() != null) {
            Context context = AppContext.context();

            String url = getUrl(message);

            RemoteMessage.Notification info = message.getNotification();

            Intent mainActivityIntent = new Intent(context, AppContext.modConfig().getMainActivityClass());
            // CLEAR_TOP with SINGLE_TOP hands the intent to a main activity already in the task,
            // removing activities above it, instead of creating a second instance.
            mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // A null url still creates the "url" key, so the deep link helper finds the key, gets
            // no uri from it and records a push open with a null url.
            mainActivityIntent.putExtra("url", url);
            mainActivityIntent.putExtra("extras_is_from_push_notification", true);
            mainActivityIntent.putExtra("extras_push_headline", info.getTitle());

            // the notification's id as request code: each notification keeps its own url and article
            int notificationId = NotificationId.INSTANCE.getNextId();
            // FLAG_UPDATE_CURRENT puts the new extras into a matching PendingIntent with this
            // request code if one exists. FLAG_IMMUTABLE stops the system from altering it, and
            // recent Android versions require a mutability flag.
            PendingIntent clickPendingIntent = PendingIntent.getActivity(context,
                notificationId,
                mainActivityIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder nb = new NotificationCompat.Builder(this,
                AppContext.firebasePushMessages().getPushMessageChannelId(message))
                .setSmallIcon(R.drawable.notification_icon)
                .setColor(context.getResources().getColor(R.color.notification_color))
                .setContentTitle(info.getTitle())
                .setContentText(info.getBody())
                .setAutoCancel(true)
                .setContentIntent(clickPendingIntent)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

            // add buttons to the notification
            if (url != null){
                // Buttons need both a url and the show_notification_action resource flag;
                // otherwise the notification keeps only its tap action.
                if (context.getResources().getBoolean(R.bool.show_notification_action)) {
                    Uri uri = Uri.parse(url);

                    GujSectionEntry.ArticleType articleType = DeepLinkHelper.parseUriIntoTeaser(uri);

                    if (articleType == GujSectionEntry.ArticleType.CATEGORY
                            || articleType == GujSectionEntry.ArticleType.EXTERNAL_LINK
                            || articleType == GujSectionEntry.ArticleType.BROWSER) {
                        // no share or bookmark actions for sections and external pages
                    } else {
                        // Every other result of parseUriIntoTeaser reaches here; the content id is
                        // the raw uri path, as getSectionEntry sets it.
                        GujSectionEntry gujSectionEntry =
                                DeepLinkHelper.getSectionEntry(articleType, uri.getPath());

                        Intent shareIntent = new Intent(FirebaseMessageHandlingService.this, PushNotificationReceiver.class);
                        shareIntent.setAction("SHARE_ACTION");

                        shareIntent.putExtra("PushNotificationReceiver_CONTENT_ID_EXTRA", gujSectionEntry.contentId);
                        shareIntent.putExtra("PushNotificationReceiver_CONTENT_ARTICLE_TYPE", gujSectionEntry.articleType);

                        // Share and bookmark reuse the notification id as request code; their
                        // different actions keep the two PendingIntents apart, since the action
                        // counts when intents are matched.
                        PendingIntent sharePendingIntent = PendingIntent.getBroadcast(context, notificationId, shareIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                        NotificationCompat.Action shareAction = new NotificationCompat.Action(R.drawable.ic_actionbar_share, context.getString(R.string.share), sharePendingIntent);

                        // bookmark
                        Intent bookmarkIntent = new Intent(FirebaseMessageHandlingService.this, PushNotificationReceiver.class);
                        bookmarkIntent.setAction("BOOKMARK_ACTION");

                        bookmarkIntent.putExtra("PushNotificationReceiver_CONTENT_ID_EXTRA", gujSectionEntry.contentId);
                        bookmarkIntent.putExtra("PushNotificationReceiver_CONTENT_ARTICLE_TYPE", gujSectionEntry.articleType);

                        PendingIntent bookmarkPendingIntent = PendingIntent.getBroadcast(context, notificationId, bookmarkIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                        NotificationCompat.Action bookmarkAction = new NotificationCompat.Action(R.drawable.ic_bookmark_notification, context.getString(R.string.bookmarks), bookmarkPendingIntent);

                        // add buttons
                        nb.addAction(shareAction);
                        nb.addAction(bookmarkAction);
                    }
                }
            }

            // Posting under a fresh id adds a notification rather than replacing the previous one.
            NotificationManagerCompat
                .from(context)
                .notify(notificationId, nb.build());
        }
    }

    private String getUrl(RemoteMessage message) {
        // get the url from the extras
        String url = null;
        // "url" is preferred; the upper-case key is read only when the lower-case one is missing
        // or empty, and the result may still be null or empty.
        if (message.getData() != null) {
            url = message.getData().get("url");

            if (TextUtils.isEmpty(url)) {
                // support upper case version
                url = message.getData().get("URL");
            }
        }

        return url;
    }

    /**
     * Process-wide counter for notification and request ids: it starts at 0 each time the process
     * starts, and getAndIncrement keeps ids distinct across threads.
     */
    private enum NotificationId {
        INSTANCE;

        private AtomicInteger id = new AtomicInteger(0);

        public int getNextId() {
            return id.getAndIncrement();
        }
    }
}
