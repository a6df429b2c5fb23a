/*
 * Decides cookbook membership: a RECIPE type, or a non-null remote id containing "/rezepte/", the
 * same test as the cookbook tab's SQL condition.
 */
package de.qualatra.base.brigitte.bookmarks;

import de.qualatra.android.generic.model.GujSectionEntry;

public class BrigitteBookmarksUtil {

    public static boolean isCookBookTabArticle(GujSectionEntry.ArticleType articleType, String bookmarkRemoteId) {
        return articleType == GujSectionEntry.ArticleType.RECIPE || (bookmarkRemoteId != null && bookmarkRemoteId.contains("/rezepte/"));
    }
}
