/*
 * Starts the app from the launch intent the package manager resolves for this package, lets
 * main-thread and background work run for about three seconds, then checks the texts Screen.report
 * gives back for the launched activity. AppRule starts the server and the manifest's content
 * providers before the launch and resets static state after it.
 */
package de.qualatra.base.brigitte;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app as Android does: the manifest's Application, then its launcher activity. */
@RunWith(AndroidJUnit4.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void launcherLoadsTheMenuAndShowsTheMainScreen() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The scenario is typed as BrigitteMainActivity, so the manifest's launcher must resolve
        // to that class; try-with-resources closes the scenario and so ends the activity.
        try (ActivityScenario<BrigitteMainActivity> scenario = ActivityScenario.launch(launch)) {
            // Each of the 30 rounds advances the main looper's clock by 100 ms, which runs posted
            // and delayed work, and sleeps 100 ms so background threads can post their results.
            for (int i = 0; i < 30; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            // onActivity runs the lambda on the main thread, and a lambda cannot throw a checked
            // exception, so an IOException is rethrown as an AssertionError.
            scenario.onActivity(activity -> {
                List<String> texts;
                try {
                    texts = Screen.report(activity, new File("target/screens/nativeapp-start.png"));
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
                // the tabs from the menu feed, and the first section page's teasers (kicker and headline)
                assertTrue(texts.toString(), texts.containsAll(List.of("Startseite", "Leben", "Rezepte")));
                // A teaser's kicker and headline make up one text, joined by a space.
                assertTrue(texts.toString(), texts.contains("Garten Sommer im Garten: So blüht es bis zum Herbst"));
            });
        }
    }
}
