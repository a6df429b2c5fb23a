/*
 * Adapts the image slider to multi-column layouts, deriving column count, gutter and image width
 * from the device kind and orientation. View types encode the current configuration: images get 3
 * to 5, other content 0 to 2 and banners 6, while the hero teaser and foldable text stay with the
 * parent. Banner rows at the MIDDLE position try an interstitial first. The holder requests it, an
 * InterstitialResponseListener forwards the outcome through AdvertUtil, and onInterstitialResult,
 * reachable through the weakly held listener from getOnImageSliderInterstitialListener, records it
 * on the row and rebuilds the row as an ordinary banner on failure.
 */
package de.qualatra.android.generic.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import de.qualatra.android.generic.DetailLandscapeFragmentImageSlider;
import de.qualatra.android.generic.R;
import de.qualatra.android.generic.adapters.imageSliderHolders.AbstractHolder;
import de.qualatra.android.generic.adapters.imageSliderHolders.AbstractHolderImage;
import de.qualatra.android.generic.adapters.imageSliderHolders.HolderBanner;
import de.qualatra.android.generic.adapters.imageSliderHolders.HolderHeadlines;
import de.qualatra.android.generic.advert.AdvertPageHelper;
import de.qualatra.android.generic.advert.AdvertUtil;
import de.qualatra.android.generic.advert.InterstitialAdErrorHandler;
import de.qualatra.android.generic.advert.SternAdvert;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.interfaces.MainActivityInterface;
import de.qualatra.android.generic.model.itemDetail.ArticleDetailContent;
import de.qualatra.android.generic.ui.GuJOnTextWithLinksListener;
import de.qualatra.android.generic.ui.view.EnhancedRecyclerView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.List;

public abstract class ImageSliderAdapterLandscape extends ImageSliderAdapter {

    protected boolean isPhone;
    /**
     * Key given to each InterstitialResponseListener to identify this slider; it stays -1 until
     * setOnImageSliderInterstitialListenerKey is called.
     */
    private int listenerKey = -1;
    protected boolean isLandscape;
    protected int smallerGutter;
    protected int imageWidth;

