/*
 * Adjusts the bookmark detail menu and confirmation texts for recipes. When BrigitteBookmarksUtil
 * counts the current article as a cookbook entry, recipe string resources replace the superclass
 * ones. The add and remove titles fall back to the superclass when no article is set, while the
 * added and removed messages expect currentArticle to be non-null.
 */
package de.qualatra.base.brigitte.bookmarks;

import android.app.Activity;

import de.qualatra.android.generic.bookmarks.BookmarkDetailFragmentHelper;
import de.qualatra.base.brigitte.R;

public class BrigitteBookmarkDetailFragmentHelper extends BookmarkDetailFragmentHelper {

	public BrigitteBookmarkDetailFragmentHelper(Activity activity) {
		super(activity);
	}

    @Override
    protected boolean isEligibleForOptionsItemSelection() {
        // Requires currentArticle to be set; the item is offered only when the article type is
        // known.
        return currentArticle.getArticleType() != null;
    }

    @Override
    protected int getMenuItemTitleAdd() {
        if (currentArticle == null) {
            return super.getMenuItemTitleAdd();
        } else if (BrigitteBookmarksUtil.isCookBookTabArticle(currentArticle.getArticleType(), currentArticle.getRemoteId())) {
            return R.string.bookmark_recipe_add;
        } else {
            return super.getMenuItemTitleAdd();
        }
    }

    @Override
    protected boolean isEligibleForOptionsItemSelectionToBeAdded() {
        // Adding is always allowed, whatever the article.
        return true;
    }

    @Override
    protected int getMenuItemTitleRemove() {
        if (currentArticle == null) {
            return super.getMenuItemTitleRemove();
        } else if (BrigitteBookmarksUtil.isCookBookTabArticle(currentArticle.getArticleType(), currentArticle.getRemoteId())) {
            return R.string.bookmark_recipe_remove;
        } else {
            return super.getMenuItemTitleRemove();
        }
    }

    @Override
    protected int getOptionsItemSelectionRemovedTextResId() {
        // Uses the same cookbook test as the menu titles, so a recipe bookmark gets recipe wording
        // in both the menu and the removal message.
        if (BrigitteBookmarksUtil.isCookBookTabArticle(currentArticle.getArticleType(), currentArticle.getRemoteId())) {
            return R.string.bookmark_recipe_removed;
        } else {
            return super.getOptionsItemSelectionRemovedTextResId();
        }
    }

    @Override
    protected int getOptionsItemSelectionAddedTextResId() {
        if (BrigitteBookmarksUtil.isCookBookTabArticle(currentArticle.getArticleType(), currentArticle.getRemoteId())) {
            return R.string.bookmark_recipe_added_finished;
        } else {
            return super.getOptionsItemSelectionAddedTextResId();
        }
    }
}
