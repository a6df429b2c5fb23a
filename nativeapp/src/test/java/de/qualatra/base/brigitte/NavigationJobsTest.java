/*
 * Runs whole user journeys through the app's activities. Each test starts an activity as Android
 * would pick it for a launcher or link intent, waits for the served content, taps views or menu
 * entries, and launches the activity the app asked for next. await polls the screen until a
 * predicate on its visible texts holds, and always saves a screenshot. tap and tapMenu click and
 * then run the main looper, while follow takes the next started intent, checks its class and
 * launches it. setUp registers one fake share app, so each share list in these tests offers
 * exactly that app.
 */
package de.qualatra.base.brigitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static de.qualatra.base.brigitte.JobScreens.find;
import static de.qualatra.base.brigitte.JobScreens.findType;
import static de.qualatra.base.brigitte.JobScreens.texts;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;
import androidx.test.ext.junit.runners.AndroidJUnit4;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.function.Predicate;

import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.navigation.DataHolder;

import org.junit.Before;
import org.junit.Rule;
import org.robolectric.annotation.experimental.LazyApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Web view, search, sharing, settings and deep links, each started as a user meets it: from the launcher or a link
 * to the app, then by taps on the views shown.
 */
@RunWith(AndroidJUnit4.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NavigationJobsTest {
    @Rule
    public final AppRule app = new AppRule();

    /**
     * Set in setUp before each test; start, follow and installShareApp read it.
     */
    private Application context;

    @Before
    public void setUp() {
        context = ApplicationProvider.getApplicationContext();
        // Registers an SMS app as the only target for ACTION_SEND text/plain, which later checks
        // expect as the first and only share choice.
        installShareApp("com.android.mms", "SMS");
    }

    // ---- helpers

    /** Starts the activity Android picks for the intent (the launcher, or the deep-link filters). */
    private ActivityScenario<Activity> start(Intent intent) {
        // resolveActivity matches the intent against the manifest filters. The resolved class is
        // then set on the intent so that ActivityScenario launches exactly that activity.
        ResolveInfo target = context.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no activity for " + intent, target);
        intent.setClassName(context, target.activityInfo.name);
        return ActivityScenario.launch(intent);
    }

    private ActivityScenario<Activity> startLink(String uri) {
        return start(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    /** The next activity the app started; it is asserted to be of the given class and then launched. */
    private ActivityScenario<Activity> follow(Class<? extends Activity> expected) {
        // Takes the intent off the application's queue of started activities, so each started
        // activity is followed only once.
        Intent next = shadowOf(context).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return ActivityScenario.launch(next);
    }

    /** Runs the looper and gives the background HTTP threads real time until the screen shows what is asked. */
    private static List<String> await(ActivityScenario<Activity> scenario, String name, Predicate<List<String>> until) {
        List<String> texts = null;
        // At most 80 rounds. Each round advances the looper 100 ms and reads the texts; if they do
        // not match yet, it sleeps 100 ms of real time for background loads.
        for (int i = 0; i < 80; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            texts = screen(scenario, name, false);
            if (until.test(texts)) {
                break;
            }
            sleep();
        }
        // After the loop the screen is always read once more with a screenshot at
        // target/screens/nativeapp-<name>.png. The assertion runs on that last read, so a timeout
        // reports the texts last shown.
        texts = screen(scenario, name, true);
        assertTrue(name + ": " + texts, until.test(texts));
        return texts;
    }

    private static List<String> screen(ActivityScenario<Activity> scenario, String name, boolean print) {
        // The lambda cannot assign to a local, so a one-element array carries the list out.
        Object[] texts = new Object[1];
        scenario.onActivity(activity -> {
            if (print) {
                try {
                    texts[0] = Screen.report(activity, new File("target/screens/nativeapp-" + name + ".png"));
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
            } else {
                texts[0] = texts(activity.getWindow().getDecorView());
            }
        });
        @SuppressWarnings("unchecked")
        List<String> result = (List<String>) texts[0];
        return result;
    }

    /**
     * Turns an interrupt into an AssertionError so that callers need no throws clause.
     */
    private static void sleep() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the view with this text, or its nearest clickable parent. */
    private static void tap(ActivityScenario<Activity> scenario, String text) {
        scenario.onActivity(activity -> {
            View view = find(activity.getWindow().getDecorView(), text);
            assertNotNull(text, view);
            // Climbs the parents by isClickable, rather than by attached click listeners as
            // JobScreens.clickUp does.
            while (!view.isClickable()) {
                view = (View) view.getParent();
            }
            view.performClick();
        });
        // Runs what the click posted, such as an activity start, before the caller checks
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the entry with this title in the toolbar's options menu. */
    private static void tapMenu(ActivityScenario<Activity> scenario, String title) {
        scenario.onActivity(activity -> {
            // The first visible Toolbar in the window; the entry must be one that this toolbar's
            // menu holds.
            Toolbar toolbar = (Toolbar) findType(activity.getWindow().getDecorView(), Toolbar.class);
            MenuBuilder menu = (MenuBuilder) toolbar.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                if (title.contentEquals(menu.getItem(i).getTitle())) {
                    // performItemAction runs the item as a tap on it would; flag 0 asks for no
                    // extra behaviour.
                    menu.performItemAction(menu.getItem(i), 0);
                    return;
                }
            }
            // Only reached when no item title matches, because a match returns from the lambda
            // first.
            throw new AssertionError("no menu item " + title);
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A share app as Android lists it for ACTION_SEND text/plain. */
    private void installShareApp(String packageName, String label) {
        // A ResolveInfo with an activity, its application info and a plain label, so a share list
        // can both name and target the app.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".ShareActivity";
        info.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        info.nonLocalizedLabel = label;
        android.content.pm.PackageInfo installed = new android.content.pm.PackageInfo();
        installed.packageName = packageName;
        installed.applicationInfo = info.activityInfo.applicationInfo;
        // Registers the package as installed, then makes queries for ACTION_SEND with type
        // text/plain return this entry.
        shadowOf(context.getPackageManager()).installPackage(installed);
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
    }

    // ---- jobs

    @Test
    public void searchFromItsDeepLink() {
        // The search link is first resolved to the main activity, which hands on to the no-tabs
        // activity followed next.
        try (ActivityScenario<Activity> main = startLink("nativeapp://search")) {
            await(main, "search-main", texts -> texts.contains("Startseite"));
            try (ActivityScenario<Activity> search = follow(BrigitteMainActivityNoTabs.class)) {
                // the favourite terms come from the menu's popular_strings
                await(search, "search-start", texts -> texts.containsAll(List.of("ARTIKEL", "REZEPTE", "Käsekuchen", "Garten")));

                // Tapping the shown term Suppe runs a search for it.
                tap(search, "Suppe");
                await(search, "search-articles", texts -> texts.contains("Mittagspause Suppe im Büro: Warm durch den Winter"));

                // the recipe tab searches the same term among the recipes only
                tap(search, "REZEPTE");
                // Waits until exactly two visible texts contain the recipe title, then expects the
                // article title in exactly one of the same texts.
                List<String> texts = await(search, "search-recipes",
                        shown -> shown.stream().filter(t -> t.contains("Bunte Gemüsesuppe")).count() == 2);
                assertEquals(1, texts.stream().filter(t -> t.contains("Suppe im Büro")).count());
            }
        }
    }

    @Test
    public void settingsFromTheOptionsMenu() {
        try (ActivityScenario<Activity> main = start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()))) {
            await(main, "settings-main", texts -> texts.contains("Startseite"));
            // the menu feed's settings items stand in the options menu
            tapMenu(main, "Einstellungen");
            try (ActivityScenario<Activity> settings = follow(de.qualatra.android.generic.SettingsActivity.class)) {
                // Waits only for more than three visible texts; the named entries are checked
                // afterwards.
                List<String> texts = await(settings, "settings", shown -> shown.size() > 3);
                assertTrue(texts.toString(), texts.containsAll(List.of("Merkliste", "Nachtmodus", "Feedback")));
                // Read before the tap, so the tap is shown to invert the value whatever it was at
                // the start.
                boolean saveLocally = de.qualatra.android.generic.context.AppContext.prefs().canReadingListSaveLocally();
                tap(settings, "Merkliste");
                assertEquals(!saveLocally, de.qualatra.android.generic.context.AppContext.prefs().canReadingListSaveLocally());
                tap(settings, "Feedback");
                Intent mail = shadowOf(context).getNextStartedActivity();
                // Feedback starts an intent that carries the mail intent in EXTRA_INTENT, and that
                // mail intent's data must be a mailto URI.
                Intent mailApp = mail.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals("mailto", mailApp.getData().getScheme());
            }
        }
    }

    @Test
    public void webViewFromTheImprintItem() {
        try (ActivityScenario<Activity> main = start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()))) {
            await(main, "webview-main", texts -> texts.contains("Startseite"));
            tapMenu(main, "Impressum");
            try (ActivityScenario<Activity> web = follow(BrigitteWebViewActivity.class)) {
                // The close glyph shows that the web view screen is up.
                await(web, "webview", texts -> texts.contains("✕"));
                // the site's own page opens in the "mimic fragment" mode: it slides in
                web.onActivity(activity -> assertEquals(de.qualatra.android.generic.R.anim.slide_in_right,
                        shadowOf(activity).getPendingTransitionEnterAnimationResourceId()));
                // The share entry's label comes from the app's own string resource.
                tap(web, context.getString(R.string.share));
                AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                // One entry only: the SMS app registered in setUp is the single share target.
                assertEquals(1, dialog.getListView().getAdapter().getCount());
                dialog.dismiss();
                tap(web, "Schließen");
                // Schließen is found by its text or content description, and the activity must be
                // finishing after the tap.
                web.onActivity(activity -> assertTrue(activity.isFinishing()));
            }
        }
    }

    @Test
    public void shareAppLink() {
        try (ActivityScenario<Activity> main = startLink("nativeapp://shareapp")) {
            await(main, "shareapp", texts -> texts.contains("Startseite"));
            // The share-app link puts up a dialog listing share apps; item 0 is the SMS app from
            // setUp.
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertNotNull(dialog);
            shadowOf(dialog).clickOnItem(0);
            Intent sent = shadowOf(context).getNextStartedActivity();
            assertEquals("com.android.mms", sent.getComponent().getPackageName());
            // The shared text must end with the store URL, built by filling the package name into
            // the store_url string.
            assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT), sent.getStringExtra(Intent.EXTRA_TEXT)
                    .endsWith(String.format(context.getString(R.string.store_url), context.getPackageName())));

            // the teasers now offer the channel used as a share icon (the second stays hidden: no other known channel);
            // a tap, once the share lock has passed, shares the teaser through it
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            main.onActivity(activity -> {
                // The first share-icon row among the visible views. Its first child stands for the
                // SMS channel; its second has no channel and stays hidden.
                ViewGroup icons = (ViewGroup) findType(activity.getWindow().getDecorView(), de.qualatra.base.brigitte.ui.view.BrigitteLinShareLayout.class);
                assertEquals(View.VISIBLE, icons.getChildAt(0).getVisibility());
                assertEquals(View.GONE, icons.getChildAt(1).getVisibility());
                icons.getChildAt(0).performClick();
            });
            Intent teaser = null;
            // Polls up to 50 rounds, about 5 s of looper time and real time, for the share intent.
            // The assignment inside the condition keeps the last intent read.
            for (int i = 0; i < 50 && (teaser = shadowOf(context).getNextStartedActivity()) == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                sleep();
            }
            assertEquals("com.android.mms", teaser.getComponent().getPackageName());
            // The teaser path joins section and title with a colon and a space, while the push
            // path uses a dash: "Garten: Sommer im Garten…" against "Garten - Sommer im Garten…".
            assertEquals("Garten: Sommer im Garten: So blüht es bis zum Herbst http://localhost:8765/leben/garten-im-sommer-10000001.html",
                    teaser.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void pushShareActionOpensTheShareDialog() {
        tapPushShareButton("/leben/garten-im-sommer-10000001.html");
        Intent dialog = null;
        // The service loads the article in the background, so starting the sharing activity may
        // take up to 80 polling rounds.
        for (int i = 0; i < 80 && (dialog = shadowOf(context).getNextStartedActivity()) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep();
        }
        assertNotNull("no share dialog", dialog);
        assertEquals(de.qualatra.android.generic.SharingDialogActivity.class.getName(), dialog.getComponent().getClassName());
        try (ActivityScenario<Activity> sharing = ActivityScenario.launch(dialog)) {
            // Lets the sharing activity put up its dialog before the dialog's first item is
            // clicked.
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
            Intent sent = shadowOf(context).getNextStartedActivity();
            assertEquals("com.android.mms", sent.getComponent().getPackageName());
            assertEquals("Garten - Sommer im Garten: So blüht es bis zum Herbst http://localhost:8765/leben/garten-im-sommer-10000001.html",
                    sent.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    /** The notification's share button, as the push service builds it for an article link; runs the service it starts. */
    private void tapPushShareButton(String contentId) {
        // An explicit intent to the receiver, carrying the SHARE_ACTION action plus the content id
        // and article type extras.
        context.sendBroadcast(new Intent(context, de.qualatra.android.generic.receivers.PushNotificationReceiver.class)
                .setAction("SHARE_ACTION")
                .putExtra(de.qualatra.android.generic.receivers.PushNotificationReceiver.CONTENT_ID_EXTRA, contentId)
                .putExtra(de.qualatra.android.generic.receivers.PushNotificationReceiver.CONTENT_ARTICLE_TYPE, GujSectionEntry.ArticleType.STANDARD));
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records started services, so the recorded intent is used to build the
        // service and run it by hand.
        Intent service = shadowOf(context).getNextStartedService();
        assertNotNull("no service started", service);
        // create and then startCommand with flags 0 and start id 1 run the service's onCreate and
        // onStartCommand.
        org.robolectric.Robolectric.buildService(de.qualatra.android.generic.services.NoUiArticleDetailService.class, service)
                .create().startCommand(0, 1);
    }

    @Test
    public void pushShareActionForAnArticleTheServerNoLongerHasSaysSharingFailed() {
        // The stub server has no article for this id, so the service's load fails.
        tapPushShareButton("/leben/nicht-mehr-da-10009999.html");
        // Polls for any toast, up to 80 rounds; its text is checked afterwards.
        for (int i = 0; i < 80 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep();
        }
        assertEquals("Teilen fehlgeschlagen", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deepLinks() {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Each case pairs an intent with the outcome it expects. If another activity was started,
        // that is the DataHolder type followed by its content id, fragment or url; otherwise it is
        // TAB followed by the current tab's title.
        Object[][] cases = {
                // link or intent, what is put up for the no-tabs screen, or the tab it opens
                {new Intent(Intent.ACTION_VIEW, Uri.parse("nativeapp://article/10000001")), "ARTICLE /10000001.json"},
                {new Intent(launcher).putExtra("url", "nativeapp://recipe/10000101"), "ARTICLE /10000101.json"},
                {new Intent(launcher).putExtra("extras_content_id", "10000002"), "ARTICLE 10000002"},
                {new Intent(Intent.ACTION_VIEW, Uri.parse("nativeapp://reading_list")), "FRAGMENT BOOKMARKS"},
                {new Intent(Intent.ACTION_VIEW, Uri.parse("nativeapp://search")), "FRAGMENT SEARCH"},
                // a section that is a tab opens the tab, the shopping card's link too
                {new Intent(Intent.ACTION_VIEW, Uri.parse("nativeapp://index/leben/")), "TAB Leben"},
                {new Intent(Intent.ACTION_VIEW, Uri.parse("nativeapp://brigitte_shopping_card_201709")), "TAB Shopping Card"},
        };
        for (Object[] test : cases) {
            // Clears the queue of started activities and the static DataHolder, so one case's
            // result cannot be read as the next one's.
            shadowOf(context).clearNextStartedActivities();
            DataHolder.clean();
            try (ActivityScenario<Activity> main = start((Intent) test[0])) {
                // Each case first waits for the main screen. All cases share the screenshot name
                // "link", so only the last case's file remains.
                await(main, "link", texts -> texts.contains("Startseite"));
                // A started activity means the link was handed on through DataHolder; no started
                // activity means the main screen handled the link itself by selecting a tab.
                Intent next = shadowOf(context).getNextStartedActivity();
                String[] tab = new String[1];
                main.onActivity(activity -> {
                    ViewPager pager = (ViewPager) findType(activity.getWindow().getDecorView(), ViewPager.class);
                    // the tab's title ("title|subtitle")
                    tab[0] = "TAB " + pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString().split("\\|")[0];
                });
                String shown = next == null ? tab[0] : DataHolder.type + " " + (DataHolder.type == DataHolder.Type.ARTICLE
                        ? ((GujSectionEntry) DataHolder.articleOpener.getData().get(DataHolder.articleOpener.getCurrentItemPosition())).contentId
                        : DataHolder.type == DataHolder.Type.FRAGMENT ? DataHolder.navFragment : DataHolder.url);
                // The intent's toString serves as the failure message, naming the case that
                // failed.
                assertEquals(test[0].toString(), test[1], shown);
            }
        }
    }
}
