/*
 * Saves bookmarks four ways: from the teaser's long-press menu, from the push receiver's bookmark
 * broadcast, from the detail's menu item and from the recipe's button. The rows are checked
 * through the bookmarks content URI and the stored values through toasts, the bookmarks screen and
 * a deep link. Robolectric only queues started services, so runStartedServices runs
 * NoUiArticleDetailService by hand for each queued intent; a save completes only when a step calls
 * it. nextActivityOr builds an activity from the next started intent in the same way, and waiting
 * is done by pumping and polling for a shown text.
 */
package de.qualatra.base.brigitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static de.qualatra.base.brigitte.JobScreens.clickUp;
import static de.qualatra.base.brigitte.JobScreens.find;
import static de.qualatra.base.brigitte.JobScreens.findType;
import static de.qualatra.base.brigitte.JobScreens.pump;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import de.qualatra.android.generic.adapters.SectionAdapter;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.receivers.PushNotificationReceiver;
import de.qualatra.android.generic.services.NoUiArticleDetailService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Bookmarks saved from the teaser menu, the push action, the detail's action bar and recipe button; listed, opened, deleted. */
@RunWith(AndroidJUnit4.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookmarksTest {
    @Rule
    public final AppRule app = new AppRule();

    /**
     * Rows are looked up by bookmark_remote_id, which holds the article's path, as in ARTICLE and
     * RECIPE.
     */
    private static final Uri BOOKMARKS = Uri.parse("content://de.qualatra.base.brigitte.db/bookmarks");
    private static final String ARTICLE = "/leben/garten-im-sommer-10000001.html";
    /**
     * As find sees the teaser: kicker and headline in one text.
     */
    private static final String ARTICLE_TEASER = "Garten Sommer im Garten: So blüht es bis zum Herbst";
    private static final String RECIPE = "/rezepte/kaesekuchen-vom-blech-10000101.html";

    private final Application context = ApplicationProvider.getApplicationContext();

    @Test
    public void teaserMenuAndPushActionSaveBookmarks() throws Exception {
        Activity main = start();
        saveArticleFromTeaserMenu(main);
        assertEquals("Artikel gemerkt", ShadowToast.getTextOfLatestToast());
        try (Cursor row = row(ARTICLE)) {
            // The stored title is the headline alone, without the kicker.
            assertEquals("Sommer im Garten: So blüht es bis zum Herbst", row.getString(row.getColumnIndex("bookmark_title")));
            assertNotNull(row.getBlob(row.getColumnIndex("bookmark_image")));
            // not on Wi-Fi: no copy for offline reading
            assertNull(row.getBlob(row.getColumnIndex("bookmark_data")));
        }
        // The Wi-Fi network set inside stays active for the rest of the test, so this save also
        // stores bookmark_data.
        saveRecipeFromPushOnWifi();
        try (Cursor row = row(RECIPE)) {
            assertEquals("RECIPE", row.getString(row.getColumnIndex("bookmark_article_type")));
            assertNotNull(row.getBlob(row.getColumnIndex("bookmark_data")));
        }
        // The images table is read directly through the app's database helper, not through the
        // content URI.
        try (Cursor images = AppContext.getDatabaseHelper().getReadableDatabase()
                .rawQuery("SELECT bookmark_image_url FROM bookmarks_images", null)) {
            assertTrue(images.getCount() > 0);
        }
    }

    @Test
    public void detailActionBarAndRecipeButtonSaveBookmarks() throws Exception {
        Activity main = start();
        clickUp(shown(main, ARTICLE_TEASER));
        // If no activity was started, the detail is expected inside the main activity itself.
        Activity detail = nextActivityOr(main);
        waitFor(detail, "Garten: Sommer im Garten: So blüht es bis zum Herbst");
        // clickMenuItem returns true only when the activity handled the bookmark item.
        assertTrue(shadowOf(detail).clickMenuItem(R.id.bookmark));
        pump(20);
        assertEquals("Artikel gemerkt", ShadowToast.getTextOfLatestToast());
        // row asserts that the row exists; close only releases the cursor.
        row(ARTICLE).close();
        pump(40); // the toast queue holds back a second "added" toast for 6 s
        clickUp(shown(main, "Rezepte"));
        clickUp(waitFor(main, "Backen Käsekuchen vom Blech"));
        Activity recipe = nextActivityOr(main);
        // "Ins Kochbuch" is the recipe detail's save button.
        clickUp(waitFor(recipe, "Ins Kochbuch"));
        pump(20);
        row(RECIPE).close();
        assertEquals("Rezept gespeichert", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bookmarksScreenListsTabsAndDeletes() throws Exception {
        Activity main = start();
        saveArticleFromTeaserMenu(main);
        saveRecipeFromPushOnWifi();
        assertTrue(shadowOf(main).clickMenuItem(R.id.bookmarks));
        Activity screen = nextActivityOr(main);
        // cookbook tab first: the recipe with its extras read back
        waitFor(screen, "Alle Rezepte löschen");
        waitFor(screen, "Käsekuchen vom Blech");
        // getItem(0, 0) is the first item of the first section of the first RecyclerView in the
        // screen, here the recipe, with the rating and teaser read back from the saved row.
        GujSectionEntry recipe = ((SectionAdapter) ((RecyclerView) findType(screen.getWindow().getDecorView(),
                RecyclerView.class)).getAdapter()).getItem(0, 0);
        // A delta of 0 means the rating must match exactly.
        assertEquals(4.5f, recipe.rating.ratingValue, 0f);
        assertTrue(recipe.teaser != null && !recipe.teaser.isEmpty());
        // a recipe saved while the list is open: the "saved" broadcast reloads it, two per row
        saveRecipeFromPush("/rezepte/gemuesesuppe-10000102.html");
        View soup = waitFor(screen, "Bunte Gemüsesuppe");
        // Both titles sit in the same list row, which shows that the cookbook lists two recipes
        // per row.
        assertSame(listRow(soup), listRow(shown(screen, "Käsekuchen vom Blech")));
        // both images of the row are shown
        ImageView left = listRow(soup).findViewById(R.id.left).findViewById(R.id.image);
        ImageView right = listRow(soup).findViewById(R.id.right).findViewById(R.id.image);
        // The images load asynchronously, so the loop polls for up to 100 pumps until both views
        // hold a bitmap.
        for (int i = 0; i < 100 && !(hasBitmap(left) && hasBitmap(right)); i++) {
            pump(1);
        }
        assertTrue(hasBitmap(left) && hasBitmap(right));
        // article tab
        clickUp(shown(screen, "Artikel"));
        View article = waitFor(screen, "Sommer im Garten: So blüht es bis zum Herbst");
        // the grid's image is as high as its ratio (56.25 %) gives
        View image = listRow(article).findViewById(R.id.image);
        assertTrue(image.getWidth() > 0);
        // For example, a width of 360 px expects a height of 202.5 px, and any height from 201.5
        // to 203.5 passes.
        assertEquals(image.getWidth() * 0.5625f, image.getHeight(), 1f);
        // delete one, confirmed
        longClickUp(article);
        clickInDialog("Löschen");
        pump(10);
        // After the confirmation the row is gone from the content URI.
        assertFalse(exists(ARTICLE));
        // delete all of the cookbook tab: the empty cookbook shows the recipe search
        clickUp(shown(screen, "Kochbuch"));
        waitFor(screen, "Käsekuchen vom Blech");
        clickUp(shown(screen, "Alle Rezepte löschen"));
        clickInDialog("Löschen");
        // Once every recipe is deleted, the empty text replaces the list, and the SearchView
        // checked below is the recipe search.
        waitFor(screen, "Noch keine Rezepte gespeichert");
        assertFalse(exists(RECIPE));
        assertTrue(findType(screen.getWindow().getDecorView(), SearchView.class) != null);
    }

    @Test
    public void latestArticleDeepLinkOpensTheNewestBookmark() throws Exception {
        Activity main = start();
        saveArticleFromTeaserMenu(main);
        saveRecipeFromPushOnWifi();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("nativeapp://reading_list/latest_article"))
                .setPackage(context.getPackageName());
        // The link is handed straight to a new main activity; it is not resolved through the
        // package manager.
        Activity linked = Robolectric.buildActivity(BrigitteMainActivity.class, link).setup().get();
        Activity detail = nextActivityOr(linked);
        waitFor(detail, "Käsekuchen vom Blech");
    }

    // ---------------------------------------------------------------------------------------

    @Test
    public void quickSecondTapOnMerkenSavesOnce() throws Exception {
        Activity main = start();
        // The long press goes to the teaser text's parent view.
        assertTrue(((View) shown(main, ARTICLE_TEASER).getParent()).performLongClick());
        pump(3);
        // The view is looked up once in the latest dialog and clicked twice with no pump between,
        // so both clicks land before the dialog's click work runs.
        View merken = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Merken");
        clickUp(merken);
        clickUp(merken);
        // The count is the number of service intents queued: the second click must queue no second
        // one.
        assertEquals(1, runStartedServices());
    }

    private Activity start() throws Exception {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // BrigitteMainActivity is built directly with the launch intent, and the method returns
        // only once the article teaser is shown.
        Activity main = Robolectric.buildActivity(BrigitteMainActivity.class, launch).setup().get();
        waitFor(main, ARTICLE_TEASER);
        return main;
    }

    /** Long press on the teaser, "Merken" in its menu; the service the menu starts runs as Android would run it. */
    private void saveArticleFromTeaserMenu(Activity main) throws Exception {
        assertTrue(((View) shown(main, ARTICLE_TEASER).getParent()).performLongClick());
        clickInDialog("Merken");
        runStartedServices();
    }

    /** The notification's "bookmark" action, as the system delivers it to the receiver, with the phone on Wi-Fi. */
    private void saveRecipeFromPushOnWifi() throws InterruptedException {
        // A connected Wi-Fi NetworkInfo; the service reads the network type to decide whether to
        // store a copy for offline reading.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        saveRecipeFromPush(RECIPE);
    }

    private void saveRecipeFromPush(String recipe) throws InterruptedException {
        // An explicit intent to PushNotificationReceiver, so the broadcast reaches only that
        // receiver; the content id is the recipe's path.
        context.sendBroadcast(new Intent("BOOKMARK_ACTION").setClass(context, PushNotificationReceiver.class)
                .putExtra(PushNotificationReceiver.CONTENT_ID_EXTRA, recipe)
                .putExtra(PushNotificationReceiver.CONTENT_ARTICLE_TYPE, GujSectionEntry.ArticleType.RECIPE));
        // The pump lets the receiver run so it can queue the service before the services are run.
        pump(3);
        runStartedServices();
    }

    private int runStartedServices() throws InterruptedException {
        int started = 0;
        // The loop runs until the queue is empty, so a service intent queued while another service
        // runs is also taken. Each intent runs through create, handleIntent and destroy.
        for (Intent service; (service = shadowOf(context).getNextStartedService()) != null; started++) {
            Robolectric.buildIntentService(NoUiArticleDetailService.class, service).create().handleIntent().destroy();
        }
        // The pump delivers the work the services posted, such as toasts and broadcasts, before
        // returning the count.
        pump(5);
        return started;
    }

    private Activity nextActivityOr(Activity current) throws InterruptedException {
        pump(5);
        Intent next = shadowOf(context).getNextStartedActivity();
        // Any started intent is built as BrigitteMainActivityNoTabs, whatever component it names;
        // with nothing started, the current activity is returned.
        return next == null ? current : Robolectric.buildActivity(BrigitteMainActivityNoTabs.class, next).setup().get();
    }

    private static void clickInDialog(String text) throws InterruptedException {
        pump(3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The text is searched in the most recently shown dialog only, and the failure message
        // names the missing text.
        View view = find(dialog.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        clickUp(view);
        pump(3);
    }

    private Cursor row(String remoteId) {
        // The caller must close the returned cursor; moveToFirst both asserts that at least one
        // row exists and positions the cursor on it.
        Cursor cursor = context.getContentResolver().query(BOOKMARKS, null, "bookmark_remote_id = ?", new String[]{remoteId}, null);
        assertTrue(remoteId, cursor.moveToFirst());
        return cursor;
    }

    private boolean exists(String remoteId) {
        try (Cursor cursor = context.getContentResolver().query(BOOKMARKS, null, "bookmark_remote_id = ?", new String[]{remoteId}, null)) {
            // Unlike row, this method closes its cursor itself and fails on no count.
            return cursor.getCount() > 0;
        }
    }

    private static View waitFor(Activity activity, String text) throws Exception {
        // Polls up to 150 times, pumping once before each look.
        for (int i = 0; i < 150; i++) {
            pump(1);
            View view = shown(activity, text);
            if (view != null) {
                return view;
            }
        }
        // Before failing, a screenshot is written to target/screens so the shown screen can be
        // inspected.
        Screen.report(activity, new java.io.File("target/screens/bookmarks-missing.png"));
        throw new AssertionError("not shown: " + text);
    }

    private static View shown(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    /** The list row a view is shown in. */
    private static View listRow(View view) {
        // The view must lie inside a RecyclerView; the loop climbs until the parent is the list,
        // so the result is the list's row view.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static boolean hasBitmap(ImageView image) {
        // Only a BitmapDrawable with a bitmap counts, so placeholder drawables of other types read
        // as not loaded.
        return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null;
    }

    private static void longClickUp(View view) {
        // The view itself counts if it is long-clickable; otherwise the loop climbs to the nearest
        // long-clickable ancestor.
        while (!view.isLongClickable()) {
            view = (View) view.getParent();
        }
        view.performLongClick();
    }
}
