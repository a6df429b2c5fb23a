/*
 * Shows an article's images as a vertical slider: it inflates a RecyclerView, fills it with rows
 * built from an ArticleDetail, and forwards scroll and lifecycle events to the host activity.
 * Subclasses supply the adapter, the layout manager and the gallery request code. An article comes
 * either from an ItemDetailAsyncTask started by content id or is passed in directly; both paths
 * end in setData. setData turns the article into typed rows (banners, header, foldable text,
 * images, optional hero teaser) and hands them to the adapter. createView must run before any
 * load, scroll or lifecycle call, because it creates the list, adapter and layout manager those
 * calls use.
 */
package de.qualatra.android.generic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import de.qualatra.android.generic.adapters.ImageSliderAdapter;
import de.qualatra.android.generic.advert.AdvertPageHelper;
import de.qualatra.android.generic.advert.AdvertUtil;
import de.qualatra.android.generic.advert.SternAdvert;
import de.qualatra.android.generic.bookmarks.BookmarkDetailFragmentHelper;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.context.UiComponentContext;
import de.qualatra.android.generic.interfaces.MainActivityInterface;
import de.qualatra.android.generic.interfaces.VerticalScrollItemInterface;
import de.qualatra.android.generic.model.AdIdsContainer;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.model.itemDetail.ArticleDetail;
import de.qualatra.android.generic.model.itemDetail.ArticleDetailContent;
import de.qualatra.android.generic.tasks.ItemDetailAsyncTask;
import de.qualatra.android.generic.tracking.GA;
import de.qualatra.android.generic.ui.view.EnhancedRecyclerView;
import de.qualatra.android.generic.util.IntentUtil;
import de.velbefen.android.generic.tasks.AbstractAsyncTask;
import de.velbefen.android.generic.ui.view.PresetSizeImageView;
import de.velbefen.android.generic.util.Log;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The host drives this object through the FakeFragment callbacks instead of it being a framework
 * fragment; the root view is tagged with the instance so the host can find it from the view.
 */
public abstract class DetailFragmentImageSlider implements DetailFragmentViewHelperAbstract.FakeFragment {

    protected final UiComponentContext uiComponentContext;
    protected final MainActivityInterface activityInterface;
    protected final GlideRequests glideRequests;
    protected final int viewPagerPosition;
    protected final AdvertPageHelper advertPageHelper;
    /**
     * Passed unchanged to createAdapter in createView.
     */
    protected final int fragmentId;

    /**
     * These three are null until createView runs; enableScrolling, onFragmentStart, onFragmentStop
     * and setData dereference them without checks.
     */
    protected RecyclerView.LayoutManager layoutManager;
    protected ImageSliderAdapter adapter;
    protected EnhancedRecyclerView list;

    /**
     * Called with a null view when a HERO_TEASER row is clicked, so it must be set before a hero
     * teaser row is shown.
     */
    private View.OnClickListener heroTeaserClickListener;

    /**
     * When true, the next onShownAsCurrent or setData with a loaded article shows the start
     * interstitial; showOnStartInterstitial resets it to false once the ad is requested.
     */
    protected boolean showStartInterstitial;

    /**
     * For direct loads this comes from the link source of the item, falling back to its linkUrl.
     */
    protected String contentId;

    protected ViewGroup root;

    /**
     * The article currently shown; the gallery launch, the interstitial and middle banner creation
     * read it, so setData assigns it before building rows.
     */
    protected ArticleDetail detail;

    /**
     * Optional; notified after every scroll delta and when scrolling comes to rest.
     */
    private OnScrolledListener onScrolledListener;

    public DetailFragmentImageSlider(UiComponentContext uiComponentContext,
                                     MainActivityInterface activityInterface, GlideRequests glideRequests, int viewPagerPosition,
                                     AdvertPageHelper advertPageHelper, int fragmentId) {
        this.uiComponentContext = uiComponentContext;
        this.activityInterface = activityInterface;
        this.glideRequests = glideRequests;
        this.viewPagerPosition = viewPagerPosition;
        this.advertPageHelper = advertPageHelper;
        this.fragmentId = fragmentId;
    }

