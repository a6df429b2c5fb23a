/*
 * Abstract base for a Jackson-parsed article detail that answers header queries and supplies
 * tracking and bookmark data. Header values such as headline, kicker, date, breadcrumbs and ad
 * label are read from the head that subclasses return from getHead, and come back null when there
 * is no head. track() reports one view to the GA tracker, then to IOL, then reports display of the
 * head's ad sponsors, each built from the getters here. Unknown JSON keys are logged with the
 * concrete class name instead of failing the parse.
 */
package de.qualatra.android.generic.model.itemDetail;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.qualatra.android.generic.bookmarks.BookmarkImporterItemInterface;
import de.qualatra.android.generic.bookmarks.annotations.BookmarkAttributeToBeSaved;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.interfaces.DetailHeaderInterface;
import de.qualatra.android.generic.interfaces.VerticalScrollItemInterface;
import de.qualatra.android.generic.model.AdIdsContainer;
import de.qualatra.android.generic.model.GujSection;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.model.ModelUtils;
import de.qualatra.android.generic.model.deserializer.IntegerDeserializer;
import de.qualatra.android.generic.tasks.AdTrackingAsyncTask;

import java.util.List;

public abstract class Detail implements DetailInterface, DetailHeaderInterface, BookmarkImporterItemInterface {

	/**
	 * Tracking metadata bound from JSON; numAuthors is not bound directly but set through
	 * setNumAuthors, so the raw JSON value, whatever its shape, is turned into an int by
	 * IntegerDeserializer.getInt.
	 */
	public static class Tracking {
		public String staticTitle;
		public String firstPublicationDate;
		public List<List<String>> sources;
		@JsonIgnore
		// setter implemented
		public int numAuthors;

		@JsonProperty("numAuthors")
		public void setNumAuthors(Object data) {
			numAuthors = IntegerDeserializer.getInt(data);
		}

		/**
		 * Unknown keys inside the tracking block are dropped without logging, unlike
		 * Detail.handleUnknown.
		 */
		@JsonAnySetter
		public void handleUnknown(String key, Object value) {
		}
	}

	public String adZone;
	public String categoryId;
	@BookmarkAttributeToBeSaved(valueType = BookmarkAttributeToBeSaved.ValueTypeToBeSaved.CONTENT_ID)
	public String contentId;
	@BookmarkAttributeToBeSaved(valueType = BookmarkAttributeToBeSaved.ValueTypeToBeSaved.LINK_URL)
	public String linkUrl;
	public String socialSharingUrl;
	public Tracking tracking;
	@BookmarkAttributeToBeSaved(valueType=BookmarkAttributeToBeSaved.ValueTypeToBeSaved.ARTICLE_TYPE)
	public GujSectionEntry.ArticleType articleType;

	private String adKeywords;
	/**
	 * Starts as a fresh container, so getAdIdsContainer returns it until setAdIdsContainer
	 * replaces it.
	 */
	private AdIdsContainer adIdsContainer = new AdIdsContainer();

	private byte[] rawData;

	/**
	 * Jackson passes articleType to this creator as a string, and GujSectionEntry.getArticleType
	 * maps it to the enum before any other property is set.
	 */
	@JsonCreator
	public Detail(@JsonProperty("articleType") String articleType) {
		this.articleType = GujSectionEntry.getArticleType(articleType);
	}

	public void setAdIdsContainer(AdIdsContainer adIdsContainer) {
		this.adIdsContainer = adIdsContainer;
	}

	@Override
	public String getHeadline() {
		return getHead() == null ? null : getHead().getHeadline();
	}

	@Override
	public String getKicker() {
		return getHead() == null ? null : getHead().getKicker();
	}

	@Override
	public String getDisplayDate() {
		return getHead() == null ? null : getHead().getDisplayDate();
	}

	@Override
	public String getLinkUrl() {
		return linkUrl;
	}

	@Override
	public String getSharingUrl() {
		return socialSharingUrl;
	}

	@Override
	public String getContentId() {
		return contentId;
	}

