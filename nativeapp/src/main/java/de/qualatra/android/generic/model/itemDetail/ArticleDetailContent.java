package de.qualatra.android.generic.model.itemDetail;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import de.qualatra.android.generic.bookmarks.annotations.BookmarkAttributeToBeSaved;
import de.qualatra.android.generic.interfaces.BasicTeaserItem;
import de.qualatra.android.generic.model.AdIdsContainer;
import de.qualatra.android.generic.model.AdSponsors;
import de.qualatra.android.generic.model.GujImage;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.model.ModelUtils;
import de.qualatra.android.generic.model.deserializer.ContentChildrenDeserializer;
import de.qualatra.android.generic.model.deserializer.WidthDeserializer;
import de.qualatra.android.generic.util.ParsingUtil;
import de.velbefen.android.generic.util.Log;

import java.util.List;

/**
 * Model object for the content of published article - basicly the whole HTML
 * content split in single pieces like title, teaser, paragraphs, quote, image,
 * videobox, video, widget banner etc.
 *
 * @param <ENTRY> Generic type for a entry of a textSlider
 */
public class ArticleDetailContent<ENTRY extends GujSectionEntry> implements Cloneable, BasicTeaserItem {

	public static final String ANCHOR_TAG_PREFIX = "tag_anchor=";

	public static final String CONTENTTYPE_SIDEBAR = "sidebar";

	public static final String CONTENTTYPE_TEASER_LIST_IGNORED = "04: 3x4 Square";

	public static final String CONTENTTYPE_RELATED = "relateds";

	/**
	 * match compares exactly and case-sensitively; null never matches.
	 */
	public enum ContentType {
		QUOTE("blockquote");
		private String contentType;

		ContentType(@NonNull String s) {
			contentType = s;
		}

		public boolean match(String s) {
			return contentType.equals(s);
		}
	}

	/**
	 * Each constant lists every feed spelling it accepts; setType compares them exactly and
	 * case-sensitively.
	 */
	public enum Type {
		// common Types used in top level
		IMAGE("imageElement"),
		TEXT("textElement"),
		VIDEO("videoBoxElement"),
		BRIGHTCOVE_VIDEO("brightcoveVideoElement"),
		PHOTOSHOW("photoShowElement", "teaserImageGallery"),
		TEASER_BOX_STERN("teaserbox"),
		IFRAME("iFrameElement"),
		HTML("html"),

		// Types used sub level
		P("p"), // parent type for text
		QUOTE("blockquote"),

		// ------------------
		TWITTER("twitterElement"),
		TEASER_LIST_ELEMENT("teaserListElement", "teaserlist"),
		TEXT_SLIDER("contentGroup", "shortTextGalleryElement"),
		SUBHEADLINE_BRIG("subheadlineElement"), // Brigitte Subheadline specific
		BANNER_BRIG_IMAGE_SLIDER("brigitteImageSliderBanner"), // Brigitte Image Slider Banner specific
		IMAGE_SLIDER_ARTICLE_TEASER("teaser"), // Brigitte Image Slider Teaser specific
		LINK_LIST("listElement"), // Brigitte Link List specific
		STAR_BIO("personElement"), // Brigitte Star Bio specific
		STAR_HEAD_GALLERY("starPortraitHeadGallery"), // Brigitte Star Head specific
		STAR_HEAD_TEASER_TEXT("starPortraitHeadTeaser"), // Brigitte Star Head specific,
		MIDDLE_BANNER("middleBannerElement", "adTagContainer"), // Spot specific
		ANCHOR("anchorElement"),
		PINTEREST("pinterestWidgetElement"),
		IMGUR("imgurElement", "imgur"),
		WIDGET_ELEMENT("widgetElement"), HTML_WIDGET("htmlWidget"), INSTAGRAM_ELEMENT("instagramElement"), FACEBOOK_ELEMENT("fbElement");

		private String[] values;

		Type(String... values) {
			this.values = values;
		}

		public String[] getValues() {
			return values;
		}
	}

	public Type type;
	public String contentId;
	public String socialSharingUrl;
	public String id;
	public String linkUrl;
	public String contentType;
	public String src;
	public GujSectionEntry.ArticleType articleType;
	public int imageCount;

	public String length;

	public String displayDate;

	// this is the original credits for the image(s)
	public String credits;

	// normal text
	public String content;

