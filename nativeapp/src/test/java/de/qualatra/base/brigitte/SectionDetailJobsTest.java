/*
 * Walks from the launcher into a section page, an article, a recipe, an image slider with its
 * gallery, and an entry whose answer sends the app to the web view, asserting on the texts each
 * screen shows. The private start, open and next wrap UserSteps' launch helpers and add pump(40)
 * after each launch. texts passes Screen.report a PNG path under target/screens and returns the
 * texts it gives back. The 4000dp-tall screen qualifier lets long pages lay out many rows at once.
 */
package de.qualatra.base.brigitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static de.qualatra.base.brigitte.JobScreens.clickUp;
import static de.qualatra.base.brigitte.JobScreens.pump;
import static de.qualatra.base.brigitte.UserSteps.find;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.ext.junit.runners.AndroidJUnit4;


import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/** Section page, article and recipe details, image slider, gallery and text slider, reached from the launcher. */
@RunWith(AndroidJUnit4.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h4000dp")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SectionDetailJobsTest {
    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void sectionPageShowsItsRowTypesAndLoadsTheSecondPage() throws Exception {
        Activity main = start();
        // Both page 0 and page 1 entries are checked in the same list of texts, so the second page
        // must have loaded by this point.
        List<String> texts = texts(main, "section");
        // image-top, video, section headline with "show all", gallery with photo count, recipe teaser (page 0) ...
        assertTrue(texts.toString(), texts.containsAll(List.of("Video Yoga am Morgen: Zehn Minuten für einen guten Start",
                "Neu im Magazin", "Alle anzeigen", "6", "Backen Käsekuchen vom Blech")));
        // ... and an entry of page 1 (offset 5)
        assertTrue(texts.toString(), texts.containsAll(List.of("Meistgelesen", "Mode Die Trends des Herbstes")));
    }

    @Test
    public void mediumRowShowsItsImageAsHighAsItsRatioGives() throws Exception {
        // The server's answer is replaced before start(), so the first load of the home page
        // already gets the single medium teaser.
        app.server.replace("/native/home/", "{\"contentType\": \"section\", \"entries\": [{\"type\": \"teaserMedium\", "
                + "\"articleType\": \"standard\", \"contentId\": \"10000011\", \"linkUrl\": \"/leben/neu-10000011.html\", "
                + "\"kicker\": \"Neu\", \"headline\": \"Mittlere Zeile\", \"images\": [{\"src\": "
                + "\"{{base}}/native/images/neu.jpg\", \"width\": 640, \"height\": 480}]}]}");
        Activity main = start();
        texts(main, "section-medium");
        // find returns the headline's TextView, and its parent row holds the teaser's image view.
        View image = ((View) find(main.getWindow().getDecorView(), "Mittlere Zeile").getParent()).findViewById(R.id.image);
        // A positive width keeps the ratio check below from passing with a 0 by 0 image.
        assertTrue(image.getWidth() > 0);
        // The image is 640 by 480, a ratio of 0.75: a width of 1000 px must give a height of 750
        // px, within 1 px.
        assertEquals(image.getWidth() * 0.75f, image.getHeight(), 1f);
    }

    @Test
    public void teaserOpensTheArticleWithItsContentElements() throws Exception {
        Activity detail = open(start(), "Sommer im Garten");
        List<String> texts = texts(detail, "article");
        assertTrue(texts.toString(), texts.containsAll(List.of("Leben", "Garten: Sommer im Garten: So blüht es bis zum Herbst",
                "Garten", "Balkon", "Mehr zum Thema", "Anna Beispiel")));
    }

    @Test
    public void shareButtonWithoutShareAppsComesBackWhenTheArticleIsScrolled() throws Exception {
        Activity detail = open(start(), "Sommer im Garten");
        View fab = detail.findViewById(R.id.share_fab);
        View fabParent = (View) fab.getParent();
        // No app can take the share intent in this environment, so the click leads to no share
        // dialog.
        fab.performClick();
        pump(20);
        // no share app: the bar opens empty and no share dialog shows
        assertEquals(View.GONE, fabParent.getVisibility());
        UserSteps.swipeUp(find(detail.getWindow().getDecorView(), de.qualatra.android.generic.ui.view.verticalPageScroller.VerticalPageScroller.class));
        pump(20);
        // The swipe through the article must make the parent VISIBLE again.
        assertEquals(View.VISIBLE, fabParent.getVisibility());
    }

    @Test
    public void recipeShowsItsStepsAndItsPortionCalculatorRescalesEveryIngredient() throws Exception {
        Activity recipe = open(start(), "Käsekuchen vom Blech");
        List<String> texts = texts(recipe, "recipe");
        // The page opens at 12 portions with the recipe's stated amounts.
        assertTrue(texts.toString(), texts.containsAll(List.of("Zubereitungszeit: 70 Minuten", "Für 12 Portionen",
                "250 g", "½ Teelöffel", "1 ½ ", "2 Stangen", "200 ml")));
        // The minus button is found by its text, the "−" sign rather than a hyphen.
        View minus = find(recipe.getWindow().getDecorView(), "−");
        // Six clicks take 12 portions down to 6, halving each amount: 250 g to 125 g, ½ Teelöffel
        // to ¼, 2 Stangen to 1 Stange, 200 ml to 100 ml.
        for (int i = 0; i < 6; i++) {
            minus.performClick();
        }
        texts = texts(recipe, "recipe-6");
        // halves become fractions, a whole part stays before the fraction, the unit turns singular at 1,
        // known full unit names keep their short form
        assertTrue(texts.toString(), texts.containsAll(List.of("Für 6 Portionen", "125 g", "¼ Teelöffel", "½ kg",
                "¾ ", "1 ½ ", "1 Stange", "100 ml")));
        // Ten more clicks would go below zero; the count must stay at 1.
        for (int i = 0; i < 10; i++) {
            minus.performClick();
        }
        texts = texts(recipe, "recipe-1");
        // the count stops at 1
        assertTrue(texts.toString(), texts.containsAll(List.of("Für 1 Portion", "¼ ", "0.2 Stange")));
        // scrolled down: the preparation steps load, numbered, below their headline
        UserSteps.swipeUp(recipe.findViewById(R.id.page_scroller));
        texts = UserSteps.await(recipe, "Mehl, Butter, Ei und Backpulver", "recipe-steps");
        // Joining with "|" checks the order of neighbouring texts: the headline, then the step
        // number, then its text, then the next number.
        assertTrue(texts.toString(), String.join("|", texts).contains("Zubereitung|1.|Mehl, Butter, Ei und Backpulver"
                + " zu einem glatten Teig verkneten und auf einem Blech ausrollen.|2.|"));
        assertTrue(texts.toString(), texts.contains("3."));
    }

    @Test
    public void imageSliderShowsSlidesAndOpensTheGallery() throws Exception {
        Activity slider = open(start(), "Herbstlooks in Bildern");
        List<String> texts = texts(slider, "slider");
        assertTrue(texts.toString(), texts.containsAll(List.of("Mode: Herbstlooks in Bildern", "Look 1", "Mantel in Camel zu weißen Sneakern.")));
        RecyclerView slides = (RecyclerView) find(slider.getWindow().getDecorView(), RecyclerView.class);
        // The last slide is laid out only after scrolling to it, so "Zum Rezept" is checked after
        // the scroll.
        slides.scrollToPosition(slides.getAdapter().getItemCount() - 1);
        pump(10);
        texts = texts(slider, "slider-end");
        assertTrue(texts.toString(), texts.contains("Zum Rezept"));
        // a tap on a slide's image opens the gallery; back hands the index to the slider
        slides.scrollToPosition(0);
        pump(10);
        slider.findViewById(R.id.ripple_trigger).performClick();
        Activity gallery = next(slider);
        texts = texts(gallery, "gallery");
        assertTrue(texts.toString(), texts.containsAll(List.of("1 / 7", "Mantel in Camel zu weißen Sneakern.")));
        ((androidx.viewpager.widget.ViewPager) find(gallery.getWindow().getDecorView(), androidx.viewpager.widget.ViewPager.class)).setCurrentItem(1);
        pump(5);
        gallery.onBackPressed();
        // The gallery returns RESULT_OK on back, with the index set through setCurrentItem(1) as
        // its currentItem extra.
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertEquals(1, shadowOf(gallery).getResultIntent().getIntExtra("GalleryActivity:currentItem", -1));
    }

    @Test
    public void errorAnswerOpensTheWebView() throws Exception {
        Activity main = start();
        RecyclerView rows = (RecyclerView) find(main.getWindow().getDecorView(), RecyclerView.class);
        // The entry sits at the end of the home list, so the list is scrolled to its last row for
        // the teaser to be laid out and found.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        pump(10);
        Activity noTabs = open(main, "Ein Jahr ohne Plastik");
        pump(20);
        // The detail activity, given an error answer, starts the web view activity with the
        // entry's link in its extras.
        Intent web = shadowOf(noTabs).getNextStartedActivity();
        assertEquals(BrigitteWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(String.valueOf(web.getExtras()), String.valueOf(web.getExtras()).contains("/leben/ein-jahr-ohne-plastik-10000009.html"));
    }

    // ---------------------------------------------------------------------------------------

    private static Activity start() throws Exception {
        // Every launch here is followed by pump(40), so the test's first texts are taken after the
        // page has had time to load.
        Activity main = UserSteps.start();
        pump(40);
        return main;
    }

    /** Taps the teaser showing the text, then starts the activity it asks for, as Android would. */
    private static Activity open(Activity from, String teaser) throws Exception {
        clickUp(find(from.getWindow().getDecorView(), teaser));
        return next(from);
    }

    /**
     * Shadows UserSteps.next, adding the same pump(40) after the launch.
     */
    private static Activity next(Activity from) throws Exception {
        Activity next = UserSteps.next(from);
        pump(40);
        return next;
    }

    private static List<String> texts(Activity activity, String name) throws Exception {
        return Screen.report(activity, new File("target/screens/nativeapp-" + name + ".png"));
    }
}
