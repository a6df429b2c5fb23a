/*
 * Runs the app under Robolectric, saves two bookmarks in different ways, then stops the AppRule's
 * server and empties Glide's caches to check what the bookmarks screen can still open. The recipe
 * is saved through the push receiver's broadcast before any network is faked. The article is saved
 * through the teaser's long-press dialog once a connected Wi-Fi network is set. Each save queues
 * service intents that runStartedServices executes by hand. waitFor polls the view tree through
 * JobScreens.find and pump, next builds whatever activity the app started, and findView searches
 * the tree by view type.
 */
package de.qualatra.base.brigitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static de.qualatra.base.brigitte.JobScreens.clickUp;
import static de.qualatra.base.brigitte.JobScreens.find;
import static de.qualatra.base.brigitte.JobScreens.pump;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.test.core.app.ApplicationProvider;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.bumptech.glide.Glide;

import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.receivers.PushNotificationReceiver;
import de.qualatra.android.generic.services.NoUiArticleDetailService;
import de.qualatra.android.generic.ui.view.CoverPresetSizeView;
import de.velbefen.android.generic.ui.view.PresetSizeImageView;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** A bookmark stored for offline reading opens from its stored copy when the server can't be reached. */
@RunWith(AndroidJUnit4.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OfflineBookmarkTest {
    /**
     * Holds the server the app reads from; stopping it mid-test is what takes the app offline.
     */
    @Rule
    public final AppRule app = new AppRule();

    /**
     * Matched as the start screen's teaser text; the long press later goes to the parent of the
     * view found for it.
     */
    private static final String TEASER = "Garten Sommer im Garten: So blüht es bis zum Herbst";

    private final Application context = ApplicationProvider.getApplicationContext();

    @Test
    public void storedBookmarkOpensOfflineAndOneWithoutCopySaysSo() throws Exception {
        // The package manager's launch intent makes the start match a launcher start.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() drives the activity through create, start and resume, so the feed is already
        // loading when polling begins.
        Activity main = Robolectric.buildActivity(BrigitteMainActivity.class, launch).setup().get();
        View teaser = waitFor(main, TEASER);
        // a recipe saved from the push action off Wi-Fi: no copy kept
        context.sendBroadcast(new Intent("BOOKMARK_ACTION").setClass(context, PushNotificationReceiver.class)
                .putExtra(PushNotificationReceiver.CONTENT_ID_EXTRA, "/rezepte/kaesekuchen-vom-blech-10000101.html")
                .putExtra(PushNotificationReceiver.CONTENT_ARTICLE_TYPE, GujSectionEntry.ArticleType.RECIPE));
        // Runs the services the broadcast queued before Wi-Fi is faked, so this save sees no Wi-Fi
        // connection.
        runStartedServices();
        // Start of the push save's toast, used to wait before the next toast is expected.
        long pushToast = System.currentTimeMillis();
        // the article saved from the teaser menu on Wi-Fi ("save locally" is on by default): its JSON and images kept
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The text view itself is not the long-press target; its parent opens the teaser menu
        // dialog.
        assertTrue(((View) teaser.getParent()).performLongClick());
        pump(3);
        // The menu is the newest dialog; "Merken" is its save entry.
        clickUp(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Merken"));
        runStartedServices();

        // offline, and the image cache gone (as after the system cleared the app's cache)
        app.server.stop();
        // Empties Glide's memory cache on this thread, so no decoded bitmap can come from memory.
        Glide.get(context).clearMemory();
        // Glide's clearDiskCache must not run on the main thread, so it runs on its own thread.
        Thread clearDisk = new Thread(() -> Glide.get(context).clearDiskCache());
        clearDisk.start();
        // Joining ensures the disk cache is empty before the bookmarks screen loads any image.
        clearDisk.join();
        assertTrue(shadowOf(main).clickMenuItem(R.id.bookmarks));
        // The bookmarks screen is whatever activity the menu item started.
        Activity bookmarks = next(main);
        View recipe = waitFor(bookmarks, "Käsekuchen vom Blech");
        // Worked example: if 2 s have passed since the push save, this sleeps 4.5 s; Math.max
        // keeps the wait at zero once 6.5 s are over.
        Thread.sleep(Math.max(0, pushToast + 6500 - System.currentTimeMillis())); // the push's toast holds back the next for 6 s
        clickUp(recipe);
        pump(10);
        assertEquals("Dieser Inhalt ist offline nicht verfügbar", ShadowToast.getTextOfLatestToast());
        // Switches the bookmarks list to its articles before the stored article is opened.
        clickUp(waitFor(bookmarks, "Artikel"));
        clickUp(waitFor(bookmarks, "Sommer im Garten: So blüht es bis zum Herbst"));
        // The full heading, section name prefixed, shows the article detail is open.
        waitFor(bookmarks, "Garten: Sommer im Garten: So blüht es bis zum Herbst");
        waitFor(bookmarks, "© Beispielagentur");
        pump(10);
        // the head image from the stored copy
        View cover = findView(findView(bookmarks.getWindow().getDecorView(), CoverPresetSizeView.class), PresetSizeImageView.class);
        // A BitmapDrawable means an image was decoded even though the server is down and both
        // caches are empty, so it came from the stored copy.
        assertTrue(((ImageView) cover).getDrawable() instanceof BitmapDrawable);
    }

    /**
     * Pumps so queued starts arrive, then drains every started service intent and runs each one
     * synchronously as a NoUiArticleDetailService, whatever class the intent names, and pumps
     * again so results reach the UI.
     */
    private void runStartedServices() throws InterruptedException {
        pump(3);
        for (Intent service; (service = shadowOf(context).getNextStartedService()) != null; ) {
            Robolectric.buildIntentService(NoUiArticleDetailService.class, service).create().handleIntent().destroy();
        }
        pump(5);
    }

    /**
     * Returns current when no activity was started; otherwise builds a BrigitteMainActivityNoTabs
     * from the intent, whatever component it names.
     */
    private Activity next(Activity current) throws InterruptedException {
        pump(5);
        Intent next = shadowOf(context).getNextStartedActivity();
        return next == null ? current : Robolectric.buildActivity(BrigitteMainActivityNoTabs.class, next).setup().get();
    }

    /**
     * Polls up to 150 single pump rounds; on a miss it writes a screen report to a fixed file,
     * replaced by each failure, and throws.
     */
    private static View waitFor(Activity activity, String text) throws Exception {
        for (int i = 0; i < 150; i++) {
            pump(1);
            View view = find(activity.getWindow().getDecorView(), text);
            if (view != null) {
                return view;
            }
        }
        Screen.report(activity, new File("target/screens/offline-missing.png"));
        throw new AssertionError("not shown: " + text);
    }

    /**
     * Depth-first, parent before children, returning the first view of the type, or null; the
     * instanceof check in the loop ends it at once for non-group views.
     */
    private static View findView(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findView(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