    @SuppressLint("InflateParams")
    public ViewGroup createView(LayoutInflater inflater) {
        // Inflated without a parent, which is why the lint warning is suppressed; the host
        // attaches the returned root itself.
        root = (ViewGroup) inflater.inflate(R.layout.fragment_image_slider, null);
        list = (EnhancedRecyclerView) root.findViewById(R.id.list);
        // The list starts out claiming its touch gestures from the parent, matching the enabled
        // state set by enableScrolling.
        list.setRequestDisallowParentIntercept(true);
        // The adapter has to exist first because createLayoutManager receives it.
        adapter = createAdapter(uiComponentContext.getActivity(), activityInterface, glideRequests, list, advertPageHelper, fragmentId);
        layoutManager = createLayoutManager(adapter);
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
        root.setTag(this);
        Log.debug("DetailFragmentImageSlider - onCreateView");
        return root;
    }

    protected abstract ImageSliderAdapter createAdapter(Activity activity, MainActivityInterface activityInterface,
                                                        GlideRequests glideRequests, EnhancedRecyclerView list,
                                                        AdvertPageHelper advertPageHelper, int fragmentId);

    protected abstract RecyclerView.LayoutManager createLayoutManager(ImageSliderAdapter adapter);

    protected abstract int getGalleryActivityCode();

    public ImageSliderAdapter getAdapter() {
        return adapter;
    }

    public EnhancedRecyclerView getList() {
        return list;
    }

    @Override
    public void enableScrolling() {
        list.setScrollEnabled(true);
        // Scrolling and the claim on parent touch handling are switched together, so a disabled
        // list lets the parent take the gestures.
        list.setRequestDisallowParentIntercept(true);
    }

    @Override
    public void disableScrolling() {
        list.setScrollEnabled(false);
        list.setRequestDisallowParentIntercept(false);
    }

    @Override
    public void scrollToPosition(int position) {
        list.setSelectionFromTop(position);
    }

    @Override
    public void onShownAsCurrent(boolean resumed) {
        // A resume means the page was already current, so no interstitial is shown. If the article
        // has not loaded yet, showOnStartInterstitial returns early, the flag stays true, and
        // setData shows the ad once the data arrives.
        showStartInterstitial = !resumed;
        if (showStartInterstitial) {
            showOnStartInterstitial(detail);
        }
        Log.debug("DetailFragmentImageSlider - onShowAsCurrent");
    }

    @Override
    public void onStopShownAsCurrent() {
        Log.debug("DetailFragmentImageSlider - onStopShowAsCurrent");
    }

