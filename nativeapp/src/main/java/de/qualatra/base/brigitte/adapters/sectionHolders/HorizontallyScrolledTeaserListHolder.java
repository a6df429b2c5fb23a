/*
 * Customizes the generic horizontally scrolling teaser list for this app. It sets the press
 * overlay color, a small icon on each child image, the kicker and headline text per child, and a
 * child height value of 0.5.
 */
package de.qualatra.base.brigitte.adapters.sectionHolders;

import android.view.View;
import android.view.ViewGroup;

import de.qualatra.android.generic.adapters.SectionAdapter;
import de.qualatra.android.generic.adapters.sectionHolders.AbstractHorizontallyScrollTeaserListHolder;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.base.brigitte.R;
import de.qualatra.base.brigitte.ui.view.IconLeftBottomPresetSizeImageView;
import de.velbefen.android.generic.ui.view.PresetSizeImageView;

public class HorizontallyScrolledTeaserListHolder extends AbstractHorizontallyScrollTeaserListHolder {

    public static int getLayoutResId() {
        return R.layout.section_row_horizontally_scrolled_teaser_list;
    }

    public HorizontallyScrolledTeaserListHolder(View view) {
        super(view);
    }

    @Override
    protected int getImagePressedOverlayColorResId() {
        return R.color.sectionSelector;
    }


    /**
     * The cast requires every child image view in the layout to be an
     * IconLeftBottomPresetSizeImageView, or binding throws ClassCastException.
     */
    @Override
    protected void setImageIcon(PresetSizeImageView imageView, GujSectionEntry sectionEntry) {
        ((IconLeftBottomPresetSizeImageView) imageView).setSmallIcon(sectionEntry);
    }

    @Override
    protected void bindChildData(GlideRequests glide, ViewGroup leaf, GujSectionEntry data, int i, SectionAdapter.RowHelper info, SectionAdapter.OnSectionItemClickListener itemClickLst, int idx) {
        // The base binding runs first; then the headline view at position i is overwritten with
        // kicker and headline through the shared static helper.
        super.bindChildData(glide, leaf, data, i, info, itemClickLst, idx);
        BrigitteAbstractRowHolder.setKickerAndHeadline(this.headlineViews[i], data);
    }

    @Override
    protected float getChildViewHeight() {
        return 0.5F;
    }
}
