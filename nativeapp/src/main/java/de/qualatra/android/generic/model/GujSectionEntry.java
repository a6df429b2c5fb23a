/*
 * Models one content-feed entry (teaser, ad slot, video, iframe, recipe preview and more) as
 * Jackson fills it from json, and serves it to list, video, icon and recipe views through its
 * interfaces. The @JsonCreator constructor maps the json "type" and "articleType" strings to enum
 * constants; Jackson fills the other fields and setters, and keys without a target reach
 * handleUnknown, which only logs them. The @JsonIgnore tracking fields stay null until
 * setMissingTrackingInfo copies them from a DetailInterface; trackGa and trackIol then send them.
 * Image accessors return the first image or ImageUtil's best fit, and getVideoItem wraps the video
 * fields.
 */
package de.qualatra.android.generic.model;

import android.os.Bundle;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import de.qualatra.android.generic.bookmarks.annotations.BookmarkAttributeToBeSaved;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.interfaces.RecipeTeaserInterface;
import de.qualatra.android.generic.interfaces.VerticalScrollItemInterface;
import de.qualatra.android.generic.model.deserializer.WidthDeserializer;
import de.qualatra.android.generic.model.itemDetail.Detail;
import de.qualatra.android.generic.model.itemDetail.DetailInterface;
import de.qualatra.android.generic.model.itemDetail.SubNavigation;
import de.qualatra.android.generic.model.itemDetail.TagItem;
import de.qualatra.android.generic.tasks.AdTrackingAsyncTask;
import de.qualatra.android.generic.ui.view.IconPresetSizeImageView;
import de.qualatra.android.generic.ui.view.video.GujVideoViewGroupInterface;
import de.qualatra.android.generic.util.ImageUtil;
import de.qualatra.android.generic.util.ParsingUtil;
import de.velbefen.android.generic.ui.view.video.ResizableVideoSurfaceView;
import de.velbefen.android.generic.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base class for gallery items or arbitrary elements that appear in list views.
 * 
 * The contained fields and classes mirror the gallery json representation.
 */
