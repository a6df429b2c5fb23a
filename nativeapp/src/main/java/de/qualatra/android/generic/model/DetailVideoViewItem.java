/*
 * Adapts one video content block of an article detail page to the video view group contract. The
 * constructor copies the content id and article type from the detail page. It builds a single
 * VideoStream from the content, that id, the top ad unit (or null) and the item's position, and
 * later calls reuse this stream. Headline, teaser text, image and video id come from the content,
 * while channel, topic and GA tracking are passed to the detail page.
 */
package de.qualatra.android.generic.model;

import android.os.Bundle;

import de.qualatra.android.generic.model.itemDetail.ArticleDetailContent;
import de.qualatra.android.generic.model.itemDetail.DetailInterface;
import de.qualatra.android.generic.model.itemDetail.VideoStream;
import de.qualatra.android.generic.ui.view.video.GujVideoViewGroupInterface;
import de.qualatra.android.generic.util.ImageUtil;
import de.velbefen.android.generic.ui.view.video.ResizableVideoSurfaceView;

public class DetailVideoViewItem implements GujVideoViewGroupInterface {

    protected String contentId;
    protected final GujSectionEntry.ArticleType articleType;
    protected final ArticleDetailContent content;
    protected final DetailInterface detail;
    private VideoStream video;

    public DetailVideoViewItem(ArticleDetailContent articleDetailContent,
            DetailInterface detailPage,
            int itemPosition) {
        this.content = articleDetailContent;
        this.detail = detailPage;

        this.contentId = detail.getContentId();
        this.articleType = detail.getArticleType();
        // Gives null when either the ad container or its top code is missing, so VideoStream
        // receives no ad unit.
        String topAdUnit = detail.getAdIdsContainer() != null
                ? (detail.getAdIdsContainer().top != null ? detail.getAdIdsContainer().top.adUnit : null)
                : null;
        this.video = new VideoStream(this.content, detail.getContentId(), topAdUnit, itemPosition);
    }

    @Override
    public String getItemDetailSrc() {
        return null;
    }

    @Override
    public ResizableVideoSurfaceView.VideoItem getVideoItem(int width, int height, int videoPosition) {
        // Sets the size only while both dimensions are still 0, so the first caller's size is
        // kept. For example, a first call with 640x360 sets it, and a later 320x180 call returns
        // the same stream still at 640x360. The same mutable object is returned every time.
        if(this.video.width == 0 && this.video.height == 0){
            this.video.width = width;
            this.video.height = height;
        }
        return this.video;
    }

    @Override
    public String getArticleId() {
        return this.contentId;
    }

    @Override
    public GujSectionEntry.ArticleType getArticleType() {
        return this.articleType;
    }

    @Override
    public void setArticleType(GujSectionEntry.ArticleType articleType) {
        //don't need it here
    }

    @Override
    public String getVideoHeadline() {
        return this.content.headline;
    }

    @Override
    public String getVideoTeaserText() {
        return this.content.description;
    }


    @Override
    public Bundle getExtras() {
        Bundle localExtras = new Bundle();
        // Only the video id is passed on; a new Bundle is built on each call.
        localExtras.putString("VIDEO_EXTRAS_VIDEO_ID", this.content.videoId);
        return localExtras;
    }

    @Override
    public String getVideoImageSrc(int width, int height) {
        // Needs a non-empty image list with a non-null first entry before ImageUtil picks the best
        // fit for the requested size. Any other case, or no fitting image, gives null.
        if (this.content.images != null && this.content.images.size() > 0 && this.content.images.get(0) != null) {
            GujImage image = (GujImage) ImageUtil.getMostFittingImage(this.content.images, width, height);
            return image != null ? image.src : null;
        }
        return null;
    }

    @Override
    public String getTrackableName() {
        // Tracking uses the content headline, so a null headline gives a null trackable name.
        return getVideoHeadline();
    }

    @Override
    public String getChannel() {
        return detail.getChannel();
    }

    @Override
    public String getTopic() {
        return detail.getTopic();
    }

    @Override
    public void trackGa() {
        detail.trackGa();
    }

}
