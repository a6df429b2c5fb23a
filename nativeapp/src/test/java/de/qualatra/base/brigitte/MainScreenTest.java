/*
 * Drives the main screen against the menu feed served in the test, mostly through the screen's own
 * views and touch events. The private waitFor polls the activity until a predicate on it holds,
 * and idle advances only the main looper's clock. frames draws the decor view again and again so
 * the drawer's slide moves on, and row finds a drawer row by its title among the list's current
 * children. The first test chains four launches, carrying the intent the drawer started into the
 * second and the static onboarding flag into the fourth. The other two first replace the served
 * menu feed.
 */
package de.qualatra.base.brigitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.google.android.material.tabs.TabLayout;

import de.qualatra.android.generic.AppDisabledActivity;
import de.qualatra.base.brigitte.context.AppContext;
import de.qualatra.stubserver.StubServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The main screen: drawer and tabs from the menu feed, the shopping onboarding, the no-tabs activity, the app-disabled screen. */
@RunWith(AndroidJUnit4.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class MainScreenTest {
    /**
     * The onboarding overlay's headline, used to tell whether the overlay is up.
     */
    private static final String ONBOARDING = "Neu: die Einkaufskarte";

    @Rule
    public final AppRule app = new AppRule();


    @Test
    public void drawerAndTabsFromTheMenuOnboardingOnceAndNonTabItemInTheNoTabsActivity() throws Exception {
        // Declared outside the first scenario so the intent the drawer started can be launched
        // after that scenario has closed.
        Intent noTabs;
        try (ActivityScenario<Activity> scenario = ActivityScenario.launch(launchIntent())) {
            Activity main = waitFor(scenario, a -> texts(a).contains(ONBOARDING));
            // The tab titles come from the menu feed's tab entries.
            assertTrue(texts(main).containsAll(List.of("Startseite", "Leben", "Rezepte", "Shopping Card")));
            // the overlay goes by itself within 3 s
            idle(3000);
            assertTrue(!texts(main).contains(ONBOARDING));

            // the drawer, opened by its action bar button
            Toolbar toolbar = main.findViewById(R.id.toolbar);
            // Clicks the first image button among the toolbar's children, which opens the drawer;
            // break stops after that one click.
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                if (toolbar.getChildAt(i) instanceof ImageButton) {
                    toolbar.getChildAt(i).performClick();
                    break;
                }
            }
            frames(main);
            // Screen.report saves the screenshot and also returns the visible texts, so the
            // assertion checks what was drawn.
            List<String> texts = Screen.report(main, new File("target/screens/nativeapp-drawer.png"));
            assertTrue(texts.toString(), texts.containsAll(List.of("Startseite", "Rezepte", "Reise", "präsentiert von Sonnenreisen")));
            assertEquals(View.VISIBLE, row(main, "Reise").findViewById(R.id.sponsor_image).getVisibility());
            ListView list = drawerList(main);
            // row only searches the list's current children, so the list is scrolled to its last
            // entry to lay out the lower rows. It is scrolled back to the top afterwards so that
            // the Reise row is a child again.
            list.setSelection(list.getCount() - 1);
            frames(main);
            assertTrue(texts(main).containsAll(List.of("Shopping Card", "Merkliste", "Impressum", "Datenschutz")));
            ImageView bookmarkIcon = row(main, "Merkliste").findViewById(R.id.image_left);
            // The shadow records which resource the drawable came from, so the icon is checked by
            // id rather than by pixels.
            assertEquals(R.drawable.ic_bookmark_homescreen, shadowOf(bookmarkIcon.getDrawable()).getCreatedFromResId());
            list.setSelection(0);
            frames(main);

            // a drawer item that is no tab opens the no-tabs activity
            row(main, "Reise").performClick();
            // Half a second of looper time for the click to start the next activity.
            idle(500);
            noTabs = shadowOf(main).getNextStartedActivity();
            assertEquals(BrigitteMainActivityNoTabs.class.getName(), noTabs.getComponent().getClassName());
        }
        try (ActivityScenario<Activity> scenario = ActivityScenario.launch(noTabs)) {
            Activity activity = waitFor(scenario, a -> texts(a).contains("Familie Reisen mit Kindern: So wird die Fahrt entspannt"));
            Screen.report(activity, new File("target/screens/nativeapp-notabs.png"));
        }
        // a second start in the same process shows no onboarding
        try (ActivityScenario<Activity> scenario = ActivityScenario.launch(launchIntent())) {
            Activity main = waitFor(scenario, a -> texts(a).contains("Garten Sommer im Garten: So blüht es bis zum Herbst"));
            idle(500);
            assertTrue(texts(main).contains("Shopping Card") && !texts(main).contains(ONBOARDING));
        }
        // in a new process it shows again, and a touch takes it away
        AppContext.sessionStartShowOnboarding = true;
        try (ActivityScenario<Activity> scenario = ActivityScenario.launch(launchIntent())) {
            Activity main = waitFor(scenario, a -> texts(a).contains(ONBOARDING));
            View root = main.getWindow().getDecorView();
            // A single ACTION_DOWN at the screen centre is sent. The check runs right after it
            // without idling, so the overlay must go away within the dispatch itself.
            root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, root.getWidth() / 2f, root.getHeight() / 2f, 0));
            assertTrue(!texts(main).contains(ONBOARDING));
        }
    }

    @Test
    public void aMenuForANewerAppOpensTheAppDisabledScreen() throws Exception {
        // Raising min_compatible_version from 1 to 2 in a copy of the bundled menu gives the
        // rule's server a feed that demands a newer app than this one.
        app.server.replace("/native/menu.json", menu().replace("\"min_compatible_version\": 1,", "\"min_compatible_version\": 2,"));
        Intent disabled;
        try (ActivityScenario<Activity> scenario = ActivityScenario.launch(launchIntent())) {
            // Here the wait ends once any activity has been started, without taking it off the
            // queue; the intent is taken and checked next.
            Activity main = waitFor(scenario, a -> shadowOf(a).peekNextStartedActivity() != null);
            disabled = shadowOf(main).getNextStartedActivity();
            assertEquals(AppDisabledActivity.class.getName(), disabled.getComponent().getClassName());
        }
        try (ActivityScenario<Activity> scenario = ActivityScenario.launch(disabled)) {
            scenario.onActivity(a -> assertTrue(texts(a).contains(
                    "Diese Version von Magazin wird nicht mehr unterstützt. Bitte aktualisieren Sie die App.")));
        }
    }

    @Test
    public void aDeepLinkTabThatOpensNothingLeavesTheLaterTabsTheirOwnPages() throws Exception {
        // Splices a DEEPLINK entry, placed as a tab, directly before the Leben entry, so every
        // later tab moves one index to the right.
        app.server.replace("/native/menu.json", menu().replace("\"title\": \"Leben\",", "\"title\": \"Einstellungen\", \"type\": \"DEEPLINK\", "
                + "\"placement\": [\"tab\"], \"data_url\": \"nativeapp://other/app_settings\"}, {\"title\": \"Leben\","));
        try (ActivityScenario<Activity> scenario = ActivityScenario.launch(launchIntent())) {
            Activity main = waitFor(scenario, a -> texts(a).contains("Garten Sommer im Garten: So blüht es bis zum Herbst"));
            ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).view.performClick();
            waitFor(scenario, a -> texts(a).contains("Mode Die Trends des Herbstes"));
        }
    }

    private static Intent launchIntent() {
        Context context = ApplicationProvider.getApplicationContext();
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /**
     * Reads the menu feed bundled with StubServer as a classpath resource, decoded as UTF-8, so
     * tests can serve a changed copy. A missing resource fails with a NullPointerException.
     */
    private static String menu() throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/native/menu.json")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper and gives the background HTTP threads real time until the condition holds (10 s at most). */
    private static Activity waitFor(ActivityScenario<Activity> scenario, Predicate<Activity> condition) throws InterruptedException {
        // A one-element array lets the lambda pass the activity out; it is set back to null in
        // each round where the condition is false.
        Activity[] activity = new Activity[1];
        for (int i = 0; i < 100; i++) {
            // Each of the 100 rounds advances the looper 100 ms and then sleeps 100 ms of real
            // time, so background loads can finish between checks.
            idle(100);
            Thread.sleep(100);
            scenario.onActivity(a -> activity[0] = condition.test(a) ? a : null);
            if (activity[0] != null) {
                return activity[0];
            }
        }
        // On timeout the current screen is saved before failing, to show what was up instead.
        scenario.onActivity(a -> {
            try {
                Screen.report(a, new File("target/screens/nativeapp-main-screen-failed.png"));
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
        throw new AssertionError("condition not met");
    }

    /** Frames drawn for a second, as a screen draws them (the drawer slides on drawing). */
    private static void frames(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because createBitmap rejects a zero size. One
        // bitmap is reused for every frame.
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 20; i++) {
            // 20 rounds of 50 ms give one second of looper time, with a full draw after each step.
            idle(50);
            root.draw(new Canvas(frame));
        }
    }

    private static void idle(long millis) {
        // Only the looper clock moves and no real time passes, so background threads get no extra
        // time from this call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static List<String> texts(Activity activity) {
        return JobScreens.texts(activity.getWindow().getDecorView());
    }

    private static ListView drawerList(Activity activity) {
        return activity.findViewById(R.id.navigation_drawer).findViewById(R.id.list);
    }

    /** The drawer row showing this title. */
    private static View row(Activity activity, String title) {
        ListView list = drawerList(activity);
        // Only laid-out rows are children of the list, so a row scrolled out of view is not found
        // and the call fails.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView titleView = list.getChildAt(i).findViewById(R.id.title);
            if (titleView != null && title.contentEquals(titleView.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no drawer row " + title);
    }
}
