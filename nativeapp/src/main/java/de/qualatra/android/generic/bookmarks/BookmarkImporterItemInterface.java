package de.qualatra.android.generic.bookmarks;

import de.qualatra.android.generic.model.GujSectionEntry;

/**
 * Interface that needs to be implemented by an item detail model that should be saveable as {@link BookmarkModel} via {@link BookmarkImporter}.
 */
public interface BookmarkImporterItemInterface {

    /**
     * Gets the article type.
     * @return The article type.
     */
    public GujSectionEntry.ArticleType getArticleType();

    /**
     * Gets the JSON.
     * @return The raw data.
     */
    public byte[] getRawData();

    /**
     * Get source/remote-id
     * @return An id identifying this teaser/item detail
     */
    public String getSrc();

    /**
     * @return The link url
     */
    public String getLinkUrl();

    /**
     * Sets the link url
     * @param linkUrl The link url
     */
    public void setLinkUrl(String linkUrl);

}
