package de.qualatra.android.generic.interfaces;

import de.qualatra.android.generic.model.GujImage;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.model.itemDetail.SubNavigation;
import de.qualatra.android.generic.util.LinkUtil;

import java.util.List;

/**
 * Header data of a detail page. It extends the link interface so link handling can read the
 * article type and link URL from it.
 */
public interface DetailHeaderInterface extends LinkUtil.ItemDetailLinkInterface {

    /**
     * Get the type value.
     *
     * @return the type.
     */
    @Override
    GujSectionEntry.ArticleType getArticleType();

    /**
     * Get the headline value.
     *
     * @return the headline.
     */
    String getHeadline();

    /**
     * Get the kicker value.
     *
     * @return the kicker.
     */
    String getKicker();

    /**
     * Get the display date value.
     *
     * @return the display date.
     */
    String getDisplayDate();

    /**
     * Get the images.
     *
     * @return the images.
     */
    List<GujImage> getImages();

    @Override
    String getLinkUrl();

    /**
     * Get the trackable name value.
     *
     * @return the trackable name.
     */
    String getTrackableName();

    /**
     * track article
     */
    void track();

    /**
     * Get the adLabel value
     */
    String getAdLabel();

    /**
     * Get the adSponsorClaim value
     */
    String getAdSponsorClaim();

    /**
     * Get the subNavigation value
     */
    SubNavigation getSubNavigation();

    /**
     * @return number representing size of content.
     */
    int getContentSize();

    /**
     * @return true if the tracking info is complete.
     */
    boolean hasCompleteTrackingInfo();

    /**
     * Setter declared beside getArticleType, so callers can change the type after the header is
     * built.
     */
    void setArticleType(GujSectionEntry.ArticleType articleType);

    /**
     * Tracking targets are declared one by one beside track(), so each can be triggered on its
     * own.
     */
    void trackGa();

    void trackIol();

    void trackAdSponsors();


}
