/*
 * Holds a Brigitte article detail that Jackson builds from JSON, and tidies it up after parsing.
 * Jackson passes articleType to the constructor, fills the public fields, and sends any key with
 * no matching field to handleUnknown, which logs it. postParsing then runs the base step and
 * BrigitteArticleDetailParser.postParseContent, and after that copies the header images into the
 * inherited images field. The getters read from head, from content, and from the inherited
 * categoryId and adZone fields. The nested classes model content items, the header, and the
 * preload data inside a content item.
 */
package de.qualatra.base.brigitte.model.itemDetail;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.qualatra.android.generic.bookmarks.annotations.BookmarkAttributeToBeSaved;
import de.qualatra.android.generic.bookmarks.annotations.BookmarkAttributeToBeSavedForOfflineReading;
import de.qualatra.android.generic.model.GujImage;
import de.qualatra.android.generic.model.ModelUtils;
import de.qualatra.android.generic.model.itemDetail.ArticleDetail;
import de.qualatra.android.generic.model.itemDetail.ArticleDetailContent;
import de.qualatra.android.generic.model.itemDetail.ContentHtml;
import de.qualatra.android.generic.model.itemDetail.DetailHead;
import de.qualatra.android.generic.model.itemDetail.SubNavigation;
import de.qualatra.android.generic.model.itemDetail.TextSliderContent;
import de.qualatra.base.brigitte.model.BrigitteSectionEntry;
import de.qualatra.base.brigitte.model.parsers.BrigitteArticleDetailParser;

import java.util.List;

public class BrigitteArticleDetail extends ArticleDetail implements BrigitteDetailInterface {

	/**
	 * Jackson fills these from the JSON keys of the same names.
	 */
	@SuppressWarnings("unused")
	public String subtype, pageTitle, module;

	// header element
	@BookmarkAttributeToBeSaved(valueType = BookmarkAttributeToBeSaved.ValueTypeToBeSaved.CLASS_TO_BE_PARSED)
	public BrigitteHead head;

	/**
	 * The parser removes related teaser lists and META paragraphs from this list during
	 * postParsing, so after parsing it holds only the remaining body items.
	 */
	@BookmarkAttributeToBeSavedForOfflineReading(valueType = BookmarkAttributeToBeSavedForOfflineReading.ValueTypeToBeSaved.CLASS_TO_BE_PARSED)
	public List<BrigitteContent> content;

	/**
	 * Filled only by Jackson and returned as it is by getArticlePart.
	 */
	public List<BrigitteContent> articlePart;

	@SuppressWarnings("unused")
	public boolean disableRelateds;

	/**
	 * Deserializer Constructor
	 * 
	 * @param articleType
	 */
	@JsonCreator
	public BrigitteArticleDetail(@JsonProperty("articleType") String articleType) {
		super(articleType);
	}

	@Override
	@JsonAnySetter
	public void handleUnknown(String key, Object value) {
		// An unknown key is logged together with the class name and deserialization goes on, so
		// new server fields do not make the parse fail.
		ModelUtils.logUnknown(key, value, this.getClass().getName());
	}

	// BrigitteDetailInterface implementations

	@Override
	public BrigitteHead getHead() {
		return this.head;
	}

	@Override
	public void postParsing() {
		super.postParsing();
		// This runs before the image copy below because the parser may fill head.images from
		// head.image.images. Those images can then reach this.images.
		BrigitteArticleDetailParser.postParseContent(this);

		// Header images win over video images. If the header has neither, images keeps whatever
		// the earlier steps set.
		if (head != null) {
			if (head.images != null) {
				this.images = head.images;

			} else if (head.video != null) {
				this.images = head.video.images;
			}
		}
		if (this.content != null) {
			for (BrigitteContent c : this.content) {
				if (c.descriptionHtml != null) {
					for (int i = 0; i < c.descriptionHtml.size(); i++) {
						postParsingFixContentHtmlRecursively(c.descriptionHtml.get(i));
					}
				}
			}
		}
	}

	private void postParsingFixContentHtmlRecursively(ContentHtml current) {
		if (current.children != null) {
			for (ContentHtml sub : current.children) {
				postParsingFixContentHtmlRecursively(sub);
			}
		}
	}

	// DetailInterface implementations

	@Override
	public String getTopic() {
		return this.categoryId;
	}

	@Override
	public String getContentCategory() {
		return this.adZone;
	}

	@Override
	public SubNavigation getSubNavigation() {
		return head.subNavigation;
	}

	@Override
	public String getAdSponsorClaim() {
		return head.adSponsorClaim;
	}

	@Override
	public int getContentSize() {
		// A null content list counts as zero items, not as an error.
		return content == null ? 0 : content.size();
	}

	@Override
	public List<GujImage> getImages() {
		// Reads head.images, falling back to this.images set in postParsing(), and returns null
		// when there is no head.
		return head == null ? null : (head.images != null ? head.images : this.images);
	}

	@Override
	public List<? extends ArticleDetailContent> getContent() {
		return content;
	}

	@Override
	public List<BrigitteContent> getArticlePart() {
		return articlePart;
	}

	/**
	 * Unlike the other models here, its any-setter drops unknown keys without logging them.
	 */
	public static class PreloadDataContent {
		public List<BrigitteContent> content;

		@JsonAnySetter
		public void handleUnknown(String key, Object value) {
		}
	}

	public static class BrigitteContent extends ArticleDetailContent<BrigitteSectionEntry> {

		public String galleryItemNumber;

		/**
		 * The JSON key "titleHtml" is bound here as slider content. The parser then copies it into
		 * the inherited titleHtml field.
		 */
		@JsonProperty("titleHtml")
		public List<TextSliderContent> brigitteTitleHtml;

		public PreloadDataContent preloadData;

		@Override
		@JsonAnySetter
		public void handleUnknown(String key, Object value) {
			ModelUtils.logUnknown(key, value, this.getClass().getName());
		}
	}

	public static class BrigitteHead extends DetailHead<BrigitteContent> {

		/**
		 * The parser may fill this from head.image.images when the JSON carries no images.
		 */
		@BookmarkAttributeToBeSaved(valueType = BookmarkAttributeToBeSaved.ValueTypeToBeSaved.TEASER_IMAGE)
		public List<GujImage> images;

		public String adLabel;
		public String socialSharingUrl;
		public String adSponsorClaim;

		@Override
		public String getLink() {
			// The link exposed to callers is the social sharing URL.
			return socialSharingUrl;
		}

		@Override
		public String getSponsoredByFullTitle() {
			return adSponsorClaim;
		}

		@Override
		@JsonAnySetter
		public void handleUnknown(String key, Object value) {
			ModelUtils.logUnknown(key, value, this.getClass().getName());
		}

		@Override
		public String getAdLabel() {
			return adLabel;
		}
	}

}