public class GujSectionEntry implements VerticalScrollItemInterface, GujVideoViewGroupInterface, IconPresetSizeImageView.TextOverIcon,
        RecipeTeaserInterface {

    /**
     * Content type of this section entry, matched against the json "type" values.
     */
    public static enum Type {

        /** list items - big leading image */
        LIST("teaserlist", "teaserList"),

        /** blog list items - no big image */
        LIST_BLOGS("teaserCommunityList"),

        /** double column teaser, single element width */
        LIST_DOUBLE_COLUMN("teaserListDoubleColumn", "teaserGridDoubleColumn"),

        SMALL("teaserSmall"),

        /** itemDetail teasers that are just text and link */
        TEXT("teaserPlainText"),

        VIDEO("videoBoxElement"),

        VIDEO_INNER("brightcoveVideoElement"),

        /**
         * Several json type names collapse onto one constant here; the string constructor treats
         * each listed value as an exact, case-sensitive alias, so "teaserMiddle" and
         * "teaserImgBottom" both end up as MEDIUM.
         */
        MEDIUM("teaserMedium", "teaserMiddle", "teaserImgBottom"),

        LARGE("teaserLarge", "teaserStageMaxi", "teaserImageGallery"),

        PAGE_HEADER("pageHeader"),

        /** show info that it should be loaded into an iframe */
        IFRAME("teaserIframe", "iFrameElement"),

        HTML_HEADER("htmlHeader"),

        BLOG("teaserCommunity"),

        SECTION("teaserCategory"),

        WIDGET_HTML("widgetElement", "teaserWidget"),

        BUTTON(""),

        SUBSECTION_HEADLINE(""),

        BRANDING(""),

        GALLERY("gallery", "teaserGallery"),

        ADVERT(""),

        /** ad entry */
        ADVERT_MIDDLE("adTagContainer"),

        ADVERT_BOTTOM(""),

        /**
         * Declared without values, so its values array is empty and the json string constructor
         * can never select it; entries of this type only come from GujSectionEntry(Type) or by
         * setting the public field directly.
         */
        STAGE_LARGE_TRIPLE,

        SMALL_TRIPLE,

        STERN_SMALL_QUADRUPLE,

        STERN_SMALL_DOUBLE,

        STERN_BLOG_DOUBLE_COLUMN,
        STERN_VIDEO_DOUBLE_COLUMN,

        STERN_MEDIUM_LANDSCAPE,

        STERN_SECTION_LANDSCAPE,

        STERN_TEXT_LANDSCAPE,

        STERN_BREAKING_NEWS("teaserBreakingNews"),

        BREAKING_NEWS("notification"),

        STARPORTRAIT("teaserStarPortrait"),

        MY_GALA_EMPTY_HEADER("textElement"),

        BUTTON_MY_GALA_SETTINGS,

        GALA_LARGE_GALLERY,

        MEDIUM_RIGHT,

        SMALL_RIGHT,
        /**
         * Both "teaserXSmall" and "teaserXXSmall" map to EXTRA_SMALL, while EXTRA_SMALL_EVEN has
         * no json value and is only set in code.
         */
        EXTRA_SMALL("teaserXSmall", "teaserXXSmall"),
        EXTRA_SMALL_EVEN,

        TEASER_CAMPAIGN("teaserCampaign"),

        TEASER_RELATED("teaserRelated"),

        INSET_LEFT,

        INSET_RIGHT,

        INSET_STAR_ODD,

        INSET_STAR_EVEN,

        GALA_STARS_TRIPLE,

        GALA_STARS_QUADRUPLE,

        // horizontal line divider
        DIVIDER,

        // horizontally scrolled teaser list
        HORIZONTALLY_SCROLLED_TEASER_LIST("teaserListHorizontallyScrolled"),

        SIX_TEASER_SLIDER,

        // headline of the horizontally scrolled teaser list, assigned in code
        HORIZONTALLY_SCROLLED_TEASER_LIST_HEADLINE("programmatically_assigned"),

        LIST_LEFT_ALIGNED("teaserListLeftAligned"),

        LIST_LEFT_ALIGNED_OFFSET,

        LIST_LEFT_ALIGNED_ITEM("listLeftAlignedItem"),

        BRIGITTE_RANKING_LIST("teaserListRanking"),
        BRIGITTE_IMG_TOP("teaserStandard"),
        BRIGITTE_IMG_TOP_VIDEO("teaserVideo"),

        BRIGITTE_RECIPE_SEARCH_HEADER("headerRecipeSearch"),
        SEARCH_HEADLINE,

        // recipe preview
        BRIGITTE_RECIPE("teaserRecipe"),

        /**
         * Three constants share the value "bookmark"; the string constructor does not stop at the
         * first hit and overwrites on each match, so json "bookmark" ends as BOOKMARK_RECIPE, the
         * last of the three in declaration order.
         */
        BOOKMARK("bookmark"),
        BOOKMARK_DOUBLE("bookmark"),
        BOOKMARK_RECIPE("bookmark"),
        BSC_CARD,
        BSC_MAP,
        BSC_STORE_COUNT,
        BSC_TEASER,
        BSC_TEASER_TOP,
        PROGRESS_BAR("progress_bar"),
        STAGGERED_STANDARD("whatever"),

        EXPLANATION("explanation"),

        ADS_SPECIAL("ADS_SPECIAL");

        /**
         * The json strings this constant answers to; compared with equals, so matching is exact
         * and case-sensitive.
         */
        private String[] values;

        /**
         * Varargs: a constant declared with no arguments gets an empty array, which makes the
         * matching loop skip it.
         */
        Type(final String... values) {
            this.values = values;
        }

        public String[] getValues() {
            return values;
        }
    }

    /**
     * Optionally, not for all types of section entries.
     */
    public static enum ArticleType {
        /**
         * getArticleType checks these constants in declaration order and accepts a value on
         * equality or substring, so order matters: "videogallery" contains "video" and resolves to
         * VIDEO before PHOTO_SHOW's "gallery" is ever tried.
         */
        VIDEO("video"),
        STANDARD("standard", "standardArticle"),
        STARPORTRAIT("star-portrait"),
        PHOTO_SHOW("gallery", "photoshow-article", "photoshow_daily-article", "imgshow"),
        QUIZ("quiz", "knowledge"),
        STAR_DUEL("star-duell"),
        EXTERNAL_LINK("external_link", "external"),
        BROWSER("browser"),
        CATEGORY("category", "topic", "teaserlist"),
        RECIPE("recipe");

        private String[] values;

        ArticleType(final String... value) {
            this.values = value;
        }

        public String[] getValues() {
            return values;
        }
    }

    /**
     * The article type, used to find out the content type of a gallery item.
     */
    public ArticleType articleType;

    /**
     * Not read from json; copied from the detail in setMissingTrackingInfo and passed as the
     * special name to the GA article view.
     */
    @JsonIgnore
    public String specialName;

    public String specialKicker;

    /**
     * Stays null when the json has no "type" or its value matches no constant's values.
     */
    public Type type;

    /** Style (color scheme) for some {@link Type}s */
    public static enum TeaserStyle {
        MEDIUM_LEFT("teaser-medium-left"),
        LIGHT_GREY("light-gray"),
        RED_BACKGROUND("background-red"),
        LIGHT_GREY_BACKGROUND("background-lightgrey"),
        TEASER_IMAGE_BOTTOM("teaser-img-bottom"),
        WIDGET("widget");

        private String value;
        TeaserStyle(String v) {
            this.value = v;
        }
        public String value() {
            return this.value;
        }

    }

    /**
     * An externally unique id for this element.
     */
    public String contentId;

    /**
     * A short, descriptive kicker.
     */
    public String kicker;

    /**
     * A short, descriptive headline.
     */
    public String headline;

    /**
     * Optional teaser text.
     */
    public String teaser;

    /**
     * Display date
     */
    public String displayDate;

    /**
     * Optional timestamp indicating when the section entry was published.
     */
    public String timestamp;

    /**
     * Array image objects
     */
    public List<GujImage> images;

    /**
     * Categories of a recipe.
     */
    public List<RecipeCategory> categories;

    /**
     * A link. This can be an internal link (i.e. a URL path) or an external one
     * (a full URL).
     */
    public String linkUrl;

    /**
     * A text to put between a <a href=""> and a </a>.
     */
    public String linkHtml;

    /**
     * An optional page identifier.
     */
    public String section;

    /**
     * Nested sections
     */
    public List<GujSectionEntry> entries;

    /**
     * Nested tabs
     */
    public List<GujSectionEntry> tabs;

    public String contentHtml;

    public String src;

    /**
     * Width of the iframe element.
     */
    @JsonDeserialize(using = WidthDeserializer.class)
    public int width;

    /**
     * Height of the iframe element.
     */
    public int height;

    public String content;

    public String cite;

    public String color;

    /**
     * Ad unit code handed to the video item as its ad unit.
     */
    public AdIdsContainer.AdUnitCode interstitial;

    /**
     * Video source; a video item is only created if this is present.
     */
    public String videoUrl;

    /**
     * The video id to create a bookmark from.
     */
    public String videoId;

    /**
     * Extra values saved with a bookmark.
     */
    public Map<BookmarkAttributeToBeSaved.Extras, String> bookmarkExtras;

    /**
     * Get the length (duration) of a video as provided by the content feed.
     */
    public String length;

    /**
     * Gets the ad sponsors, array representing the sponsors for an ad.
     */
    public AdSponsors[] adSponsors;

    /**
     * Gets the ad label.
     */
    public String adLabel;

    /**
     * Gets the ad labels.
     */
    public String[] adLabels;

    /**
     * Gets a sponsor claim.
     */
    public String adSponsorClaim;

    /**
     * Ad unit of an adTagContainer entry (type ADVERT_MIDDLE).
     */
    public AdIdsContainer.AdUnitCode middle;

    @JsonIgnore
    public String adKeywords;

    /**
     * Copied from the detail in setMissingTrackingInfo and handed to GA as the ad zone.
     */
    @JsonIgnore
    public String adZone;

    /**
     * Rating of the recipes
     */
    public Rating rating;

    /**
     * Total time of an entry
     */
    public String totalTime;

    /**
     * Together with channel, the only data sent by trackIol; filled by setMissingTrackingInfo.
     */
    @JsonIgnore
    public String topic;

    @JsonIgnore
    public String channel;

    /**
     * GA content type, except for PHOTO_SHOW articles, where trackGa sends the fixed label "image
     * Slider" instead.
     */
    @JsonIgnore
    public String contentTypeTracking;

    @JsonIgnore
    public String contentCategory;

    @JsonIgnore
    public String categoryId;

    /**
     * Sent to GA only when sharingUrl is null or empty.
     */
    @JsonIgnore
    public String contentUrl;

    /**
     * The sharing Url for this entry, if present it takes precedence over the content url for tracking.
     */
    @JsonIgnore
    public String sharingUrl;

    @JsonIgnore
    public Detail.Tracking tracking;

    @JsonIgnore
    public List<GujSection.Head.Crumb> breadcrumb;

    /**
     * Package-private, unlike its neighbours; set from the detail head's tags and passed to GA.
     */
    @JsonIgnore
    List<TagItem> tags;

    @JsonIgnore
    public String htmlHeaderContent;

    /**
     * Shown over the gallery icon as text by getTextOverIcon; a missing json value leaves it at 0,
     * shown as "0".
     */
    public int imageCount;

    /**
     * Turns true only in setMissingTrackingInfo, after a non-null detail has been copied in; never
     * reset in this class.
     */
    @JsonIgnore
    public boolean hasCompleteTrackingInfo;

    /**
     * Kind of style the teaser should have on the page.
     */
    public TeaserStyle classNameTeaserType;

    /**
     * Used by code that builds entries by hand; type and articleType stay null.
     */
    public GujSectionEntry() {
    }

    public GujSectionEntry(final Type type) {
        this.type = type;
    }

    public GujSectionEntry(final ArticleType type) {
        this.articleType = type;
    }

    /**
     * Jackson calls this first with the raw "type" and "articleType" strings. Every value of every
     * Type is compared and there is no break, so a later match overwrites an earlier one. A null
     * typeName leaves type null without logging; a non-null one that matches nothing is logged as
     * an error and also leaves type null. articleType is resolved in every case, and the remaining
     * fields are filled by Jackson afterwards.
     */
    @JsonCreator
    public GujSectionEntry(@JsonProperty("type") final String typeName, @JsonProperty("articleType") final String articleTypeName) {
        if (typeName != null) {
            boolean typesFound = false;
            for (final Type type : Type.values()) {
                final String[] values = type.getValues();
                for (final String value : values) {
                    if (value.equals(typeName)) {
                        this.type = type;
                        typesFound = true;
                    }
                }
            }
            if (!typesFound) {
                Log.error("Not found enum for a Type: " + typeName + ", in class: " + getClass().getName());
            }
        }
        this.articleType = getArticleType(articleTypeName);
    }

    /**
     * Returns the first constant, in declaration order, whose value equals the name or occurs
     * inside it. Example: "photoshow_daily-article" contains none of VIDEO's, STANDARD's or
     * STARPORTRAIT's values, then equals a PHOTO_SHOW value, so PHOTO_SHOW is returned. Null input
     * returns null silently; an unmatched name is logged as an error and returns null.
     */
    public static ArticleType getArticleType(final String articleTypeName) {
        if (articleTypeName != null) {
            for (final ArticleType articleType : ArticleType.values()) {
                for (final String articleTypeName1 : articleType.getValues()) {
                    if (articleTypeName.equals(articleTypeName1) || articleTypeName.contains(articleTypeName1)) {
                        return articleType;
                    }
                }
            }
            Log.error("Not found enum for an ArticleType: " + articleTypeName);
        }
        return null;
    }

    public GujImage getImage() {
        // First image only; null when the list is missing or empty, so callers must check before
        // reading src.
        return images != null && images.size() > 0 ? images.get(0) : null;
    }

    /**
     * Jackson setter for the json "classNameTeaserType" string. On no exact match, including a
     * null value, the field keeps its previous value (null by default) and only a verbose log line
     * is written.
     */
    public void setClassNameTeaserType(final String value) {
        boolean typesFound = false;
        for (final TeaserStyle type : TeaserStyle.values()) {
            if (type.value().equals(value)) {
                classNameTeaserType = type;
                typesFound = true;
            }
        }
        if (typesFound == false) {
            Log.verbose("Not found enum for a Teaser style, json key 'classNameTeaserType': " + value + "in class: " + getClass().getName());
        }
    }

    /**
     * Setter for the json "link" key; stores it in linkUrl, which getLinkUrl returns.
     */
    public void setLink(final String link) {
        linkUrl = link;
    }

    public int getIframeHeight() {
        // Scales the stored height by the display density, e.g. height 250 at density 2.0 gives
        // 500.
        return (int) (height * AppContext.getDisplayDensity());
    }

    /**
     * Keeps the width-to-height ratio for a target width: height 250, width 300, maxWidth 600
     * gives scale 2.0 and 500. If either stored dimension is 0 or less, it falls back to the
     * density-scaled height and maxWidth is ignored.
     */
    public int getIframeHeight(final int maxWidth) {
        if (height > 0 && width > 0) {
            final float scaleFactor = maxWidth / (float) width;
            return (int) (height * scaleFactor);
        }
        else {
            return getIframeHeight();
        }
    }

    public void setHeight(final Object height) {
        this.height = ParsingUtil.getInt(height);
    }

    @Override
    public String getHeadline() {
        return headline;
    }

    /**
     * Returns the kicker, not the teaser field; isEqualTo compares this kicker with the other
     * item's getTeaser().
     */
    @Override
    public String getTeaser() {
        return kicker;
    }

    @Override
    public String getVideoHeadline() {
        return getHeadline();
    }

    @Override
    public String getVideoTeaserText() {
        return kicker;
    }

    @Override
    public void track() {
        trackGa();
        trackIol();
    }

    @Override
    public void trackGa() {
        // The sharing URL wins over contentUrl whenever it is non-empty; tags, breadcrumb and
        // tracking come only from the detail copy.
        final String trackingType = articleType == ArticleType.PHOTO_SHOW ? "image Slider" : contentTypeTracking;
        AppContext.ga()
                .trackArticleView(trackingType, contentCategory, contentId, getTrackableName(),
                        TextUtils.isEmpty(sharingUrl) ? contentUrl : sharingUrl, categoryId, adZone, specialName,
                        tracking, breadcrumb, tags);
    }

    @Override
    public void trackIol() {
        AppContext.iol().viewAppeared(AppContext.context(), topic, channel);
    }

    @Override
    public void trackAdSponsors() {
        // Hands over the raw sponsor array from the json, which is null when the feed had none.
        AdTrackingAsyncTask.trackDisplay(adSponsors);
    }

    @Override
    public String getContentId() {
        return contentId;
    }

    /**
     * Returns early on a null detail, leaving the flag false. Tracking fields are overwritten
     * unconditionally, while displayDate, headline, kicker and contentId are only filled when
     * missing, so values from the teaser json win over the detail's.
     */
    @Override
    public void setMissingTrackingInfo(DetailInterface detailData) {
        if (detailData == null) {
            return;
        }
        topic = detailData.getTopic();
        channel = detailData.getChannel();
        contentTypeTracking = detailData.getContentType();
        contentCategory = detailData.getContentCategory();
        categoryId = detailData.getCategoryId();
        tracking = detailData.getTracking();
        tags = detailData.getHead().getTags();
        contentUrl = detailData.getContentUrl();
        specialName = detailData.getSpecialName();
        // An empty display date counts as missing here, whereas headline, kicker and contentId are
        // only replaced when null.
        if (TextUtils.isEmpty(displayDate)) {
            displayDate = detailData.getDisplayDate();
        }
        adZone = detailData.getAdZone();
        breadcrumb = detailData.getBreadcrumbs();
        if (getHeadline() == null) {
            headline = detailData.getHeadline();
        }
        if (getKicker() == null) {
            kicker = detailData.getKicker();
        }
        if (contentId == null) {
            contentId = detailData.getContentId();
        }
        hasCompleteTrackingInfo = true;
    }

    @Override
    public boolean hasCompleteTrackingInfo() {
        return hasCompleteTrackingInfo;
    }

    @Override
    public String getLinkUrl() {
        return linkUrl;
    }

    @Override
    public void setSharingUrl(final String sharingUrl) {
        this.sharingUrl = sharingUrl;
    }

    @Override
    public String getSharingUrl() {
        return sharingUrl;
    }

    /** Checks if this instance is equal to another {@link VerticalScrollItemInterface} item. */
    @Override
    public boolean isEqualTo(final VerticalScrollItemInterface other) {
        // Two items are equal when their teaser sources from the link helper match and kicker and
        // headline match, with null counting as equal only to null; other fields such as images
        // are not compared.
        if (other == null) {
            return false;
        }
        if (!AppContext.link().getTeaserSrc(this).equals(AppContext.link().getTeaserSrc(other))) {
            return false;
        }
        if (kicker != null) {
            if (!kicker.equals(other.getTeaser())) {
                return false;
            }
        } else {
            if (other.getTeaser() != null) {
                return false;
            }
        }
        if (headline != null) {
            if (!headline.equals(other.getHeadline())) {
                return false;
            }
        } else {
            if (other.getHeadline() != null) {
                return false;
            }
        }

        return true;
    }

    @Override
    public String getVideoImageSrc(int width, int height) {
        if (images != null) {
            // Picks the image best fitting the requested size and returns its src; null when there
            // are no images or nothing fits.
            GujImage image = ((GujImage) ImageUtil.getMostFittingImage(images, width, height));
            return image != null ? image.src : null;
        }

        return null;
    }

    @Override
    public Bundle getExtras() {
        Bundle b = new Bundle();
        // A missing videoId is stored as a null value under the key.
        b.putString("VIDEO_EXTRAS_VIDEO_ID", videoId);
        return b;
    }

    @Override
    public ResizableVideoSurfaceView.VideoItem getVideoItem(final int width, final int height, final int navigationId) {
        // No video item without a videoUrl. The anonymous item reads the entry's fields on every
        // call instead of copying them, so later changes to the entry show through; only the
        // width, height and navigationId arguments are fixed at creation.
        return TextUtils.isEmpty(videoUrl) ? null : new ResizableVideoSurfaceView.VideoItem() {
            @Override
            public String getSrc() {
                return videoUrl;
            }

            @Override
            public String getArticleId() {
                return contentId;
            }

            @Override
            public String getVideoHeadline() {
                return headline;
            }

            @Override
            public String getVideoLength() {
                return length;
            }

            @Override
            public String getAdUnit() {
                return interstitial == null ? null : interstitial.adUnit;
            }

            @Override
            public int getWidth() {
                // The requested display size, as opposed to getOriginalVideoWidth, which returns
                // the size from the json.
                return width;
            }

            @Override
            public int getHeight() {
                return height;
            }

            @Override
            public int getOriginalVideoHeight() {
                return GujSectionEntry.this.height;
            }

            @Override
            public int getOriginalVideoWidth() {
                return GujSectionEntry.this.width;
            }

            @Override
            public String getVideoId() {
                // Falls back to the video URL when the feed carried no videoId, so the id is never
                // null while the item exists.
                return videoId == null ? getSrc() : videoId;
            }

            @Override
            public int getNavigationId() {
                return navigationId;
            }
        };
    }

    @Override
    public String toString() {
        // Parts are only added for non-null enums, so with no type the text starts with ",
        // ArticleType: ..."; kicker and headline always appear, possibly as "null".
        String text = "";

        if (type != null) {
            text += "Type: " + type.name();
        }

        if (articleType != null) {
            text += ", ArticleType: " + articleType.name();
        }

        text += ", Kicker: " + kicker;

        text += ", Headline: " + headline;

        return text;
    }

    /**
     * Handle unknown attributes.
     * 
     * @param attribute
     *            The attribute that is unknown.
     * @param value
     *            The value of the attribute.
     */
    @JsonAnySetter
    public void handleUnknown(final String attribute, final Object value) {
        // Receives every json key that has no matching field or setter; only a verbose log line is
        // written, so unknown keys never stop deserialization.
        ModelUtils.logUnknown(attribute, value, getClass().getName());
    }

    @Override
    public String getTrackableName() {
        // Star portraits are tracked by headline alone, which may be null. Otherwise kicker and
        // headline are joined: kicker "Royals" and headline "Wedding" give "Royals: Wedding"; with
        // only one present that one is used alone, and with neither an empty string results.
        if (type == Type.STARPORTRAIT) {
            return headline;
        }
        else {
            String trackableName = "";
            if (getKicker() != null) {
                trackableName += getKicker();
            }
            if (getHeadline() != null) {
                if (trackableName.length() > 0) {
                    trackableName += ": " + getHeadline();
                }
                else {
                    trackableName += getHeadline();
                }
            }
            return trackableName;
        }
    }

    @Override
    public String getTextOverIcon() {
        // Concatenation turns the count into text, e.g. 12 becomes "12".
        return "" + imageCount;
    }

    @Override
    public String getItemDetailSrc() {
        return AppContext.link().getItemDetailSrc(this);
    }

    @Override
    public ArticleType getArticleType() {
        return articleType;
    }

    @Override
    public String getArticleId() {
        return contentId;
    }

    /**
     * Alias for contentId: a json "source" key and "contentId" both write the same field, and
     * getSource reads it back.
     */
    public void setSource(final String source) {
        this.contentId = source;
    }

    public String getSource() {
        return contentId;
    }

    /**
     * Set only through setTeaserImageUrl. getImageUrl() prefers it over the first image, while
     * getImageUrl(int, int) prefers the best-fitting image and uses it only as a fallback.
     */
    protected String teaserImageUrl;

    @Override
    public String getImageUrl() {
        if (teaserImageUrl != null) {
            return teaserImageUrl;
        }
        return getImage() != null ? getImage().src : null;
    }

    @Override
    public String getImageUrl(final int width, final int height) {
        GujImage image = getImage(width, height);
        if (image != null) {
            return image.src;
        }
        else {
            if (teaserImageUrl != null) {
                return teaserImageUrl;
            }
            return null;
        }

    }

    /**
     * Returns the best fit from ImageUtil cast to GujImage; null when the image list is missing or
     * empty.
     */
    @Override
    public GujImage getImage(final int width, final int height) {
        if (images != null && images.size() > 0) {
            return (GujImage) ImageUtil.getMostFittingImage(images, width, height);
        }
        else {
            return null;
        }
    }

    public void setTeaserImageUrl(final String url) {
        this.teaserImageUrl = url;
    }

    @Override
    public void setArticleType(final ArticleType articleType) {
        this.articleType = articleType;
    }

    @Override
    public String getRemoteId() {
        return AppContext.link().getSectionEntrySrc(this);
    }

    /**
     * Json shape of one recipe category; only label is kept and other keys are dropped silently by
     * the empty any-setter.
     */
    public static class RecipeCategory {

        public String label;

        @JsonAnySetter
        public void handleUnknown(final String attribute, final Object value) {
        }
    }

    public static class Rating {
        public float ratingValue;

        @JsonAnySetter
        public void handleUnknown(final String attribute, final Object value) {
        }
    }

    @Override
    public float getRatingValue() {
        // Reports 0 when the feed had no rating object.
        return rating == null ? 0 : rating.ratingValue;
    }

    /**
     * Builds a new list of labels on each call, skipping null category objects but keeping null
     * labels; a missing list gives null and an empty list gives an empty list.
     */
    @Override
    public List<String> getCategories() {
        if (categories != null) {
            List<String> cats = new ArrayList<String>();
            for (RecipeCategory category : categories) {
                if (category != null) {
                    cats.add(category.label);
                }
            }
            return cats;
        }
        return null;
    }

    @Override
    public String getTotalTime() {
        return totalTime;
    }

    @Override
    public Map<BookmarkAttributeToBeSaved.Extras, String> getBookmarkExtras() {
        return bookmarkExtras;
    }

    @Override
    public String getKicker() {
        return kicker;
    }

    @Override
    public String getDisplayDate() {
        return displayDate;
    }

    @Override
    public List<GujImage> getImages() {
        return images;
    }

    /**
     * The base entry never builds a detail from its teaser; this stays false, consistent with
     * createDetailFromTeaser returning null.
     */
    public boolean canCreateDetailFromTeaser() {
        return false;
    }

    public DetailInterface createDetailFromTeaser() {
        return null;
    }

    @Override
    public SubNavigation getSubNavigation() {
        return null;
    }

    @Override
    public String getTopic() {
        return null;
    }

    @Override
    public String getAdLabel() {
        return null;
    }

    @Override
    public String getAdSponsorClaim() {
        return null;
    }

    @Override
    public String getChannel() {
        return null;
    }

    @Override
    public int getCalories() {
        return 0;
    }

    @Override
    public int getContentSize() {
        return 0;
    }

}
