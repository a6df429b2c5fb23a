/*
 * Builds text-slider content from the base implementation and inserts a headline item at the
 * second position. Orientation changes are ignored. The nested headline item carries the article
 * headline, reports the HEADLINE content type and has no ad unit.
 */
package de.qualatra.base.brigitte;

import de.qualatra.android.generic.TextSliderFragment;
import de.qualatra.android.generic.model.AdIdsContainer;
import de.qualatra.android.generic.model.itemDetail.ArticleDetailContent;
import de.qualatra.android.generic.model.itemDetail.TextSliderContent;

import java.util.List;

public class BrigitteTextSliderFragment extends TextSliderFragment {

    @Override
    protected List<TextSliderContent> createData(ArticleDetailContent articleDetailContent, final AdIdsContainer.AdUnitCode adUnitCode,
                                                 final String originalArticleLinkUrl, String id) {
        // Inserting at index 1 puts the headline after the first base item; List.add(1, …) throws
        // IndexOutOfBoundsException if the base list is empty.
        List<TextSliderContent> data = super.createData(articleDetailContent, adUnitCode, originalArticleLinkUrl, id);
        // Add headline
        data.add(1, new TextSliderHeadline(articleDetailContent.headline));

        return data;
    }

    /**
     * Empty override, so the base reaction to orientation changes never runs for this slider.
     */
    @Override
    public void onOrientationChanged(boolean hasOrientationLandscape) {
        // do nothing
    }

    public static class TextSliderHeadline extends TextSliderContent {

        /**
         * Public and mutable; it is set from the article detail's headline, which may be null.
         */
        public String headline;

        public TextSliderHeadline(String headline) {
            // The fixed "headline" string is what this item passes to the base constructor.
            super("headline");
            this.headline = headline;
        }

        @Override
        public TextSliderContent.TextSliderContentType getType() {
            return TextSliderContent.TextSliderContentType.HEADLINE;
        }

        @Override
        public AdIdsContainer.AdUnitCode getAdUnitCode() {
            // No ad unit, since a headline item shows no ad.
            return null;
        }
    }
}
