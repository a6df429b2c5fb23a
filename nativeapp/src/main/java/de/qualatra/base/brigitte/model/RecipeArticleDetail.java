/*
 * Recipe detail page model filled by Jackson from JSON, offering head data, content fragments, ad
 * values and tracking values through the detail, bookmark and teaser interfaces. Most head-based
 * getters return null when no head was parsed. After parsing, postParsing runs the shared content
 * post-processing and flags the last content fragment. Recipe values such as categories, cook time
 * and calories come from a scan of the content fragments for the first one that carries them.
 * track sends the page view to GA, then IOL, then ad sponsor display tracking.
 */
package de.qualatra.base.brigitte.model;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.qualatra.android.generic.bookmarks.BookmarkImporterItemInterface;
import de.qualatra.android.generic.bookmarks.annotations.BookmarkAttributeToBeSaved;
import de.qualatra.android.generic.bookmarks.annotations.BookmarkAttributeToBeSavedForOfflineReading;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.interfaces.RecipeTeaserInterface;
import de.qualatra.android.generic.interfaces.VerticalScrollItemInterface;
import de.qualatra.android.generic.model.AdIdsContainer;
import de.qualatra.android.generic.model.AdSponsors;
import de.qualatra.android.generic.model.GujImage;
import de.qualatra.android.generic.model.GujSection;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.model.ModelUtils;
import de.qualatra.android.generic.model.itemDetail.ArticleDetailContent;
import de.qualatra.android.generic.model.itemDetail.Detail;
import de.qualatra.android.generic.model.itemDetail.DetailHeadInterface;
import de.qualatra.android.generic.model.itemDetail.SubNavigation;
import de.qualatra.android.generic.model.itemDetail.TagItem;
import de.qualatra.android.generic.tasks.AdTrackingAsyncTask;
import de.qualatra.base.brigitte.model.itemDetail.BrigitteArticleDetail;
import de.qualatra.base.brigitte.model.itemDetail.BrigitteDetailInterface;
import de.qualatra.base.brigitte.model.parsers.BrigitteArticleDetailParser;
import de.velbefen.android.generic.util.Log;

import java.util.ArrayList;
import java.util.List;

public class RecipeArticleDetail implements BrigitteDetailInterface, BookmarkImporterItemInterface, RecipeTeaserInterface {

    /**
     * Serves as getCategoryId and getTopic, and is passed to GA tracking as the category.
     */
    public String categoryId;
    public String adZone;
    public String adKeywords;

    public AdSponsors[] adSponsors;

    public AdIdsContainer adIdsContainer;

    @BookmarkAttributeToBeSaved(valueType = BookmarkAttributeToBeSaved.ValueTypeToBeSaved.LINK_URL)
    public String linkUrl;

	/**
	 * Filled from JSON, or lazily by getContentUrl from linkUrl.
	 */
	public String contentUrl;

    @BookmarkAttributeToBeSaved(valueType = BookmarkAttributeToBeSaved.ValueTypeToBeSaved.CONTENT_ID)
    public String contentId;

    public String socialSharingUrl;

    public String module;

    public int stepCount;

    public Detail.Tracking tracking;

    public List<TagItem> mainCategories;

    public List<TagItem> mainIngredients;

    public List<TagItem> occasions;

    public void setAdIdsContainer(de.qualatra.android.generic.model.AdIdsContainer adIdsContainer) {
        this.adIdsContainer = adIdsContainer;
    }

    /**
     * The casts in postParsing and the recipe getters expect every element to be a recipe Content
     * fragment.
     */
    public void setContent(List<Content> content) {
        this.content = content;
    }

    @Override
    public byte[] getRawData() {
        // Returns the stored array itself, not a copy.
        return rawData;
    }

    /*****************************************
     * INNER CLASS: HEAD
     ****************************************/

    public static class Head extends
            BrigitteArticleDetail.BrigitteHead implements
            DetailHeadInterface {

        /**
         * Holds the parsed rating values; getRatingValue reads only ratingValue.
         */
        public static class Rating {
            /**
             * Saved with a bookmark as its first extra value; bookmarkTeaser uses the second.
             */
            @BookmarkAttributeToBeSaved(extras = BookmarkAttributeToBeSaved.Extras.EXTRAS1, valueType = BookmarkAttributeToBeSaved.ValueTypeToBeSaved.EXTRAS)
            public float ratingValue;

            public float bestRating;

            public float worstRating;

            public int ratingCount;

            @JsonAnySetter
            public void handleUnknown(String key, Object value) {
                // Unknown rating keys go to ModelUtils.logUnknown with this class name instead of
                // failing the parse.
                ModelUtils.logUnknown(key, value, getClass().getName());
            }
        }

        @BookmarkAttributeToBeSaved(valueType = BookmarkAttributeToBeSaved.ValueTypeToBeSaved.CLASS_TO_BE_PARSED)
        public Rating rating;

        @Override
        @JsonAnySetter
        public void handleUnknown(String key, Object value) {
            ModelUtils.logUnknown(key, value, getClass().getName());
        }
    }

