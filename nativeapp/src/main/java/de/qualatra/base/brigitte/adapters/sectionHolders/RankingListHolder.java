/*
 * Left-aligned teaser row that adds a rank number. createView looks up the rank TextView after the
 * parent's view setup. bindData writes the position after the parent binding, so createView must
 * have run before any bind.
 */
package de.qualatra.base.brigitte.adapters.sectionHolders;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.qualatra.android.generic.adapters.SectionAdapter;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.base.brigitte.R;

import java.util.List;

/**
 * Item holder in order to display a {@link GujSectionEntry} in a Ranking list style
 */
public class RankingListHolder extends LeftAlignedHolder {

	private TextView rank;
    
	public RankingListHolder(View root) {
		super(root);
	}

    @Override
    protected void createView(ViewGroup parent) {
        super.createView(parent);
        rank = (TextView)root.findViewById(R.id.rank);

    }

    public static int getLayoutResId() {
        return R.layout.section_row_ranking_list;
    }
	
	/**
     * {@inheritDoc}
     */
    @Override
    public void bindData(Activity activity,
                         GlideRequests requestManager,
                         List<GujSectionEntry> items, SectionAdapter.RowHelper helper,
                         SectionAdapter.OnSectionItemClickListener listener, int viewPortWidth) {
    	
    	super.bindData(activity, requestManager, items, helper, listener, viewPortWidth);
    	
    	// positionWithinParent counts from zero, so the first row (position 0) shows "1" and the
    	// fifth shows "5".
    	rank.setText(String.valueOf(helper.positionWithinParent + 1));
    }

}
