/*
 * Opens an article from the main screen and swipes its detail once so that the rest of the body
 * loads. It then checks the texts of each element type, the cover headline and quote views, the
 * bold and link spans of one paragraph, how the accordion folds, and what the two web views load.
 * The screen height set by the Config qualifiers keeps every loaded element in the view tree, so a
 * single text list covers the whole body.
 */
package de.qualatra.base.brigitte;

import static de.qualatra.base.brigitte.JobScreens.clickUp;
import static de.qualatra.base.brigitte.JobScreens.find;
import static de.qualatra.base.brigitte.JobScreens.pump;
import static de.qualatra.base.brigitte.JobScreens.texts;
import static de.qualatra.base.brigitte.UserSteps.await;
import static de.qualatra.base.brigitte.UserSteps.next;
import static de.qualatra.base.brigitte.UserSteps.start;
import static de.qualatra.base.brigitte.UserSteps.swipeUp;
import static de.qualatra.base.brigitte.UserSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowWebView;

/** An article's body elements as the detail builds them, loaded on demand as the user scrolls. */
@RunWith(AndroidJUnit4.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// a screen tall enough that one swipe loads the whole body and nothing scrolls far enough to be unloaded again
@Config(qualifiers = "w411dp-h12000dp")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ArticleBodyTest {
    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void articleShowsEachBodyElement() throws Exception {
        Activity main = start();
        // The texts awaited mark the stages: the teaser on the main screen, a tag on the first
        // part of the detail, and an accordion question that only appears after the swipe has
        // loaded the rest.
        await(main, "Sommer im Garten", "body-main");
        tap(main, "Sommer im Garten");
        Activity detail = next(main);
        await(detail, "Gartenverband", "body-article");
        // The swipe goes to the page scroller, the view that scrolls the detail's body.
        swipeUp(detail.findViewById(R.id.page_scroller));
        // The JobScreens lookups below search from the decor view, which holds the whole view tree
        // of the window.
        View root = detail.getWindow().getDecorView();
        // The list that await returns serves both the containsAll check and the first accordion
        // check below.
        List<String> texts = await(detail, "Wann sollte ich gießen?", "body-loaded");
        // cover header, paragraphs, subheadline, image credits, tip, related-inline teasers, meta line, author pane, tags, relateds
        assertTrue(texts.toString(), texts.containsAll(List.of("Garten: Sommer im Garten: So blüht es bis zum Herbst",
                "Foto: Beispielagentur",
                "Wer im Juni die richtigen Handgriffe kennt, hat bis in den Oktober hinein Freude an seinen Beeten.",
                "Die richtigen Pflanzen", "Unser Tipp", "Mulch hält den Boden feucht und spart bis zu einem Drittel Gießwasser.",
                "Familie Reisen mit Kindern: So wird die Fahrt entspannt", "Text: Anna Beispiel. Mitarbeit: Ben Muster.",
                "Anna Beispiel", "Balkon", "Mehr zum Thema", "Wohnen Mut zur Farbe: Fünf Ideen für helle Räume")));
        // The cover headline joins kicker and headline with a colon.
        assertEquals("Garten: Sommer im Garten: So blüht es bis zum Herbst",
                ((TextView) detail.findViewById(R.id.detail_cover_headline)).getText().toString());
        assertEquals("Ein Garten ist nie fertig, und genau das macht ihn so schön.",
                ((TextView) detail.findViewById(R.id.quote)).getText().toString());
        // a paragraph keeps its bold part and its link
        Spanned text = (Spanned) ((TextView) UserSteps.find(detail, "Verblühtes sollte man abschneiden")).getText();
        String plain = text.toString();
        // Only the first StyleSpan is taken, so it must be the bold one; its start and end must
        // enclose exactly the bold phrase.
        StyleSpan bold = text.getSpans(0, text.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        assertEquals("Verblühtes sollte man abschneiden", plain.substring(text.getSpanStart(bold), text.getSpanEnd(bold)));
        // endsWith checks only the path of the link, whatever host the link carries.
        URLSpan link = text.getSpans(0, text.length(), URLSpan.class)[0];
        assertTrue(link.getURL(), link.getURL().endsWith("/leben/wohnen-mit-farbe-10000002.html"));
        // The check is contains, not equals, so the linked text may be longer than the phrase.
        assertTrue(plain.substring(text.getSpanStart(link), text.getSpanEnd(link)).contains("Artikel über Farben"));

        // accordion: the first answer shows, a tap on another question shows its answer and folds the first
        assertTrue(texts.contains("Am besten früh am Morgen, dann verdunstet weniger Wasser."));
        // Before the tap, find gives null for the second answer because it is folded.
        assertNull(find(root, "Alle zwei Wochen mit einem organischen Dünger genügt."));
        // pump lets the click's posted work run, and texts re-reads the tree so the fold can be
        // seen.
        clickUp(find(root, "Wie oft düngen?"));
        pump(2);
        texts = texts(root);
        // One assertion holds both halves: the tapped answer is shown and the first one is gone.
        assertTrue(texts.toString(), texts.contains("Alle zwei Wochen mit einem organischen Dünger genügt.")
                && !texts.contains("Am besten früh am Morgen, dann verdunstet weniger Wasser."));

        // the HTML widget shows its markup, the iframe its page
        List<String> pages = new ArrayList<>();
        // The search goes depth first, so the pages are listed in view order; the test expects the
        // HTML widget first and the iframe second.
        webPages(root, pages);
        assertEquals(2, pages.size());
        assertTrue(pages.get(0), pages.get(0).contains("<b>Gartenkalender Juni</b>"));
        // The iframe's page is on the server that AppRule starts on port 8765.
        assertEquals("http://localhost:8765/gartenplaner.html", pages.get(1));
    }

    /**
     * Walks the tree depth first. For each WebView it records the data of its last
     * loadDataWithBaseURL call if there was one, and otherwise its last loaded URL. A widget
     * filled through loadDataWithBaseURL therefore adds its markup, and an iframe opened by URL
     * adds the URL; views that are neither WebViews nor ViewGroups add nothing.
     */
    private static void webPages(View view, List<String> pages) {
        if (view instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) view);
            pages.add(web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data : web.getLastLoadedUrl());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                webPages(((ViewGroup) view).getChildAt(i), pages);
            }
        }
    }
}