    /*****************************************
     * ATTRIBUTES
     ****************************************/

    @BookmarkAttributeToBeSaved(valueType = BookmarkAttributeToBeSaved.ValueTypeToBeSaved.CLASS_TO_BE_PARSED)
    public Head head;

    @BookmarkAttributeToBeSavedForOfflineReading(valueType = BookmarkAttributeToBeSavedForOfflineReading.ValueTypeToBeSaved.CLASS_TO_BE_PARSED)
    public List<? extends ArticleDetailContent> content;

    /**
     * Not read from JSON and fixed to RECIPE; setArticleType does nothing, so only a direct field
     * assignment changes it.
     */
    @JsonIgnore
    @BookmarkAttributeToBeSaved(valueType = BookmarkAttributeToBeSaved.ValueTypeToBeSaved.ARTICLE_TYPE)
    public GujSectionEntry.ArticleType articleType = GujSectionEntry.ArticleType.RECIPE;

    /**
     * Related entries, saved with bookmarks as the related list and returned unchanged by
     * getRelated.
     */
    @BookmarkAttributeToBeSaved(valueType = BookmarkAttributeToBeSaved.ValueTypeToBeSaved.RELATED)
    public List<? extends GujSectionEntry> related;

    /**
     * The raw json data.
     */
    private byte[] rawData;

    @BookmarkAttributeToBeSaved(extras = BookmarkAttributeToBeSaved.Extras.EXTRAS2, valueType = BookmarkAttributeToBeSaved.ValueTypeToBeSaved.EXTRAS)
    public String bookmarkTeaser;

    /*****************************************
     * METHODS
     ****************************************/

    public RecipeArticleDetail() {
        // Starts with an empty container, so getAdIdsContainer returns non-null unless
        // setAdIdsContainer later receives null.
        adIdsContainer = new AdIdsContainer();
    }

    @Override
    public GujSectionEntry.ArticleType getArticleType() {
        return articleType;
    }

    @Override
    public String getAdKeyword() {
        return adKeywords;
    }

    @Override
    public String getTopic() {
        return categoryId;
    }

    @Override
    public String getChannel() {
        return adZone;
    }

    /**
     * Content category and channel both come from the ad zone.
     */
    @Override
    public String getContentCategory() {
        return adZone;
    }

	@Override
	public String getCategoryId() {
		return categoryId;
	}

	@Override
	public String getContentType() {
		return "recipe";
	}

    @Override
    public Detail.Tracking getTracking() {
		return tracking;
	}

    // Derived from the linkUrl if no contentUrl is set
    @Override
	public String getContentUrl() {
		// The derived URL is cached in contentUrl, so a later setLinkUrl does not change it. With
		// both fields null the result is null, and derivation is tried again on the next call.
		if (contentUrl == null && linkUrl != null) {
			contentUrl = AppContext.link().getArticleDetailAbsoluteUrl(linkUrl);

        }
		return contentUrl;
	}

    @Override
    public String getSpecialName() {
        // Recipes have no special name; GA tracking receives null here.
        return null;
    }

	@Override
    public List<GujImage> getImages() {
    	// Like the other head-based getters, this returns null when no head was parsed.
    	return head == null ? null : head.images;
	}

	@Override
	public String getHeadline() {
    	return head == null ? null : head.headline;
	}

    @Override
    public String getContentId() {
        return contentId;
    }

	@Override
	public int getContentSize() {
    	// Counts content fragments, with 0 for null content; postParsing relies on this to find
    	// the last fragment.
    	return content == null ? 0 : content.size();
    }

	@Override
	public String getKicker() {
    	return head == null ? null : head.kicker;
    }

