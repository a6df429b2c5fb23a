/*
 * Gives the teaser long-press menu its bookmark wording: cookbook articles get the recipe add and
 * remove texts, and all other articles keep the generic ones. Both overrides ask
 * BrigitteBookmarksUtil.isCookBookTabArticle with the same arguments.
 */
package de.qualatra.base.brigitte.dialogFragments;

import de.qualatra.android.generic.dialogFragments.SectionContextMenuLikeDialogFragment;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.base.brigitte.R;
import de.qualatra.base.brigitte.bookmarks.BrigitteBookmarksUtil;

/**
 * The long-press menu on a teaser (bookmark, share). Cookbook articles get the recipe wording,
 * as in the detail's action bar.
 */
public class BrigitteSectionContextMenuLikeDialogFragment extends SectionContextMenuLikeDialogFragment {

    @Override
    protected int getBookmarkAddText(GujSectionEntry.ArticleType articleType, String remoteId) {
        // The same test is used in getBookmarkRemoveText, so an article's add and remove texts
        // always come from the same set.
        if (BrigitteBookmarksUtil.isCookBookTabArticle(articleType, remoteId)) {
            return R.string.bookmark_recipe_add;
        } else {
            return super.getBookmarkAddText(articleType, remoteId);
        }
    }

    @Override
    protected int getBookmarkRemoveText(GujSectionEntry.ArticleType articleType, String remoteId) {
        if (BrigitteBookmarksUtil.isCookBookTabArticle(articleType, remoteId)) {
            return R.string.bookmark_recipe_remove;
        } else {
            return super.getBookmarkRemoveText(articleType, remoteId);
        }
    }
}
