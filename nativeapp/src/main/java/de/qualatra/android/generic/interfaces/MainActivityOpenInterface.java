package de.qualatra.android.generic.interfaces;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import de.qualatra.android.generic.SectionFragment;
import de.qualatra.android.generic.bookmarks.BookmarkDetailFragmentInterface;
import de.qualatra.android.generic.builders.ArticleOpener;
import de.qualatra.android.generic.model.AdIdsContainer;
import de.qualatra.android.generic.model.GujMenuItem;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.model.itemDetail.ArticleDetailContent;
import de.qualatra.android.generic.model.itemDetail.DetailInterface;
import de.qualatra.android.generic.navigation.mainNavigationTabs.TabsFragmentPagerAdapter;

import java.util.List;

/**
 * Navigation methods the main activity offers for opening articles, sections, web content and
 * details.
 */
public interface MainActivityOpenInterface {

    /**
     * Origin of an opened article. PUSH keeps push-opened articles apart from the DEFAULT path.
     */
    public enum ArticleSelectedFrom {
        DEFAULT,
        PUSH
    }

    /**
     * Describes from where a section was selected.
     */
    public enum SectionSelectedFrom {
        /**
         * Used when none of the more specific origins below applies.
         */
        DEFAULT,

        /**
         * User selected the section from menu.
         */
        MENU,

        /**
         * User touched the "more" button of a section.
         */
        BUTTON_SECTION_MORE,

        /**
         * E.g. article header displays section "Politik" and user clicks to -> go to an upper level.
         */
        BUTTON_ARTICLE
    }

    /**
     * Open article from bookmarked list
     */
    BookmarkDetailFragmentInterface showArticle(ArticleOpener articleOpener);

    /**
     * Show url in an page view section fragment
     *
     * @param isTopLevel  distincts if in app navigation was called by top navigation or
     *                    bottom notching navigation bar
     * @param isRootLevel distincts if section is shown in root level (material view etc.)
     * @return the fragment of assigned url
     */
    MainActivityFragmentInterface showFragment(boolean isResumed, boolean isTopLevel, GujMenuItem menuItem,
            String hybridUrl, TabsFragmentPagerAdapter.NavigationFragment currentNavigationFragment,
            boolean isRootLevel, Bundle extras);

    /**
     * Show url in an web view fragment
     *
     * @param url                 which should be shown in web view
     * @param menuItem            MenuItem which was clicked for the url
     * @param addToHistoryRecords true if url should be added to back history records
     * @return the fragment of assigned url
     */
    MainActivityFragmentInterface showWebViewFragment(String url,
            GujMenuItem menuItem,
            boolean addToHistoryRecords, Bundle extras);


    /**
     * Show url in a section fragment
     *
     * @param url                 which should be shown in the section
     * @param menuItem            MenuItem which was clicked for the url
     * @param addToHistoryRecords true if url should be added to back history records
     */
    public SectionFragment showSection(String url,
            GujMenuItem menuItem,
            boolean addToHistoryRecords, Bundle extras, SectionSelectedFrom sectionSelectedFrom);

    /**
     * Show fragment with list of bookmarked items
     */
    void showBookmarksFragment(Bundle extras, GujMenuItem gujMenuItem);

    /**
     * Returns the created fragment so the caller can keep a reference to it.
     */
    Fragment showTextSliderDetail(ArticleDetailContent articleDetailContent, AdIdsContainer.AdUnitCode adUnitCode,
            String trackName, String channel, String mainTopic, GujMenuItem menuItem,
            DetailInterface detailInterface);

    /**
     * Same signature as OpenExternalUrlInterface, so one implementation in MainActivityInterface
     * satisfies both parents.
     */
    void showWebViewActivity(String menuItemUrl);

    void showExternalArticle(final GujSectionEntry headerItem);

    void showQuizDetail(final List<VerticalScrollItemInterface> headerItemList, final DetailInterface detailPage);
}