	@Override
	public List<GujSection.Head.Crumb> getBreadcrumbs() {
		return getHead() == null ? null : getHead().getBreadCrumbs();
	}

	@Override
	public AdIdsContainer getAdIdsContainer() {
		return adIdsContainer;
	}

	@Override
	public void setMissingNavigationData(VerticalScrollItemInterface item) {
		if (TextUtils.isEmpty(linkUrl))
			linkUrl = item.getLinkUrl();
		if (TextUtils.isEmpty(contentId))
			contentId = item.getContentId();
	}

	@Override
	public void track() {
		trackGa();
		trackIol();
		trackAdSponsors();
	}

	@Override
	public void trackGa() {
		// A PHOTO_SHOW is reported with the fixed label "image Slider"; every other type asks the
		// link helper for its content type.
		String contentType = (articleType == GujSectionEntry.ArticleType.PHOTO_SHOW ? "image Slider" : getContentType());
		AppContext.ga().trackArticleView(contentType, getContentCategory(), getContentId(), getTrackableName(), getSharingUrl(), getCategoryId(),
				getAdZone(), getSpecialName(), getTracking(), getBreadcrumbs(), getHead() == null ? null : getHead().getTags());

	}

	@Override
	public void trackIol() {
		AppContext.iol().viewAppeared(AppContext.context(), getTopic(), getChannel());
	}

	@Override
	public void trackAdSponsors() {
		if (getHead() != null)
			AdTrackingAsyncTask.trackDisplay(getHead().getAdSponsors());
	}

	@Override
	public String getTrackableName() {
		// Joins kicker and headline with ": " only when both add text, e.g. kicker "Sport" and
		// headline "Final" give "Sport: Final", headline alone gives "Final", and no head gives
		// "".
		DetailHeadInterface head = getHead();
		String trackableName = "";
		if (head == null)
			return trackableName;
		if (head.getKicker() != null)
			trackableName += head.getKicker();
		if (head.getHeadline() != null)
			trackableName += (trackableName.length() > 0 ? ": " + head.getHeadline() : head.getHeadline());
		return trackableName;
	}

	@Override
	public String getAdKeyword() {
		return adKeywords;
	}

	@Override
	public String getContentType() {
		return AppContext.link().getTrackingContentType(this);
	}

	@Override
	public String getTopic() {
		return categoryId;
	}

	@Override
	public String getChannel() {
		return getContentCategory();
	}

	@Override
	public String getContentUrl() {
		return AppContext.link().getContentTrackingUrl(this);
	}

	@Override
	public String getCategoryId() {
		return categoryId;
	}

	@Override
	public Tracking getTracking() {
		return tracking;
	}

	@Override
	public String getSpecialName() {
		// The special name sent to GA is the sub-navigation headline, or null when there is no
		// sub-navigation.
		return getSubNavigation() != null ? getSubNavigation().headline : null;
	}

	@Override
	public String getAdZone() {
		return adZone;
	}

	@Override
	public GujSectionEntry.ArticleType getArticleType() {
		return articleType;
	}

	@Override
	public void setArticleType(GujSectionEntry.ArticleType type) {
		this.articleType = type;
	}

	@JsonAnySetter
	public void handleUnknown(String key, Object value) {
		ModelUtils.logUnknown(key, value, getClass().getName());
	}

	@Override
	public String getAdLabel() {
		return getHead() == null ? null : getHead().getAdLabel();
	}

	@Override
	public String getSrc() {
		return AppContext.link().getItemDetailSrc(this);
	}

	@Override
	public void postParsing() {
	}

	@Override
	public boolean hasCompleteTrackingInfo() {
		return true;
	}

	@Override
	public void setLinkUrl(String url) {
		linkUrl = url;
	}

	@Override
	public void setRawData(byte[] data) {
		this.rawData = data;
	}

	@Override
	public byte[] getRawData() {
		return rawData;
	}

	@Override
	public List<? extends ArticleDetailContent> getArticlePart() {
		return null;
	}	

}
