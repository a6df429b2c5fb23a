/*
 * Feeds an image-slider RecyclerView whose items pair a mutable per-row state object with that
 * row's article content list. It picks a holder layout for each row from the row type or from the
 * first content element. Binding a row hands its content and state to the holder, drives banner
 * preloading through an AdvertCacheUtil and reports how far through the list the reader has got.
 * Preloading looks ahead: binding a row can make the cache create the next banner row after it.
 * Subclasses supply the image and foldable-text holders and may raise the banner cache limit.
 */
package de.qualatra.android.generic.adapters;

import android.app.Activity;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.qualatra.android.generic.DetailLandscapeFragmentImageSlider;
import de.qualatra.android.generic.R;
import de.qualatra.android.generic.adapters.imageSliderHolders.AbstractHolder;
import de.qualatra.android.generic.adapters.imageSliderHolders.AbstractHolderImage;
import de.qualatra.android.generic.adapters.imageSliderHolders.HeroTeaser;
import de.qualatra.android.generic.adapters.imageSliderHolders.HolderBanner;
import de.qualatra.android.generic.adapters.imageSliderHolders.HolderFoldableText;
import de.qualatra.android.generic.adapters.imageSliderHolders.HolderHeadlines;
import de.qualatra.android.generic.advert.AdvertCacheUtil;
import de.qualatra.android.generic.advert.AdvertPageHelper;
import de.qualatra.android.generic.advert.RowHelperAdvertInterface;
import de.qualatra.android.generic.advert.SternAdvert;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.interfaces.MainActivityInterface;
import de.qualatra.android.generic.model.AdIdsContainer;
import de.qualatra.android.generic.model.itemDetail.ArticleDetailContent;
import de.qualatra.android.generic.model.itemDetail.DetailInterface;
import de.qualatra.android.generic.model.itemDetail.SubNavigation;
import de.qualatra.android.generic.ui.GuJOnTextWithLinksListener;
import de.qualatra.android.generic.ui.view.EnhancedRecyclerView;
import de.velbefen.android.generic.ui.view.PresetSizeImageView;

import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.List;

public abstract class ImageSliderAdapter extends AbstractRecyclerViewAdapter<AbstractMap.SimpleEntry<ImageSliderAdapter.RowHelperImageSlide, List<? extends ArticleDetailContent>>, AbstractHolder> {

    /**
     * Scroll callback handed to holders; it keeps the list only through a weak reference, so a
     * call after the list is gone does nothing instead of scrolling a detached view.
     */
    protected static class CustomListScrollToListener implements AbstractHolder.ListScrollToListener {
        private WeakReference<RecyclerView> recycler;

        public CustomListScrollToListener(RecyclerView recycler) {
            this.recycler = new WeakReference<>(recycler);
        }

        @Override
        public void scrollToPosition(final int position, boolean forceScrollUpSynchronized) {
            RecyclerView recyclerView = recycler.get();
            if (recyclerView != null) {
                // A synchronous request scrolls at once; otherwise the scroll is posted to the
                // view's message queue and runs after the current layout or bind pass has
                // finished.
                if (forceScrollUpSynchronized) {
                    recyclerView.scrollToPosition(position);
                } else {
                    recyclerView.post(() -> recyclerView.scrollToPosition(position));
                }
            }
        }
    }

    public interface OnImageSlideClickedListener {
        void onImageSlideClicked(int realPosition, RowHelperImageSlide slide, ArticleDetailContent content, PresetSizeImageView image);
    }

    /**
     * Receives the hero teaser's item swapper view once, right after a hero teaser holder is
     * created and its newView has run.
     */
    public interface OnHeroTeaserCreatedListener {
        void onHeroTeaserCreated(View view);
    }

    /**
     * {@link AbstractMap.SimpleEntry} Key
     */
    public static class RowHelperImageSlide implements RowHelperAdvertInterface {
        /**
         * These fields live in the key of each list entry rather than in a holder, so fold state,
         * measured line counts and advert state survive view recycling and rebinding.
         */
        public Spannable text;
        public Spannable title;
        public boolean isExpanded;
        public boolean hasTitle;
        public boolean hasText;
        public boolean hasCredits;
        public boolean isLast;
        public int textLineCount;
        public int[] multiTextLineBreak;
        public int position;
        public SternAdvert.AdPosition adPos;
        public AdIdsContainer.AdUnitCode adUnitCode;
        public AdIdsContainer.AdUnitCode interstitialAdUnitCode;

        /**
         * Interstitial progress of a MIDDLE banner row: it starts at NOT_CALLED, becomes CALLED
         * when an interstitial is requested, and becomes SUCCESS or FAIL once the result arrives.
         */
        public DetailLandscapeFragmentImageSlider.State state = DetailLandscapeFragmentImageSlider.State.NOT_CALLED;

        public String adKeyword;
        public ImageSliderRowType type;
        public String shareUrl;

        public RowHelperImageSlide(final ImageSliderRowType type) {
            this.type = type;
        }

        public boolean hasTitleOrText() {
            return hasTitle || hasText;
        }

