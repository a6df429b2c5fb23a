/*
 * Lays out a three-item landscape stage: a main item on the left, eight grid columns wide, and a
 * right column, four columns wide, that holds a top and a bottom item. createView must run before
 * bindData; it takes the four container ids from the subclass and builds the item holders.
 * bindData puts entries 0, 1 and 2 into left, top and bottom, hides right items the list is too
 * short for, and forces a relayout when the orientation changed since the last bind.
 */
package de.qualatra.android.generic.adapters.sectionHolders.landscape;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.adapters.SectionAdapter;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.util.LayoutUtil;

import java.util.List;

public abstract class AbstractRowHolderStageTriple extends AbstractRowHolderComposed {

    protected ViewGroup mainRight;
    protected RowHolderTripleSingleItem mainLeft;
    protected RowHolderTripleSingleItem top;
    protected RowHolderTripleSingleItem bottom;
    /**
     * Orientation seen at the last createView or bindData, used to detect a rotation between
     * binds.
     */
    protected boolean lastOrientationLandscape;

    public AbstractRowHolderStageTriple(View v) {
        super(v);
    }

    protected abstract int getLeftRootViewId();

    protected abstract int getRightRootViewId();

    protected abstract int getTopRootViewId();

    protected abstract int getBottomRootViewId();

    @Override
    protected void createView(final ViewGroup parent) {
        lastOrientationLandscape = (AppContext.isLandscape());
        // The inherited root must already be set here. Top and bottom are searched inside
        // mainRight, not inside root.
        mainLeft = new RowHolderTripleSingleItem((ViewGroup) root.findViewById(getLeftRootViewId()), true);
        mainRight = (ViewGroup) root.findViewById(getRightRootViewId());
        top = new RowHolderTripleSingleItem((ViewGroup) mainRight.findViewById(getTopRootViewId()));
        bottom = new RowHolderTripleSingleItem((ViewGroup) mainRight.findViewById(getBottomRootViewId()));

    }

    @Override
    public void bindData(final Activity activity,
                         final GlideRequests glide,
                         final List<GujSectionEntry> data,
                         final SectionAdapter.RowHelper helper,
                         final SectionAdapter.OnSectionItemClickListener listener,
                         final int position) {

		/*
		 * left single view
		 */
        final Resources res = activity.getResources();

        // Left width = outer margin + half gutter + the width of eight landscape columns for the
        // current viewport.
        int width = res.getDimensionPixelSize(R.dimen.column12OuterMargin)
                + res.getDimensionPixelSize(R.dimen.column12GutterHalf);
        width += LayoutUtil.getColumnWidthInPx(LayoutUtil.GridType.LAND_COL8, viewPortWidth, res);
        mainLeft.root.getLayoutParams().width = width;
        // Reads index 0 without a size check, so data must hold at least one entry.
        mainLeft.fillData(glide, data.get(0), width, listener, helper, position, 0);

		/*
		 * top right single view
		 */
        width = res.getDimensionPixelSize(R.dimen.column12OuterMargin) + res.getDimensionPixelSize(R.dimen.column12GutterHalf);
        // The right column uses the same margins with four columns; its width is set on the
        // container and shared by top and bottom.
        width += LayoutUtil.getColumnWidthInPx(LayoutUtil.GridType.LAND_COL4, viewPortWidth, res);
        mainRight.getLayoutParams().width = width;
        if (data.size() > 1) {
            top.fillData(glide, data.get(1), width, listener, helper, position, 1);
            top.show();
        } else {
            // GONE rather than INVISIBLE, so a missing item frees its space in the right column.
            top.hide(false);
        }

		/*
		 * bottom right single view
		 */
        if (data.size() > 2) {
            bottom.fillData(glide, data.get(2), width, listener, helper, position, 2);
            bottom.show();
        } else {
            bottom.hide(false);
        }

        // Widths change with orientation, so both halves request a new layout; flipping the
        // boolean equals storing the current orientation.
        if (lastOrientationLandscape != AppContext.isLandscape()) {
            mainLeft.root.requestLayout();
            mainRight.requestLayout();
            lastOrientationLandscape = !lastOrientationLandscape;
        }
    }
}
