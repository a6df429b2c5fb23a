/*
 * Bookmark model with no members of its own that also serves as a BrigitteDetailHeaderInterface.
 */
package de.qualatra.base.brigitte.bookmarks;

import de.qualatra.android.generic.bookmarks.BookmarkModel;
import de.qualatra.base.brigitte.model.itemDetail.BrigitteDetailHeaderInterface;

public class BrigitteBookmarkModel extends BookmarkModel implements BrigitteDetailHeaderInterface {

}
