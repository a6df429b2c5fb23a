/*
 * Looks up and holds the caption views of one gallery page from a root view, together with the
 * credit string and the line-count state of the caption text. In this class the inLandscape
 * arguments of the line-count getters and setters are not read, so portrait and landscape share
 * one value. GalleryPageHolderTabletSupported overrides them to keep a separate landscape value.
 */
package de.qualatra.android.generic.adapters.galleryHolders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.qualatra.android.generic.R;

public class GalleryPageHolder {
    public TextView counter, flag, topCounter, captionText, credit;
    public ViewGroup caption;
    public ViewGroup captionTextsContainer;
    public String creditText;
    public LinesCount textLinesCount;
    public boolean textLinesLessThanLimit;
    public boolean hasAnyText;
    public View hintThatThereIsMoreText;
    public enum LinesCount {NOT_YET_SPECIFIED, SAME_OR_LESS_THAN_LIMIT, MORE_THAN_LIMIT}


    public GalleryPageHolder(ViewGroup root, TextView topCounter, String creditText, boolean switchedLandscapeLayout) {
        this.topCounter = topCounter;
        caption = root.findViewById(R.id.caption);
        counter = root.findViewById(R.id.caption_counter);
        flag = root.findViewById(R.id.caption_sponsored_flag);
        captionTextsContainer = root.findViewById(R.id.caption_texts_container);
        captionText = root.findViewById(R.id.caption_text);
        credit = root.findViewById(R.id.caption_credit);
        this.creditText = creditText;
        // Line count starts unspecified until someone measures the caption text and stores a
        // result.
        textLinesCount = LinesCount.NOT_YET_SPECIFIED;
        // The view used as the more-text hint depends on the layout variant: caption_more_text for
        // the switched landscape layout, otherwise caption_shadow.
        hintThatThereIsMoreText = root.findViewById(switchedLandscapeLayout ? R.id.caption_more_text : R.id.caption_shadow);
    }

    public void setTextLinesLessThanLimit(boolean textLinesLessThanLimit, boolean inLandscape) {
        this.textLinesLessThanLimit = textLinesLessThanLimit;
    }

    public boolean getTextLinesLessThanLimit(boolean inLandscape) {
        return textLinesLessThanLimit;
    }

    public LinesCount getTextLinesCount(boolean inLandscape) {
        return textLinesCount;
    }

    public void setTextLinesCount(LinesCount linesCount, boolean inLandscape) {
        textLinesCount = linesCount;
    }

    public void showCredits() {
        // Only the visibility changes here; the credit view is shown when creditText is non-null
        // and left untouched otherwise.
        if (creditText != null) {
            credit.setVisibility(View.VISIBLE);
            credit.invalidate();
        }
    }
}
