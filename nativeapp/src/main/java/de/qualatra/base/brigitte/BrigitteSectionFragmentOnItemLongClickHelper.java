/*
 * Chooses the confirmation text after a bookmark is added or removed from a section's long-click
 * menu. Both overrides ask the bookmarks utility whether the article type and URL belong to the
 * cookbook tab: if they do, recipe-specific wording is returned, and otherwise the generic
 * bookmark wording.
 */
package de.qualatra.base.brigitte;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import de.qualatra.android.generic.SectionFragmentOnItemLongClickHelper;
import de.qualatra.android.generic.context.UiComponentContext;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.base.brigitte.bookmarks.BrigitteBookmarksUtil;

public class BrigitteSectionFragmentOnItemLongClickHelper
        extends SectionFragmentOnItemLongClickHelper {

    public BrigitteSectionFragmentOnItemLongClickHelper(UiComponentContext uiComponentContext, Fragment fragment) {
        super(uiComponentContext, fragment);
    }

    @Override
    protected @StringRes int getContextMenuBookmarkAddedText(@NonNull GujSectionEntry.ArticleType articleType, String url) {
        // A cookbook-tab article is confirmed with the recipe-specific added message.
        if (BrigitteBookmarksUtil.isCookBookTabArticle(articleType, url)) {
            return R.string.bookmark_recipe_added_finished;
        } else {
            return R.string.bookmark_added_finished;
        }
    }

    @Override
    protected @StringRes int getContextMenuBookmarkRemovedText(@NonNull GujSectionEntry.ArticleType articleType, String url) {
        // The removal message follows the same cookbook-tab check as the added message, so the two
        // texts always match.
        if (BrigitteBookmarksUtil.isCookBookTabArticle(articleType, url)) {
            return R.string.bookmark_recipe_removed;
        } else {
            return R.string.bookmark_removed;
        }
    }
}
