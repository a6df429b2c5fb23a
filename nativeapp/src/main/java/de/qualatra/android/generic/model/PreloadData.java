/*
 * Holds the header part of a detail deserialized from json (article type, headline, kicker,
 * breadcrumb trail, images, display date) plus image lists per content block, for showing a detail
 * before the full data is in. The DetailHeaderInterface getters read through head and return null
 * when head is missing. Tracking calls do nothing, hasCompleteTrackingInfo reports false, and the
 * empty any-setters of every nested class discard unknown json keys without logging.
 */
package de.qualatra.android.generic.model;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonAnySetter;

import de.qualatra.android.generic.interfaces.DetailHeaderInterface;
import de.qualatra.android.generic.model.itemDetail.SubNavigation;

import java.util.List;

/**
 * Lightweight wrapper holding the header data and images of a detail, e.g. for previews.
 */
public class PreloadData implements DetailHeaderInterface {

    public static class Head {
        public String headline;
        public String kicker;
        public Breadcrumb[] breadcrumb;
        public List<GujImage> images;
        public String displayDate;

        /**
         * Returns the most meaningful category for homepage Breadcrumbs.
         */
        @Nullable
        public Breadcrumb getCategoryForHomepage() {
            // The second crumb; with crumbs "Home", "Stars", "Buzz" this gives "Stars", and fewer
            // than two crumbs give null.
            return breadcrumb != null && breadcrumb.length > 1 ? breadcrumb[1] : null;
        }

        /**
         * Returns the most meaningful category for other Breadcrumbs than the homepage's.
         */
        @Nullable
        public Breadcrumb getCategoryForNonHomepage() {
            // The last crumb; the same trail gives "Buzz", and a single-crumb trail returns that
            // crumb.
            return breadcrumb != null && breadcrumb.length > 0 ? breadcrumb[breadcrumb.length - 1] : null;
        }

        /**
         * Returns true if an article is part of the "buzz" column since it contains it in its breadcrumb list.
         */
        public boolean isBuzz() {
            // Checks only the third crumb, case-insensitively through toLowerCase: "Home",
            // "Stars", "Buzz" gives true, while "buzz" in any other position gives false.
            return breadcrumb != null && breadcrumb.length > 2 && breadcrumb[2] != null && breadcrumb[2].label != null
                    && "buzz".equals(breadcrumb[2].label.toLowerCase());
        }

        @JsonAnySetter
        public void handleUnknown(final String attribute, final Object value) {
        }

        public static class Breadcrumb {

            /** The display label */
            public String label;
            /** The relative link */
            public String link;

            @JsonAnySetter
            public void handleUnknown(final String attribute, final Object value) {
            }
        }
    }

    public GujSectionEntry.ArticleType articleType;
    public Head head;
    /**
     * Content blocks keep only their images; getImages returns the head's images, not these.
     */
    public List<Content> content;

    public static class Content {
        public List<GujImage> images;

        @JsonAnySetter
        public void handleUnknown(final String attribute, final Object value) {
        }
    }

    @Override
    public GujSectionEntry.ArticleType getArticleType() {
        return articleType;
    }

    @Override
    public String getHeadline() {
        // Null-safe on head: a json object without "head" yields null here and in getKicker,
        // getDisplayDate and getImages.
        return head == null ? null : head.headline;
    }

    @Override
    public String getKicker() {
        return head == null ? null : head.kicker;
    }

    @Override
    public void setArticleType(final GujSectionEntry.ArticleType articleType) {
        this.articleType = articleType;
    }

    @Override
    public void track() {
    }

    @Override
    public void trackIol() {
    }

    @Override
    public void trackGa() {
    }

    @Override
    public void trackAdSponsors() {
    }

    @Override
    public String getTrackableName() {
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
    public String getDisplayDate() {
        return head == null ? null : head.displayDate;
    }

    @Override
    public List<GujImage> getImages() {
        return head == null ? null : head.images;
    }

    /**
     * Reports false, and this class has no way to fill the tracking data.
     */
    @Override
    public boolean hasCompleteTrackingInfo() {
        return false;
    }

    @Override
    public String getContentId() {
        return null;
    }

    @Override
    public String getLinkUrl() {
        return null;
    }

    @JsonAnySetter
    public void handleUnknown(final String attribute, final Object value) {
    }

    @Override
    public int getContentSize() {
        return 0;
    }

    @Override
    public SubNavigation getSubNavigation() {
        return null;
    }
}
