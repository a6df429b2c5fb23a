/*
 * Row holder for a plain divider: the layout from getLayoutResId is all it shows. createView,
 * refreshState and bindData are empty, so no entry data or click handling reaches this row.
 */
package de.qualatra.base.brigitte.adapters.sectionHolders;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import de.qualatra.android.generic.adapters.SectionAdapter;
import de.qualatra.android.generic.adapters.sectionHolders.AbstractRowHolder;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.base.brigitte.R;

import java.util.List;

public class DividerHolder extends AbstractRowHolder {

    /**
     * Static, so the layout to inflate can be obtained without a holder instance.
     */
    public static int getLayoutResId() {
        return R.layout.section_row_divider;
    }

    public DividerHolder(View rootView) {
        super(rootView);
    }

    @Override
    protected void createView(ViewGroup viewGroup) {

    }

    @Override
    protected void refreshState() {

    }

    @Override
    public void bindData(Activity activity, GlideRequests glide, final List<GujSectionEntry> data, SectionAdapter.RowHelper info, SectionAdapter.OnSectionItemClickListener itemClickLst, int idx) {

    }


}
