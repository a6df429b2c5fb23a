/*
 * Binds one media entry into a VideoViewGroup that is the row's root view itself. createView takes
 * the root as videoViewGroup. bindData sets the anchor's top padding, sizes the group to 16:9 of a
 * three-column content width, configures it, then initializes it with the first entry. Subclasses
 * change the width, the root lookup or the initialization through protected hooks. refreshState
 * inverts the root and any title or teaser text views beneath it.
 */
package de.qualatra.android.generic.adapters.sectionHolders;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.adapters.SectionAdapter;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.interfaces.InvertableLayoutInterface;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.ui.view.VideoViewGroup;
import de.qualatra.android.generic.util.LayoutUtil;
import de.velbefen.android.generic.ui.view.CustomTypeFaceTextView;

import java.util.List;

/**
 * The root should be a {@link VideoViewGroup} and may implement the interface
 * InvertableLayoutInterface for the inverted colours mode.
 */
public class RowHolderMedia extends AbstractRowHolder {

    /**
     * Passed to the video group as its navigation id on every bind.
     */
    protected final int fragmentId;

    protected VideoViewGroup videoViewGroup;

    public RowHolderMedia(View rowView, int fragmentId) {
        super(rowView);
        this.fragmentId = fragmentId;
    }

    @Override
    public void bindData(Activity activity, GlideRequests requests, List<GujSectionEntry> nodes, SectionAdapter.RowHelper helper, SectionAdapter.OnSectionItemClickListener clickListener, int position) {

        // Reapplied on every bind because the holder is recycled between positions.
        setAnchorPadding(helper);

        // The 16:9 height is computed in float and rounded half up: width 1000 gives 562.5 + 0.5,
        // cast to 563.
        int width = getVideoAreaWidth(activity);

        videoViewGroup.setIsIndexpage(true);
        // 16:9 video area
        videoViewGroup.setSize(width, (int) ((float) width / 16f * 9f + 0.5f));
        videoViewGroup.setShowMainImageText(true);
        videoViewGroup.setConfiguration(AppContext.getClonedVideoConfiguration());
        // Whether playback always starts in fullscreen comes from a boolean resource.
        videoViewGroup.setConfStartAlwaysInFullscreen(activity.getResources().getBoolean(R.bool.start_always_in_fullscreen_section));
        videoViewGroup.setNavigationId(fragmentId);

        // Only the first node is used; the helper's layout type selects how the group initializes.
        initializeVideo(activity, requests, helper.layoutType, nodes.get(0), position);

        // No click listener is passed; the root is the only view handed over.
        onDataFilled(helper, position, null, root);
    }

    protected int getVideoAreaWidth(Context context) {
        return LayoutUtil.getContentAreaWidthInPx(LayoutUtil.GridType.COLUMN3, viewPortWidth, context.getResources());
    }

    protected void initializeVideo(Activity activity, GlideRequests requests, GujSectionEntry.Type type, GujSectionEntry item, int position) {
        videoViewGroup.initialize(type, activity, requests, item,position);
    }

    protected VideoViewGroup getVideoViewGroupRoot() {
        // The layout root must be a VideoViewGroup, otherwise createView throws
        // ClassCastException.
        return (VideoViewGroup) root;
    }

    @Override
    protected void createView(ViewGroup rowView) {
        videoViewGroup = getVideoViewGroupRoot();
    }

    protected void setAnchorPadding(SectionAdapter.RowHelper helper) {
        // media section padding: the first entry in a box without headline gets its own top padding
        View anchorView = videoViewGroup.getAnchorView();
        // First in a box with a headline gets the regular padding, first in a box without one gets
        // the first-entry padding, and any later entry gets the regular padding.
        boolean needFirstPadding = helper.isFirstWithinBox && !helper.isFirstWithinBoxWithHeadline;
        if(needFirstPadding) {
            // Only the top padding changes; left, right and bottom are kept.
            anchorView.setPadding(anchorView.getPaddingLeft(), AppContext.context().getResources().getDimensionPixelOffset(R.dimen.sectionMediaPaddingTopFirst), anchorView.getPaddingRight(), anchorView.getPaddingBottom());
        }
        else {
            anchorView.setPadding(anchorView.getPaddingLeft(), AppContext.context().getResources().getDimensionPixelOffset(R.dimen.sectionMediaPaddingTop), anchorView.getPaddingRight(), anchorView.getPaddingBottom());
        }
    }

    @Override
    protected void refreshState() {
        boolean isInvertedColoursMode = AppContext.isInInvertedColoursMode();
        if (root != null) {
            if (root instanceof InvertableLayoutInterface) {
                ((InvertableLayoutInterface) root).invertColours(isInvertedColoursMode);
            }
            // Looked up on each refresh; the view is only inverted when it is a
            // CustomTypeFaceTextView.
            View mView = root.findViewById(R.id.title);
            if (mView != null && mView instanceof CustomTypeFaceTextView) {
                ((CustomTypeFaceTextView) mView).invertColours(isInvertedColoursMode);
            }
            mView = root.findViewById(R.id.teaser);
            if (mView != null && mView instanceof CustomTypeFaceTextView) {
                ((CustomTypeFaceTextView) mView).invertColours(isInvertedColoursMode);
            }
        }
    }

    public static int getLayoutResId() {
        return R.layout.list_section_media;
    }

}
