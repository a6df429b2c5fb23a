/*
 * Extends the gallery page holder so the caption line-count state is kept per orientation.
 * Landscape values live in this class's own fields, while portrait calls go to the base fields
 * with inLandscape false. Callers must pass the same orientation when reading a value as when
 * storing it.
 */
package de.qualatra.android.generic.adapters.galleryHolders;

import android.view.ViewGroup;
import android.widget.TextView;

public class GalleryPageHolderTabletSupported extends GalleryPageHolder {
    
    private GalleryPageHolder.LinesCount textLinesCountLandscape;
    private boolean textLinesLessThanLimitLandscape;

    public GalleryPageHolderTabletSupported(ViewGroup root, TextView topCounter, String creditText, boolean switchedLandscapeLayout) {
        super(root, topCounter, creditText, switchedLandscapeLayout);
        // The landscape count starts unspecified like the portrait one, and the landscape boolean
        // starts at false until set.
        textLinesCountLandscape = LinesCount.NOT_YET_SPECIFIED;
    }

    @Override
    public void setTextLinesLessThanLimit(boolean textLinesLessThanLimit, boolean inLandscape) {
        if (inLandscape) textLinesLessThanLimitLandscape = textLinesLessThanLimit;
        else super.setTextLinesLessThanLimit(textLinesLessThanLimit, false);
    }

    @Override
    public boolean getTextLinesLessThanLimit(boolean inLandscape) {
        return (inLandscape ? textLinesLessThanLimitLandscape : super.getTextLinesLessThanLimit(false));
    }

    @Override
    public LinesCount getTextLinesCount(boolean inLandscape) {
        return (inLandscape ? textLinesCountLandscape : super.getTextLinesCount(false));
    }

    @Override
    public void setTextLinesCount(LinesCount linesCount, boolean inLandscape) {
        if (inLandscape) textLinesCountLandscape = linesCount;
        else super.setTextLinesCount(linesCount, false);
    }
}
