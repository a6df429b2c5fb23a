package de.qualatra.android.generic.adapters.imageSliderHolders;

import android.view.View;
import android.view.ViewGroup;

import de.qualatra.android.generic.adapters.ImageSliderAdapter;
import de.qualatra.android.generic.advert.AdvertUtil;
import de.qualatra.android.generic.advert.SternRecyclableAdvert;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.interfaces.MainActivityInterface;
import de.qualatra.android.generic.model.itemDetail.ArticleDetailContent;
import de.qualatra.android.generic.ui.GuJOnTextWithLinksListener;

import java.lang.ref.WeakReference;
import java.util.List;

public class HolderBanner extends AbstractHolder {

    /**
     * Held weakly so the holder does not keep the activity alive; get() can return null, which is
     * handled when the banner is looked up.
     */
    private WeakReference<MainActivityInterface> activityInterface;

    public HolderBanner(final View rootView, final MainActivityInterface mainActivityInterface) {
        super(rootView);
        this.activityInterface = new WeakReference<>(mainActivityInterface);
    }

    /**
     * Shows the banner of the current page in the root layout of this holder.
     *
     * @param glideRequests glideRequests
     * @param articleDetailContents articleDetailContents
     * @param rowHelper rowHelper
     * @param dataSetPosition position
     * @param clickCallback clickCallback
     */
    @Override
    public void fillData(final GlideRequests glideRequests, List<? extends ArticleDetailContent> articleDetailContents,
		    ImageSliderAdapter.RowHelperImageSlide rowHelper, int dataSetPosition, ImageSliderAdapter.OnImageSlideClickedListener
            clickCallback) {

        final MainActivityInterface mainActivityInterface = activityInterface.get();
        final SternRecyclableAdvert currentBanner = AdvertUtil.getBanner(mainActivityInterface != null ? mainActivityInterface
		        .getCurrentPageAdvertHelper() : null, rowHelper);

        if (currentBanner != null) {
            currentBanner.loadFromViewIfNotAlreadyLoaded();

            ViewGroup adLayout = currentBanner.getAdLayout();
            if (adLayout != null) {
                // A view can have only one parent, and addView on a view that still has one throws
                // IllegalStateException, so the layout is detached from any other parent first.
                if (adLayout.getParent() != null) {
                    // Already a child of this root: only visibility is refreshed, because adding
                    // it a second time would throw.
                    if (adLayout.getParent() == root) {
                        // same ad was added just before?
                        onAdvertRootLayoutAdded(adLayout);
                        // Hides every child, including adLayout itself, so adLayout must be made
                        // visible after this call.
                        hideAllChildren(root);

                        adLayout.setVisibility(View.VISIBLE);
                        root.invalidate();
                        return;
                    } else {
                        // other advert layout was used just before, remove this layout from its parent
                        ((ViewGroup) adLayout.getParent()).removeView(adLayout);
                    }
                }

                onAdvertRootLayoutAdded(adLayout);
                hideAllChildren(root);

                adLayout.setVisibility(View.VISIBLE);
                root.addView(adLayout);
                root.invalidate();
            } else {
                // No ad layout: the views left from an earlier binding are hidden so this slot
                // shows nothing.
                hideAllChildren(root);
                root.invalidate();
            }
        }
    }

    /**
     * This method is called, each time the layout generated
     * by a banner was added to rootLayout of Holder.
     * Sets the image slider banner background.
     *
     * @param adLayout advert layout
     */
    private void onAdvertRootLayoutAdded(ViewGroup adLayout) {
        adLayout.setBackgroundResource(AppContext.getAdvertHelper().getImageSliderBannerBackgroundResId());
    }

    protected void hideAllChildren(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            hideChild(view);
        }
    }

    protected void hideChild(View view) {
        view.setVisibility(View.GONE);
    }

    @Override
    protected void newView(GuJOnTextWithLinksListener outGuJOnTextWithLinksListener) {

    }
}
