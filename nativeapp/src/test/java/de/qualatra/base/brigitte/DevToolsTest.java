/*
 * Checks the developer tools in one launched main screen, first with the application info's
 * debuggable flag clear and then with it set. With the flag clear, AppContext.isDev() is false,
 * the options menu lacks the pagination-delay entry and the menu helper declines it. With it set,
 * the entry shows and toggles the stored preference, the clear-code item shows a toast, and the
 * staging dialog stores the chosen feed URL.
 */
package de.qualatra.base.brigitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.MenuItem;
import android.view.Window;

import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.Staging;
import de.qualatra.android.generic.debug.StagingDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** The developer tools: hidden in the committed (non-debuggable) build, working where isDev() holds. */
@RunWith(AndroidJUnit4.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DevToolsTest {
    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void debugMenuIsHiddenInTheReleaseBuildAndActsInADevBuild() throws Exception {
        Application context = ApplicationProvider.getApplicationContext();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        try (ActivityScenario<BrigitteMainActivity> scenario = ActivityScenario.launch(launch)) {
            // Polls up to 60 rounds of 100 ms looper time plus 100 ms real sleep, about 6 s, for
            // the teaser text. It then saves target/screens/devtools-release.png and fails if the
            // text never showed.
            JobScreens.waitFor(scenario, "Garten Sommer im Garten: So blüht es bis zum Herbst", "devtools-release");
            scenario.onActivity(activity -> {
                // release build: the section's options menu has no debug entries, the helper handles nothing
                assertFalse(AppContext.isDev());
                RoboMenu menu = new RoboMenu(activity);
                // Lets the activity fill a fresh menu as it would for the options panel, so the
                // entry can be looked up without a toolbar.
                activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
                assertNull(menu.findItem(R.id.action_pagination_delay));
                // A bare item with the entry's id stands in for a tap. False means the helper did
                // not handle it, and the preference read next must stay false.
                assertFalse(AppContext.modConfig().getMenuHelper().onOptionsItemSelected(new RoboMenuItem(R.id.action_pagination_delay), activity));
                assertFalse(de.qualatra.base.brigitte.context.AppContext.prefs().getPaginationDelaySecondRequest());

                // a debuggable build
                context.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
                // Setting FLAG_DEBUGGABLE on the live application info is enough for isDev() to
                // turn true within the same run. The menu is built afresh because the first one
                // was filled in the release state.
                assertTrue(AppContext.isDev());
                RoboMenu devMenu = new RoboMenu(activity);
                activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, devMenu);
                assertEquals("5 s Verzögerung vor Seite 2", devMenu.findItem(R.id.action_pagination_delay).getTitle().toString());
                MenuItem delay = new RoboMenuItem(R.id.action_pagination_delay);
                assertTrue(AppContext.modConfig().getMenuHelper().onOptionsItemSelected(delay, activity));
                // The helper marks the passed item itself as checked, and the preference read next
                // shows that the toggle was stored.
                assertTrue(delay.isChecked());
                assertTrue(de.qualatra.base.brigitte.context.AppContext.prefs().getPaginationDelaySecondRequest());
                assertTrue(AppContext.modConfig().getMenuHelper().onOptionsItemSelected(new RoboMenuItem(R.id.bsc_clear_code), activity));
                assertEquals("BSC code cleared!", ShadowToast.getTextOfLatestToast());

                // staging dialog: choose the staging feed URL and save
                StagingDialog staging = new StagingDialog(activity, Staging.UrlType.FEED);
                staging.show();
                // Picks the debug option; the choice only counts once confirm is clicked, which
                // also closes the dialog.
                staging.findViewById(R.id.dialog_staging_debug).performClick();
                staging.findViewById(R.id.confirm).performClick();
                // The debug choice is stored as option 1 for the feed type, and its URL must equal
                // the app's url_dev_section string.
                assertEquals(1, Staging.getSelectedOption(Staging.UrlType.FEED));
                assertEquals(context.getString(R.string.url_dev_section), Staging.getUrl(Staging.UrlType.FEED));
                assertFalse(staging.isShowing());
            });
            // Runs what the clicks posted to the main looper before the scenario closes the
            // activity.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Runs even when an assertion fails, so the application info is not left debuggable
            // after this test.
            context.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        }
    }
}