	// html text
	public List<ContentHtml> descriptionHtml;

	// could be used for a normal description object like half image and half
	// text
	public String description;

	// the structure of the children differs for every {@link Type}
	@JsonDeserialize(using = ContentChildrenDeserializer.class)
	public List<? extends ContentHtml> children;

	public String kicker;

	@BookmarkAttributeToBeSaved(valueType = BookmarkAttributeToBeSaved.ValueTypeToBeSaved.IMAGE)
	public List<GujImage> images;

	public int height;

	/**
	 * WidthDeserializer never returns null, so this primitive field can always take its result;
	 * percentage widths end up as 0.
	 */
	@JsonDeserialize(using = WidthDeserializer.class)
	public int width;

	public String headline;
	public List<? extends ContentHtml> titleHtml;
	public String baseUrl;

	public String teaser;

	/**
	 * Only the first label is used, see getAdLabelMark.
	 */
	public String[] adLabels;
	public AdSponsors[] adSponsors;

	@JsonProperty("articleElementList")
	public List<TextSliderContent> textSlides;
	public List<ENTRY> entries;

	// ad units
	public AdIdsContainer.AdUnitCode inflow;
	public AdIdsContainer.AdUnitCode middle;
	public AdIdsContainer.AdUnitCode interstitial;

	public String videoUrl;
	public String videoId;

	public boolean affiliateLink;

	/**
	 * Accepts a JSON boolean or a string; "true" in any letter case gives true, any other string
	 * false, and other value types leave the field unchanged.
	 */
	public void setAffiliateLink(Object arg) {
		if (arg instanceof Boolean) {
			affiliateLink = (Boolean) arg;
		} else if (arg instanceof String) {
			affiliateLink = "true".equalsIgnoreCase((String) arg);
		}
	}

	/**
	 * Every constant is scanned without breaking, so the last match wins. An unknown string leaves
	 * type unchanged, and subclasses get a chance through handleAdditionalTypes before the error
	 * is logged.
	 */
	public void setType(String string) {
		boolean notfound = true;
		Type[] types = Type.values();
		for (Type type : types) {
			String[] values = type.getValues();
			for (String currentType : values) {
				if (currentType.equals(string)) {
					this.type = type;
					notfound = false;
				}
			}
		}
		if (notfound) {
			notfound = !handleAdditionalTypes(string);
		}

		if (notfound) {
			Log.error("Found a not known Content.Type '" + string + "' in class: " + this.getClass().getName());
		}
	}

	/**
	 * Hook for subclasses: return true when the string was handled, which suppresses the error
	 * log. The base class recognises nothing.
	 */
	protected boolean handleAdditionalTypes(String string) {
		return false;
	}

	public void setArticleType(String string) {
		articleType = GujSectionEntry.getArticleType(string);
	}

	public void setImages(List<GujImage> images) {
		this.images = images;
	}

	/**
	 * Lets a feed field named "image" fill the same list as "images".
	 */
	public void setImage(List<GujImage> images) {
		setImages(images);
	}

	/**
	 * Accepts any JSON value type; conversion is left to ParsingUtil.getInt.
	 */
	public void setImageCount(Object arg) {
		imageCount = ParsingUtil.getInt(arg);
	}

	/**
	 * Get the credits of the images
	 *
	 * @return credits
	 */
	public final String getImageCredits() {
		return credits;
	}

	public String getAdLabelMark() {
		// Null when there are no labels or the array is empty.
		return adLabels != null && adLabels.length > 0 ? adLabels[0] : null;
	}

	/**
	 * Determine if a div which is inset the image should be added to articles or not.
	 *
	 * @return boolean value to determine if an div for video inset boxes should be added in articles
	 */
	public boolean isInsetVideoBox() {
		// Only VIDEO gets the inset box; BRIGHTCOVE_VIDEO does not.
		return type == Type.VIDEO;
	}

	@JsonAnySetter
	public void handleUnknown(String key, Object value) {
		ModelUtils.logUnknown(key, value, getClass().getName());
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone is shallow: lists and arrays are shared between the copy and the original.
		return super.clone();
	}

	@Override
	public String getHeadline() {
		return this.headline;
	}

	@Override
	public String getKicker() {
		return this.kicker;
	}

	@Override
	public String getDisplayDate() {
		return this.displayDate;
	}

	@Override
	public List<GujImage> getImages() {
		return this.images;
	}
}
