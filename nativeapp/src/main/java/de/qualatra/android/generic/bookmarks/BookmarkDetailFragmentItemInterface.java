/*
 * Article shown in a detail view: a remote id plus an article type that can be set after creation.
 */
package de.qualatra.android.generic.bookmarks;

import de.qualatra.android.generic.model.GujSectionEntry;

public interface BookmarkDetailFragmentItemInterface {
    GujSectionEntry.ArticleType getArticleType();

    String getRemoteId();

    void setArticleType(GujSectionEntry.ArticleType articleType);
}
