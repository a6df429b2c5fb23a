/*
 * Per-row state for the text slider. It holds the adapter position and slider index of a text row,
 * or the ad settings of an ad row, plus the mutable wrap state written by AbstractRowHolderText.
 * The text constructor leaves the ad fields null; the ad constructor leaves sliderIndex at 0.
 */
package de.qualatra.android.generic.adapters.textSliderHolders;

import de.qualatra.android.generic.advert.RowHelperAdvertInterface;
import de.qualatra.android.generic.advert.SternAdvert;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.model.AdIdsContainer;
import de.qualatra.android.generic.model.itemDetail.SubNavigation;

/**
 * This class is a helper class to determine the text limits of text sliders.
 */
public class RowHelperText implements RowHelperAdvertInterface {

    /**
     * 0 until the row is first measured; afterwards it is the number of description lines shown
     * when collapsed.
     */
    public int textLengthLimit;
    public boolean textLongerThanLimit;
    /**
     * True while the description is collapsed to textLengthLimit lines.
     */
    public boolean wrapped;
    public SternAdvert.AdPosition adPosition;
    public AdIdsContainer.AdUnitCode adUnitCode;
    public String adKeyword;
    private int position;
    private int sliderIndex;
    public String shareUrl;

    public RowHelperText(final int position, final int sliderIndex) {
        this.position = position;
        this.sliderIndex = sliderIndex;
    }

    public RowHelperText(final int position, final SternAdvert.AdPosition adPosition,
                         AdIdsContainer.AdUnitCode code, final String adKeywords, final String shareUrl) {
        this.position = position;
        this.adPosition = adPosition;
        this.adKeyword = adKeywords;
        this.shareUrl = shareUrl;
        // adPosition is assigned earlier, so getAdPos sees it. A null code falls back to the
        // helper's code for that position, or for MIDDLE when the position is null.
        this.adUnitCode = code == null ? AppContext.getAdvertHelper().getFallbackAdUnitCode(getAdPos()) : code;
    }

    @Override
    public SternAdvert.AdPosition getAdPos() {
        // A null ad position is reported as MIDDLE.
        return adPosition == null ? SternAdvert.AdPosition.MIDDLE : adPosition;
    }

    @Override
    public AdIdsContainer.AdUnitCode getAdUnitCode() {
        return adUnitCode;
    }

    @Override
    public SubNavigation getSubNavigation() {
        // Text slider rows have no sub-navigation, so this is always null.
        return null;
    }

    @Override
    public String getAdKeyword() {
        return adKeyword;
    }

    @Override
    public String getSharingUrl() {
        return shareUrl;
    }

    public int getPosition() {
        return position;
    }

    public int getSliderIndex() {
        return sliderIndex;
    }
}
