package de.qualatra.android.generic.adapters.sectionHolders;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.adapters.SectionAdapter;
import de.qualatra.android.generic.advert.AdvertUtil;
import de.qualatra.android.generic.advert.SternRecyclableAdvert;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.interfaces.InvertableLayoutInterface;
import de.qualatra.android.generic.model.GujSectionEntry;

import java.util.List;

/**
 * This class serves as a wrapper for advert views. Two assumptions are made about the wrapped views in order
 * to make them conform:
 * <ol>
 * <li>Each advert banner is contained in a ViewGroup</li>
 * <li>Each advert ViewGroup is a direct child of the layout's root.</li>
 * </ol>
 * <p/>
 * Instead of removing all children from the parent before showing a wrapped advert instance, the other
 * children are hidden, so that the wrapped advert instance and its displayed views can be kept and reused.
 * <p/>
 * The same holder can be reused as advert holder at different positions of a section.
 */
public class RowHolderAdvert extends AbstractRowHolder {
    public RowHolderAdvert(View root) {
        super(root);
    }

    @Override
    protected void createView(final ViewGroup root) {
        // Advert rows always span every staggered grid column.
        setStaggeredGridFullSpan();
    }



    @Override
    public void bindData(final Activity act,
                         final GlideRequests glideRequests,
                         final List<GujSectionEntry> data,
                         final SectionAdapter.RowHelper rowHelper,
                         final SectionAdapter.OnSectionItemClickListener itemClickLst,
                         final int position) {
        // The row helper is kept as the root's tag on every bind.
        root.setTag(rowHelper);
        // Without a banner for this row helper the root's children are left as they were.
        final SternRecyclableAdvert currentBanner = AdvertUtil.getBanner(advertPageHelper, rowHelper);
        if (currentBanner != null) {
            currentBanner.loadFromViewIfCurrentAndNotAlreadyLoaded();
            ViewGroup adLayout = currentBanner.getAdLayout();
            // Called before the ad layout is attached to this row.
            setUpAdvert(currentBanner, rowHelper);
            if (adLayout != null) {
                // A view can have only one parent, and addView would throw while it still has one,
                // so the layout is removed from a previous holder first.
                if (adLayout.getParent() != null) {
                    if (adLayout.getParent() == root) {
                        // The layout is already in this row: the other ad groups are hidden and no
                        // re-adding is done.
                        hideAllOtherChildrenExceptCurrent(root, adLayout);
                        adLayout.setVisibility(View.VISIBLE);
                        root.invalidate();
                        return;
                    } else {
                        ((ViewGroup) adLayout.getParent()).removeView(adLayout);
                    }
                }
                hideAllChildren(root);
                adLayout.setVisibility(View.VISIBLE);
                // Inserted as first child. Other children stay attached but hidden, so they can be
                // shown again later.
                root.addView(adLayout, 0);
                root.invalidate();
            } else {
                // No ad layout: every ViewGroup child is hidden and the row shows no ad.
                hideAllChildren(root);
                root.invalidate();
            }
        }
    }

    /**
     * @param advert       Loaded advert instance used in this row
     * @param rowHelper
     */
    protected void setUpAdvert(SternRecyclableAdvert advert, SectionAdapter.RowHelper rowHelper) {
        // do nothing in default implementation
    }

    @Override
    protected void refreshState() {
        if (root instanceof InvertableLayoutInterface) {
            ((InvertableLayoutInterface) root).invertColours(AppContext.isInInvertedColoursMode());
        }
    }

    /**
     * Hides all children of provided parent except those given in property list, must be proper child of provided parent
     *
     * @param parent         Parent view whose children will be hidden
     * @param exceptionChild Child which does not need to be hidden
     */
    private void hideAllOtherChildrenExceptCurrent(ViewGroup parent, View exceptionChild) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            final View childAt = parent.getChildAt(i);
            // Only ViewGroup children are hidden, matching the rule that each ad sits in a
            // ViewGroup directly under root; other views stay visible.
            if (childAt instanceof ViewGroup && childAt != exceptionChild) {
                childAt.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides all children of provided parent
     *
     * @param parent
     */
    private void hideAllChildren(ViewGroup parent) {
        // Null matches no child, so every ViewGroup child is hidden.
        hideAllOtherChildrenExceptCurrent(parent, null);
    }

    /**
     * This layout contains the list row views, as well as the advert views. The AdLayout is usually added to it.
     */

    public static int getLayoutResId() {
        return R.layout.list_section_advert;
    }
}
