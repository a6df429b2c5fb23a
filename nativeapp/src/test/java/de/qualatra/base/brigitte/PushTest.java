/*
 * Feeds two FCM RemoteMessages built by message() straight to the app's messaging service and
 * inspects the notifications posted through the shadowed NotificationManager. The article push is
 * followed through its tap intent into the activity it starts and the static DataHolder fields
 * that activity sets. Its bookmark action is then sent to check the service intent the receiver
 * starts. The section push is only checked for having no actions.
 */
package de.qualatra.base.brigitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.google.firebase.messaging.RemoteMessage;

import de.qualatra.android.generic.firebase.FirebaseMessageHandlingService;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.navigation.DataHolder;
import de.qualatra.android.generic.services.NoUiArticleDetailService;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.experimental.LazyApplication;

/** Push messages as FCM hands them to the app's messaging service, the notification, its tap and its actions. */
@RunWith(AndroidJUnit4.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PushTest {
    /**
     * Sets up the app's test environment for each test.
     */
    @Rule
    public final AppRule app = new AppRule();

    /**
     * Builds a message from its raw data bundle: the gcm.n.* keys carry the notification title and
     * body as FCM delivers them, and url is the data entry the app routes on. Every message gets
     * the same body text.
     */
    private static RemoteMessage message(String title, String url) {
        Bundle data = new Bundle();
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", title);
        data.putString("gcm.n.body", "Neu im Magazin");
        data.putString("url", url);
        return new RemoteMessage(data);
    }

    @Test
    public void pushPostsANotificationWhoseTapOpensTheArticleAndWhoseBookmarkActionSavesIt() throws Exception {
        Application context = ApplicationProvider.getApplicationContext();
        // The service is only created, not started; calling onMessageReceived directly stands in
        // for FCM delivery.
        FirebaseMessageHandlingService service = Robolectric.buildService(FirebaseMessageHandlingService.class).create().get();
        service.onMessageReceived(message("Sommer im Garten", "nativeapp://article/10000001"));
        // a section link: a notification without share and bookmark
        service.onMessageReceived(message("Leben", "nativeapp://index/leben/"));

        List<Notification> posted = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
        // One notification per push, the article's first.
        assertEquals(2, posted.size());
        Notification article = posted.get(0);
        // The channel id is built from the package name plus "_default_channel".
        assertEquals(context.getPackageName() + "_default_channel", article.getChannelId());
        assertEquals("Sommer im Garten", article.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Neu im Magazin", article.extras.getString(Notification.EXTRA_TEXT));
        // Exactly two actions, share first, then bookmark.
        assertEquals(2, article.actions.length);
        assertEquals(context.getString(R.string.share), article.actions[0].title.toString());
        assertEquals(context.getString(R.string.bookmarks), article.actions[1].title.toString());
        // A section link gets a null actions array rather than an empty one.
        assertEquals(null, posted.get(1).actions);

        // the tap: the main activity takes the url as a deep link and opens the article
        Intent tap = shadowOf(article.contentIntent).getSavedIntent();
        assertEquals("nativeapp://article/10000001", tap.getStringExtra("url"));
        assertEquals(BrigitteMainActivityNoTabs.class.getName(), JobScreens.nextStarted(tap).getComponent().getClassName());
        // DataHolder is static state set while the deep link is handled.
        assertEquals(DataHolder.Type.ARTICLE, DataHolder.type);
        // The article id from the url becomes the content id "/10000001.json".
        assertEquals("/10000001.json", ((GujSectionEntry) DataHolder.articleOpener.getData().get(0)).contentId);

        // "bookmark": the receiver hands the article to the service that loads and stores it
        article.actions[1].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(NoUiArticleDetailService.class.getName(), started.getComponent().getClassName());
        // The extras string doubles as the failure message, so a mismatch shows what was sent.
        assertTrue(started.getExtras().toString(), started.getExtras().toString().contains("/10000001"));
    }
}
