/*
 * Snapshot of a detail page's tracking, sharing and ad data, taken once in the constructor and
 * kept as public serializable fields. A null detail only logs an error and leaves every field
 * null. The content URL is built through AppContext.link(), and the interstitial ad unit is taken
 * from the ad container with a null check at each level.
 */
package de.qualatra.android.generic.model;

import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.model.itemDetail.Detail;
import de.qualatra.android.generic.model.itemDetail.DetailInterface;
import de.qualatra.android.generic.model.itemDetail.TagItem;
import de.velbefen.android.generic.util.Log;

import java.io.Serializable;
import java.util.List;

public class GalleryTrackingItem implements Serializable {

    public String contentType;
    public String category;
    public String contentId;
    public String contentUrl;
    public String sharingUrl;
    public String categoryId;
    public String adZone;
    public Detail.Tracking tracking;
    public List<GujSection.Head.Crumb> breadcrumb;
    public List<TagItem> tags;
    public String specialName;
    public String fullHeadline;
    public String channel;
    public String topic;
    public String linkToFullGallery;
    public String interstitialAdUnit;

    public GalleryTrackingItem(DetailInterface itemDetail) {
        if (itemDetail != null) {
            this.contentType = itemDetail.getContentType();
            this.category = itemDetail.getContentCategory();
            this.contentId = itemDetail.getContentId();
            this.contentUrl = AppContext.link().getContentTrackingUrl(itemDetail);
            this.sharingUrl = itemDetail.getSharingUrl();
            this.categoryId = itemDetail.getCategoryId();
            this.adZone = itemDetail.getAdZone();
            this.tracking = itemDetail.getTracking();
            this.breadcrumb = itemDetail.getBreadcrumbs();
            // Expects getHead() to be non-null; the tags come from the head, not from the detail
            // itself.
            this.tags = itemDetail.getHead().getTags();
            this.specialName = itemDetail.getSpecialName();
            this.fullHeadline = itemDetail.getTrackableName();
            this.channel = itemDetail.getChannel();
            this.topic = itemDetail.getTopic();
            // Holds the same sharing URL as sharingUrl.
            this.linkToFullGallery = itemDetail.getSharingUrl();
            AdIdsContainer adIdsContainer = itemDetail.getAdIdsContainer();
            // For example, a container whose interstitial code is null leaves interstitialAdUnit
            // null, just as a missing container does.
            AdIdsContainer.AdUnitCode interstitialAdUnitCode =
                    adIdsContainer == null ? null : adIdsContainer.interstitial;
            this.interstitialAdUnit = interstitialAdUnitCode == null ? null : interstitialAdUnitCode.adUnit;
        } else {
            Log.error("GalleryTrackingItem: itemDetail passed in constructor is null!");
        }

    }


}