        @Override
        public SternAdvert.AdPosition getAdPos() {
            return adPos;
        }

        @Override
        public AdIdsContainer.AdUnitCode getAdUnitCode() {
            return adUnitCode;
        }

        @Override
        public String getAdKeyword() {
            return adKeyword;
        }

        @Override
        public SubNavigation getSubNavigation() {
            return null;
        }

        @Override
        public String getSharingUrl() {
            return shareUrl;
        }

        /**
         * Package-private so the landscape adapter can record the outcome; false moves the row to
         * FAIL, which makes its banner holder fall back to an ordinary banner.
         */
        void setInterstitialResponse(final boolean success) {
            state = success ? DetailLandscapeFragmentImageSlider.State.SUCCESS : DetailLandscapeFragmentImageSlider.State.FAIL;
        }
    }

    public enum ImageSliderRowType {
        HEADLINE_BLOCK,
        TEXT_FOLDABLE,
        IMAGE,
        ARTICLE,
        VIDEO,
        WIDGET,
        BANNER,
        HERO_TEASER
    }

    /**
     * Stays null until setArticleDetail is called; the landscape banner holder calls track() on it
     * when a MIDDLE banner is first bound, so it must be set before then.
     */
    protected DetailInterface articleDetail;
    protected EnhancedRecyclerView list;
    protected MainActivityInterface activityInterface;
    private GlideRequests glideRequests;
    private CustomListScrollToListener customListScrollToListener;
    protected AdvertPageHelper advertPageHelper;
    private OnImageSlideClickedListener onImageSlideClickedListener;

    private AdvertCacheUtil bannerCache;
    /**
     * Highest quarter of the list reached so far, from 0 to 4; it only grows, so each quarter is
     * reported at most once per adapter instance.
     */
    private int percentageSeen = 0;
    private OnHeroTeaserCreatedListener onHeroTeaserCreatedListener;

    public ImageSliderAdapter(final Activity activity,
                              final MainActivityInterface activityInterface,
                              final GlideRequests glideRequests,
                              final de.qualatra.android.generic.ui.view.EnhancedRecyclerView list,
                              final AdvertPageHelper advertPageHelper) {
        super(activity);
        this.activityInterface = activityInterface;
        this.glideRequests = glideRequests;
        this.list = list;
        this.customListScrollToListener = new CustomListScrollToListener(list);
        this.advertPageHelper = advertPageHelper;

        // getCachedBannerLimit is overridable and runs here during construction, before any
        // subclass field is assigned, so an override must return a value that does not depend on
        // subclass state.
        bannerCache = new AdvertCacheUtil(advertPageHelper, getCachedBannerLimit());
    }

    public void setArticleDetail(final DetailInterface articleDetail) {
        this.articleDetail = articleDetail;
    }

    public void setOnHeroTeaserCreatedListener(final OnHeroTeaserCreatedListener onHeroTeaserCreatedListener) {
        this.onHeroTeaserCreatedListener = onHeroTeaserCreatedListener;
    }