    @Override
    public void onFragmentStart() {
        // Each call adds one more listener and only onFragmentStop clears them, so start and stop
        // calls must pair up or events get forwarded more than once.
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // forwarding the scrolling events to the main activity
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Only the vertical delta is forwarded; the first two arguments are always null
                // and 0.
                activityInterface.onFragmentScrolled(null, 0, dy);
                if (onScrolledListener != null) {
                    onScrolledListener.onScrolled();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView view, int scrollState) {
                // Only the transition to idle counts as the end of a scroll; dragging and settling
                // states are ignored.
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    activityInterface.onFragmentScrollFinished();
                    if (onScrolledListener != null) {
                        onScrolledListener.onScrolled();
                    }
                }
            }
        });
        Log.debug("DetailFragmentImageSlider - onFragmentStart(), " + System.identityHashCode(this));
    }

    @Override
    public void onFragmentResumed() {
        //send the currently visible range to the adapter
        if (list != null && adapter != null && list.getChildCount() > 0) {
            adapter.onFragmentResumed(list.getFirstVisiblePosition(), list.getLastVisiblePosition());
        }
    }

    @Override
    public void onFragmentStop() {
        // Removes every scroll listener on the list, including the one added in onFragmentStart.
        list.clearOnScrollListeners();
        Log.debug("DetailFragmentImageSlider - onFragmentStop(), " + System.identityHashCode(this));
    }


    @Override
    public void onViewDestroy() {
        Log.debug("DetailFragmentImageSlider - onDestroyView");
        // Releases the banners registered through this page's advert helper when the view goes
        // away.
        AdvertUtil.deregisterBannersFromPage(advertPageHelper, true, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Load article data by content id.
     *
     * @param contentId the content id of the article to load
     */
    public void loadData(String contentId) {
        // A start position of 0 means no initial scroll, because setData only scrolls for
        // positions above 0.
        loadData(contentId, 0);
    }

    /**
     * Load article data by content id.
     *
     * @param contentId     the content id of the article to load
     * @param startPosition the position that the fragment should start with
     */
    public void loadData(String contentId, final int startPosition) {
        this.contentId = contentId;

        // A minimal photo show entry is built for the request, with the content id used both as
        // the id and as the link URL.
        GujSectionEntry item = new GujSectionEntry();
        item.setArticleType(GujSectionEntry.ArticleType.PHOTO_SHOW);
        item.contentId = contentId;
        item.linkUrl = contentId;

        new ItemDetailAsyncTask<ArticleDetail>(
                    item) {
                @Override
                public void onSuccessOverride(ArticleDetail result) {
                    // Navigation data that the response lacks is copied from the request entry
                    // before the rows are built.
                    result.setMissingNavigationData(item);
                    DetailFragmentImageSlider.this.setData(result, startPosition, null);
                }

                @Override
                protected void extendedOnFailed(AbstractAsyncTask<ArticleDetail>.FailHolder failHolder) {
                    super.extendedOnFailed(failHolder);
                    // Failures reach onError after the task's own failure handling.
                    DetailFragmentImageSlider.this.onError();
                }
            }
                .setShowProgressBar()
                .setContextListener(uiComponentContext)
                .execute();
    }

    /**
     * load data directly, without making a request.
     */
    public void loadData(ArticleDetail item, int startPosition) {
        final String id = AppContext.link().getItemDetailSrc(item);
        // Example: if the link source gives null for an item whose linkUrl is "x", contentId
        // becomes "x".
        contentId = id != null ? id : item.linkUrl;
        setData(item, startPosition, null);
    }

    /**
     * load data directly, without making a request.
     */
    public void loadData(ArticleDetail item, VerticalScrollItemInterface heroTeaserData, boolean showStartInterstitial) {
        // Set before setData so that setData shows the start interstitial when true; a false value
        // also cancels one still pending from onShownAsCurrent.
        this.showStartInterstitial = showStartInterstitial;
        final String id = AppContext.link().getItemDetailSrc(item);
        contentId = id != null ? id : item.linkUrl;
        setData(item, 0, heroTeaserData);
    }

    void setOnHeroTeaserClickListener(View.OnClickListener heroTeaserClickListener) {
        this.heroTeaserClickListener = heroTeaserClickListener;
    }

    /**
     * unified way to set the data, after they were requested or passed in directly
     */
    protected void setData(final ArticleDetail item, final int startPosition, final VerticalScrollItemInterface heroTeaserData) {
        // detail and the adapter's article are updated before validation, so they keep the new
        // article even when row building fails and onError runs.
        detail = item;
        adapter.setArticleDetail(detail);
        //first we must assemble the list which the adapter is composed of
        List<AbstractMap.SimpleEntry<ImageSliderAdapter.RowHelperImageSlide, List<? extends ArticleDetailContent>>> rowsList
                = refactorData(item, heroTeaserData);

        // refactorData returns null for a missing article or one without content blocks.
        if (rowsList == null) {
            onError();
            return;
        }

        if (showStartInterstitial) {
            showOnStartInterstitial(item);
        }
        // The click listener is installed before the items so the new rows are bound with it.
        adapter.setOnImageSlideClickedListener(createOnImageSlideClickedLister());
        adapter.setItems(rowsList);

        //scroll to the requested start image, if any
        if (startPosition > 0 && startPosition < adapter.getCount()) {
            int recyclerPosition = adapter.getRealPositionOfImage(startPosition);
            if (recyclerPosition > 0) {
                layoutManager.scrollToPosition(recyclerPosition);
            }
        }
    }

    protected ImageSliderAdapter.OnImageSlideClickedListener createOnImageSlideClickedLister() {
        return new OnImageSlideClickedListenerImpl();
    }

    public class OnImageSlideClickedListenerImpl implements ImageSliderAdapter.OnImageSlideClickedListener {
        @Override
        public void onImageSlideClicked(int position, ImageSliderAdapter.RowHelperImageSlide row, ArticleDetailContent blockInfo, PresetSizeImageView sharedImageView) {
            // A hero teaser row hands the click to the host; every other row opens the gallery at
            // the clicked position after two tracking calls.
            switch (row.type) {
                case HERO_TEASER:
                    heroTeaserClickListener.onClick(null);
                    break;
                default:
                    activityInterface.trackNavigation(GA.NavigationEvent.GALLERY_FROM_IMAGE_SLIDER, true);
                    // track extended nav event
                    AppContext.ga().navigationExtended(new GA.ExtendedNavEvent(GA.ExtendedNavEvent.Action.TAP, GA.ExtendedNavEvent.LinkType.IMAGE_SLIDER_IMAGE, GA.ExtendedNavEvent.Location.IMAGE_SLIDER));
                    // The whole article goes to the gallery with the shared image view, and the
                    // subclass request code identifies the result.
                    IntentUtil.startGalleryActivity(uiComponentContext.getActivity(), sharedImageView, detail, position,
                            getGalleryActivityCode());
                    break;
            }
        }
    }

    private void showOnStartInterstitial(ArticleDetail feedEntry) {
        // The article can still be null when the page becomes current before its data has loaded.
        if (feedEntry == null) {
            return;
        }
        AdvertUtil.requestYieldLab();
        // The interstitial unit comes from the article's ad id container, and failures go to the
        // host activity's error handler.
        AdvertUtil.showInterstitialAd(feedEntry.getAdIdsContainer().interstitial, activityInterface.getInterstitialErrorHandler(), true);
        showStartInterstitial = false;
    }

    private List<AbstractMap.SimpleEntry<ImageSliderAdapter.RowHelperImageSlide, List<? extends ArticleDetailContent>>> refactorData(
            ArticleDetail item, VerticalScrollItemInterface heroTeaserData) {
        // Returns null for a missing article or one with no content blocks, which setData treats
        // as an error.
        if (item == null || item.getContentSize() == 0) {
            return null;
        }
        List<AbstractMap.SimpleEntry<ImageSliderAdapter.RowHelperImageSlide, List<? extends ArticleDetailContent>>> rowsList =
                new ArrayList<>(item.getContentSize() + 3);
        String adKeyword = item.getAdKeyword();
        // The row order starts as top banner, then header, then (through postHeaderCreated) the
        // optional foldable text row.
        rowsList.add(createAdRow(getBannerAdUnitCode(item, null, SternAdvert.AdPosition.TOP), adKeyword, item.getSharingUrl(), SternAdvert.AdPosition.TOP));
        AbstractMap.SimpleEntry<ImageSliderAdapter.RowHelperImageSlide, List<? extends ArticleDetailContent>> headerRow = createHeader(item);
        rowsList.add(headerRow);
        postHeaderCreated(rowsList, item);

        List<? extends ArticleDetailContent> contentList = item.getContent();
        // The running image count is threaded through convertContentToRow. Example: blocks [image,
        // middle banner, block without images, image] give the images numbers 0 and 1, and the
        // count ends at 2.
        int imageCount = 0;
        for (int i = 0; i < item.getContentSize(); i++) {
            ArticleDetailContent content = contentList.get(i);
            imageCount = convertContentToRow(content, imageCount, i, rowsList, contentList.size(), adKeyword);
        }

        //mark the last row of type image as last in list
        for (int i = rowsList.size() - 1; i >= 0; i--) {
            if (rowsList.get(i).getValue().get(0).type == ArticleDetailContent.Type.IMAGE) {
                rowsList.get(i).getKey().isLast = true;
                break;
            }
        }

        //add a bottom banner unless the list already ends with a banner row
        if (rowsList.size() > 0 && rowsList.get(rowsList.size() - 1).getKey().type != ImageSliderAdapter.ImageSliderRowType.BANNER) {
            rowsList.add(createAdRow(getBannerAdUnitCode(item, null, SternAdvert.AdPosition.BOTTOM), item.getAdKeyword(),
                    item.getSharingUrl(), SternAdvert.AdPosition.BOTTOM));
        }

        // The header learns the total image count only after every block has been converted.
        headerRow.getValue().get(0).imageCount = imageCount;

        // Positions are numbered before the hero teaser is appended, so the teaser row keeps its
        // default position; the list always holds at least the top banner and header here, so null
        // is not returned at this point.
        postRefactorData(rowsList, heroTeaserData);
        return rowsList.size() == 0 ? null : rowsList;
    }

    /**
     * converts the content block received
     *
     * @param imageCount current counter for images
     * @param position iteratorPosition, relative to the current iteration in the current part
     * @return the image count
     */
    protected int convertContentToRow(final ArticleDetailContent content, int imageCount, final int position,
                                      List<AbstractMap.SimpleEntry<ImageSliderAdapter.RowHelperImageSlide, List<? extends ArticleDetailContent>>> rowsList,
                                      final int size, String adKeyword) {
        // Middle banner blocks become ad rows and do not advance the image count.
        if (content.type == ArticleDetailContent.Type.MIDDLE_BANNER) {
            createBannerFromFeedEntry(rowsList, content, position, size, adKeyword);
        } else {
            try {
                // Blocks without images are dropped and not counted, so image numbers stay
                // consecutive.
                if (!isImageContentValid(content)) {
                    return imageCount;
                }
                // The block is cloned so that setting its type and number does not alter the
                // content list that detail still holds.
                ArticleDetailContent image = (ArticleDetailContent) content.clone();
                image.type = ArticleDetailContent.Type.IMAGE;
                image.imageCount = imageCount;
                imageCount++;
                rowsList.add(createSimpleEntry(image, ImageSliderAdapter.ImageSliderRowType.IMAGE));

            } catch (CloneNotSupportedException e) {
                // A failed clone only logs; the block is skipped and the count does not change.
                Log.error("BrigitteImageSliderFragment - error while cloning: ", e);
            }
        }
        return imageCount;
    }

    private void postHeaderCreated(List<AbstractMap.SimpleEntry<ImageSliderAdapter.RowHelperImageSlide, List<? extends ArticleDetailContent>>> rowsList,
                                   ArticleDetail item) {
        addFoldableText(rowsList, item);
    }

    protected void createBannerFromFeedEntry(List<AbstractMap.SimpleEntry<ImageSliderAdapter.RowHelperImageSlide, List<? extends ArticleDetailContent>>> rowsList,
                                             ArticleDetailContent content, int position, int size, String adKeyword) {

        // A banner block that is last in the content list keeps its own middle ad unit but gets
        // the bottom position, so refactorData adds no extra bottom banner after it.
        if (position == size - 1) {
            rowsList.add(createAdRow(getBannerAdUnitCode(detail, content, SternAdvert.AdPosition.MIDDLE), adKeyword,
                    detail.getSharingUrl(), SternAdvert.AdPosition.BOTTOM));
        } else {
            rowsList.add(createAdRow(getBannerAdUnitCode(detail, content, SternAdvert.AdPosition.MIDDLE), adKeyword,
                    detail.getSharingUrl(), SternAdvert.AdPosition.MIDDLE));
        }
    }

    /**
     * second pass on the converted rows
     */
    private void postRefactorData(List<AbstractMap.SimpleEntry<ImageSliderAdapter.RowHelperImageSlide, List<? extends ArticleDetailContent>>> rowsList,
                                  VerticalScrollItemInterface heroTeaserData) {
        // Each row's position is set to its index in the list.
        for (int i = 0; i < rowsList.size(); i++) {
            rowsList.get(i).getKey().position = i;
        }
        if (heroTeaserData != null) {
            rowsList.add(createHeroTeaser(heroTeaserData));
        }
    }

    /**
     * check if the image content given bears correct data
     *
     * @param content the content to verify
     * @return true if it is correct, false otherwise
     */
    private boolean isImageContentValid(final ArticleDetailContent content) {
        // A block counts as an image only if its image list is non-null and non-empty.
        return !(content.images == null || content.images.size() == 0);
    }

    /**
     * create the header block which bears the header data and the number of image blocks
     */
    protected AbstractMap.SimpleEntry<ImageSliderAdapter.RowHelperImageSlide, List<? extends ArticleDetailContent>> createHeader(ArticleDetail item) {
        // The header row holds kicker, headline and teaser of the article; its imageCount is
        // filled in later by refactorData.
        ArticleDetailContent headerData = new ArticleDetailContent();
        headerData.type = ArticleDetailContent.Type.TEXT;
        headerData.kicker = item.getKicker();
        headerData.headline = item.getHeadline();
        // The teaser is read from the article head, which must be present.
        headerData.teaser = item.getHead().getTeaser();

        return createSimpleEntry(headerData, ImageSliderAdapter.ImageSliderRowType.HEADLINE_BLOCK);
    }

    /**
     * create the hero teaser block which is appended at the end of the list
     */
    private AbstractMap.SimpleEntry<ImageSliderAdapter.RowHelperImageSlide, List<? extends ArticleDetailContent>> createHeroTeaser(
            VerticalScrollItemInterface heroTeaserData) {
        // The teaser row copies the text, images and display date of the passed item into a new
        // content object.
        ArticleDetailContent result = new ArticleDetailContent();
        result.kicker = heroTeaserData.getKicker();
        result.headline = heroTeaserData.getHeadline();
        result.teaser = heroTeaserData.getTeaser();
        result.setImage(heroTeaserData.getImages());
        result.displayDate = heroTeaserData.getDisplayDate();

        return createSimpleEntry(result, ImageSliderAdapter.ImageSliderRowType.HERO_TEASER);
    }

    /**
     * test if we have text to display, and if so, display it in a foldable block
     */
    private void addFoldableText(List<AbstractMap.SimpleEntry<ImageSliderAdapter.RowHelperImageSlide, List<? extends ArticleDetailContent>>> rowsList,
                                 ArticleDetail item) {
        // With no article parts, no foldable text row is added.
        List<? extends ArticleDetailContent> fulltext = item.getArticlePart();
        if (fulltext == null || item.getArticlePart().size() == 0) {
            return;
        }

        List<ArticleDetailContent> features = new ArrayList<ArticleDetailContent>();
        for (int i = 0; i < fulltext.size(); i++) {
            ArticleDetailContent fulltextContent = fulltext.get(i);
            // Parts without a type are skipped and do not cause a preceding subheadline to be
            // removed.
            if (fulltextContent.type == null) {
                continue;
            }
            switch (fulltextContent.type) {
                case P:
                    // Paragraphs marked as abstract are left out; other paragraphs fall through
                    // and are kept like subheadlines.
                    if ("abstract".equals(fulltextContent.contentType)) {
                        continue;
                    }
                    //fall through
                case SUBHEADLINE_BRIG:
                    features.add(fulltextContent);
                    break;
                default:
                    // Any other part type drops a subheadline directly before it, since that
                    // subheadline was the last feature added. Example: parts [subheadline, image,
                    // P] end as features [P].
                    if (i > 0 && fulltext.get(i - 1).type == ArticleDetailContent.Type.SUBHEADLINE_BRIG) {
                        features.remove(features.size() - 1);
                    }
                    continue;
            }
        }
        if (features.size() > 0) {
            // The whole text becomes one row whose content list holds all the kept parts.
            rowsList.add(createSimpleListEntry(features, ImageSliderAdapter.ImageSliderRowType.TEXT_FOLDABLE));
        }
    }

    private AbstractMap.SimpleEntry<ImageSliderAdapter.RowHelperImageSlide, List<? extends ArticleDetailContent>> createSimpleListEntry(
            List<? extends ArticleDetailContent> mContent, ImageSliderAdapter.ImageSliderRowType type) {
        // A row pairs a new helper of the given type with the content list as-is.
        return new AbstractMap.SimpleEntry<>(
                new ImageSliderAdapter.RowHelperImageSlide(type), mContent);
    }

    protected final AbstractMap.SimpleEntry<ImageSliderAdapter.RowHelperImageSlide, List<? extends ArticleDetailContent>> createSimpleEntry(
            ArticleDetailContent mContent, ImageSliderAdapter.ImageSliderRowType type) {
        // A single content element is wrapped in an immutable one-element list.
        return new AbstractMap.SimpleEntry<>(
                new ImageSliderAdapter.RowHelperImageSlide(type), Collections.singletonList(mContent));
    }

    /**
     * create the ad row based on params given
     */
    @SuppressWarnings("SameParameterValue") //adPos
    private AbstractMap.SimpleEntry<ImageSliderAdapter.RowHelperImageSlide, List<? extends ArticleDetailContent>> createAdRow(
            AdIdsContainer.AdUnitCode adUnitCode, String adKeyword, final String shareUrl, SternAdvert.AdPosition adPos) {
        //create the banner data
        ImageSliderAdapter.RowHelperImageSlide rowHelper = new ImageSliderAdapter.RowHelperImageSlide(ImageSliderAdapter.ImageSliderRowType.BANNER);
        // The ad position and unit code travel with the row helper, not with the content.
        rowHelper.adPos = adPos;
        rowHelper.adUnitCode = adUnitCode;
        // When the helper reports true, only the top banner row built here gets a keyword.
        if (!AppContext.getAdvertHelper().sendAdKeywordOnlyForTopBanner() || adPos == SternAdvert.AdPosition.TOP) {
            rowHelper.adKeyword = adKeyword;
        }
        // Every banner row gets the article's sharing URL, whatever its position.
        rowHelper.shareUrl = shareUrl;

        // A placeholder content of the banner type gives the row a first element, which the
        // last-image search in refactorData reads.
        ArticleDetailContent word5bannerAd = new ArticleDetailContent();
        word5bannerAd.type = ArticleDetailContent.Type.BANNER_BRIG_IMAGE_SLIDER;
        List<ArticleDetailContent> adRowData = Collections.singletonList(word5bannerAd);
        return new AbstractMap.SimpleEntry<>(rowHelper, adRowData);
    }

    private AdIdsContainer.AdUnitCode getBannerAdUnitCode(final ArticleDetail currentItem,
                                                           final ArticleDetailContent content, SternAdvert.AdPosition position) {
        // A content block supplies its own middle ad unit code; otherwise the code is looked up in
        // the article's ad id container for the given position.
        if (content != null) {
            return content.middle;
        } else {
            return AdvertUtil.getAdUnitCode(currentItem.getAdIdsContainer(), position);
        }
    }

    /**
     * Replaces any earlier listener; null turns notifications off.
     */
    void setOnScrolledListener(OnScrolledListener onScrolledListener) {
        this.onScrolledListener = onScrolledListener;
    }

    /**
     * handle error state
     */
    private void onError() {
    }

    @Override
    public boolean addToBookmarkHelper(BookmarkDetailFragmentHelper bookmarksHelper) {
        // Reports false without using the helper.
        return false;
    }

    /**
     * Callback fired after each scroll delta and again when the list comes to rest.
     */
    interface OnScrolledListener {
        void onScrolled();
    }
}
