/*
 * Checks where a detail's links lead, each test opening its item from the main screen through
 * open. Tag taps are checked either by the activity intent they start, for an external site, or by
 * the text the detail shows next, with onBackPressed and a pump bringing the detail back between
 * taps. The last test delivers the gallery's result to the slider by hand with receiveResult,
 * because Robolectric does not pass a finished activity's result to the one that started it.
 */
package de.qualatra.base.brigitte;

import static de.qualatra.base.brigitte.UserSteps.await;
import static de.qualatra.base.brigitte.UserSteps.find;
import static de.qualatra.base.brigitte.UserSteps.next;
import static de.qualatra.base.brigitte.JobScreens.pump;
import static de.qualatra.base.brigitte.UserSteps.start;
import static de.qualatra.base.brigitte.UserSteps.tap;
import static de.qualatra.base.brigitte.UserSteps.tapIn;
import static de.qualatra.base.brigitte.UserSteps.tapLink;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import de.qualatra.android.generic.ui.view.TagLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/** Where a detail's links lead: article tags, folded inset captions, recipe tag boxes, the slider's and gallery's recipe links. */
@RunWith(AndroidJUnit4.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h4000dp")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DetailLinksTest {
    @Rule
    public final AppRule app = new AppRule();

    /**
     * Starts the app, waits for the teaser on the main screen, taps it and returns the activity
     * that next gives for the tap.
     */
    private static Activity open(String teaser) throws Exception {
        Activity main = start();
        await(main, teaser, "links-main");
        tap(main, teaser);
        return next(main);
    }

    @Test
    public void articleCaptionFoldsAndTagsOpenWebViewSectionAndArticle() throws Exception {
        Activity detail = open("Sommer im Garten");
        await(detail, "Gartenverband", "links-article");
        // a caption of several lines shows one line; a tap shows all with the credits, another folds it again
        TextView caption = (TextView) find(detail, "Ein Hochbeet aus Lärchenholz");
        View box = (View) caption.getParent();
        while (box.getId() != R.id.inset_image_caption_layout) {
            box = (View) box.getParent();
        }
        View credits = box.findViewById(R.id.copyright);
        // Folded state: a single line and hidden credits; each click on the box toggles between
        // the two states.
        assertEquals(1, caption.getMaxLines());
        assertTrue(!credits.isShown());
        box.performClick();
        assertTrue(caption.getMaxLines() > 1 && credits.isShown());
        box.performClick();
        assertTrue(caption.getMaxLines() == 1 && !credits.isShown());

        // tags: a site link opens the web view, a section link the section, an article link the article
        tapIn(detail, TagLayout.class, "Gartenverband");
        // An external site opens BrigitteWebViewActivity, and its URL is checked in the string
        // form of the extras, whichever key it sits under.
        Intent web = shadowOf(detail).getNextStartedActivity();
        assertEquals(BrigitteWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(String.valueOf(web.getExtras()), String.valueOf(web.getExtras()).contains("http://localhost:8765/gartenverband.html"));
        tapIn(detail, TagLayout.class, "Balkon");
        // A section tag shows the section inside the detail, here recognised by one of its
        // teasers.
        await(detail, "Familie Reisen mit Kindern", "links-tag-section");
        detail.onBackPressed();
        pump(5);
        tapIn(detail, TagLayout.class, "Farbe im Garten");
        // An article tag opens that article, recognised by its cover headline.
        await(detail, "Wohnen: Mut zur Farbe", "links-tag-article");
    }

    @Test
    public void recipeTagBoxesOpenTheRecipeSearch() throws Exception {
        Activity recipe = open("Käsekuchen vom Blech");
        await(recipe, "Weihnachten", "links-recipe");
        // a tag linking a search: its query
        tapIn(recipe, TagLayout.class, "Weihnachten");
        await(recipe, "Vanillekipferl", "links-recipe-search");
        assertEquals("Plätzchen", ((SearchView) find(recipe, SearchView.class)).getQuery().toString());
        recipe.onBackPressed();
        pump(5);
        // any other tag: its label
        tapIn(recipe, TagLayout.class, "Mehl");
        pump(5);
        assertEquals("Mehl", ((SearchView) find(recipe, SearchView.class)).getQuery().toString());
    }

    @Test
    public void sliderButtonAndGalleryCaptionLinkOpenTheRecipe() throws Exception {
        Activity slider = open("Herbstlooks in Bildern");
        await(slider, "Look 1", "links-slider");
        // The slide list is the first RecyclerView found; scrolling to the last item brings the
        // "Zum Rezept" button into view.
        RecyclerView slides = (RecyclerView) find(slider, RecyclerView.class);
        slides.scrollToPosition(slides.getAdapter().getItemCount() - 1);
        pump(10);
        tap(slider, "Zum Rezept");
        await(slider, "Zubereitungszeit: 70 Minuten", "links-slider-recipe");
        slider.onBackPressed();
        pump(5);

        // the gallery's caption link closes it and hands the recipe to the slider, which opens it
        slides.scrollToPosition(0);
        pump(10);
        slider.findViewById(R.id.ripple_trigger).performClick();
        // peek leaves the intent queued, and the same intent is needed for receiveResult.
        Intent started = shadowOf(slider).peekNextStartedActivity();
        Activity gallery = next(slider);
        ((androidx.viewpager.widget.ViewPager) find(gallery, androidx.viewpager.widget.ViewPager.class)).setCurrentItem(6);
        pump(5);
        await(gallery, "Zum Käsekuchen-Rezept", "links-gallery");
        tapLink((TextView) find(gallery, "Zum Käsekuchen-Rezept"), "Zum Käsekuchen-Rezept");
        // The link tap must finish the gallery; its result code and intent are then read from its
        // shadow.
        assertTrue(gallery.isFinishing());
        // receiveResult delivers the gallery's result to the slider as the answer to the intent
        // that started the gallery, and the slider then opens the recipe.
        shadowOf(slider).receiveResult(started, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        await(slider, "Zubereitungszeit: 70 Minuten", "links-gallery-recipe");
    }
}
