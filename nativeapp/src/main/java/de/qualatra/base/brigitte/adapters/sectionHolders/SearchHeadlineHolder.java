/*
 * Search result row with a headline and ad labels but no image. It returns no image ids and a 0x0
 * image size, so the parent binds only the headline, both labels and the claim. getClickableViews
 * returns null instead of a view array.
 */
package de.qualatra.base.brigitte.adapters.sectionHolders;

import android.graphics.Point;
import android.view.View;

import de.qualatra.base.brigitte.R;

/**
 * Item holder for display of search result row
 */

public class SearchHeadlineHolder extends AbstractImageHeadlineTeaserHolder {

    public SearchHeadlineHolder(View root) {
        super(root);
    }

    public static int getLayoutResId() {
        return R.layout.section_row_search_headline;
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
    	// An empty array means the parent finds no image views to fill.
    	return new int[0];
    }
    
    @Override
    int[] getHeadlinesResIds() {
    	return new int[] {R.id.headline};
    }
    
    @Override
    protected int[] getAdLabelsLeftResIds() {
        return new int[] { 
        		R.id.label };
    }

    @Override
    protected int[] getAdLabelsRightResIds() {
        return new int[] {
                R.id.label2 };
    }

    @Override
    protected int[] getAdSponsorClaimsResIds() {
    	return new int[] {
                R.id.claim };		
	}
    
    @Override
    protected Point getImageSize() {
    	// Zero size, matching the absence of image views.
    	return new Point(0, 0);
    }
    
    @Override
    int countSkippedItems() {
        return 0;
    }

	@Override
	protected View[] getClickableViews(int position) {
		return null;
	}

}
