/*
 * Checks the search screen's rules by walking a user's steps from the launcher. A query shorter
 * than three characters only raises a toast and leaves the starting content in place. The full
 * query fills the result list with one page of 25, and scrolling to the end appends the remaining
 * 3. A second test submits a query from the empty cookbook's search box and expects a recipe
 * result without an article headline. Each step waits through UserSteps.await, which bounds the
 * wait and fails with the screen's texts when the awaited text never shows.
 */
package de.qualatra.base.brigitte;

import static de.qualatra.base.brigitte.UserSteps.await;
import static de.qualatra.base.brigitte.UserSteps.find;
import static de.qualatra.base.brigitte.UserSteps.frame;
import static de.qualatra.base.brigitte.UserSteps.next;
import static de.qualatra.base.brigitte.JobScreens.pump;
import static de.qualatra.base.brigitte.UserSteps.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.SearchView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

/** The search's rules: at least 3 characters, 25 results a page with the next page on reaching the bottom. */
@RunWith(AndroidJUnit4.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SearchRulesTest {
    /**
     * The first two characters make the too-short query, and the whole word fills page 0 with 25
     * and page 1 with the last 3.
     */
    private static final String QUERY = "Plätzchen"; // 28 sample recipes carry it

    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void typedQueryNeedsThreeCharactersAndPagesBy25() throws Exception {
        Activity main = start();
        await(main, "Startseite", "search-rules-main");
        // clickMenuItem reports whether the menu item was handled, so a missing search item fails
        // here instead of later in next() with no activity started.
        assertTrue(shadowOf(main).clickMenuItem(R.id.search));
        Activity search = next(main);
        await(search, "Käsekuchen", "search-rules-start");
        // This screen uses the platform SearchView, while the cookbook test below looks for the
        // appcompat one.
        SearchView field = (SearchView) find(search, SearchView.class);
        // two characters: a hint, no search (the favourite terms stay)
        field.setQuery(QUERY.substring(0, 2), true);
        pump(10);
        // ShadowToast keeps the latest toast's text, so the hint is checked against the string
        // resource without looking for a view.
        assertEquals(search.getString(R.string.search_min_3), ShadowToast.getTextOfLatestToast());
        // Käsekuchen still showing proves the two-character query did not replace the starting
        // content.
        await(search, "Käsekuchen", "search-rules-short");

        field.setQuery(QUERY, true);
        await(search, "Vanillekipferl", "search-rules-page0");
        RecyclerView list = (RecyclerView) find(search, RecyclerView.class);
        assertEquals(25, list.getAdapter().getItemCount());
        // find returns null when no visible TextView contains the text, so this proves the results
        // replaced the starting content.
        assertTrue(find(search, "Käsekuchen") == null);
        // scrolling to the end loads the next page (offset 25): the last three
        for (int i = 0; i < 30; i++) {
            // 30 steps of 500 px move 15000 px, far past 25 rows; each frame(search) draws the
            // screen, since lists check their scroll state on drawing.
            list.scrollBy(0, 500);
            pump(1);
            frame(search);
        }
        List<String> texts = await(search, "Kipferl mit Nougat", "search-rules-page1");
        // 25 from page 0 plus 3 from page 1 give 28.
        assertEquals(28, list.getAdapter().getItemCount());
        assertFalse(texts.toString(), texts.contains("Plätzchen Vanillekipferl"));
    }

    @Test
    public void emptyCookbookSearchBoxOpensTheRecipeTab() throws Exception {
        Activity main = start();
        await(main, "Startseite", "search-cookbook-main");
        assertTrue(shadowOf(main).clickMenuItem(R.id.bookmarks));
        Activity bookmarks = next(main);
        await(bookmarks, "Noch keine Rezepte gespeichert", "search-cookbook-empty");
        ((androidx.appcompat.widget.SearchView) find(bookmarks, androidx.appcompat.widget.SearchView.class)).setQuery("Suppe", true);
        // the search opens on its recipe tab with the query: recipes only
        List<String> texts = await(bookmarks, "Bunte Gemüsesuppe", "search-cookbook-recipes");
        // "Suppe" must be a text entry of its own, while the longer headline of a non-recipe entry
        // must be absent.
        assertTrue(texts.toString(), texts.contains("Suppe") && !texts.contains("Mittagspause Suppe im Büro: Warm durch den Winter"));
    }
}