    public ImageSliderAdapterLandscape(Activity activity, MainActivityInterface activityInterface, GlideRequests glideRequests, EnhancedRecyclerView list, AdvertPageHelper advertPageHelper) {
        super(activity, activityInterface, glideRequests, list, advertPageHelper);
        this.isPhone = AppContext.isPhone();
        this.isLandscape = AppContext.isLandscape();
        // getWidths reads isPhone and isLandscape, so both must be assigned before it runs.
        getWidths();
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= getItemCount()) {
            return 0;
        }
        final RowHelperImageSlide row = getItem(position).getKey();
        switch (row.type) {
            case HERO_TEASER:
                return 100;
            case TEXT_FOLDABLE:
                return 101;
            default:
                switch (getItem(position).getValue().get(0).type) {
                    case IMAGE:
                        // getConfiguration is 0 for phone portrait, 1 for phone landscape or
                        // tablet portrait and 2 for tablet landscape, so image rows get 3 to 5. It
                        // reads the current orientation from AppContext, not the isLandscape
                        // field.
                        return getConfiguration() + 3;
                    case BANNER_BRIG_IMAGE_SLIDER:
                        return 6;
                    default:
                        return getConfiguration();
                }
        }
    }

    @Override
    protected AbstractHolder getRowHolderByItemViewType(int viewType, ViewGroup parent, GuJOnTextWithLinksListener textListener) {
        View view = null;
        AbstractHolder holder = null;
        // Image types 3 to 5 share one layout. Headline types 1 and 2 fall to the default branch.
        // Types 100 and 101 return the parent's holder directly, because the parent has already
        // run newView on it.
        switch (viewType) {
            case 4:
            case 3:
            case 5:
                view = inflater.inflate(AbstractHolderImage.getLayoutResId(), parent, false);
                holder = getNewRowHolderImage(view);
                break;
            case 6:
                view = inflater.inflate(R.layout.list_section_advert, parent, false);
                holder = new RowHolderBannerLandscape(view, activityInterface);
                break;
            case 100:
            case 101:
                return super.getRowHolderByItemViewType(viewType, parent, textListener);
            case 0:
            default:
                view = inflater.inflate(R.layout.imageslider_texts, parent, false);
                holder = createNewRowHolderHeadlinesLandscape(view);
                break;
        }
        holder.newView(view, textListener);
        return holder;
    }

    @Override
    protected void preloadNextBanner(int position) {
        while (++position < getCount()) {
            final RowHelperImageSlide rowHelper = getItem(position).getKey();
            if (rowHelper.type == ImageSliderRowType.BANNER) {
                if (rowHelper.adPos == SternAdvert.AdPosition.MIDDLE) {
                    break;
                }
                createBanner(rowHelper, position);
            }
        }
    }

    protected HolderHeadlines createNewRowHolderHeadlinesLandscape(View view) {
        return new RowHolderHeadlinesLandscape(view);
    }

    /**
     * Records the interstitial outcome on the row; on failure a banner is created and the row
     * rebound, so its holder takes the FAIL branch and shows the banner, while on success the row
     * stays hidden.
     */
    public void onInterstitialResult(int position, boolean success) {
        final RowHelperImageSlide item = getItem(position).getKey();
        item.setInterstitialResponse(success);
        if (!success) {
            createBanner(item, position);
            notifyItemChanged(position);
        }
    }

    public void setOnImageSliderInterstitialListenerKey(final int key) {
        listenerKey = key;
    }

    /**
     * Resets every row's measured line count and expanded flag so text is measured again at the
     * new width, recomputes the widths, and restores the scroll position only when it is above 0.
     */
    public void onOrientationChanged(int scrollPosition, boolean isLandscape) {
        this.isLandscape = isLandscape;
        getWidths();
        for (AbstractMap.SimpleEntry<RowHelperImageSlide, List<? extends ArticleDetailContent>> entry : getItems()) {
            final RowHelperImageSlide item = entry.getKey();
            item.textLineCount = 0;
            item.isExpanded = false;
        }

        if (scrollPosition > 0) {
            list.scrollToPosition(scrollPosition);
        }
    }

    public boolean useLandscapeLayout() {
        return isLandscape || !isPhone;
    }

    /**
     * In the multi-column layout the gutter is the smaller of half a column gutter and the outer
     * margin, and each image gets an equal share of the width left after two outer gutters and two
     * gutters between each pair of columns. For a 1200 px display, a 12 px gutter and 3 columns:
     * (1200 - 24 - 48) / 3 = 376 px. Phone portrait uses the full display width.
     */
    private void getWidths() {
        if (useLandscapeLayout()) {
            smallerGutter = Math.min(activity.getResources().getDimensionPixelSize(R.dimen.column12GutterHalf), activity.getResources().getDimensionPixelSize(R.dimen.column12OuterMargin));
            int imageAreaWidth = AppContext.getDisplayWidth() - 2 * smallerGutter;
            int columnCount = getColumnCount();
            int innerGutters = (columnCount - 1) * smallerGutter * 2;

            imageWidth = (imageAreaWidth - innerGutters ) / columnCount;
        } else {
            smallerGutter = activity.getResources().getDimensionPixelSize(R.dimen.column1OuterMargin);
            imageWidth = AppContext.getDisplayWidth();
        }
    }

    /**
     * 3 columns in landscape, 2 on a tablet in portrait, 1 on a phone in portrait.
     */
    public int getColumnCount() {
        return useLandscapeLayout() ? isLandscape ? 3 : 2 : 1;
    }

    protected int getConfiguration() {
        return isPhone ? AppContext.isLandscape() ? 1 : 0 : AppContext.isLandscape() ? 2 : 1;
    }

    /**
     * Holds only the slider key and the row position, both ints, and reports the outcome by these
     * numbers through AdvertUtil rather than through an adapter reference.
     */
    public static class InterstitialResponseListener extends InterstitialAdErrorHandler implements Serializable {
        private int viewPagerPosition, rowHelperPosition;

        InterstitialResponseListener(int listenerKey, int position) {
            this.viewPagerPosition = listenerKey;
            this.rowHelperPosition = position;
        }

        @Override
        public void onInterstitialSuccess() {
            AdvertUtil.onInterstitialResult(viewPagerPosition, rowHelperPosition, true);
        }

        @Override
        public void onInterstitialFailed() {
            AdvertUtil.onInterstitialResult(viewPagerPosition, rowHelperPosition, false);
        }
    }

    /**
     * Non-static so it can use the adapter's listenerKey, articleDetail and createBanner.
     */
    protected class RowHolderBannerLandscape extends HolderBanner {

        public RowHolderBannerLandscape(View root, MainActivityInterface activityInterface) {
            super(root, activityInterface);
        }

        @Override
        protected void newView(GuJOnTextWithLinksListener onTextWithLinksListener) {
            super.newView(onTextWithLinksListener);
            // Adds a one-pixel, full-width placeholder that hideChild never hides, so the row
            // keeps a child in place when its advert content is hidden; the row also spans all
            // grid columns.
            final View space = new View(root.getContext());
            final ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            space.setLayoutParams(lp);
            space.setId(R.id.image_slider_banner_spaceholder);
            root.addView(space);
            setFullSpanWithStaggeredGrid();
        }

        @Override
        public void fillData(GlideRequests glideRequests, List<? extends ArticleDetailContent> content, RowHelperImageSlide rowHelper, int position, OnImageSlideClickedListener listener) {
            // A MIDDLE banner passes through its interstitial state once. NOT_CALLED tracks the
            // view, marks the row CALLED and requests the interstitial. If the request is accepted
            // the row is hidden; otherwise the state becomes FAIL and control falls through into
            // the FAIL case, which creates and shows an ordinary banner. CALLED and SUCCESS keep
            // the row hidden.
            if (rowHelper.adPos == SternAdvert.AdPosition.MIDDLE) {
                switch (rowHelper.state) {
                    case NOT_CALLED:
                        onFirstCalled();
                        rowHelper.state = DetailLandscapeFragmentImageSlider.State.CALLED;
                        if (AdvertUtil.showInterstitialAd(rowHelper.interstitialAdUnitCode, new InterstitialResponseListener(listenerKey, position), false)) {
                            hideAllChildren(root);
                            break;
                        } else {
                            rowHelper.state = DetailLandscapeFragmentImageSlider.State.FAIL;
                        }
                    case FAIL:
                        createBanner(rowHelper, position);
                        super.fillData(glideRequests, content, rowHelper, position, listener);
                        break;
                    default:
                        hideAllChildren(root);
                }
            } else {
                super.fillData(glideRequests, content, rowHelper, position, listener);
            }
        }

        @Override
        protected void hideChild(final View view) {
            if (view.getId() != R.id.image_slider_banner_spaceholder) {
                super.hideChild(view);
            }
        }

        /**
         * Allows the next view to be tracked, then tracks the article; articleDetail must already
         * be set on the adapter.
         */
        private void onFirstCalled() {
            AppContext.ga().setCanTrackNextView();
            articleDetail.track();
        }
    }

    /**
     * Headline rows span all columns, hide the teaser and show only the kicker and headline of the
     * first content element.
     */
    protected static class RowHolderHeadlinesLandscape extends HolderHeadlines {

        public RowHolderHeadlinesLandscape(View root) {
            super(root);
        }

        @Override
        protected void newView(GuJOnTextWithLinksListener onTextWithLinksListener) {
            super.newView(onTextWithLinksListener);
            setFullSpanWithStaggeredGrid();
            teaser.setVisibility(View.GONE); //teaser disabled
        }

        @Override
        public void fillData(GlideRequests glideRequests, List<? extends ArticleDetailContent> content, RowHelperImageSlide rowHelper, int position, OnImageSlideClickedListener listener) {
            final ArticleDetailContent item = content.get(0);
            setText(kicker, item.kicker, false);
            setText(headline, item.headline, false);
        }
    }

    /**
     * Passes results to the adapter through a weak reference; returns false when the adapter has
     * already been collected and true when the result was passed on.
     */
    private static class CustomOnImageSliderInterstitialListener implements AdvertUtil.OnImageSliderInterstitialResultListener {

        private final WeakReference<ImageSliderAdapterLandscape> reference;

        CustomOnImageSliderInterstitialListener(final WeakReference<ImageSliderAdapterLandscape> reference) {
            this.reference = reference;
        }

        @Override
        public boolean onInterstitialResult(final int position, final boolean success) {
            final ImageSliderAdapterLandscape imageSliderAdapter = reference.get();
            if (imageSliderAdapter != null) {
                imageSliderAdapter.onInterstitialResult(position, success);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Returns a new listener on each call; each one points weakly at this adapter.
     */
    public AdvertUtil.OnImageSliderInterstitialResultListener getOnImageSliderInterstitialListener() {
        return new CustomOnImageSliderInterstitialListener(new WeakReference<>(this));
    }

    /**
     * Raises the limit passed to the banner cache from 0 to 6; it is read in the parent
     * constructor, so it must not depend on this class's fields.
     */
    @Override
    protected int getCachedBannerLimit() {
        return 6;
    }

}
