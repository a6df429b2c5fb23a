/*
 * Shows an advert banner inside the text slider list. The first fill for a position creates the
 * banner and records the position in the shared alreadySeen set. Every fill then fetches that
 * banner and moves its layout into this row's root, hiding the other children.
 */
package de.qualatra.android.generic.adapters.textSliderHolders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.advert.AdvertUtil;
import de.qualatra.android.generic.advert.SternAdvert;
import de.qualatra.android.generic.advert.SternRecyclableAdvert;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.interfaces.MainActivityInterface;
import de.qualatra.android.generic.model.itemDetail.TextSliderContent;

import java.util.AbstractMap;
import java.util.HashSet;

/**
 * This row holder displays an advert.
 *
 */
public class RowHolderAdvert extends AbstractRowHolder {

    public RowHolderAdvert(View v) {
        super(v);
    }

    public static int getLayoutResId() {
        return R.layout.list_section_advert;
    }

    /**
     * Nothing to resolve; the inherited root set by the base createView(View) is all this holder
     * uses.
     */
    @Override
    public void createView(final MainActivityInterface mainActivity, final ViewGroup itemView) {
    }

    @Override
    public void fillView(final Context context,
                         final MainActivityInterface mainActivity,
                         final GlideRequests glide,
                         final AbstractMap.SimpleEntry<RowHelperText, TextSliderContent> data,
                         final HashSet<Integer> alreadySeen,
                         final int position,
                         final int total) {
        // alreadySeen is keyed by adapter position, so a banner is created once per position even
        // when the row is rebound.
        if(!alreadySeen.contains(position)) {
            AdvertUtil.createBanner(LayoutInflater.from(context), data.getKey(), SternAdvert.AdPageType.TEXT_SLIDER, false, mainActivity.getCurrentPageAdvertHelper());
            alreadySeen.add(position);
        }

        final SternRecyclableAdvert stadvert = AdvertUtil.getBanner(mainActivity.getCurrentPageAdvertHelper(), data.getKey());

        // With no banner found, the row is left unchanged.
        if (stadvert != null) {
            stadvert.loadFromViewIfNotAlreadyLoaded();
            final ViewGroup adview = stadvert.getAdLayout();
            if (adview != null) {
                if (adview.getParent() != null) {
                    // Already attached here: the other children are hidden and the ad is shown
                    // again without being moved.
                    if (adview.getParent() == root) {
                        hideAllChildren(root);
                        adview.setVisibility(View.VISIBLE);
                        root.invalidate();
                        return;
                    }
                    ((ViewGroup) adview.getParent()).removeView(adview);
                }
                // Children are hidden before the ad is added, so the new ad view keeps its own
                // visibility.
                hideAllChildren(root);
                root.addView(adview);
                root.invalidate();
            } else {
                // A banner without a layout leaves the row empty by hiding all children.
                hideAllChildren(root);
                root.invalidate();
            }
        }
    }

    /**
     * Also hides ad views that earlier binds attached to this root.
     */
    private void hideAllChildren(final ViewGroup view) {
        for (int i = 0; i < view.getChildCount(); i++) {
            view.getChildAt(i).setVisibility(View.GONE);
        }
    }
}
