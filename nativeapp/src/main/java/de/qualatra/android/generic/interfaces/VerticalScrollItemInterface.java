/*
 * Merges the bookmark teaser, detail header and basic teaser contracts into one item type. It adds
 * image lookup by size, a sharing URL getter and setter, comparison with another item, and a hook
 * that fills in tracking info from a detail page. getHeadline and getLinkUrl are declared with the
 * same signature in more than one parent, so a single implementation covers every parent.
 */
package de.qualatra.android.generic.interfaces;

import de.qualatra.android.generic.bookmarks.BookmarkTeaserInterface;
import de.qualatra.android.generic.model.GujImage;
import de.qualatra.android.generic.model.itemDetail.DetailInterface;

public interface VerticalScrollItemInterface extends BookmarkTeaserInterface, DetailHeaderInterface,
        BasicTeaserItem {

    @Override
    String getTeaser();

    GujImage getImage(int width, int height);

    String getImageUrl(int width, int height);

    @Override
    String getContentId();

    @Override
    String getHeadline();

    String getSharingUrl();

    void setSharingUrl(String sharingUrl);

    @Override
    String getLinkUrl();

    boolean isEqualTo(VerticalScrollItemInterface head);


    void setMissingTrackingInfo(DetailInterface detailPage);
}
