/*
 * Two tests on state the app keeps in the "STERN_PREFS" shared preferences: a remote-config menu
 * URL override with an expiry time, the rate dialog's article counter, and the in-app messaging
 * session counter. The first seeds those preferences, launches the main activity through
 * ActivityScenario so the start-up config fetch and section resume run, then works the dialog and
 * counters. The second calls AppContext.prefs() and FirebaseInAppMessaging directly with no
 * activity. Preferences are written with commit(), which saves synchronously, so the code under
 * test reads the new values.
 */
package de.qualatra.base.brigitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.firebase.FirebaseInAppMessaging;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/** Remote config fetched at the start, the rate dialog's rules, the in-app messaging trigger. */
@RunWith(AndroidJUnit4.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RemoteConfigRateTest {
    /**
     * Sets up the app's test environment for each test.
     */
    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void startFetchesTheConfigAndShowsTheRateDialogAfterFifteenArticles() throws Exception {
        Application context = ApplicationProvider.getApplicationContext();
        // The same preferences AppContext.prefs() reads, as the first assertion confirms.
        SharedPreferences prefs = context.getSharedPreferences("STERN_PREFS", Context.MODE_PRIVATE);
        // a menu URL override of an earlier fetch, still valid; 15 articles read
        prefs.edit().putString("pref_firebase_url_menu", "http://localhost:8765/native/menu.json?from=remote-config")
                .putLong("pref_firebase_url_menu_validity", System.currentTimeMillis() + 60_000)
                .putInt("pref_rate_articles_read", 15).commit();
        // Shows the override is in effect before launch, so its later absence is caused by the
        // start-up fetch.
        assertEquals("http://localhost:8765/native/menu.json?from=remote-config", AppContext.prefs().getFirebaseMenuUrl());

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // try-with-resources closes the scenario, and with it the activity, at the end.
        try (ActivityScenario<BrigitteMainActivity> scenario = ActivityScenario.launch(launch)) {
            JobScreens.waitFor(scenario, "Garten Sommer im Garten: So blüht es bis zum Herbst", "rate-dialog");
            // the config's "default" menu URL drops the override
            assertNull(AppContext.prefs().getFirebaseMenuUrl());
            // the section's resume shows the rate dialog; "later" starts the waiting period and resets the count
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(context.getString(R.string.dialog_rate_headline),
                    ((TextView) dialog.findViewById(R.id.guj_custom_dialog_headline)).getText().toString());
            // The cancel button is the dialog's "later" choice.
            dialog.findViewById(R.id.guj_custom_dialog_button_cancel).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
            // The default -1 tells a reset counter, 0, apart from a removed key.
            assertEquals(0, prefs.getInt("pref_rate_articles_read", -1));
            // within the waiting period articles are not counted and the dialog stays away
            for (int i = 0; i < 15; i++) {
                AppContext.prefs().onArticleRead();
            }
            // Fifteen reads inside the waiting period leave the counter at 0.
            assertEquals(0, prefs.getInt("pref_rate_articles_read", -1));
            // Forcing the count back to 15 shows that the waiting period alone keeps the dialog
            // away.
            prefs.edit().putInt("pref_rate_articles_read", 15).commit();
            scenario.onActivity(AppContext::checkShowRateAppDialog);
            // Runs anything the check posted within 100 ms; a newly shown dialog would become the
            // latest and fail the assertion.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void menuOverrideExpiresAndInAppMessagingFiresOnTheFourthArticleOfTheThirdSession() {
        Application context = ApplicationProvider.getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences("STERN_PREFS", Context.MODE_PRIVATE);
        // Setting the URL also stores its validity time.
        AppContext.prefs().setFirebaseMenuUrl("http://localhost:8765/native/menu.json?from=remote-config");
        assertEquals("http://localhost:8765/native/menu.json?from=remote-config", AppContext.prefs().getFirebaseMenuUrl());
        // validity: three days from the fetch
        long validTill = prefs.getLong("pref_firebase_url_menu_validity", 0);
        // Three days is 259,200,000 ms; one minute of tolerance covers the time between the set
        // and this check.
        assertTrue(Math.abs(validTill - System.currentTimeMillis() - 3 * 24 * 3600 * 1000L) < 60_000);
        // One millisecond in the past is enough to expire the override.
        prefs.edit().putLong("pref_firebase_url_menu_validity", System.currentTimeMillis() - 1).commit();
        assertNull(AppContext.prefs().getFirebaseMenuUrl());

        // the app start counted session 1; sessions 2 and 3 follow, then articles count in session 3
        FirebaseInAppMessaging.getInstance().init();
        FirebaseInAppMessaging.getInstance().init();
        // The app start counted 1; the two init calls raise it to 3.
        assertEquals(3, prefs.getInt("pref_firebase_session_count", 0));
        for (int i = 0; i < 3; i++) {
            FirebaseInAppMessaging.getInstance().onArticleOpened();
        }
        // Three opened articles leave the session count unchanged.
        assertEquals(3, prefs.getInt("pref_firebase_session_count", 0));
        FirebaseInAppMessaging.getInstance().onArticleOpened();
        // fired: never counted again
        assertEquals(-1, prefs.getInt("pref_firebase_session_count", 0));
        FirebaseInAppMessaging.getInstance().init();
        // Once fired, a new session is not counted.
        assertEquals(-1, prefs.getInt("pref_firebase_session_count", 0));
    }
}