	@Override
	public String getDisplayDate() {
    	return head == null ? null : head.displayDate;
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
    public String getAdZone() {
        return adZone;
    }

	@Override
	public String getTrackableName() {
		// Joins kicker and headline with ": " only when both exist. For example, kicker "Dessert"
		// and headline "Tiramisu" give "Dessert: Tiramisu", a headline alone gives "Tiramisu", and
		// a missing head gives an empty string.
		if (head == null) return "";
		String res = "";
		if (head.kicker != null)
			res += head.kicker;
		if (head.headline != null)
			res += res.length() > 0 ? (": " + head.headline) : head.headline;
		return res;
	}

    @Override
    public boolean hasCompleteTrackingInfo() {
        // Reports complete tracking info regardless of which fields are null.
        return true;
    }

    @Override
    public void track() {
        // Runs the three tracking calls in a fixed order: GA, then IOL, then ad sponsor display.
        trackGa();
        trackIol();
        trackAdSponsors();
    }

    @Override
    public void setArticleType(GujSectionEntry.ArticleType articleType) {
        // ignored, the ArticleType of a recipe is RECIPE
    }

    @Override
    public void setRawData(byte[] rawData) {
        // Keeps the caller's array reference, so later changes to that array show through
        // getRawData.
        this.rawData = rawData;
    }

    @Override
    public DetailHeadInterface getHead() {
        return head;
    }

    @Override
    public void postParsing() {
        // Shared post-processing runs before the last fragment is flagged, so isLast is set on the
        // list as it stands afterwards.
        BrigitteArticleDetailParser.postParseContent(this);
        // The cast assumes every content element is a Content; a null or empty content list skips
        // the flag because getContentSize returns 0.
        if (getContentSize() > 0) {
            ((Content) getContent().get(getContentSize() - 1)).isLast = true;
        }
    }

    @Override
    public List<? extends ArticleDetailContent> getArticlePart() {
        // Recipes have no separate article parts, so callers get null.
        return null;
    }

    @Override
    public void setMissingNavigationData(
            VerticalScrollItemInterface vsii) {
        // Fills only values that the parsed JSON left null, so navigation data never overwrites
        // parsed IDs or links.
        if (contentId == null)
            contentId = vsii.getContentId();
        if (linkUrl == null)
            linkUrl = vsii.getLinkUrl();
    }

    /*****************************************
     * TRACKING
     ****************************************/

    @Override
    public void trackGa() {
        // Content type is always "recipe", and the tags come from the head, or are null without a
        // head.
        AppContext.ga().trackArticleView(this.getContentType(),
                getContentCategory(), contentId, getTrackableName(),
                getSharingUrl(), categoryId, getAdZone(), getSpecialName(),
                tracking, getBreadcrumbs(), head == null ? null : head.getTags());
    }

    @Override
    public void trackIol() {
        // The IOL topic is the category ID and the channel is the ad zone.
        AppContext.iol().viewAppeared(AppContext.context(), getTopic(),
                getChannel());
    }

    @Override
    public void trackAdSponsors() {
        AdTrackingAsyncTask.trackDisplay(adSponsors);
    }

    @Override
    public List<? extends GujSectionEntry> getRelated() {
        return related;
    }

    @Override
    public AdIdsContainer getAdIdsContainer() {
        return adIdsContainer;
    }

    @Override
	public SubNavigation getSubNavigation() {
    	return head == null ? null : head.subNavigation;
    }

	@Override
	public String getAdLabel() {
		return head == null ? null : head.adLabel;
	}

    @Override
    public String getAdSponsorClaim() {
        return head == null ? null : head.adSponsorClaim;
    }

	@Override
	public List<GujSection.Head.Crumb> getBreadcrumbs() {
    	return head == null ? null : head.breadcrumb;
    }

	@Override
	public String getSrc() {
    	// The link helper builds the source value from this whole detail object.
    	return AppContext.link().getItemDetailSrc(this);
    }

	@Override
	public float getRatingValue() {
    	// A missing head or rating counts as a rating of 0.
    	return head == null || head.rating == null ? 0 : head.rating.ratingValue;
    }

    @Override
    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    @Override
    public List<String> getCategories() {
        // Uses the first fragment whose categories list is non-null, even if that list is empty,
        // and returns its labels with null items skipped. For example, fragments [no categories,
        // [Soup, null, Vegan]] give [Soup, Vegan]. If no such fragment exists the result is null.
        if (content != null) {
            for (int i = 0; i < content.size(); i++) {
                Content singleContent = (Content) content.get(i);
                if (singleContent.categories != null) {
                    List<String> res = new ArrayList<>();
                    for (TagItem cat : singleContent.categories) {
                        if (cat != null) {
                            res.add(cat.label);
                        }
                    }
                    return res;
                }
            }
        }
        return null;
    }

    @Override
	public String getTotalTime() {
        // Returns the first non-null cookTime across fragments, or an empty string when none has
        // one or content is null.
        if (content != null) {
            for (int i = 0; i < content.size(); i++) {
                Content singleContent = (Content) content.get(i);
                if (singleContent.cookTime != null) {
                    return singleContent.cookTime;
                }
            }
        }

        return "";
    }

	@Override
	public int getCalories() {
        // Takes calories from the first fragment with nutrition, even if that value is 0; no
        // nutrition anywhere gives 0.
        if (content != null) {
            for (int i = 0; i < content.size(); i++) {
                Content singleContent = (Content) content.get(i);
                if (singleContent.nutrition != null) {
                    return singleContent.nutrition.calories;
                }
            }
        }

        return 0;
    }

    /*****************************************
     * INNER CLASS: CONTENT FRAGMENT
     ****************************************/

    public static class Content extends
            BrigitteArticleDetail.BrigitteContent {

        public List<TagItem> occasions;

        public int recipeYield;

        public String cookTime;

        public List<TagItem> categories;

        public RecipeContentType recipeContentType;

        public List<IngredientsList> ingredientsList;

        public static class Nutrition {

            public String servingSize;

            public int calories;

            /**
             * A default of -1 lets a missing protein, fat or carbohydrate value be told apart from
             * a real 0; calories defaults to 0 and cannot be told apart this way.
             */
            public int proteinContent = -1;

            public int fatContent = -1;

            public int carbohydrateContent = -1;

            @JsonAnySetter
            public void handleUnknown(String key, Object value) {
                ModelUtils.logUnknown(key, value, getClass().getName());
            }
        }

        public Nutrition nutrition;

        /**
         * Not parsed, but only set from outside, to know the last element.
         */
        public boolean isLast = false;

        /**
         * MainCategories of Recipe
         */
        public List<TagItem> mainCategories;

        /**
         * MainIngredients of Recipe
         */
        public List<TagItem> mainIngredients;

        public static class IngredientsList {

            public String unit;

            public String unitPlural;

            public String unitSingular;

            /**
             * Stored as a float so that fractional amounts such as 0.5 survive parsing.
             */
            public float amount;

            public String label;

            public String headline;

            public enum IngredientType {

                /**
                 * Each constant keeps the exact JSON string that the constructor below matches
                 * against.
                 */
                SEPARATOR("separator"), INGREDIENT("ingredient");

                private String type;

                IngredientType(String type) {
                    this.type = type;
                }

                public String getType() {
                    return type;
                }
            }

            public IngredientsList.IngredientType type;

            @JsonCreator
            public IngredientsList(@JsonProperty("type") String type) {
                // Matches the JSON type string against each constant's text. A null or unknown
                // string logs an error and leaves type null rather than failing the parse.
                for (IngredientsList.IngredientType ingredientType: IngredientsList.IngredientType.values()) {
                    if (ingredientType.getType().equals(type)) {
                        this.type = ingredientType;
                        return;
                    }
                }
                Log.error("Not found enum for a Type: " + type + ", in class: " + getClass().getName());

            }

            @JsonAnySetter
            public void handleUnknown(String key, Object value) {
                ModelUtils.logUnknown(key, value, getClass().getName());
            }
        }

        public enum RecipeContentType {
            /**
             * Each constant lists the JSON type strings it matches; META has one.
             */
            META("recipeMeta");

            private String[] values;

            RecipeContentType(String... values) {
                this.values = values;
            }

            public String[] getValues() {
                return values;
            }
        }

        @Override
        protected boolean handleAdditionalTypes(String type) {
            // Recognises "recipeMeta" as META and returns true. Any other type string leaves
            // recipeContentType unchanged and returns false.
            for (RecipeContentType recipeType : RecipeContentType.values()) {
                for (String recipeTypeValue : recipeType.getValues()) {
                    if (recipeTypeValue.equals(type)) {
                        recipeContentType  = recipeType;
                        return true;
                    }
                }
            }

            return false;
        }

        @Override
        @JsonAnySetter
        public void handleUnknown(String key, Object value) {
            ModelUtils.logUnknown(key, value, getClass().getName());
        }
    }

    /**
     * @return the 'content' property.
     */
    @Override
    public List<? extends ArticleDetailContent> getContent() {
        return content;
    }

    @JsonAnySetter
    public void handleUnknown(String key, Object val) {
        ModelUtils.logUnknown(key, val, getClass().getName());
    }
}