    @Override
    @NonNull
    public AbstractHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        final AbstractHolder holder = getRowHolderByItemViewType(viewType, parent, AppContext.factory().createOnTextWithLinksListener(activity, activityInterface, true));
        // The holder is stored as the root view's tag so code that only has the item view can
        // reach its holder.
        holder.root.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final AbstractHolder holder, final int position) {
        final RowHelperImageSlide row = getItem(position).getKey();
        // A banner row not yet in the cache gets its banner created now: the forward search starts
        // at position - 1, so this row itself is the first banner it finds.
        if (row.type == ImageSliderRowType.BANNER && !bannerCache.contains(position)) {
            preloadNextBanner(position - 1);
        }
        holder.bindData(glideRequests, getItem(position).getValue(), row, position, onImageSlideClickedListener);
        preloadNextItemsIfNeeded(row, position);
        trackPercentageSeen(position);
    }

    /**
     * Rebinds only the banner rows in the visible range after the fragment resumes; the bounds are
     * clamped, so a negative first row or a last row beyond the list is tolerated, and a null list
     * does nothing.
     */
    public void onFragmentResumed(final int firstVisibleRow, final int lastVisibleRow) {
        if (items != null) {
            final int start = Math.max(0, firstVisibleRow);
            final int end = Math.min(lastVisibleRow, items.size() - 1);
            for (int i = start; i <= end; i++) {
                final RowHelperImageSlide row = getItem(i).getKey();
                if (row.type == ImageSliderRowType.BANNER) {
                    notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * While the cache is empty, the next banner after any bound row is created; once something is
     * cached, only binding a banner row creates the one after it, keeping banners one step ahead.
     */
    private void preloadNextItemsIfNeeded(final RowHelperImageSlide row, final int position) {
        if (bannerCache.getCount() == 0) {
            preloadNextBanner(position);
        } else if (row.type == ImageSliderRowType.BANNER) {
            preloadNextBanner(position);
        }
    }

    @Override
    public int getItemViewType(final int position) {
        // Positions past the end map to the headline type 0 instead of failing.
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
                // Other rows are typed by their first content element, so their content list must
                // not be empty: an image gives 1, an image-slider banner gives 2 and anything else
                // the headline type 0.
                switch (getItem(position).getValue().get(0).type) {
                    case IMAGE:
                        return 1;
                    case BANNER_BRIG_IMAGE_SLIDER:
                        return 2;
                    default:
                        return 0;
                }
        }
    }

    /**
     * Each known view type maps to one layout and one holder; unknown values fall back to the
     * headline layout, and newView runs on the holder before it is returned.
     */
    protected AbstractHolder getRowHolderByItemViewType(final int viewType, final ViewGroup parent, final GuJOnTextWithLinksListener textListener) {
        View view = null;
        AbstractHolder holder = null;
        switch (viewType) {
            case 1:
                view = inflater.inflate(AbstractHolderImage.getLayoutResId(), parent, false);
                holder = getNewRowHolderImage(view);
                break;
            case 2:
                view = inflater.inflate(R.layout.list_section_advert, parent, false);
                holder = new HolderBanner(view, activityInterface);
                break;
            case 100:
                view = inflater.inflate(R.layout.detail_item_hero_teaser, parent, false);
                holder = AppContext.factory().createNewHeroTeaser(view);
                break;
            case 101:
                view = inflater.inflate(HolderFoldableText.getLayoutResId(), parent, false);
                holder = createNewRowHolderFoldable(view, customListScrollToListener);
                break;
            case 0:
            default:
                view = inflater.inflate(R.layout.imageslider_texts, parent, false);
                holder = new HolderHeadlines(view);
                break;
        }
        holder.newView(view, textListener);

        // The cast relies on the factory returning a HeroTeaser for type 100; the listener gets
        // the view only after newView has set it up.
        if (viewType == 100 && onHeroTeaserCreatedListener != null) {
            onHeroTeaserCreatedListener.onHeroTeaserCreated(((HeroTeaser) holder).getHeroTeaserItemSwapperView());
        }

        return holder;
    }


    final AbstractHolderImage getNewRowHolderImage(final View view) {
        return createNewRowHolderImage(view, customListScrollToListener);
    }

    protected abstract AbstractHolderImage createNewRowHolderImage(final View view, AbstractHolder.ListScrollToListener scrollToListener);

    protected abstract HolderFoldableText createNewRowHolderFoldable(final View view, AbstractHolder.ListScrollToListener scrollToListener);

    /**
     * Converts an index counted over image rows only into an adapter position: each non-image row
     * met before the target pushes the target one further. For rows headline, image, image, index
     * 0 becomes 1, because row 0 is not an image and row 1 is. Returns 0 when the index is out of
     * range or no matching image row exists.
     */
    public int getRealPositionOfImage(int positionToFindRealPositionFor) {
        if (positionToFindRealPositionFor >= getItemCount()) {
            return 0;
        }
        for (int i = 0; i < getItemCount(); i++) {
            if (getItem(i).getValue().get(0).type == ArticleDetailContent.Type.IMAGE) {
                if (i == positionToFindRealPositionFor) {
                    return positionToFindRealPositionFor;
                }
            } else {
                // every non-image row shifts the searched position by one
                positionToFindRealPositionFor++;
            }
        }
        return 0;
    }

    /**
     * Maps the position to a quarter of the list, 0 to 4, dividing by the last index (at least 1).
     * With 9 rows, position 4 gives 4*4/8 = 2, reported as 50 percent; position 8 gives 4,
     * reported as 100. Only a new maximum is reported, and the article is marked read when that
     * new maximum is exactly 2.
     */
    private void trackPercentageSeen(final int position) {
        final int seenPercentage = 4 * position / Math.max(1, this.getItemCount() - 1);
        if (seenPercentage > percentageSeen) {
            if (seenPercentage == 2) {
                AppContext.prefs().onArticleRead();
            }
            AppContext.ga().imageSliderPercentageSeen(seenPercentage * 25);
            percentageSeen = seenPercentage;
        }
    }

    public void setOnImageSlideClickedListener(final OnImageSlideClickedListener onImageSlideClickedListener) {
        this.onImageSlideClickedListener = onImageSlideClickedListener;
    }

    /**
     * Scans forward from the row after position and creates the banner for the first banner row it
     * meets, then stops; nothing happens if no banner row follows.
     */
    protected void preloadNextBanner(int position) {
        while (++position < getCount()) {
            if (getItem(position).getKey().type == ImageSliderRowType.BANNER) {
                createBanner(getItem(position).getKey(), position);
                return;
            }
        }
    }

    /**
     * Hands the row to the shared banner cache under the image-slider page type; both preload
     * paths and the landscape interstitial fallback go through here.
     */
    void createBanner(final RowHelperAdvertInterface rowHelper, final int position) {
        this.bannerCache.createBannerOrUpdateTime(inflater, rowHelper, position, SternAdvert.AdPageType.IMAGE_SLIDER, false);
    }

    /**
     * Limit given to the banner cache in the constructor; the base adapter passes 0.
     */
    protected int getCachedBannerLimit() {
        return 0;
    }

}
