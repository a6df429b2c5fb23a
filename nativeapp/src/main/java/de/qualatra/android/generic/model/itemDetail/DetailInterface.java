/*
 * Contract for a parsed article detail, combining the bookmark import and detail header roles with
 * content lists, header access, ad and tracking identifiers, and article type. Detail implements
 * most of it, leaving getHead, getContent, getRelated and getContentCategory to subclasses.
 */
package de.qualatra.android.generic.model.itemDetail;

import de.qualatra.android.generic.bookmarks.BookmarkImporterItemInterface;
import de.qualatra.android.generic.interfaces.DetailHeaderInterface;
import de.qualatra.android.generic.interfaces.VerticalScrollItemInterface;
import de.qualatra.android.generic.model.AdIdsContainer;
import de.qualatra.android.generic.model.GujSection;
import de.qualatra.android.generic.model.GujSectionEntry;

import java.util.List;

public interface DetailInterface extends BookmarkImporterItemInterface, DetailHeaderInterface {

	public List<? extends GujSectionEntry> getRelated();

	public List<? extends ArticleDetailContent> getContent();

	public List<GujSection.Head.Crumb> getBreadcrumbs();

	public String getSharingUrl();

	public String getCategoryId();

	public AdIdsContainer getAdIdsContainer();

	/**
	 * Detail copies link and content id from the list item only where its own values are missing.
	 */
	public void setMissingNavigationData(VerticalScrollItemInterface item);

	/**
	 * May return null; Detail then answers null for header-derived getters such as headline and
	 * breadcrumbs.
	 */
	public DetailHeadInterface getHead();

	public String getAdZone();

	public String getAdKeyword();

	public String getHeadline();

	public String getKicker();

	public String getDisplayDate();

	public String getLinkUrl();

	public String getContentId();

	public String getContentType();

	public String getContentCategory();

	public String getTopic();

	public String getChannel();

	public String getSpecialName();

	public String getContentUrl();

	public GujSectionEntry.ArticleType getArticleType();
	
	public void setArticleType(GujSectionEntry.ArticleType type);

	public Detail.Tracking getTracking();

	public void postParsing();

	public void setRawData(byte[] data);

	public List<? extends ArticleDetailContent> getArticlePart();
}
