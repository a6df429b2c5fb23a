package de.qualatra.base.brigitte;

import static de.qualatra.base.brigitte.UserSteps.await;
import static de.qualatra.base.brigitte.UserSteps.find;
import static de.qualatra.base.brigitte.JobScreens.pump;
import static de.qualatra.base.brigitte.UserSteps.next;
import static de.qualatra.base.brigitte.UserSteps.start;
import static de.qualatra.base.brigitte.UserSteps.swipeUp;
import static de.qualatra.base.brigitte.UserSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import de.qualatra.android.generic.SectionFragment;
import de.qualatra.android.generic.ui.view.verticalPageScroller.VerticalPageScroller;
import de.velbefen.android.generic.ui.view.PullToRefresh;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/** A section page's own actions: pull to refresh reloads page 0, a teaser's category bar opens its category, the swipe between its articles. */
@RunWith(AndroidJUnit4.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SectionActionsTest {
    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void pullToRefreshReloadsAndCategoryBarOpensTheCategory() throws Exception {
        Activity main = start();
        await(main, "Garten Sommer im Garten", "section-actions-main");
        // the feed changed on the server; a pull from the top reloads the page
        app.server.replace("/native/home/", "{\"contentType\": \"section\", \"entries\": [{\"type\": \"teaserStandard\", "
                + "\"articleType\": \"standard\", \"contentId\": \"10000011\", \"linkUrl\": \"/leben/neu-10000011.html\", "
                + "\"kicker\": \"Neu\", \"headline\": \"Frisch geladen\", \"preloadData\": {\"head\": {\"breadcrumb\": "
                + "[{\"label\": \"Startseite\", \"link\": \"/\"}, {\"label\": \"Mode\", \"link\": \"/mode/\"}]}}}]}");
        // the page ignores a pull while a load of it runs (as its next page's, which follows the first)
        for (int i = 0; i < 80 && loading(main); i++) {
            pump(1);
        }
        ViewGroup pull = (ViewGroup) find(main, PullToRefresh.class);
        long t0 = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 30; y <= 400; y += 10) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 500, MotionEvent.ACTION_UP, 100, 400, 0));
        pump(3);
        // Robolectric runs the spinner's animation but not the view's end callback, which Android's drawing calls
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        animationEnd.invoke(pull.getChildAt(pull.getChildCount() - 1));
        List<String> texts = await(main, "Neu Frisch geladen", "section-actions-refreshed");
        assertTrue(texts.toString(), !texts.contains("Garten Sommer im Garten: So blüht es bis zum Herbst"));

        // the teaser's category bar opens its category: here the Mode tab
        androidx.viewpager.widget.ViewPager tabs = main.findViewById(R.id.pager);
        assertEquals(0, tabs.getCurrentItem());
        main.findViewById(R.id.category_root).performClick();
        await(main, "Herbstlooks in Bildern", "section-actions-category");
        assertEquals(2, tabs.getCurrentItem());
    }

    @Test
    public void swipeUpThroughAnArticleOpensTheSectionsNextArticle() throws Exception {
        Activity main = start();
        await(main, "Sommer im Garten", "swipe-main");
        tap(main, "Sommer im Garten");
        Activity detail = next(main);
        await(detail, "Garten: Sommer im Garten", "swipe-first");
        View scroller = find(detail, VerticalPageScroller.class);
        // down to the article's end, then on to the page's next teaser: the video
        for (int i = 0; i < 6 && find(detail, "Garten: Sommer im Garten") != null; i++) {
            swipeUp(scroller);
        }
        List<String> texts = await(detail, "Yoga am Morgen: Zehn Minuten", "swipe-next");
        assertTrue(texts.toString(), texts.contains("Yoga") && !texts.contains("Garten: Sommer im Garten: So blüht es bis zum Herbst"));
    }

    private static boolean loading(Activity main) {
        return ((FragmentActivity) main).getSupportFragmentManager().getFragments().stream()
                .anyMatch(fragment -> fragment instanceof SectionFragment && ((SectionFragment) fragment).isLoading());
    }
}
