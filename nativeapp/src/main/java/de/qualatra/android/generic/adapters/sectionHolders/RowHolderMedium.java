/*
 * Stage-large row variant with its own layout. It hides the title when the entry has no kicker and
 * reports false from alwaysInvert. Its image size comes from the three-column grid of the full
 * display width.
 */
package de.qualatra.android.generic.adapters.sectionHolders;

import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.adapters.SectionAdapter;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.util.LayoutUtil;

public class RowHolderMedium extends RowHolderStageLarge {

    public static int getLayoutResId() {
        return R.layout.list_section_medium;
    }

    public RowHolderMedium(View rowView) {
        super(rowView);
    }

    @Override
    public void bindData(GlideRequests requestManager, GujSectionEntry item, final SectionAdapter.OnSectionItemClickListener clickListener, int position, SectionAdapter.RowHelper helper) {
        super.bindData(requestManager, item, clickListener, position, helper);
        // Runs after super.bindData, so this decides the title's visibility, and it is set both
        // ways because holders are recycled.
        if(TextUtils.isEmpty(item.kicker)) {
            title.setVisibility(View.GONE);
        }
        else {
            title.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected boolean alwaysInvert() {
        return false;
    }
    @Override
    protected Point getImageSize(int position) {
        // Uses the display width rather than viewPortWidth and ignores position; the height is the
        // ratio as a percentage, rounded half up.
        int width = LayoutUtil.getColumnWidthInPx(LayoutUtil.GridType.COLUMN3, AppContext.getDisplayWidth(), AppContext.context().getResources());
        int height = (int) ((width * getImageHeightRatio() / 100f) + 0.5f);
        return new Point(width,
                height);
    }
}
