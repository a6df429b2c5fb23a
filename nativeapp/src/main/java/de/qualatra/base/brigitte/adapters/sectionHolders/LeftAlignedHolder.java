package de.qualatra.base.brigitte.adapters.sectionHolders;

import android.graphics.Point;
import android.view.View;

import de.qualatra.base.brigitte.R;
import de.qualatra.base.brigitte.context.AppContext;

/**
 * Item holder for display of a row in "left aligned" style
 */

public class LeftAlignedHolder extends AbstractImageHeadlineTeaserHolder {

    // square image with half the display width
    private int imageSize = AppContext.getDisplayWidth() / 2;

    /**
     * The image size is read from the display width when the holder is created, not from the
     * viewport width passed at bind time.
     */
    public LeftAlignedHolder(View root) {
        super(root);
    }

    public static int getLayoutResId() {
        return R.layout.section_row_left_aligned;
    }

    //----------------------------------------------------------------------------------------------
    //
    //	custom abstract function in order to get individual images, headlines ... for this holder
    //
    //----------------------------------------------------------------------------------------------
    
    /**
     * {@inheritDoc}
     */
    @Override
    int[] getImagesResIds() {
    	return new int[] {R.id.image};
    }

    @Override
    int[] getHeadlinesResIds() {
        return new int[] {R.id.headline};
    }
    
    @Override
    protected Point getImageSize() {
        // Square image at half the display width, e.g. a 1080 px display gives 540 x 540.
        return new Point(imageSize, imageSize);
    }
    
    @Override
    protected View[] getClickableViews(int position) {
        return new View[] {root};
    }
    
    @Override
    protected int[] getAdSponsorClaimsResIds() {
        return new int[] {
                R.id.claim };
    }

    @Override
    protected int[] getAdLabelsLeftResIds() {
        return new int[] { 
        		R.id.label };
    }
    
    @Override
    int countSkippedItems() {
        return 0;
    }

}
