/*
 * Base model for one gallery entry, built from an ArticleDetailContent. The constructor chooses an
 * initializer by content type. IMAGE content copies only images and credits. Every other type, a
 * null type included, also copies description, headline, date and sharing URL. Subclasses turn the
 * stored fields into HTML caption title and description text.
 */
package de.qualatra.android.generic.model;

import de.qualatra.android.generic.model.itemDetail.ArticleDetailContent;
import de.qualatra.android.generic.model.itemDetail.ContentHtml;

import java.io.Serializable;
import java.util.List;

public abstract class AbstractGalleryItem<T extends ArticleDetailContent> implements Serializable {

    private static final String TAG = "AbstractGalleryItem";


    private static final long serialVersionUID = 0L;

    public String credits;
    public String date;
    public String headline;
    public List<GujImage> images;
    public String socialSharingUrl;
    /**
     * Holds the content's titleHtml list; only the gallery initializer sets it, so it stays null
     * for single images.
     */
    protected List<? extends ContentHtml> description;

    /**
     * The initializers are called from this constructor, so a subclass override runs before that
     * subclass's own field initializers.
     */
    public AbstractGalleryItem(T articleDetailContent) {
        // A null type fails this test and takes the gallery branch.
        if (articleDetailContent.type != null && articleDetailContent.type == ArticleDetailContent.Type.IMAGE) {
            initializeSingleImageItem(articleDetailContent);
        } else {
            initializeGalleryItem(articleDetailContent);
        }
    }

    /**
     * @return html-marked-up title of current caption
     */
    public abstract String getHtmlMarkedUpCaptionTitle();

    public abstract String getHtmlMarkedUpDescription();

    protected void initializeGalleryItem(T articleDetailContent) {
        images = articleDetailContent.images;
        description = articleDetailContent.titleHtml;
        headline = articleDetailContent.headline;
        // date is filled from the content's kicker, since the content has no separate date here.
        date = articleDetailContent.kicker;
        credits = articleDetailContent.getImageCredits();
        socialSharingUrl = articleDetailContent.socialSharingUrl;
    }


    /**
     * headline, date, description and sharing URL stay null on this path.
     */
    protected void initializeSingleImageItem(T articleDetailContent) {
        images = articleDetailContent.images;
        credits = articleDetailContent.getImageCredits();
    }
}
