/*
 * Opens the article behind the launcher's teaser "Mut zur Farbe" and checks its text-slider
 * teaser: the count of five slides and a preview of the first two. It then taps the teaser and
 * reads the slide list row by row. Both activities are built with Robolectric.buildActivity, each
 * followed by pump(40). row scrolls a position into view before asking for its view holder, and
 * text reads a TextView by id from that row.
 */
package de.qualatra.base.brigitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static de.qualatra.base.brigitte.JobScreens.clickUp;
import static de.qualatra.base.brigitte.JobScreens.pump;
import static de.qualatra.base.brigitte.UserSteps.find;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import de.qualatra.android.generic.ui.view.EnhancedRecyclerView;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/** Text slider: the article's teaser (loaded when shown) opens its numbered text slides. */
@RunWith(AndroidJUnit4.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h4000dp")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TextSliderTest {
    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void teaserOpensNumberedSlidesWithTheHeadlineAsSlideTwo() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher intent is built by hand and its activity is set up directly, instead of
        // through UserSteps.start.
        Activity main = Robolectric.buildActivity(BrigitteMainActivity.class, launch).setup().get();
        pump(40);
        clickUp(find(main.getWindow().getDecorView(), "Mut zur Farbe"));
        // The detail activity is launched from the intent the main activity started after the tap.
        Activity detail = Robolectric.buildActivity(BrigitteMainActivityNoTabs.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        pump(40);
        // the teaser counts all five slides and previews the first two
        List<String> texts = Screen.report(detail, new File("target/screens/nativeapp-text-slider-teaser.png"));
        assertTrue(texts.toString(), texts.containsAll(List.of("Fünf Ideen im Überblick", "5", "1. Akzentwand", "2. Farbige Möbel")));
        clickUp(find(detail.getWindow().getDecorView(), "Fünf Ideen im Überblick"));
        pump(20);
        Screen.report(detail, new File("target/screens/nativeapp-text-slider.png"));
        RecyclerView slides = (RecyclerView) find(detail.getWindow().getDecorView(), EnhancedRecyclerView.class);
        // top banner, the headline row, then the five text slides numbered in order
        assertEquals(7, slides.getAdapter().getItemCount());
        // Position 1 is the headline row, right below the banner at position 0.
        assertEquals("Fünf Ideen im Überblick", text(slides, 1, R.id.headline));
        for (int slide = 1; slide <= 5; slide++) {
            // Slide k sits at position k + 1: slide 1 at position 2 must show the counter "1." and
            // a headline starting "1. ".
            assertEquals(slide + ".", text(slides, slide + 1, R.id.slider_counter));
            assertTrue(text(slides, slide + 1, R.id.headline).startsWith(slide + ". "));
        }
    }

    private static View row(RecyclerView list, int position) throws InterruptedException {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // the list scrolls there and pumps before asking.
        list.scrollToPosition(position);
        pump(3);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(RecyclerView list, int position, int id) throws InterruptedException {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }
}
