package de.qualatra.android.generic.bookmarks;

import de.qualatra.android.generic.bookmarks.annotations.BookmarkAttributeToBeSaved;
import de.qualatra.android.generic.model.GujSectionEntry;

import java.util.Map;

/**
 * Describes how to tease a bookmark stored in the local database. Through this interface the attributes of
 * {@link BookmarkDetailFragmentItemInterface} and the teaser data can be realized in the teaser view class too.
 */
public interface BookmarkTeaserInterface extends BookmarkDetailFragmentItemInterface {

    /**
     * @return The name for tracking.
     */
    String getTrackableName();

    String getHeadline();

    String getTeaser();

    /**
     * Redeclared from the parent interface; bookmarks use the remote id as their key.
     */
    @Override
    String getRemoteId();
    
    String getImageUrl();

    /**
     * Keyed by extras type, with the stored string as the value, as BookmarkModel.addExtras fills
     * it.
     */
    Map<BookmarkAttributeToBeSaved.Extras, String> getBookmarkExtras();

    @Override
    GujSectionEntry.ArticleType getArticleType();

}
