/*
 * Row holder for the shopping map row; it only sizes its root from the viewport width and hands
 * row handling to onDataFilled.
 */
package de.qualatra.base.brigitte.shoppingCard.holders;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import de.qualatra.android.generic.adapters.SectionAdapter;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.base.brigitte.R;

import java.util.List;

public class RowHolderMap extends AbstractRowHolderShopping {

    public static int getLayoutResId() {
        return R.layout.list_section_shopping_map;
    }

    public RowHolderMap(View view) {
        super(view);
    }

    /**
     * super.createView is not called, so headline, discount and unit stay null. Height example: a
     * 1080 px viewport gives 1080 * 60 / 320 = 202 px.
     */
    @Override
    protected void createView(ViewGroup group) {
        // override map height
        View map = root;
        ViewGroup.LayoutParams params = map.getLayoutParams();
        params.height = viewPortWidth * 60 / 320;
    }

    @Override
    public void bindData(Activity context, GlideRequests glide, List<GujSectionEntry> items, SectionAdapter.RowHelper rowHelper, final SectionAdapter.OnSectionItemClickListener itemClickLst, final int sec) {
        onDataFilled(rowHelper, sec, itemClickLst, root);
    }
}
