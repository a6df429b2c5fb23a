/*
 * Builds the scrolling view of each article page on a detail screen from its parsed detail data,
 * in a header pass and then a complete pass. The complete pass adds head media, teaser, body
 * elements, byline, related articles, adverts and, when allowed, a hero teaser leading to the next
 * item. Most body elements become on-demand loading views whose loaders later create paragraphs,
 * insets, web views or banners. In landscape layout, an inset element can instead be placed inside
 * a wrappable layout with its neighbouring text. State for each page (video counts, related
 * teasers, photo-show sliders kept as fake fragments, and parents of web views that size
 * themselves) lives in sparse arrays keyed by the vertical scroll helper's item position, and is
 * cleared when that helper reports a removed view. Subclasses supply text tags, videos, caption
 * boxes, related row holders and several hooks.
 */
package de.qualatra.android.generic;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.CallSuper;
import androidx.annotation.CheckResult;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.qualatra.android.generic.adapters.ImageSliderAdapter;
import de.qualatra.android.generic.adapters.SectionAdapter;
import de.qualatra.android.generic.adapters.SectionAdapter.RowHelper;
import de.qualatra.android.generic.adapters.imageSliderHolders.HeroTeaser;
import de.qualatra.android.generic.adapters.sectionHolders.AbstractRowHolder;
import de.qualatra.android.generic.adapters.sectionHolders.RowHolderHtmlWidget;
import de.qualatra.android.generic.advert.AdContainerLayout;
import de.qualatra.android.generic.advert.AdvertUtil;
import de.qualatra.android.generic.advert.AutoNativeAdvert;
import de.qualatra.android.generic.advert.InflowAdvert;
import de.qualatra.android.generic.advert.SternAdvert;
import de.qualatra.android.generic.advert.SternDetailAdvert;
import de.qualatra.android.generic.bookmarks.BookmarkDetailFragmentHelper;
import de.qualatra.android.generic.builders.ArticleOpener;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.context.ImageLoaderHelper;
import de.qualatra.android.generic.context.UiComponentContext;
import de.qualatra.android.generic.interfaces.DetailHeaderInterface;
import de.qualatra.android.generic.interfaces.MainActivityInterface;
import de.qualatra.android.generic.interfaces.VerticalScrollItemInterface;
import de.qualatra.android.generic.model.AdIdsContainer;
import de.qualatra.android.generic.model.DetailVideoViewItem;
import de.qualatra.android.generic.model.GujImage;
import de.qualatra.android.generic.model.GujMenuItem;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.model.GujSectionEntry.ArticleType;
import de.qualatra.android.generic.model.itemDetail.ArticleDetail;
import de.qualatra.android.generic.model.itemDetail.ArticleDetailContent;
import de.qualatra.android.generic.model.itemDetail.ArticleDetailContent.Type;
import de.qualatra.android.generic.model.itemDetail.Author;
import de.qualatra.android.generic.model.itemDetail.ContentHtml;
import de.qualatra.android.generic.model.itemDetail.Detail;
import de.qualatra.android.generic.model.itemDetail.DetailHead;
import de.qualatra.android.generic.model.itemDetail.DetailHeadInterface;
import de.qualatra.android.generic.model.itemDetail.DetailInterface;
import de.qualatra.android.generic.model.itemDetail.TagItem;
import de.qualatra.android.generic.navigation.mainNavigationTabs.TabsFragmentPagerAdapter;
import de.qualatra.android.generic.tracking.GA;
import de.qualatra.android.generic.tracking.GA.NavigationEvent;
import de.qualatra.android.generic.ui.view.AbstractButton;
import de.qualatra.android.generic.ui.view.CircularPresetSizeImageView;
import de.qualatra.android.generic.ui.view.OnClickListenerEmpty;
import de.qualatra.android.generic.ui.view.OnDemandLoadingView;
import de.qualatra.android.generic.ui.view.RatgeberHeader;
import de.qualatra.android.generic.ui.view.SternButton;
import de.qualatra.android.generic.ui.view.TagLayout;
import de.qualatra.android.generic.ui.view.VideoViewGroup;
import de.qualatra.android.generic.ui.view.WrappableLayout;
import de.qualatra.android.generic.ui.view.verticalPageScroller.VerticalPageScroller;
import de.qualatra.android.generic.ui.view.video.GujVideoViewGroupInterface;
import de.qualatra.android.generic.util.DateFormatUtil;
import de.qualatra.android.generic.util.IntentUtil;
import de.qualatra.android.generic.util.LayoutUtil;
import de.qualatra.android.generic.util.LinkUtil;
import de.qualatra.android.generic.util.ParsingUtil;
import de.qualatra.android.generic.util.WebUtil;
import de.qualatra.android.generic.web.IFrameWebViewClient;
import de.qualatra.android.generic.web.JsInjectWebViewClient;
import de.qualatra.android.generic.web.ScrollEagerWebView;
import de.velbefen.android.generic.cache.ImageCache;
import de.velbefen.android.generic.ui.view.PresetSizeImageView;
import de.velbefen.android.generic.util.Log;
import de.velbefen.android.generic.util.ToastQueueHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Generic over the fragment, header and detail types, so subclasses receive their own detail type
 * in every hook; it is also the view-removed listener of the vertical scroll helper, which lets it
 * drop per-position state.
 */
@SuppressWarnings({"unused"})
abstract public class DetailFragmentViewHelperAbstract<DETAIL_FRAGMENT extends DetailFragment,
        DETAIL_HEADER extends DetailHeaderInterface, DETAIL extends DetailInterface>
        implements VerticalPageScroller.OnViewRemovedListener {

    protected final LayoutInflater inflater;
    protected final DETAIL_FRAGMENT detailFragment;
    protected final MainActivityInterface activityInterface;
    // Every position argument in this class is an index into this helper's items; it is the only
    // field here that is not final.
    protected VerticalScrollFragmentHelper verticalScrollFragmentHelper;
    protected final UiComponentContext uiComponentContext;
    // Passed on to the image slider factory when a photo-show header is built.
    protected final int viewPagerPosition;
    // Taken from the application context; used for dimensions, strings and grid widths throughout.
    protected final Resources resources;

    // Counts inflated videos per item position; the header pass resets it to zero and
    // increaseInflatedVideosPerArticle raises it.
    private SparseArray<Integer> inflatedVideosCountPerArticle = new SparseArray<>();
    /**
     * Maps related article teasers to their respective article's id
     */
    private Map<String, List<List<? extends GujSectionEntry>>> relatedArticles = new HashMap<>();
    // Photo-show sliders keyed by item position; createPhotoShowHeaderView adds them,
    // onViewRemoved and onFragmentViewDestroyed remove them, and the fragment lifecycle calls
    // below are forwarded to them.
    private SparseArray<FakeFragment> fakeFragments = new SparseArray<>();
    // Parents of web views without preset height, per item position; disableScrolling pins them to
    // their measured height and enableScrolling returns them to WRAP_CONTENT.
    private SparseArray<Set<View>> dynamicWebViews = new SparseArray<>();

    // The scroll helper must be non-null here because it is dereferenced at once, even though
    // several lifecycle methods below check it for null.
    public DetailFragmentViewHelperAbstract(DETAIL_FRAGMENT detailFragment,
                                            LayoutInflater inflater,
                                            VerticalScrollFragmentHelper verticalScrollFragmentHelper,
                                            MainActivityInterface activityInterface,
                                            UiComponentContext uiComponentContext,
                                            int viewPagerPosition) {
        this.inflater = inflater;
        this.detailFragment = detailFragment;
        this.verticalScrollFragmentHelper = verticalScrollFragmentHelper;
        // After this registration the helper calls onViewRemoved for every removed position;
        // onFragmentViewDestroyed unregisters again by passing null.
        this.verticalScrollFragmentHelper.setOnViewRemovedListener(this);
        this.activityInterface = activityInterface;
        this.uiComponentContext = uiComponentContext;
        this.resources = AppContext.context().getResources();
        this.viewPagerPosition = viewPagerPosition;
    }

    /**
     * Return true if your itemDetail is fully parsed and ready, return false if
     * it is not yet ready.
     *
     * @param detailHeaderInterface Current itemDetail received from DetailFragment.
     * @param position              Position of item in VerticalScrollFragmentHelper.
     * @param refreshOnInvalid      If true, on failure detailFragment.onError() will be called.
     * @return True if current itemDetail is ready to be used, else false.
     */
    @CheckResult
    protected boolean canCreateContentView(DetailHeaderInterface detailHeaderInterface,
                                           int position, boolean refreshOnInvalid) {
        // Both headline and article type are required, so a detail that is still loading (e.g.
        // with a null headline) yields false and no view is built.
        if (detailHeaderInterface.getHeadline() == null ||
                detailHeaderInterface.getArticleType() == null) {
            if (refreshOnInvalid) {
                // The message names the article type when it is null; otherwise the missing part
                // must be the headline.
                Log.error(String.format("DetailFragment - current article detail does not " +
                                "have %s", detailHeaderInterface.getArticleType() == null ?
                                "valid ArticleType" : "headline."
                ));
                // The error callback only runs when the caller asked for it; with refreshOnInvalid
                // false the method returns false without side effects.
                detailFragment.onError();
            }
            return false;
        }
        return true;
    }

    protected GlideRequests getGlideRequests() {
        return detailFragment.getGlide();
    }

    // Empty by default; both passes call it before canCreateContentView, so a subclass can repair
    // or complete the detail before it is validated.
    protected void fixItemDetail(DETAIL itemDetail) {
    }

    /**
     * Inflates the header part of the item view, or returns the view already existing for
     * the given position.
     *
     * @param itemDetail                 Current itemDetail received from DetailFragment.
     * @param position                   Position of item in VerticalScrollFragmentHelper.
     * @param refreshOnInvalid           If true, on failure detailFragment.onError() will be called.
     * @param adverts                    Adverts.
     * @param hasSponsoredInfoAnzeigeBox Should show Anzeige mark and grey Ratgeber box.
     * @return Root view of the inflated itemDetail layout
     */
    @CallSuper
    @Nullable
    protected ViewGroup createViewContentHeader(
            DETAIL itemDetail,
            final int position,
            boolean refreshOnInvalid,
            List<AbstractMap.SimpleEntry<AdIdsContainer.AdUnitCode, ? extends SternAdvert>> adverts,
            boolean hasSponsoredInfoAnzeigeBox) {

            // A root already built for this position is returned as is, which also skips
            // fixItemDetail, validation and the video counter reset below.
            ViewGroup root = verticalScrollFragmentHelper.getViewBySectionDataIndex(position);
            if (root != null) {
                return root;
            }

        fixItemDetail(itemDetail);

        if (!canCreateContentView(itemDetail, position, refreshOnInvalid)) {
            return null;
        }

        Log.debug("DetailFragment - createViewContent() - header data");

        // A fresh header build restarts the video count for this position at zero.
        inflatedVideosCountPerArticle.put(position, 0);

        // The concrete header depends on the article type; see inflateDetailHeadView.
        ViewGroup root_header = inflateDetailHeadView(
                itemDetail, refreshOnInvalid, adverts,
                hasSponsoredInfoAnzeigeBox, position
        );

        // The scroll helper recomputes page heights so the new header is measured into the scroll
        // range.
        updateHeight();
        return root_header;
    }

    /**
     * Here's where header views are created. Sub classes will want to override this to create
     * custom views per ArticleType.
     *
     * @param itemDetail                 Current itemDetail received from DetailFragment.
     * @param refreshOnInvalid           If true, on failure detailFragment.onError() will be called.
     * @param adverts                    Adverts.
     * @param hasSponsoredInfoAnzeigeBox Should show Anzeige mark and grey Ratgeber box.
     * @return Root view of the inflated itemDetail layout.
     */
    @CallSuper
    protected ViewGroup inflateDetailHeadView(
            DETAIL itemDetail, boolean refreshOnInvalid,
            List<AbstractMap.SimpleEntry<AdIdsContainer.AdUnitCode, ? extends SternAdvert>> adverts,
            boolean hasSponsoredInfoAnzeigeBox, final int position) {

        ViewGroup root_header;

        // Photo shows get a slider registered as fake fragment for this position; every other type
        // gets the article header, which only STANDARD and EXTERNAL_LINK fill.
        switch (itemDetail.getArticleType()) {
            case PHOTO_SHOW:
                root_header = createPhotoShowHeaderView(false, position);
                break;

            default:
                root_header = createArticleHeaderView(
                        itemDetail,
                        false,
                        position);
                break;
        }
        return root_header;
    }

    /**
     * <p>Full display of the view is here.</p>
     * <p>You don't want to deal with header views here, but if necessary override
     * {@link #inflateDetailCompleteView(ViewGroup, DetailInterface, List, boolean, boolean, int)}
     * to show other views than the default article views.</p>
     *
     * @return Returns the root view that was inflated for given itemDetail.
     */
    @CallSuper
    public ViewGroup createViewContentComplete(DETAIL itemDetail, final int position, boolean refreshOnInvalid) {

        // Runs the same repair and validation as the header pass before anything is added.
        fixItemDetail(itemDetail);

        // abort here if content not yet available
        if (!canCreateContentView(itemDetail, position, refreshOnInvalid)) {
            return null;
        }

        Log.debug("DetailFragment - createViewContent() - complete data");

        // Copies the sharing URL into the scroll item for this position, so the item at that
        // position must exist.
        verticalScrollFragmentHelper.getItem(position).setSharingUrl(itemDetail.getSharingUrl());

        // Adverts
        List<AbstractMap.SimpleEntry<AdIdsContainer.AdUnitCode,
                ? extends SternAdvert>> adverts =
                new ArrayList<>();

        ////////// ROOT AREA //////////////////////////////////////////////

        DetailHeadInterface detailHead = itemDetail.getHead();
        // The head's sponsored flag drives both the Anzeige box argument below and the top advert.
        boolean showSponsoredAdLabel = detailHead.hasSponsoredInfo();

        // Reuses the header root if it already exists, so the complete pass appends its content to
        // the header view rather than building a second root.
        ViewGroup root = createViewContentHeader(itemDetail, position, refreshOnInvalid, adverts, showSponsoredAdLabel);
        // Body content is appended to root; the returned view group is not needed because
        // everything lands inside root.
        inflateDetailCompleteView(root, itemDetail, adverts, showSponsoredAdLabel, refreshOnInvalid, position);

        // A null root means validation failed in the header pass, and nothing else is added.
        if (root == null) {
            return null;
        }

        // photo shows get no adverts
        if (canShowAdditionalContent(itemDetail)) {

            //push Anzeige mark and/or grey Ratgeber box inside root below head img
            Point hasContentAdded = displaySponsoredStuff(detailHead, root, itemDetail);

            // The point returned by displaySponsoredStuff carries two flags: x is 1 when the grey
            // Ratgeber bar was inflated and y is 1 when the ad label was shown, e.g. (1, 0) for a
            // sponsored head with an empty ad label.
            boolean hasGreyRatgeberBar = hasContentAdded.x == 1;
            boolean hasAnzeigeMark = hasContentAdded.y == 1;

            // adjust paddings in area of Anzeige mark and Ratgeber box
            setExtraPaddingInTopArea(root, root.findViewById(R.id.anzeige),
                    hasGreyRatgeberBar, hasAnzeigeMark);

            // adverts

            ////////// TOP ADVERT ////////////////////////////////////////////////////////////
            SternDetailAdvert topAdvert = new SternDetailAdvert(inflater,
                    getTopBannerContainerRoot(root, (DETAIL_HEADER) itemDetail),
                    detailFragment.getAdvertPageHelper(),
                    verticalScrollFragmentHelper, detailHead.hasSponsoredInfo());

            // The top banner's container comes from getTopBannerContainerRoot, which is root
            // unless a subclass changes it.
            topAdvert.setAdPosition(SternAdvert.AdPosition.TOP);
            // The fragment is told when the top banner appears.
            topAdvert.setOnAdShownListener(new AdContainerLayout.OnAdShownListener() {
                @Override
                public void onAdShown() {
                    detailFragment.onAdShown();
                }
            });


            // The list is shared by reference with the advert helper below, so middle banners that
            // on-demand loaders create later also end up in it.
            adverts.add(new AbstractMap.SimpleEntry<>(
                    itemDetail.getAdIdsContainer().top,
                    topAdvert));

            ////////// BOTTOM ADVERT ////////////////////////////////////////////////////////////
            SternDetailAdvert bottomAdvert = new SternDetailAdvert(inflater,
                    root, detailFragment.getAdvertPageHelper(),
                    verticalScrollFragmentHelper);
            // The bottom banner sits directly in root and gets no sponsored flag.
            bottomAdvert.setAdPosition(SternAdvert.AdPosition.BOTTOM);
            adverts.add(new AbstractMap.SimpleEntry<>(
                    itemDetail.getAdIdsContainer().bottom,
                    bottomAdvert));

            //Setup listeners

            DetailFragmentAdvertHelper advertHelper =
                    new DetailFragmentAdvertHelper(adverts,
                            itemDetail.getAdKeyword(),
                            itemDetail.getSharingUrl(),
                            itemDetail.getArticleType(),
                            hasGreyRatgeberBar,
                            hasAnzeigeMark);
            // The advert helper creates the ad views each time this page is shown, hides them when
            // it is hidden and removes the banners when it is removed.
            verticalScrollFragmentHelper.addPageLifeCycleListener(
                    position, advertHelper);
            // The root is relaid out and its whole bounds redrawn after the sponsored views and ad
            // containers were added.
            root.requestLayout();
            root.invalidate(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());

            // The hero teaser is only added when the subclass allows it and a next item exists; it
            // is inflated at the end of root and bound to item position + 1.
            if (canShowHeroTeaser(itemDetail) && !verticalScrollFragmentHelper.isLastItem(position)) {
                inflater.inflate(R.layout.detail_item_hero_teaser, root, true);
                ViewGroup heroTeaserRoot = (ViewGroup) root.findViewById(R.id.hero_teaser);
                // The factory creates the teaser holder on the inflated container; it is marked as
                // placed inside an article before its view is prepared.
                HeroTeaser heroTeaser = AppContext.factory().createNewHeroTeaser(heroTeaserRoot);
                heroTeaser.setIsInArticle(true).newView();

                fillHeroTeaserView(position, heroTeaser);
            }

            // Lets the activity adjust its pager scrolling after the page content changed.
            activityInterface.fixPagerScroll();
            // Callers allowed to report errors also turn off the fragment's refresh on layout
            // change once the complete view exists.
            if (refreshOnInvalid) {
                detailFragment.setRefreshOnLayoutChanged(false);
            }
            // Photo shows never reach this height update, because the slider's own scroll listener
            // updates heights.
            updateHeight();
        }
        return root;
    }

    @CallSuper
    protected ViewGroup inflateDetailCompleteView(ViewGroup root, DETAIL itemDetail,
                                                  List<AbstractMap.SimpleEntry<AdIdsContainer.AdUnitCode, ? extends SternAdvert>> adverts,
                                                  boolean hasSponsoredInfoAnzeigeBox,
                                                  boolean refreshOnInvalid, int position) {
        ViewGroup root_body;
        // Photo shows load their data into the slider stored in the root's tag; every other type
        // gets the article body.
        switch (itemDetail.getArticleType()) {
            case PHOTO_SHOW:
                root_body = createCompletePhotoShowView(root, itemDetail, position);
                break;
            default:
                root_body = createCompleteArticleView(
                        root, itemDetail, adverts, hasSponsoredInfoAnzeigeBox, position);
                break;
        }
        return root_body;
    }

    /**
     * Store amount of inflated videos per article.
     *
     * @param position The position of the itemDetail.
     * @return The amount of videos currently inflated.
     */
    @MainThread
    protected int increaseInflatedVideosPerArticle(final int position) {
        // SparseArray returns null for an absent position, so the first call yields 1; after the
        // header pass reset it to 0, three calls return 1, 2 and 3.
        Integer videoCount = inflatedVideosCountPerArticle.get(position);
        if (videoCount == null) {
            videoCount = 1;
        } else {
            videoCount = videoCount + 1;
        }
        // SparseArray is not synchronized, which is why this counter is restricted to the main
        // thread.
        inflatedVideosCountPerArticle.put(position, videoCount);
        return videoCount;
    }

    /**
     * Show Ratgeber and/or AnzeigeTag and/or grey Ratgeber box in rootItem.
     *
     * @param head     Currently active item head.
     * @param rootItem Current item's root view, usually itemDetail.
     * @param item     Current itemDetail.
     * @return X: hasRatgeberContent? Y: hasAnzeigeTag?
     */
    protected Point displaySponsoredStuff(
            DetailHeadInterface head, ViewGroup rootItem, DETAIL item) {

        // Non-sponsored heads add nothing and yield (0, 0).
        boolean hasSponsoredInfo = head.hasSponsoredInfo();

        int hasRatgeberContent = 0, hasAnzeigeTag = 0;

        if (hasSponsoredInfo) {
            // The Ratgeber header is inflated before the ad label lookup; its result only sets the
            // x flag.
            boolean ratgeberCreated = inflateRatgeber(rootItem, item);
            View anzeigeTag = rootItem.findViewById(R.id.anzeige);

            // The label is shown only when the head has ad label text and the layout contains an
            // anzeige view.
            if (!TextUtils.isEmpty(head.getAdLabel()) && anzeigeTag != null) {
                ((TextView) anzeigeTag).setText(head.getAdLabel());
                anzeigeTag.setVisibility(View.VISIBLE);

                // A boolean resource decides whether sponsored items also get the tinted
                // background on their whole root.
                if (AppContext.context().getResources().getBoolean(
                        R.bool.colour_sponsored_content_background)) {
                    rootItem.setBackgroundResource(R.drawable.detail_sponsored_background);
                }
                hasAnzeigeTag = 1;
            }
            // Converts the creation result into the 0/1 encoding of the point's x value.
            hasRatgeberContent = ratgeberCreated ? 1 : 0;
        }

        return new Point(hasRatgeberContent, hasAnzeigeTag);
    }

    protected void fillHeroTeaserView(final int position, HeroTeaser heroTeaser) {
        // Binds the next item, position + 1; showHeroTeaser returns without binding when the
        // helper has no such item.
        showHeroTeaser(heroTeaser, verticalScrollFragmentHelper.getItem(position + 1), position);
    }

    protected final boolean canShowAdditionalContent(DETAIL itemDetail) {
        // Photo shows are excluded from sponsored content, adverts and the hero teaser.
        return itemDetail.getArticleType() != GujSectionEntry.ArticleType.PHOTO_SHOW;
    }

    /**
     * Fill hero teaser view, onNewHeroTeaserCreated and show item.
     *
     * @param heroTeaser  HeroTeaser view.
     * @param heroItem    Item to show in heroTeaser.
     * @param firstIndex  position of first element inside teaserHeader
     */
    protected void showHeroTeaser(HeroTeaser heroTeaser,
                                  VerticalScrollItemInterface heroItem,
                                  final int firstIndex) {
        // Nothing to show when there is no next item.
        if(heroItem == null)
            return;

        //display content
        heroTeaser.fillData(getGlideRequests(), heroItem);

        //get imageView as indicator
        View imageView = heroTeaser.getImageView();

        // Heights are refreshed first, then the teaser image is handed to the scroll helper as the
        // indicator for position firstIndex.
        verticalScrollFragmentHelper.updateHeights();
        verticalScrollFragmentHelper.onNewHeroTeaserCreated(imageView, firstIndex);

        //make clickable
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false records the click location as the article, while the slider's teaser
                // passes true.
                onHeroTeaserClicked(false);
            }
        });
    }

    protected GujVideoViewGroupInterface getVideoViewItem(DETAIL itemDetail) {
        // A video view item only exists for a DetailHead whose video has a non-empty URL;
        // otherwise null is returned.
        if(itemDetail.getHead() != null) {
            DetailHead head = (DetailHead) itemDetail.getHead();
            if (head.video != null && !TextUtils.isEmpty(head.video.videoUrl)) {
                // The fragment's identity hash is passed along with the video and the detail.
                return new DetailVideoViewItem
                        (head.video, itemDetail,
                                System.identityHashCode(detailFragment));
            }
        }
        return null;
    }

    protected boolean potentiallyCreateHeader(DETAIL itemDetail, ViewGroup root,
                                              boolean showHeadImage, int position) {

        // Only STANDARD and EXTERNAL_LINK get a header; EXTERNAL_LINK uses its own layout through
        // getHeaderLayoutResId.
        switch (itemDetail.getArticleType()) {
            case STANDARD:
            case EXTERNAL_LINK:
                createHeader(root, itemDetail, showHeadImage, position);
                return true;
            // other article types
            default:
                // Logs the first of the type's values to name the unsupported type.
                Log.error(String.format(
                        "Unsupported article type in fragmentDetail: '%s'",
                        itemDetail.getArticleType().getValues()[0]));
                return false;
        }
    }

    /**
     * Create the article header view, mainly headline, kicker and date.
     *
     * @param itemDetail   Current itemDetail received from DetailFragment.
     * @param showHeadImage Show head image.
     * @return ViewGroup The root view the header was inflated into.
     */
    @CheckResult
    private ViewGroup createArticleHeaderView(DETAIL itemDetail, boolean showHeadImage, int position) {
        // Inflated without a parent, so the root's layout params are not taken from any container.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.detail_item, null);
        // Unsupported types still return the bare root, marked with a new Object as its tag.
        if (!potentiallyCreateHeader(itemDetail, root, showHeadImage, position)) {
            root.setTag(new Object());
        }
        return root;
    }

    /**
     * inflate grey Ratgeber bar in itemDetail using ratgeberBar_layout
     *
     * @param root       Root view of item.
     * @param itemDetail Current itemDetail.
     */
    protected boolean inflateRatgeber(ViewGroup root, DETAIL itemDetail) {
        DetailHeadInterface head = itemDetail.getHead();
        // The Ratgeber header is attached into root; a non-null result means it was created.
        return RatgeberHeader.inflateRatgeberHeader(inflater,
                root, true,
                head.getSubNavigationHeadline(),
                head.getSponsoredByFullTitle()) != null;
    }

    /**
     * Load head image.
     *
     * @param root       Root view containing the image view.
     * @param images     List of images representing the image.
     * @param itemDetail Article detail.
     */
    protected void loadHeadImage(ViewGroup root, List<GujImage> images,
                                 DetailHeaderInterface itemDetail, int position) {
        PresetSizeImageView imageView = (PresetSizeImageView) root.findViewById(R.id.image);
        // With images present, the head image is loaded at fixed size as head image, with the
        // standard-article flag taken from the article type.
        if (imageView != null && images != null && images.size() > 0) {
            boolean headImage = true;
            loadImage(imageView, images, false, true, headImage,
                    itemDetail.getArticleType() == GujSectionEntry.ArticleType.STANDARD,
                    itemDetail);
        } else if (imageView != null) {
            // Without images, landscape standard articles show a placeholder and others hide the
            // image view; a layout without an image view is left alone.
            handleNoHeadImage(root, imageView, itemDetail);
        }
    }

    /**
     * Method will fill root with article content.
     *
     * @param root                       Root view of the item.
     * @param itemDetail                 Current itemDetail received from DetailFragment.
     * @param adverts                    Adverts.
     * @param hasSponsoredInfoAnzeigeBox Should show Anzeige mark and grey Ratgeber box.
     * @return ViewGroup
     */
    @SuppressLint("WrongViewCast")
    protected ViewGroup createCompleteArticleView(ViewGroup root,
                                                  DETAIL itemDetail,
                                                  List<AbstractMap.SimpleEntry<AdIdsContainer.AdUnitCode, ? extends SternAdvert>> adverts,
                                                  boolean hasSponsoredInfoAnzeigeBox,
                                                  int position) {
        // The cast means this body path requires the detail to be an ArticleDetail.
        ArticleDetail articleDetail = (ArticleDetail) itemDetail;
        List<? extends ArticleDetailContent> contents = articleDetail.getContent();

        boolean loadHeadImageAndCaption = false;
        // Head media priority: video, then iframe, then the head image, which
        // shouldAssignHeadImage allows by default.
        if (hasVideoHeader(itemDetail)) {
            //Create head video instead of image
            createVideoHeaderFully(root, itemDetail, position);
        } else if (hasIFrameHeader(itemDetail)) {
            createIFrameHeaderFully(root, itemDetail, position);
        } else {
            // Only the image branch decides about the head image; video and iframe heads skip it.
            loadHeadImageAndCaption = shouldAssignHeadImage(articleDetail, verticalScrollFragmentHelper.isFirstItem(position));
        }

        // image
        if (loadHeadImageAndCaption) {
            // Loads the head image into the image view of the header layout.
            assignHeadImage(root, articleDetail, position);
        }

        // teaser text
        createTeaser(
                inflater, root, articleDetail.getHead().getTeaser(),
                itemDetail);

        // External-link articles end after the open button and get no body, byline, related
        // articles or under-content elements.
        if (articleDetail.articleType == GujSectionEntry.ArticleType.EXTERNAL_LINK) {
            createExternalLink(inflater, root, articleDetail);
            return root;
        }

        // Lets subclasses drop or change body elements before they are parsed.
        filterArticleContent(contents);
        // paragraphs and insets
        parseArticleContent(contents, inflater, root, itemDetail, adverts,
                hasSponsoredInfoAnzeigeBox, position);

        // The byline block also sets the bottom margin of the preceding child to zero.
        createAgencyByline(root, itemDetail);

        // Subclass hook placed after the byline and before related articles.
        postShareViewCreated(inflater, root, itemDetail, adverts, hasSponsoredInfoAnzeigeBox, contents);

        // related articles
        if (articleDetail.related != null && articleDetail.related.size() > 0) {
            // The box is only built when related entries exist; invalid entries are removed before
            // inflation.
            createRelatedArticlesBox(inflater, root,
                    articleDetail.related, false, adverts, itemDetail,
                    articleDetail.getRelatedArticlesHeadline());
        }

        // Under-content elements are parsed after the related box, with the same adverts list and
        // sponsored flag.
        parseArticleContent(articleDetail.underContent, inflater, root, itemDetail,
                adverts, hasSponsoredInfoAnzeigeBox, position);

        // Subclasses append their own views after everything else.
        postRelatedArticlesCreated(inflater, root, articleDetail);

        return root;
    }

    // Empty by default; it receives the same list that is parsed next, so changes to it show up in
    // the body.
    protected void filterArticleContent(List<? extends ArticleDetailContent> contents) {
    }

    // Empty by default; runs after the byline and before related articles.
    protected void postShareViewCreated(LayoutInflater inflater, ViewGroup root, DETAIL itemDetail,
                                        List<AbstractMap.SimpleEntry<AdIdsContainer.AdUnitCode, ? extends SternAdvert>> adverts,
                                        boolean hasSponsoredInfoAnzeigeBox,
                                        List<? extends ArticleDetailContent> contents) {
    }

    protected abstract void postRelatedArticlesCreated(LayoutInflater inflater, ViewGroup root,
                                                       Detail detail);

    protected boolean hasVideoHeader(DETAIL itemDetail) {
        // Only a DetailHead with a non-empty video URL counts as a video header.
        boolean isDetailHead = itemDetail.getHead() instanceof DetailHead;
        boolean isVideo = isDetailHead && ((DetailHead) itemDetail.getHead()).video != null &&
                !TextUtils.isEmpty(((DetailHead) itemDetail.getHead()).video.videoUrl);

        return isVideo;
    }

    private boolean hasIFrameHeader(DETAIL item) {
        boolean isDetailHead = item.getHead() instanceof DetailHead;
        // Same rule as the video check, using the iframe src instead of the video URL.
        boolean isIFrame = isDetailHead && ((DetailHead) item.getHead()).iframe != null &&
                !TextUtils.isEmpty(((DetailHead) item.getHead()).iframe.src);

        return isIFrame;
    }

    /**
     * Replaces the content of the header's video-or-image root with the head video of the
     * item and notifies {@link #onVideoHeaderCreated} once the video view is created.
     *
     * @param imageContainer Root view of the item containing the video-or-image root.
     * @param detailData     The newly updated detailData
     * @param firstIndex     Position of the item.
     */
    protected void createVideoHeaderFully(ViewGroup imageContainer,
                                          DETAIL detailData,
                                          int firstIndex) {
        ViewGroup rootInHeader = (ViewGroup) imageContainer.findViewById(
                R.id.detail_video_or_image_root);
        // Heads that are not DetailHead instances are logged and leave the container unchanged.
        if (detailData.getHead() == null || !(detailData.getHead() instanceof DetailHead)) {
            Log.error("CreateVideoHeader - head is null or not instance of DetailHead");
            return;
        }

        final DetailHead head = (DetailHead) detailData.getHead();
        // A missing video or empty URL is logged as an error and nothing is replaced.
        if(head.video == null || TextUtils.isEmpty(head.video.videoUrl)) {
            Log.error("CreateVideoHeader - head.video or head.video.videoUrl is null");
            return;
        } else {
            ArticleDetailContent video = head.video;

            // Clears the image content of the header container before the video is inserted.
            rootInHeader.removeAllViews();
            // The last argument marks this as the head video rather than a body video.
            VideoViewGroup videoViewRoot = createInsetBrightcoveVideo(inflater,
                    rootInHeader,
                    video,
                    detailData, detailData.getContentId(), firstIndex, true);
            // The hook only runs when the subclass actually created a video view.
            if (videoViewRoot != null) {
                onVideoHeaderCreated(imageContainer, videoViewRoot, video, detailData);
            }
        }
    }

    // Empty by default; receives the whole item root as well as the video view.
    protected void onVideoHeaderCreated(ViewGroup root, VideoViewGroup videoViewRoot,
                                        ArticleDetailContent video, DETAIL itemDetail) {
    }

    protected ViewGroup createIFrameHeaderFully(ViewGroup root, DETAIL detail, int firstIndex) {
        // Makes the video-or-image container visible and clears it before the iframe is added.
        ViewGroup videoOrImgRoot = (ViewGroup) root.findViewById(R.id.detail_video_or_image_root);
        videoOrImgRoot.setVisibility(View.VISIBLE);
        videoOrImgRoot.removeAllViews();

        // In landscape, the upper header section is inflated into this container and the headline
        // block is filled by looking up its views in the whole root.
        if (detailFragment.useLandscapeLayout()) {
            inflater.inflate(R.layout.detail_item_header_upper_section, videoOrImgRoot, true);

            createHeadlineBlock(root, detail, false, firstIndex);
        }

        DetailHead head = (DetailHead) detail.getHead();
        boolean isYouTubeVideo = "youtube".equals(head.iframe.contentType);
        // show it always full width
        boolean showFullWidth = true;
        // The header iframe gets no client settings and is shown at full width.
        createInsetIFrame(videoOrImgRoot, head.iframe, null, firstIndex, showFullWidth);

        // Removes the bottom margin of the last view in the container, the iframe block.
        changeLastChildBottomMargin(videoOrImgRoot, 0);
        return videoOrImgRoot;
    }

    /**
     * Assigns the head image to the item using {@link #loadHeadImage}, falling back to the
     * images of the detail itself if no head image content is given.
     *
     * @param rootItemReference      rootItem, preset and displays given images in imageViews.
     * @param detail Fragments article detail containing article informations.
     * @param position  Item position in VerticalScrollview.
     */
    protected void assignHeadImage(final ViewGroup rootItemReference, ArticleDetail detail,
                                   int position) {

        boolean fallbackToNormalHeadImage = false;
        // By default the head images come from the DetailHead's image element; subclasses can
        // change the source.
        ArticleDetailContent headImages = findHeadImages(detail);
        if(headImages != null) {
            loadHeadImage(rootItemReference, headImages.images, detail, position);

            final PresetSizeImageView headImageView =
                    (PresetSizeImageView) rootItemReference.findViewById(R.id.image);

            // Set to visible after loading, which overrides a hide done by handleNoHeadImage for
            // an empty image list.
            headImageView.setVisibility(View.VISIBLE);

            //invoke article specific method to handle asset more specifically if needed
            extensiblePostHeadImageLoaded(headImageView, headImages, detail,
                    detail.getArticleType());
            // The caption box is created as a head image caption.
            createImageCaptionBox(rootItemReference, headImages,true);
        } else
            fallbackToNormalHeadImage = true;

        // Without a head image element, the detail's own images are used; when that list is empty
        // too, handleNoHeadImage decides.
        if(fallbackToNormalHeadImage) {
            //look for gujImages in root detail
            loadHeadImage(rootItemReference, detail.images, detail, position);
        }
    }

    // Default accepts every article, first item or not.
    protected boolean shouldAssignHeadImage(ArticleDetail detail, boolean isFirst) {
        return true;
    }

    // Assumes a DetailHead; the image element may be null, which selects the fallback in
    // assignHeadImage.
    protected ArticleDetailContent findHeadImages(ArticleDetail detail) {
        return ((DetailHead) detail.getHead()).image;
    }

    // Private and empty, so loaded head images trigger nothing; onImageLoaded is the overridable
    // hook for other images.
    private void onHeadImageLoaded(String link, Bitmap bitmap,
                                   final String articleId, GujSectionEntry.ArticleType articleType) {
    }

    // Empty by default; called for inset images and related row images once their bitmaps are set.
    protected void onImageLoaded(String link, Bitmap bitmap,
                                  final String articleId, GujSectionEntry.ArticleType articleType) {
    }

    /**
     * Hook called after the head image of an article was assigned.
     *
     * @param view        Head image view.
     * @param gujImages   Head image content.
     * @param detail      Article informations.
     * @param articleType Article type.
     */
    protected void extensiblePostHeadImageLoaded(PresetSizeImageView view,
                                                 ArticleDetailContent gujImages,
                                                 ArticleDetail detail,
                                                 GujSectionEntry.ArticleType articleType) {

    }

    /**
     * Parses the given contents into views inside the root view.
     *
     * @param contents      Article body informations.
     * @param itemProvider  Layout inflater.
     * @param rootItemReference     Root view of item.
     * @param detail Newly received article detail.
     * @param adverts       Advert views that were inflated by the detail fragment.
     * @param hasRatgeberBox          Should show Ratgeber and Anzeige mark.
     */
    protected void parseArticleContent(List<? extends ArticleDetailContent> contents,
                                       LayoutInflater itemProvider,
                                       ViewGroup rootItemReference,
                                       DETAIL detail,
                                       List<AbstractMap.SimpleEntry<AdIdsContainer.AdUnitCode, ? extends SternAdvert>> adverts,
                                       boolean hasRatgeberBox, int position) {

        // A null list means no elements to add.
        if (contents == null) {
            return;
        }

        // The loop index is replaced by the index each item reports as consumed, so wrapped
        // elements are skipped: a paragraph at 3 wrapped with an image at 4 and text at 5 and 6
        // returns 6, and the loop continues at 7.
        for (int i = 0; i < contents.size(); i++) {
            ArticleDetailContent content = contents.get(i);
            //skip contents without type
            if (content.type == null) {
                continue;
            }

            // Element types without a case only log an error and consume just their own index.
            i = parseArticleContentItem(content, contents, itemProvider,
                                        rootItemReference, detail, i, adverts,
                                        hasRatgeberBox, position);

        }

    }


    /**
     * Creates the view for a single content element.
     *
     * @return Index of the last content element that was consumed.
     */
    @CallSuper
    protected int parseArticleContentItem(final ArticleDetailContent content,
                                          final List<? extends ArticleDetailContent> contents,
                                          final LayoutInflater itemProvider,
                                          final ViewGroup rootItem,
                                          DETAIL itemDetail,
                                          int index,
                                          List<AbstractMap.SimpleEntry<AdIdsContainer.AdUnitCode,
                                                  ? extends SternAdvert>> adverts,
                                          boolean hasRatgeberBox, int position) {

        // Each case appends at most one view to rootItem, mostly an on-demand view whose loader
        // builds the content later.
        switch (content.type) {
            case P: {
                // Paragraphs without children add nothing.
                if (content.children != null && content.children.size() > 0) {

                    //in landscape, a following inset element gets wrapped with text
                    if (detailFragment.useLandscapeLayout()
                            && index < contents.size() - 1) {
                        // In landscape, a paragraph followed by an inset element becomes the first
                        // wrapped text; scanning continues behind the inset at index + 2.
                        int nextIndex = index + 1;
                        boolean isInsetContent = isInsetElementType(contents.get(nextIndex));
                        if (isInsetContent) {
                            ArrayList<ArticleDetailContent> textElementsToWrap =
                                    new ArrayList<>();

                            textElementsToWrap.add(content);
                            // For example, with this paragraph at 3 and an image at 4, collection
                            // starts at 5 and the returned index is the last text element
                            // consumed.
                            index = createInsetElementWrappedWithText(index + 2, rootItem,
                                    contents, textElementsToWrap, contents.get(nextIndex),
                                    itemDetail instanceof ArticleDetail ?
                                            (ArticleDetail) itemDetail : null, position);
                            return index;
                        }
                    }

                    // The on-demand view is added now to keep body order, while the paragraph is
                    // created when the loader runs.
                    final OnDemandLoadingView onDemandView = inflateOnDemandLoadingView(rootItem);
                    onDemandView.setLoader(() -> createParagraph(itemProvider, onDemandView, content));
                }
                break;
            }

            case SUBHEADLINE_BRIG:
                // Subheadlines with empty text are skipped; otherwise they follow the same
                // landscape wrapping rule as paragraphs.
                if (!TextUtils.isEmpty(content.headline)) {
                    //in landscape, a following inset element gets wrapped with text
                    if (detailFragment.useLandscapeLayout()
                            && index < contents.size() - 1) {
                        int nextIndex = index + 1;
                        boolean isInsetContent = isInsetElementType(contents.get(nextIndex));
                        if (isInsetContent) {
                            ArrayList<ArticleDetailContent> textElementsToWrap =
                                    new ArrayList<>();
                            textElementsToWrap.add(content);
                            index = createInsetElementWrappedWithText(index + 2, rootItem,
                                    contents, textElementsToWrap, contents.get(nextIndex),
                                    itemDetail instanceof ArticleDetail ?
                                            (ArticleDetail) itemDetail : null, position);
                            return index;
                        }
                    }

                    // Subheadlines are rendered as unformatted headline paragraphs when loaded.
                    final OnDemandLoadingView onDemandView = inflateOnDemandLoadingView(rootItem);
                    onDemandView.setLoader(() -> createSubHeadline(itemProvider, onDemandView, content));
                }
                break;
            case IFRAME: {
                // If the body iframe is also the header iframe, leave this part
                if (((DetailHead)itemDetail.getHead()).iframe != null
                        && ((DetailHead)itemDetail.getHead()).iframe.src != null
                        && ((DetailHead)itemDetail.getHead()).iframe.src.equals(content.src)) {
                    // A body iframe with the same src as the header iframe is skipped so it is not
                    // shown twice.
                    return index;
                }

                //in landscape, iframes with a height get wrapped with the following text
                if(detailFragment.useLandscapeLayout()
                        && content.height > 0
                        && index < contents.size() - 1) {
                    // In landscape, an iframe with a known height is wrapped with the text after
                    // it, and scanning starts at the next element.
                    int nextIndex = index + 1;
                    boolean isInsetContent = isWrappableTextContent(contents.get(nextIndex));
                    if (isInsetContent) {
                        // No text is collected in advance here, so the inset itself comes first
                        // and the following texts wrap it.
                        index = createInsetElementWrappedWithText(
                                nextIndex, rootItem, contents, null, content,
                                itemDetail instanceof ArticleDetail ?
                                        (ArticleDetail) itemDetail : null, position);
                        return index;
                    }
                }

                // Unloadable on-demand views may drop their content and reload it later; all
                // web-view-based elements here are marked this way.
                final OnDemandLoadingView onDemandView = inflateOnDemandLoadingView(rootItem);
                onDemandView.setIsUnloadable();
                onDemandView.setLoader(() -> createInsetElement(itemProvider,
                        onDemandView, content,
                        itemDetail instanceof ArticleDetail ?
                                (ArticleDetail) itemDetail : null,
                        position));
                break;
            }
            // These four types are wrapped with following text in landscape; otherwise they fall
            // through to the HTML case and load on demand.
            case IMAGE:
            case VIDEO:
            case PHOTOSHOW:
            case TEXT_SLIDER:
                //in landscape, inset elements get wrapped with the following text
                if(detailFragment.useLandscapeLayout()
                        && index < contents.size() - 1) {
                    int nextIndex = index + 1;
                    boolean isInsetContent = isWrappableTextContent(contents.get(nextIndex));
                    if (isInsetContent) {
                        index = createInsetElementWrappedWithText(
                                nextIndex, rootItem, contents, null, content,
                                itemDetail instanceof ArticleDetail ?
                                        (ArticleDetail) itemDetail : null, position);
                        return index;
                    }
                }
                // otherwise loaded on demand like HTML elements
            case HTML: {
                // Shared by HTML and unwrapped inset types; the element is created by
                // createInsetElement when the view loads.
                final OnDemandLoadingView onDemandView = inflateOnDemandLoadingView(rootItem);
                onDemandView.setIsUnloadable();
                // When the app can invert colours, the content is rebuilt on a colour change.
                onDemandView.setReloadOnColourChange(AppContext.canAppInvertColours());
                onDemandView.setLoader(() -> createInsetElement(itemProvider,
                        onDemandView, content, itemDetail, position));
                break;
            }
            // Twitter, Pinterest, Imgur, widget, HTML widget and link list elements all load
            // lazily into unloadable views.
            case TWITTER: {
                final OnDemandLoadingView onDemandView = inflateOnDemandLoadingView(rootItem);
                onDemandView.setIsUnloadable();
                onDemandView.setLoader(() -> createTwitterElement(itemProvider,
                        onDemandView, content, position));
                break;
            }
            case PINTEREST: {
                final OnDemandLoadingView onDemandView = inflateOnDemandLoadingView(rootItem);
                onDemandView.setIsUnloadable();
                onDemandView.setLoader(() -> createPinterestElement(itemProvider,
                        onDemandView, content, position));
                break;
            }
            case IMGUR: {
                final OnDemandLoadingView onDemandView = inflateOnDemandLoadingView(rootItem);
                onDemandView.setIsUnloadable();
                onDemandView.setLoader(() -> createImgurElement(itemProvider,
                        onDemandView, content, position));
                break;
            }
            // Widget elements take their social network name from the content type.
            case WIDGET_ELEMENT: {
                final OnDemandLoadingView onDemandView = inflateOnDemandLoadingView(rootItem);
                onDemandView.setIsUnloadable();
                onDemandView.setLoader(() -> createWidgetElement(onDemandView, content, position));
                break;
            }
            // HTML widgets size from the element's height if it is positive, else from their
            // measured HTML.
            case HTML_WIDGET: {
                final OnDemandLoadingView onDemandView = inflateOnDemandLoadingView(rootItem);
                onDemandView.setIsUnloadable();
                onDemandView.setLoader(() -> createHtmlWidget(itemProvider, onDemandView, content, position));
                break;
            }
            // Link lists without children create no view when loaded.
            case LINK_LIST: {
                final OnDemandLoadingView onDemandView = inflateOnDemandLoadingView(rootItem);
                onDemandView.setIsUnloadable();
                onDemandView.setLoader(() -> createLinkList(onDemandView, content));
                break;
            }
            case BRIGHTCOVE_VIDEO: {
                // Videos without URL are dropped.
                if (TextUtils.isEmpty(content.videoUrl)) {
                    return index;
                }

                // A body video with the same URL as the header video is skipped so it is not shown
                // twice.
                if (((DetailHead)itemDetail.getHead()).video != null
                        && ((DetailHead)itemDetail.getHead()).video.videoUrl != null
                        && ((DetailHead)itemDetail.getHead()).video.videoUrl.equals(content.videoUrl)) {
                    //The video is already shown in the head
                    return index;
                }


                // Unlike the web-view elements, the video's on-demand view is not marked
                // unloadable.
                final OnDemandLoadingView onDemandView = inflateOnDemandLoadingView(rootItem);
                onDemandView.setLoader(() -> createInsetBrightcoveVideo(itemProvider,
                        onDemandView, content, itemDetail,
                        AppContext.link().getItemDetailSrc(itemDetail), position, false));
                break;
            }

            // Text elements are handled by the subclass, together with the detail's source link.
            case TEXT: {
                final OnDemandLoadingView onDemandView = inflateOnDemandLoadingView(rootItem);
                onDemandView.setLoader(() -> handleTextTag(
                        itemProvider, onDemandView, content,
                        AppContext.link().getItemDetailSrc(itemDetail)));
                break;

            }
            // Anchors are added right away as zero-height views, not through an on-demand view.
            case ANCHOR: {
                createTextAnchor(rootItem, content);
                break;
            }
            // Middle banners add their advert to the shared adverts list only when the loader
            // runs.
            case MIDDLE_BANNER: {
                final OnDemandLoadingView onDemandView = inflateOnDemandLoadingView(rootItem);
                onDemandView.setLoader(() -> createMiddleBanner(content,
                        itemProvider, onDemandView,
                        itemDetail,
                        adverts, hasRatgeberBox, contents));
                break;
            }
            // Unknown types are logged with the detail's source link and produce no view.
            default:
                Log.error(String.format(
                        "Detail item #%s: Unknown root tag: '%s'",
                        AppContext.link().getItemDetailSrc(itemDetail),
                        content.type));
        }

        // Every non-wrapping case consumes only its own element.
        return index;
    }

    protected abstract void handleTextTag(LayoutInflater inflater, ViewGroup root,
                                          ArticleDetailContent content, String itemDetailSrc);

    protected OnDemandLoadingView inflateOnDemandLoadingView(ViewGroup rootItem) {
        // Inflated with rootItem as parent for its layout params but not attached, then added
        // explicitly at the end of rootItem.
        OnDemandLoadingView onDemandView =
                (OnDemandLoadingView) inflater.inflate(R.layout.detail_item_on_demand_view,
                        rootItem, false);
        // The order of addView calls keeps the body order, even though the content of each view is
        // created later.
        rootItem.addView(onDemandView);
        return onDemandView;
    }

    private boolean isWrappableTextContent(final ArticleDetailContent content) {
        // Only paragraphs and subheadlines can wrap around an inset element.
        return (content.type == Type.P
                || content.type == Type.SUBHEADLINE_BRIG);
    }

    /**
     * Collects the wrappable text elements starting at <code>pos</code> and creates the inset
     * element wrapped with these texts.
     *
     * @param pos                 Index of the first content element to check.
     * @param rootItem            Root view to add the layout to.
     * @param contents            All content elements.
     * @param textElementsWrapped Text elements already collected, may be null.
     * @param insetElement        Inset element that will be inflated.
     * @param itemDetail          Current article detail.
     * @return Index of the last content element that was consumed.
     */
    protected int createInsetElementWrappedWithText(int pos, ViewGroup rootItem,
                                                    List<? extends ArticleDetailContent> contents,
                                                    List<ArticleDetailContent> textElementsWrapped,
                                                    ArticleDetailContent insetElement,
                                                    ArticleDetail itemDetail,
                                                    int firstIndex) {

        // Texts already collected by the caller are reused; the list is extended in place.
        List<ArticleDetailContent> textElements =
                (textElementsWrapped == null) ? new ArrayList<>() : textElementsWrapped;

        // The scan ends at the end of the list or at the first element that is not added.
        while (pos < contents.size()) {

            final ArticleDetailContent content = contents.get(pos);

            if(isWrappableTextContent(content)) {

                // The last element of the list is added whenever it is wrappable text, and the
                // scan stops.
                if(pos == contents.size() -1) {
                    textElements.add(content);
                    break;
                }

                int nextIndex = pos + 1;
                // Text is added when the next element is not an inset and this would not follow a
                // lone subheadline with another subheadline, when nothing is collected yet, or
                // when a lone subheadline is followed by non-headline text; for example, with P at
                // 5, P at 6 and an image at 7, only P 5 is taken, because P 6 already precedes the
                // next inset.
                if((!isInsetElementType(contents.get(nextIndex))
                        && (!hasOnlySingleHeadlineElement(textElements) || !isHeadlineElement(content)))
                        || textElements.size() == 0
                        || (hasOnlySingleHeadlineElement(textElements) && !isHeadlineElement(content))) {
                    textElements.add(content);
                    pos = nextIndex;
                    continue;
                }
            }
            // Stepping back one leaves the element at pos, the next inset's text or a non-text
            // element, to the caller's loop increment.
            pos--; //the element at pos is handled by the caller's next iteration
            break;
        }

        // The collected texts are created synchronously here, not through on-demand views.
        createLandscapeParagraphWithInsetElement(inflater, rootItem, textElements, insetElement,
                itemDetail, firstIndex);

        // The index of the last consumed element, or the start index minus one when nothing was
        // collected.
        return pos;
    }

    private boolean hasOnlySingleHeadlineElement(List<? extends ArticleDetailContent> textElements) {
        // True only for a list holding exactly one subheadline.
        return textElements.size() == 1 && isHeadlineElement(textElements.get(0));
    }

    private boolean isHeadlineElement(ArticleDetailContent content) {
        return content.type == Type.SUBHEADLINE_BRIG;
    }

    /**
     * Creates the inset element wrapped with the given text elements.
     *
     * @param textElements A list of textElements.
     */
    private void createLandscapeParagraphWithInsetElement(
            LayoutInflater inflater, ViewGroup root,
            List<ArticleDetailContent> textElements, ArticleDetailContent insetElement,
            ArticleDetail itemDetail, int firstIndex) {

        // Without texts the inset element is added to root on its own.
        if(textElements == null || textElements.size() == 0) {
            //no need to wrap inset element by wrappable layout
            createInsetElement(inflater, root, insetElement,itemDetail, firstIndex);
            return;
        }

        // The layout is created and initialised before the inset element is inflated into it.
        WrappableLayout wrappableLayout = new WrappableLayout(uiComponentContext);
        wrappableLayout.init();

        // The inset view is created with the wrappable layout as its parent.
        View insetElementView = createInsetElement(inflater, wrappableLayout,
                insetElement, itemDetail, firstIndex);

        // if the inset element could not be created, add the texts without wrapping
        if(insetElementView == null) {

            // When the inset could not be created, its paragraphs and subheadlines are added to
            // root directly and the wrappable layout is left out of the hierarchy.
            for (ArticleDetailContent childContent : textElements) {

                switch (childContent.type) {
                    case P:
                        createParagraph(inflater, root, childContent);
                        break;
                    case SUBHEADLINE_BRIG:
                        createSubHeadline(inflater, root, childContent);
                        break;
                }
            }

            return;
        }

        // Alignment depends on the inset type; the gutter and the inset width come from resources
        // and the grid.
        wrappableLayout.setWrappedElement(insetElementView, false,
                getAlignment(insetElement.type),
                resources.getDimensionPixelSize(R.dimen.column12Gutter),
                getInsetElementWidth(insetElement.type));

        // Added to root before its texts, which are appended below.
        root.addView(wrappableLayout);

        ParagraphParserHelper parserHelper = new ParagraphParserHelper();

        for (ArticleDetailContent childContent : textElements) {

            // true wraps inner paragraphs in p tags; see ParagraphParserHelper.
            parserHelper.setParagraphData(childContent, true);

            String parsedParagraph = parserHelper.getParsedParagraph();
            boolean isHeadline = parserHelper.isJustParsedParagraphHeadline();

            // Empty results and a result of a single space add no text.
            if (TextUtils.isEmpty(parsedParagraph) ||  (" ").equalsIgnoreCase(parsedParagraph))
                continue;

            //REMOVE HTML Line BREAKS
            parsedParagraph =
                    ParsingUtil.removeDangerousCharacters(
                            ParsingUtil.removeExcessiveLineBreaks(parsedParagraph)
                    );

            // Converted to a spannable only after excessive line breaks and characters filtered by
            // ParsingUtil are removed.
            Spannable content = AppContext.link().fromHtml(parsedParagraph);
            if (isHeadline) {
                // Subheadlines lose their HTML styling and keep plain text.
                content = Spannable.Factory.getInstance().newSpannable(content.toString());
            }

            // Each text uses the subheadline or text layout, the outer text margin and the line
            // spacing multiplier for its kind.
            wrappableLayout.addText(isHeadline ? R.layout.detail_item_subheadline
                            : R.layout.detail_item_text,
                    content,
                    AppContext.context().getResources()
                            .getDimensionPixelSize(R.dimen.column12OuterMarginText),
                    getDefaultLineSpacingMultiplier(isHeadline),
                    uiComponentContext,
                    activityInterface, verticalScrollFragmentHelper);
        }


        // The layout is created once all texts are added.
        wrappableLayout.createLayout();
    }

    /**
     * Get Alignment of the inset element depending on the created type
     */
    protected WrappableLayout.InsetElementAlignType getAlignment(Type insetElementType) {
        // Iframes, images and text sliders sit on the left; videos, photo shows and all other
        // types sit on the right.
        switch (insetElementType) {
            case IFRAME:
            case IMAGE:
            case TEXT_SLIDER:
                return WrappableLayout.InsetElementAlignType.LEFT;
            case VIDEO:
            case PHOTOSHOW:
            default:
                return WrappableLayout.InsetElementAlignType.RIGHT;
        }
    }

    protected int getInsetElementWidth(Type insetElementType) {
        // The width comes from the inset grid type and the display width; subclasses may vary it
        // by type.
        return LayoutUtil.getColumnWidthInPx(getInsetElementGridType(),
                detailFragment.getDisplayWidth(), resources);
    }

    private LayoutUtil.GridType getInsetElementGridType() {
        // Phones use the phone landscape inset grid in any orientation; tablets pick the grid by
        // orientation.
        if (AppContext.isPhone()) {
            return LayoutUtil.GridType.INSET_PHONE_LAND;
        } else {
            if(detailFragment.isLandscape()) {
                return LayoutUtil.GridType.INSET_TAB_LAND;
            }
            return LayoutUtil.GridType.INSET_TAB_PORT;
        }
    }

    /**
     * Whether the content is an inset element that can be wrapped with text. Iframes only
     * count if they have a height.
     */
    protected boolean isInsetElementType(ArticleDetailContent content) {
        // Iframes count as inset elements only with a positive height; null content or type counts
        // as no inset.
        if(content != null && content.type != null) {
            switch(content.type) {
                case IFRAME:
                    if(content.height > 0)
                        return true;
                    return false;
                case IMAGE:
                case VIDEO:
                case PHOTOSHOW:
                case TEXT_SLIDER:
                case TEASER_BOX_STERN:
                    return true;
                default:
                    return false;
            }
        }
        return false;
    }

    /**
     * Can be overwritten if needed to create inset element in another
     * way.
     *
     * @return The created inset view or null.
     */
    protected View createInsetElement(LayoutInflater inflater, ViewGroup rootItem,
                                      ArticleDetailContent insetElement,
                                      DetailInterface itemDetail, int index) {

        // Elements without type create nothing.
        if(insetElement.type == null)
            return null;

        View insetView;

        switch (insetElement.type) {
            // Iframes created here get no client settings and are not full width.
            case IFRAME:
                insetView = createInsetIFrame(rootItem, insetElement,null, index, false);
                break;
            case IMAGE:
                insetView = createInsetImage(inflater, rootItem, insetElement, itemDetail);
                break;
            // Video elements appear as an inset article teaser, not as a player.
            case VIDEO:
                insetView = createInsetArticle(inflater, rootItem, insetElement, itemDetail);
                break;
            case PHOTOSHOW:
                insetView = createInsetPhotoShow(inflater, rootItem, insetElement, itemDetail);
                break;
            case TEXT_SLIDER:
                insetView = createTextSlider(inflater, rootItem, insetElement, itemDetail);
                break;
            case HTML:
                insetView = createInsetHtml(inflater, rootItem, insetElement, index);
                break;
            // Other types are logged and yield null, which makes the wrapping code add the texts
            // without the inset.
            default:
                Log.error(String.format(
                        "Detail item #%s: Unknown root tag: '%s'",
                        AppContext.link().getItemDetailSrc(itemDetail),
                        insetElement.type));
                insetView = null;
        }

        return insetView;
    }

    // Subclasses create the text slider view inside rootItem.
    protected abstract View createTextSlider(LayoutInflater inflater, ViewGroup rootItem,
                                             ArticleDetailContent textSlider,
                                             DetailInterface itemDetail);


    /**
     * Fill imageView with GujImages
     *
     * @param imageView      Preset imageView.
     * @param images         List of images.
     * @param width          Preset image width.
     * @param height         Preset image height.
     * @param fixedImageSize If false, the height is not preset.
     * @param headImage      Whether the image is the head image.
     */
    protected void loadImage(PresetSizeImageView imageView, List<GujImage> images,
                             final int width, final int height,
                             boolean fixedImageSize, boolean headImage,
                             LinkUtil.ItemDetailLinkInterface itemDetail) {

        // A height of 0 tells the loader not to preset the height when the size is not fixed.
        DetailFragmentImageLoaderHelper imageLoader =
                AppContext.factory().getDetailImageLoader(
                        imageView, width,
                (fixedImageSize ? height : 0),
                detailFragment);

        imageLoader.setImages(images);
        // Null or recycled bitmaps are ignored; others are set and reported to the head or inset
        // image hook.
        ImageLoaderHelper.OnBitmapLoadedListener callbacks =
                new ImageLoaderHelper.OnBitmapLoadedListener() {

                    @Override
                    public void onBitmapLoaded(@NonNull String url, @Nullable Bitmap bitmap) {
                        if (bitmap != null && !bitmap.isRecycled()) {
                            imageView.setImageBitmap(bitmap);
                            if (headImage) {
                                onHeadImageLoaded(url, bitmap,
                                        itemDetail.getContentId(),
                                        itemDetail.getArticleType());

                            } else {
                                onImageLoaded(url, bitmap,
                                        itemDetail.getContentId(),
                                        itemDetail.getArticleType());
                            }

                        }
                    }
                };

        // The loader tags the view with the image it shows.
        imageLoader.setTagViewWithGujImage(true);
        // When the loader cannot display an image, the placeholder is shown with the requested
        // width and height.
        if (!imageLoader.displayImage(getGlideRequests(), callbacks))
            displayPlaceholderImageInstead(imageView, width, height);
    }

    protected void loadImage(PresetSizeImageView imageView,
                             List<GujImage> images,
                             boolean preferFullSize,
                             boolean fixedImageSize, boolean headImage, boolean standardArticle,
                             LinkUtil.ItemDetailLinkInterface itemDetail) {
        // The height follows getImageHeight with wide false, e.g. a width of 900 gives 600 unless
        // the landscape standard head image rule applies.
        int width = getImageWidth(preferFullSize, headImage, standardArticle);
        int height = getImageHeight(width, false, headImage, standardArticle);

        loadImage(imageView, images, width, height, fixedImageSize, headImage,
                itemDetail);
    }

    /**
     * Loads the image in full width with a 16:9 ratio.
     */
    private void loadWideImage(PresetSizeImageView imageView, List<GujImage> images,
                               LinkUtil.ItemDetailLinkInterface itemDetail) {
        // Full width with a 16:9 height, e.g. 1080 gives 1080 * 9 / 16 = 607 in integer division.
        int width = getImageWidth(true, false, false);
        loadImage(imageView, images, width, width*9/16, true, false, itemDetail);
    }

    protected void loadInsetImageWithOriginalRatio(PresetSizeImageView imageView,
                                                   List<GujImage> images,
                                                   LinkUtil.ItemDetailLinkInterface itemDetail) {
        // The inset width, or full width if the subclass says so.
        int width = getImageWidth(isInsetImageFullWidth(), false, false);
        loadInsetImageWithOriginalRatio(imageView, images, width, itemDetail);
    }

    /**
     * Load an inset image without presetting its height, so it keeps its original ratio.
     *
     * @param imageView  inset imageView.
     * @param images     All images of the new inset imageView.
     * @param width      preferred width.
     * @param itemDetail itemDetail used for callbacks
     */
    protected void loadInsetImageWithOriginalRatio(final PresetSizeImageView imageView,
                                                   List<GujImage> images,
                                                   final int width,
                                                   LinkUtil.ItemDetailLinkInterface itemDetail) {
        // An empty list shows the placeholder at a 3:2 height, e.g. 600 wide gives 400 high.
        if (images == null || images.size() == 0) {
            displayPlaceholderImageInstead(imageView, width,
                    getImageHeight(width, false, false, false));
            return;
        }

        // Height 0 leaves the height free, so the image keeps its ratio.
        DetailFragmentImageLoaderHelper imageLoader =
                AppContext.factory().getDetailImageLoader(
                        imageView, width,
                0, detailFragment);

        imageLoader.setImages(images);
        ImageLoaderHelper.OnBitmapLoadedListener callbacks =
                new ImageLoaderHelper.OnBitmapLoadedListener() {

                    @Override
                    public void onBitmapLoaded(@NonNull String url, @Nullable Bitmap bitmap) {
                        if (bitmap != null && !bitmap.isRecycled()) {
                            imageView.setImageBitmap(bitmap);
                            onImageLoaded(url, bitmap,
                                    itemDetail.getContentId(),
                                    itemDetail.getArticleType());
                        }
                    }
                };
        imageLoader.setTagViewWithGujImage(true);
        // The result of displayImage is not checked here; only the empty list gets a placeholder.
        imageLoader.displayImage(getGlideRequests(), callbacks);
    }

    // Declared for subclasses to state whether the next items are loaded as full details.
    protected abstract boolean loadsFullDetailForNextItems();

    protected boolean isInsetImageFullWidth() {
        return false;
    }

    /**
     * If head image is not given, show a placeholder for standard articles in landscape
     * layout, otherwise hide the image view.
     *
     * @param root      Root view of item.
     * @param imageView imageView where new image is gonna be preset.
     * @param itemDetail   Current item detail.
     */
    protected void handleNoHeadImage(ViewGroup root, PresetSizeImageView imageView,
                                     DetailHeaderInterface itemDetail) {
        final GujSectionEntry.ArticleType articleType = itemDetail.getArticleType();

        // Only landscape layouts with standard articles keep a sized placeholder; all other cases
        // hide the head image.
        if (detailFragment.useLandscapeLayout()) {
            if (articleType == GujSectionEntry.ArticleType.STANDARD) {
                int width = getImageWidth(false, true, true);
                int height = getImageHeight(width, false, true, true);
                displayPlaceholderImageInstead(imageView, width, height);
            } else {
                hideHeadImage(root, imageView);
            }

        } else hideHeadImage(root, imageView);//phone portrait view
    }

    // Only the image view is hidden by default; root is available to subclasses.
    protected void hideHeadImage(ViewGroup root, PresetSizeImageView imageView) {
        imageView.setVisibility(View.GONE);
    }

    /**
     * Show the image placeholder in the given image view.
     *
     * @param imageView imageView.
     * @param width     Preset imageView width.
     * @param height    Preset imageView height.
     */
    protected void displayPlaceholderImageInstead(PresetSizeImageView imageView,
                                                  final int width, final int height) {
        // The image view's parent is resized to the same height, so it must be a ViewGroup with
        // layout params.
        imageView.presetDimensions(width, height);
        ViewGroup parent = (ViewGroup) imageView.getParent();
        ViewGroup.LayoutParams params = parent.getLayoutParams();
        params.height = height;
        parent.setLayoutParams(params);

        // The placeholder resource is chosen by the module configuration.
        imageView.setImageResource(AppContext.modConfig().getImagePlaceholderResId());
    }

    /**
     * Creates and fills headline block using included layout.
     * <p>Makes use of
     * {@link #getHeaderLayoutResId(DetailInterface)} to get the layout resource.</p>
     *
     * @param root         Root view to inflate the layout into.
     * @param itemDetail   ItemDetail of the current fragment.
     * @param showHeadImage Load a head image.
     */
    protected void createHeader(ViewGroup root, DETAIL itemDetail, boolean showHeadImage, final int position) {
        // The header layout is attached into root before its headline views are filled.
        int layout = getHeaderLayoutResId(itemDetail);
        inflater.inflate(layout, root, true);
        createHeadlineBlock(root, itemDetail, showHeadImage, position);
    }

    /**
     * Gets the header layout.
     *
     * @param itemDetail ItemDetail of the current fragment.
     * @return Layout resource id.
     */
    @CheckResult
    protected int getHeaderLayoutResId(DETAIL itemDetail) {
        // External links use their own header layout; all other types use the default one.
        switch(itemDetail.getArticleType()) {
            case EXTERNAL_LINK:
                return R.layout.detail_item_header_external;
            default:
                return R.layout.detail_item_header;
        }
    }

    /**
     * Creates and fills headline elements that don't require inflation.
     *
     * @param root         Root view to take the elements from.
     * @param itemDetail   Current detail data object.
     * @param showHeadImage Load a head image.
     */
    protected void createHeadlineBlock(ViewGroup root, DETAIL itemDetail, boolean showHeadImage, final int position) {
        //Headline
        if (TextUtils.isEmpty(itemDetail.getHeadline())) {
            // The layout must contain headline and kicker views; empty texts hide them.
            root.findViewById(R.id.headline).setVisibility(View.GONE);
        } else {
            ((TextView) root.findViewById(R.id.headline)).setText(itemDetail.getHeadline());
        }

        //Kicker
        if (TextUtils.isEmpty(itemDetail.getKicker())) {
            root.findViewById(R.id.kicker).setVisibility(View.GONE);
        } else {
            ((TextView) root.findViewById(R.id.kicker)).setText(itemDetail.getKicker());
        }

        //Date
        createDate(root, itemDetail);

        //head image
        if (showHeadImage) {
            loadHeadImage(root, itemDetail.getImages(), itemDetail, position);
        }
    }

    /**
     * Set the formatted display date of itemDetail to the date textView inside root.
     *
     * @param root View that is currently in use, find date textView.
     * @param itemDetail For determining the article date.
     * @return The date textView
     */
    @CheckResult
    protected View createDate(ViewGroup root, DetailHeaderInterface itemDetail) {
        // Layouts without a date view are allowed: a warning is logged and null returned.
        TextView dateView = root.findViewById(R.id.date);
        if (dateView == null) {
            Log.warn("DetailFragment#createDate(): R.id.date is null");
            return null;
        }

        // An empty display date hides the view; otherwise the date is formatted for display.
        if (TextUtils.isEmpty(itemDetail.getDisplayDate())) {
            dateView.setVisibility(View.GONE);
        } else {
            dateView.setText(DateFormatUtil.formatDate(itemDetail.getDisplayDate()));
        }

        return dateView;
    }

    /**
     * Set teaser text to root view.
     *
     * @param inflater Layout inflater.
     * @param root      Root view, teaserTextView is located inside root.
     * @param teaser   Teaser string.
     */
    protected void createTeaser(LayoutInflater inflater, ViewGroup root, String teaser,
                                DETAIL itemDetail) {
        // Empty teasers add nothing.
        inflateTextView(inflater, root, teaser, R.layout.detail_item_text_teaser);
    }

    /**
     * Create textView With teaser attribute.
     *
     * @param inflater Layout inflater.
     * @param root     Root view, TextView is located inside root.
     * @param teaser   Teaser string.
     * @param layout   TextView layout.
     */
    protected void inflateTextView(LayoutInflater inflater,
                                   ViewGroup root, String teaser, int layout) {
        // The text view is only inflated for non-empty text.
        if (!TextUtils.isEmpty(teaser)) {
            inflater.inflate(layout, root, true);
            // attachToRoot makes the new view the last child of root, which is how it is found.
            TextView text = (TextView) root.getChildAt(root.getChildCount() - 1);
            text.setText(AppContext.link().fromHtml(teaser));

            // Text is selectable and links react through the factory's touch listener.
            text.setTextIsSelectable(true);
            text.setOnTouchListener(AppContext.factory().createOnTextWithLinksListener
            (uiComponentContext, activityInterface, false));
        }
    }

    /**
     * Creates a paragraph consisting of a number of
     * {@link de.qualatra.android.generic.model.itemDetail.ContentHtml} children.
     *
     * @param root        root view to put the text into.
     * @param content Article details.
     */
    protected void createParagraph(LayoutInflater inflater, ViewGroup root,
                                   ArticleDetailContent content) {
        // Null content or children add nothing.
        if(content == null || content.children == null) {
            return;
        }

        //create paragraph from splitted ContentHtml
        ParagraphParserHelper parserHelper = new ParagraphParserHelper();
        // true wraps every paragraph child except the last in p tags.
        parserHelper.setParagraphData(content, true);

        String parsedParagraph = parserHelper.getParsedParagraph();
        boolean isHeadline = parserHelper.isJustParsedParagraphHeadline();

        //REMOVE HTML Line BREAKS
        parsedParagraph =
                ParsingUtil.removeDangerousCharacters(
                        ParsingUtil.removeExcessiveLineBreaks(parsedParagraph)
                );

        // Line breaks and characters filtered by ParsingUtil are removed before the HTML is
        // converted.
        Spannable spanned = AppContext.link().fromHtml(parsedParagraph);
        createParagraph(inflater, root, spanned, isHeadline);
    }

    /**
     * Creates a paragraph text view from the given text.
     *
     * @param root        root view to put <code>text</code> into.
     * @param text    Text.
     * @param headline boolean for subheadline
     */
    protected void createParagraph(LayoutInflater inflater, ViewGroup root, CharSequence text,
                                   boolean headline) {

        //don't create empty paragraph
        if (TextUtils.isEmpty(text) || text.toString().matches("\\s*"))
            return;

        // Empty or whitespace-only text, as matched by the regex on the whole string, was already
        // rejected above, so only real text is inflated here.
        inflater.inflate(headline ? R.layout.detail_item_subheadline :
                        R.layout.detail_item_text,
                root, true);
        TextView textView = (TextView) root.getChildAt(root.getChildCount() - 1);

        // headlines are shown without formatting
        if (headline) {
            // Headlines keep only their plain characters.
            text = Spannable.Factory.getInstance().newSpannable(text.toString());
        }
        textView.setText(text);

        // Paragraphs are selectable and their links use the factory's touch listener.
        textView.setTextIsSelectable(true);
        textView.setOnTouchListener(AppContext.factory().createOnTextWithLinksListener
                (uiComponentContext, activityInterface, false));
    }

    protected float getDefaultLineSpacingMultiplier(boolean headline) {
        // Used for texts inside wrappable layouts: headlines keep the default spacing and body
        // text gets 1.3.
        return headline ? 1f : 1.3f;
    }

    /**
     * Creates Anchor in case type ANCHOR
     *
     * @param root
     * @param content
     */
    private void createTextAnchor(final ViewGroup root,
                                             final ArticleDetailContent content) {
        // Anchors without id add nothing.
        if(!TextUtils.isEmpty(content.id)) {
            // The zero-height view marks the anchor position without taking space.
            View anchorView = new View(uiComponentContext.getActivity());
            // A view of zero height marks the position without taking any space.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            anchorView.setLayoutParams(params);


            // The id is URL-encoded as UTF-8; Java always supports UTF-8, so the unencoded
            // fallback is not expected to run.
            String url = content.id;
            try {
                url = URLEncoder.encode(content.id, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // keep the unencoded id
            }

            // The encoded id is stored under the link anchor tag key for lookups by anchor.
            anchorView.setTag(R.id.tag_link_anchor, url);
            root.addView(anchorView);
        }
    }

    private ViewGroup inflateInsetTeaser(
            LayoutInflater inflater,
            ViewGroup root, ArticleDetailContent item) {

        // The inset teaser is attached to root and found as its last child.
        inflater.inflate(R.layout.detail_item_inset_teaser, root, true);
        ViewGroup insetTeaserRoot = (ViewGroup) root.getChildAt(root.getChildCount() - 1);

        // Fills kicker, headline and ad label before sizing.
        fillInsetElementHeadline(insetTeaserRoot, item);

        // In landscape, getImageWidth ignores the full-width flag for non-head images, so video
        // and other teasers both get the inset column width.
        if (detailFragment.useLandscapeLayout()) {
            ViewGroup root_child = insetTeaserRoot;
            root_child.getLayoutParams().width =
                    getImageWidth((item.type == Type.VIDEO), false, false);
            root_child.requestLayout();
        }

        return insetTeaserRoot;
    }

    /**
     * inflate inset preview article and onClick method for opening the article
     *
     * @param root     Root view of item.
     * @param content Current preview article.
     * @param itemDetail ItemDetail of current detail.
     */
    protected View createInsetArticle(LayoutInflater inflater,
                                      ViewGroup root, ArticleDetailContent content,
                                      LinkUtil.ItemDetailLinkInterface itemDetail) {
        // The teaser frame is inflated first; the image and click handling are added to it.
        ViewGroup insetTeaserRoot = inflateInsetTeaser(inflater, root, content);

        PresetSizeImageView image =
                (PresetSizeImageView) insetTeaserRoot.findViewById(R.id.insetTeaserImage);
        // Video boxes use a full-width 16:9 image; other teasers use a fixed full-width image at
        // 3:2.
        if(content.isInsetVideoBox()) {
            loadWideImage(image, content.images, itemDetail);
        } else {
            loadImage(image, content.images, true, true, false, false,itemDetail);
        }
        // Click handling and icons depend on the content type.
        return createInsetArticleByContentType(insetTeaserRoot, content, image);
    }

    protected View createInsetArticleByContentType(ViewGroup containerRoot, ArticleDetailContent item, PresetSizeImageView insetTeaserImage) {
        // choose article by content type
        final NavigationEvent navEvent;
        final ArticleType articleType;
        View labelOrImageButton = null;
        TextView counter = null;

        // Only VIDEO teasers get a play icon and click handling here; other types are returned as
        // inflated.
        ImageView icon = (ImageView) containerRoot.findViewById(R.id.icon);
        counter = (TextView) containerRoot.findViewById(R.id.counter);
        // The label argument is null, so the counter stays hidden while the image area becomes
        // clickable.
        if (item.type == Type.VIDEO) {
            navEvent = NavigationEvent.VIDEO_TEASER_IN_ARTICLE;
            articleType = ArticleType.VIDEO;
            labelOrImageButton = counter;
            icon.setImageResource(R.drawable.ic_play_big_alias);
            icon.setVisibility(View.VISIBLE);
            createInsetArticleFinalize(navEvent, articleType, item, insetTeaserImage, labelOrImageButton, counter, null);
        }
        return containerRoot;
    }

    protected void createInsetArticleFinalize(NavigationEvent navEvent, ArticleType articleType, ArticleDetailContent item, PresetSizeImageView insetTeaserImage, View labelOrImageButton, TextView counter, String label) {
        // The listener goes on the image's parent, so taps anywhere in the image area open the
        // content.
        View.OnClickListener clickListener = createInsetArticleClickListener
                (navEvent, articleType, item);
        Object parent = insetTeaserImage.getParent();
        ((ViewGroup) parent).setOnClickListener(clickListener);

        // With a label, the counter shows it and the label or button view becomes visible and
        // clickable too.
        if (label != null) {
            counter.setText(label);
            labelOrImageButton.setVisibility(View.VISIBLE);

            labelOrImageButton.setOnClickListener(clickListener);
        }
    }

    protected View.OnClickListener createInsetArticleClickListener(final NavigationEvent navEvent,
                                            final GujSectionEntry.ArticleType articleType,
                                                   final ArticleDetailContent item) {
        // BROWSER content opens in the external browser; every other type opens as an article by
        // its content id.
        if (articleType == GujSectionEntry.ArticleType.BROWSER) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activityInterface.trackNavigation(navEvent, true);
                    IntentUtil.openUrlInExternalBrowser(uiComponentContext.getActivity(),
                            uiComponentContext,
                            item.linkUrl, IntentUtil.ExternalUrlCampaignSource.NONE);
                }
            };
        } else {
            // Tracks the event and opens the article through the activity.
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activityInterface.trackNavigation(navEvent);

                    activityInterface.showArticle(
                            new ArticleOpener.Builder()
                                    .build(item.contentId, articleType)
                    );
                }
            };
        }
    }

    /**
     * If the item is not the current one, initializes playback of the video conditionally
     * once its page is shown.
     *
     * @param videoViewRoot The video view that has already been initialized
     * @param position             Position of the current item
     */
    protected void onVideoViewCreated(VideoViewGroup videoViewRoot, int position) {

        // Only items that are not current get a listener; it stays registered, so each later show
        // of the page starts the check again.
        if(!verticalScrollFragmentHelper.isCurrentItem(position)) {
            verticalScrollFragmentHelper.addPageLifeCycleListener(position,

                    new VerticalPageScroller.PageLifeCycleInterface() {
                        @Override
                        public void onPageShown() {
                            final VideoViewGroup videoViewGroup = videoViewRoot;

                            // Playback is checked 500 ms after the page is shown.
                            videoViewRoot.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    videoViewGroup.initPlaybackConditionally();
                                }
                            }, 500);
                        }

                        @Override
                        public void onPageHidden() {

                        }

                        @Override
                        public void onPageRemoved() {

                        }
                    }
            );
        }
    }

    /**
     * @param inflater    Layout inflater.
     * @param root        Root view to inflate the video into.
     * @param content     The data coming from the server for the video
     * @param itemDetail  Fragments article detail.
     * @param link        Source of the item detail.
     * @param position    Position of the item.
     * @param up          Whether the video is the head video.
     * @return The inflated video view.
     */
    protected abstract VideoViewGroup createInsetBrightcoveVideo(LayoutInflater inflater,
                                                                 ViewGroup root,
                                                                 ArticleDetailContent content,
                                                                 DETAIL itemDetail,
                                                                 String link, int position,
                                                                 boolean up);

    protected ViewGroup createInsetPhotoShow(LayoutInflater inflater,
                                             ViewGroup root,
                                             ArticleDetailContent content,
                                             LinkUtil.ItemDetailLinkInterface itemDetail) {
        // The teaser frame provides kicker, headline, counter and image.
        ViewGroup insetTeaserRoot = inflateInsetTeaser(inflater, root, content);

        // One listener is shared by the counter and the image area.
        View.OnClickListener clickListener = createInsetPhotoShowClickListener(content);

        handleInsetPhotoShowButton(insetTeaserRoot, content, clickListener);

        PresetSizeImageView insetTeaserImage =
                (PresetSizeImageView) insetTeaserRoot.findViewById(R.id.insetTeaserImage);

        boolean headImage = false, standardArticle = false;
        // Loaded at fixed size with the full-width preference, as a non-head image.
        loadImage(insetTeaserImage, content.images, true, true, headImage,
                standardArticle, itemDetail);

        Object parent = insetTeaserImage.getParent();

        ((ViewGroup) parent).setOnClickListener(clickListener);

        // In landscape, the teaser is narrowed to the inset image width.
        if (detailFragment.useLandscapeLayout()) {

            boolean fullWidth = false;
            ViewGroup root_child = insetTeaserRoot;
            root_child.getLayoutParams().width =
                    getImageWidth(fullWidth, false, false);
            root_child.requestLayout();
        }

        return insetTeaserRoot;
    }

    protected View.OnClickListener createInsetPhotoShowClickListener(
            final ArticleDetailContent item) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracks the gallery teaser before opening.
                activityInterface.trackNavigation(NavigationEvent.GALLERY_TEASER_IN_ARTICLE, false);

                // The photo show is opened by the URL built from the content element.
                final String complink = AppContext.link().getUrlFromArticleContent(item);

                activityInterface.showArticle(
                        new ArticleOpener.Builder()
                                .build(complink, GujSectionEntry.ArticleType.PHOTO_SHOW)
                );
            }
        };
    }

    protected void handleInsetPhotoShowButton(final ViewGroup insetTeaserRoot,
                                            final ArticleDetailContent item,
                                            final View.OnClickListener clickListener) {
        // The counter is always shown with the image count and opens the photo show too.
        TextView counter = (TextView) insetTeaserRoot.findViewById(R.id.counter);
        setInsetPhotoshowButtonLabel(counter, item.imageCount);
        counter.setOnClickListener(clickListener);
        counter.setVisibility(View.VISIBLE);
    }

    @SuppressLint("SetTextI18n")
    protected void setInsetPhotoshowButtonLabel(TextView button, int count) {
        // The label is the count, a space, then the counter string upper-cased with German locale
        // rules.
        button.setText(count + " " + AppContext.context().getResources()
                .getString(R.string.counter).toUpperCase(Locale.GERMAN));
    }

    /**
     * Fill kicker, headline and ad label of an inset element.
     *
     * @param insetTeaserRoot Inset element root to find headline elements
     * @param item Current item
     */
    private void fillInsetElementHeadline(ViewGroup insetTeaserRoot, ArticleDetailContent item) {
        // Empty kicker or headline hides that view.
        TextView kicker = ((TextView)insetTeaserRoot.findViewById(R.id.inset_element_kicker));

        if (TextUtils.isEmpty(item.kicker)) {
            kicker.setVisibility(View.GONE);
        } else {
            kicker.setText(item.kicker);
        }

        TextView headline = ((TextView)insetTeaserRoot.findViewById(R.id.inset_element_headline));

        if (TextUtils.isEmpty(item.headline)) {
            headline.setVisibility(View.GONE);
        } else {
            headline.setText(item.headline);
        }

        // The ad label is only shown when it has text and the layout contains an anzeige view.
        if (!TextUtils.isEmpty(item.getAdLabelMark())) {
            TextView anzeige = (TextView) insetTeaserRoot.findViewById(R.id.anzeige);
            if (anzeige != null) {
                anzeige.setText(item.getAdLabelMark());
                anzeige.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void createSocialServiceElement(LayoutInflater inflater,
                                              ViewGroup root,
                                              ArticleDetailContent item, int position,
                                              String socialServiceName, String baseUrl,
                                              boolean tweet, NavigationEvent navigationEvent,
                                              OnSocialWebTouchListener touchListener) {
        // The public overload uses no client settings and no full-width preference.
        createSocialServiceElement(inflater, root, item, position, socialServiceName, baseUrl, tweet,
                navigationEvent, touchListener, null, false);
    }

    private void createSocialServiceElement(LayoutInflater inflater,
                                              ViewGroup root,
                                              ArticleDetailContent item, int position,
                                              String socialServiceName, String baseUrl,
                                              boolean tweet, NavigationEvent navigationEvent,
                                              OnSocialWebTouchListener touchListener,
                                              @Nullable JsInjectWebViewClient.Settings settings,
                                              boolean desiredWebViewSizeCanBeFullWidth) {

        // Empty content is logged and no web view is created.
        if (TextUtils.isEmpty(item.content)) {
            Log.warn(socialServiceName + " element's content is empty or null");
            return;
        }

        // The same zoom decision configures the web view and the full-screen view opened on touch.
        boolean hasOriginalZoom = WebUtil.useOriginalZoom(item.contentType, item.content);
        touchListener.setKeepOriginalZoom(hasOriginalZoom);

        // Giphy and Facebook content is resized, and the touch listener then opens the resized
        // content.
        if (shouldUpdateWidgetDimensions(item)) {
            item.content = updateWidgetDimensions(item);
            touchListener.setUrl(item.content);
        }
        // Protocol-relative src attributes in the content and in the listener's URL become https.
        sanitizeHtml(item);
        touchListener.url = sanitizeHtml(touchListener.url);

        // anchor links of widgets from the mobile website are rewritten to in-app anchors
        boolean useMobileWebsiteStuff = isMobileWebBaseUrl(baseUrl);
        // Widgets from the mobile website, except affiliate links, get in-app anchors and the
        // site's widget style.
        if(useMobileWebsiteStuff && !item.affiliateLink) {
            item.content = replaceAnchorLinks(item.content);
            item.content = AppContext.link().applyMwebWidgetCssStyle(item.content);
        }

        // Built without preset dimensions; tweets use the Twitter layout.
        ScrollEagerWebView webView = inflateWeb(inflater, root, item, position, false, tweet,
                false, 0);
        // Null means the article is shown from the database cache and a replacement notice was
        // inflated.
        if (webView == null) {
            //Web view is unavailable
            return;
        }

        onSocialServiceScrollEagerWebViewInflated(webView);

        // Each layout pass of the web view relayouts its parent and the page heights.
        webView.setOnLayoutListener(new ScrollEagerWebView.OnLayoutListener() {
            @Override
            public void onLayout() {
                View parent = (View) webView.getParent();
                if (parent != null) {
                    parent.requestLayout();
                }
                verticalScrollFragmentHelper.updateHeights();
            }
        });

        // The zoom setting decides whether wide viewport and overview mode are enabled.
        setUpWebView(webView, hasOriginalZoom);

        // Mobile website widgets open their links in a full-screen web view, with settings created
        // if none were passed.
        if(useMobileWebsiteStuff) {
            if(settings == null)
                settings = new JsInjectWebViewClient.Settings();
            settings.openLinksInFullScreenWebView();
        }
        // The client's initial URL is the HTML content itself.
        JsInjectWebViewClient webViewClient =
                new JsInjectWebViewClient(settings,
                        uiComponentContext).setInitialUrl(item.content);

        // Link taps are tracked with this element's navigation event.
        webViewClient.setTracking(this.activityInterface,
                navigationEvent);

        final String url = baseUrl;

        // Only mobile website widgets get the fragment on their client.
        if(useMobileWebsiteStuff)
            webViewClient.setDetailFragment(detailFragment);

        webView.setWebViewClient(webViewClient);
        // The HTML is loaded with the service's base URL so relative references resolve against
        // it.
        webView.loadDataWithBaseURL(url, item.content, "text/html", "UTF-8", null);
        // The tag holds a runnable that repeats the same load, so whoever has the web view can
        // reload it.
        webView.setTag(new Runnable() {
            @Override
            public void run() {
                webView.loadDataWithBaseURL(url, item.content, "text/html", "UTF-8", null);
            }
        });
        // Content containing this marker string is flagged on the web view and gets no touch
        // listener; other content gets the listener, except mobile website widgets, which get
        // none.
        if (item.content.contains("tracdelight")) {
            webView.setIsTracdelight(true);
        } else {
            webView.setOnTouchListener(useMobileWebsiteStuff ? null : touchListener);
        }
    }

    private String replaceAnchorLinks(String data) {
        int position = -1;
        // Scans each link whose href starts with #; the search resumes after the previous match.
        while ((position = data.indexOf("<a href=\"#", position + 1)) > -1) {
            String tag = null;
            int start = position + 1;
            // A tag without closing angle bracket is left unchanged.
            int end = data.indexOf(">", start);
            if(end > -1) {
                end++;
                tag = data.substring(position, end);
                // Only links targeting _self are rewritten, e.g. <a href="#top" target="_self">
                // becomes <a href="tag_anchor=top" >.
                if(tag.contains("target=\"_self\"")) {
                    // start and end are the quotes of the first attribute in the tag, the href
                    // value.
                    start = tag.indexOf("\"");
                    end = tag.indexOf("\"", start+1);
                    if(start > -1 && end > -1) {
                        String anchor = tag.substring(start + 1, end);
                        // The leading # is dropped and the value prefixed with tag_anchor=.
                        String newTag = tag.substring(0, start + 1) + "tag_anchor="
                                + anchor.substring(1) + tag.substring(end);
                        // The target attribute is cut out of the rewritten tag.
                        int targetIndex = newTag.indexOf("target=\"_self\"");
                        newTag = newTag.substring(0, targetIndex)
                                + newTag.substring(targetIndex + "target=\"_self\"".length());
                        data = data.substring(0, position) + newTag
                                + data.substring(position + tag.length());
                    }
                }
                // Moves the search position to the end of the current tag.
                position = data.indexOf(">", position);
            }
        }
        return data;
    }

    private boolean isMobileWebBaseUrl(@Nullable String baseUrl) {
        // A null base URL never counts as the mobile website.
        return baseUrl != null
                && baseUrl.contains(resources.getString(R.string.mobile_website_url_protocolless));
    }

    private void sanitizeHtml(@NonNull ArticleDetailContent item) {
        item.content = sanitizeHtml(item.content);
    }

    @NonNull
    private static String sanitizeHtml(@NonNull String html) {
        return html.replace("src=\"//", "src=\"https://");
    }

    private boolean shouldUpdateWidgetDimensions(ArticleDetailContent data) {
        // Applies to the giphy content type, Facebook element types, and content types containing
        // facebook in any case.
        return "giphy-widget".equalsIgnoreCase(data.contentType) // Giphy
                || data.type == Type.FACEBOOK_ELEMENT // Facebook
                || (data.contentType != null &&
                data.contentType.toLowerCase().contains("facebook")); // Also Facebook

    }

    private String updateWidgetDimensions(ArticleDetailContent data) {
        // Giphy content gets its own size handling; everything else selected above is treated as
        // Facebook HTML.
        if ("giphy-widget".equalsIgnoreCase(data.contentType)) {
            return WebUtil.fixGiphyHtml(data.content);
        }
        return WebUtil.fixFacebookHtml(data.content);
    }

    /**
     * Hook called once the web view of a social service element was inflated.
     */
    protected void onSocialServiceScrollEagerWebViewInflated(ScrollEagerWebView scrollEagerWebView) {
    }

    protected final OnSocialWebTouchListener getSocialWebTouchListener(final String url,
                                                                       final NavigationEvent
                                                                               navigationEvent,
                                                                       final String baseUrl) {
        return new OnSocialWebTouchListener(url, navigationEvent, baseUrl);
    }

    protected void createTwitterElement(final LayoutInflater inflater, final ViewGroup root,
                                        final ArticleDetailContent item, int position) {
        // Taps open the Twitter activity instead of the generic social web view.
        final NavigationEvent navigationEvent = NavigationEvent.TWITTER_IN_BROWSER;
        final String link = item.content;
        OnSocialWebTouchListener touchListener = new OnSocialWebTouchListener(
                link, navigationEvent, "https://twitter.com") {
            // ACTION_UP tracks and opens the link, and every touch event is consumed.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    activityInterface.trackNavigation(navigationEvent, true);
                    IntentUtil.startTwitterActivity(uiComponentContext, link, false);
                }
                return true;
            }
        };

        createSocialServiceElement(inflater, root, item, position,
                "Twitter",
                "https://twitter.com",
                true,
                navigationEvent, touchListener);
    }

    private void createPinterestElement(LayoutInflater inflater,
                                        ViewGroup root,
                                        ArticleDetailContent item, int position) {
        // Pinterest and Imgur use the default social touch listener with their own base URL and
        // event.
        final String baseUrl = "https://pinterest.com";
        final NavigationEvent navigationEvent = NavigationEvent.PINTEREST_IN_BROWSER;
        OnSocialWebTouchListener touchListener =
                getSocialWebTouchListener(item.content, navigationEvent, baseUrl);
        createSocialServiceElement(inflater, root, item, position,
                "Pinterest",
                baseUrl,
                false,
                navigationEvent, touchListener);
    }

    private void createImgurElement(LayoutInflater inflater,
                                    ViewGroup root,
                                    ArticleDetailContent item, int position) {
        final String baseUrl = "https://imgur.com";
        final NavigationEvent navigationEvent = NavigationEvent.IMGUR_IN_BROWSER;
        OnSocialWebTouchListener touchListener =
                getSocialWebTouchListener(item.content, navigationEvent, baseUrl);
        createSocialServiceElement(inflater, root, item, position,
                "Imgur",
                baseUrl,
                false,
                navigationEvent, touchListener);
    }

    private void createWidgetElement(ViewGroup root,
                                     ArticleDetailContent item, int position) {
        String socialNetworkName;
        if (!TextUtils.isEmpty(item.contentType)) {
            // The network name is the first dash-separated part of the content type, capitalised,
            // e.g. twitter-tweet gives Twitter.
            String[] socialNetworkNameParts = item.contentType.split("-");
            socialNetworkName = null;
            if (socialNetworkNameParts.length > 0 && socialNetworkNameParts[0].length() > 0) {
                char start = socialNetworkNameParts[0].substring(0, 1).toUpperCase().charAt(0);
                String end = socialNetworkNameParts[0].length() > 1 ?
                        socialNetworkNameParts[0].substring(1) : "";
                socialNetworkName = start + end;
            }
        } else {
            // Without content type the name stays null and the tweet layout is not used.
            socialNetworkName = null;
        }
        final NavigationEvent navigationEvent = NavigationEvent.SOCIAL_WIDGET_IN_BROWSER;
        OnSocialWebTouchListener touchListener =
                getSocialWebTouchListener(item.content, navigationEvent, item.baseUrl);

        // Only a name of exactly Twitter selects the tweet layout.
        createSocialServiceElement(inflater, root, item, position,
                socialNetworkName,
                item.baseUrl,
                "Twitter".equals(socialNetworkName),
                navigationEvent, touchListener);
    }

    private void createHtmlWidget(LayoutInflater inflater,
                                     ViewGroup root,
                                     ArticleDetailContent item, int position) {


        // Empty content is logged and no web view is created.
        if (TextUtils.isEmpty(item.content)) {
            Log.warn("Html widget element's content is empty or null");
            return;
        }

        // The HTML is rewritten by the row holder's helper before loading.
        item.content = RowHolderHtmlWidget.matryoshkasifyHtmlContent(item.content);

        // A positive height presets the size; otherwise the height is measured by injected
        // JavaScript.
        boolean inflatePresetSizedWebView = item.height > 0;
        WebView webView = inflateWeb(inflater, root, item, position, inflatePresetSizedWebView,
                false, false, 0);
        if (webView == null) {
            return;
        }

        // The client gets the deep link helper to route links.
        JsInjectWebViewClient itemClient =
                new JsInjectWebViewClient(uiComponentContext,
                        activityInterface.getDeepLinkHelper());
        setupJsInsectWebView(webView, itemClient, !inflatePresetSizedWebView, null);
        // Loaded without base URL, so relative references in the content do not resolve against a
        // site.
        webView.loadDataWithBaseURL(null, item.content, "text/html", "UTF-8", null);
    }

    private void setupJsInsectWebView(WebView webView,
                                      final JsInjectWebViewClient webViewClient,
                                      boolean measureContentDimensions,
                                      View[] dimensionCacheViews) {
        // Applies the common web settings with wide viewport enabled.
        setUpWebView(webView, false);
        // Only web views without known height ask the client to measure the HTML height.
        if (measureContentDimensions) {
            JsInjectWebViewClient.Settings settings = webViewClient.getSettings();
            settings.checkHtmlHeight(dimensionCacheViews);
        }
        // Links in the page are rewritten by the client.
        webViewClient.getSettings().rewriteLinks();
        // Each reported height change recomputes the page heights.
        webViewClient.setOnWebViewHeightUpdatedInterface(new JsInjectWebViewClient.OnWebViewHeightUpdatedInterface() {

            @Override
            public void onWebViewHeightUpdated(final int theNewWebViewHeightInPxToWaitForUpdate) {
                Log.debug("WebView inject javascript report height update, height: "
                        + theNewWebViewHeightInPxToWaitForUpdate);
                updateHeight();

            }
        });

        webView.setWebViewClient(webViewClient);
        // JavaScript console messages are written to the debug log.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(@NonNull ConsoleMessage consoleMessage) {
                Log.debug("inject consoleMessage: " + consoleMessage.message()
                        + ", line number:" + consoleMessage.lineNumber());
                return super.onConsoleMessage(consoleMessage);
            }
        });
    }

    private void updateHeight() {
        verticalScrollFragmentHelper.updateHeights();
    }

    /**
     * Inflate an iframe inset web view.
     *
     * @param root      Root view to put the web view in.
     * @param content   Iframe content.
     * @param settings  Web view client settings, may be null.
     * @param position  Position of the item.
     * @param fullWidth Show the iframe in full width.
     * @return Inflated view.
     */
    protected View createInsetIFrame(ViewGroup root,
                                     ArticleDetailContent content,
                                     JsInjectWebViewClient.Settings settings, int position, boolean fullWidth) {
        // Empty src creates nothing and returns null.
        final String url = content.src;
        if(TextUtils.isEmpty(url)) {
            return null;
        }
        // the height is then determined via javascript
        if(AppContext.prefs().getIframeAlwaysGetJavascriptHeight()) {
            content.height = 0;
        }
        // Dimensions are preset only for a positive height.
        boolean isTypePresetDimensionsMode = content.height > 0;
        boolean isInstagram = url.contains("instagram.com");
        // Instagram embeds get 30 dp added to the preset height.
        int extraInstagramHeight = isInstagram ? AppContext.dp2px(30f) : 0;

        // Null means the database-cache replacement was shown instead.
        ScrollEagerWebView webView = inflateWeb(inflater, root, content, position,
                isTypePresetDimensionsMode, false, fullWidth, extraInstagramHeight);
        // No web view, no inset.
        if (webView == null) {
            return null;
        }
        // Only confirmed taps reach the web view.
        webView.setIsOnlyConfirmedTapAllowed(true);

        IFrameWebViewClient scrollEagerWebViewClient = new IFrameWebViewClient(settings,
                uiComponentContext, activityInterface.getDeepLinkHelper());
        // Without height, the height is measured at runtime.
        final boolean adaptWebHeightOnRuntime = content.height <= 0;

        setupJsInsectWebView(webView, scrollEagerWebViewClient, adaptWebHeightOnRuntime, null);
        // URLs containing this marker pass the URL to the client as sharing URL.
        if (url.contains("playbuzz")) {
            scrollEagerWebViewClient.setPlaybuzzSharingUrl(url);
        }

        // YouTube and Vimeo URLs get a touch listener that starts video playback.
        webViewSpecialHandlingForVideoStreamServices(url, webView, uiComponentContext);

        // The web view's grandparent is the inset container returned to the caller.
        View parent = (View) webView.getParent().getParent();

        // The URL is kept as the web view's tag.
        webView.setTag(url);

        // Landscape insets with known height and without full width get the inset column width,
        // and loading waits 300 ms after the relayout request.
        if (!fullWidth && detailFragment.useLandscapeLayout() && content.height > 0) {
            int width = getInsetElementWidth(Type.IFRAME);
            parent.getLayoutParams().width = width;
            parent.requestLayout();

            parent.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadUrlInWeb(webView, url, position);
                }
            }, 300);
        } else {
            // All other iframes load immediately.
            loadUrlInWeb(webView, url, position);
        }

        return parent;
    }

    // Subclasses may change how the URL is loaded, e.g. per position.
    protected void loadUrlInWeb(WebView webView, String url, int position) {
        // default Implementation
        webView.loadUrl(url);
    }


    // Returns whether the URL was handled as a YouTube or Vimeo video.
    public static boolean webViewSpecialHandlingForVideoStreamServices(final String url,
                                                                       WebView web,
                                                                       final Context baseContext) {

        // Other URLs keep their normal touch handling.
        if (!url.contains("youtube.com") && !url.contains("vimeo.com"))
            return false;

        // touches open the video playback instead of interacting with the web view
        web.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Lifting the finger starts playback of the URL in both cases, and the touch is
                // consumed so the page itself does not react.
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    IntentUtil.startYoutubeVideoPlayback(baseContext, url);
                }
                return true;
            }
        });

        return true;

    }

    private View createInsetHtml(LayoutInflater inflater,
                                 ViewGroup root,
                                 ArticleDetailContent item, int position) {
        // Empty HTML creates nothing.
        if (TextUtils.isEmpty(item.content)) {
            // skip
            return null;
        }

        ScrollEagerWebView webView = inflateWeb(inflater, root, item, position, false,
                false, false, 0);
        if (webView == null) {
            return null;
        }
        // Wraps the HTML with stylesheets and sets the client.
        JsInjectWebViewClient scrollEagerWebViewClient =
                loadHtmlContentInWebView(webView, item.content);


        // Links in these blocks open in a full-screen web view.
        scrollEagerWebViewClient.getSettings().openLinksInFullScreenWebView();

        View parent = (View) webView.getParent();
        // In landscape the container gets the outer text margin on both sides.
        if (detailFragment.useLandscapeLayout()) {
            int padding = AppContext.context().getResources().getDimensionPixelSize(R.dimen.column12OuterMarginText);
            parent.setPadding(padding, parent.getPaddingTop(), padding,
                    parent.getPaddingBottom());
            parent.invalidate();
        }

        return parent;
    }

    /**
     * Inflate a web view layout into root and optionally preset its dimensions.
     *
     * @param root                    Root view.
     * @param content                 Content with optional width and height.
     * @param presetWebViewDimensions If true, apply preset dimensions from the content.
     * @param forTwitter              Use the twitter layout.
     * @param preferFullWidth         Should the web view use the iframe width in landscape layout.
     * @param extraHeightInPx         Height added to the preset height.
     * @return The inflated web view.
     */
    @CheckResult
    private ScrollEagerWebView inflateWeb(LayoutInflater inflater,
                                          ViewGroup root,
                                          ArticleDetailContent content, int position,
                                          boolean presetWebViewDimensions, boolean forTwitter,
                                          boolean preferFullWidth, int extraHeightInPx) {

        // The views are inflated with an inflater for the application context, not with the
        // inflater passed in.
        LayoutInflater savedStateItemProvider =
                LayoutInflater.from(AppContext.context());
        // Articles shown from the database cache get a replacement notice instead of a web view.
        if (detailFragment.isShowArticleFromDbCache()) {
            savedStateItemProvider.inflate(R.layout.bookmark_non_supported_content_replacement,
                    root, true);

            return null;
        } else {
            // Tweets use their own layout; all other web content uses the iframe layout.
            int resource =
                    forTwitter ? R.layout.detail_item_inset_twitter
                            : R.layout.detail_item_inset_iframe;
            savedStateItemProvider.inflate(resource, root, true);
        }

        // The just-attached layout is the last child of root.
        ViewGroup child = (ViewGroup) root.getChildAt(root.getChildCount() - 1);
        ScrollEagerWebView webView =
                (ScrollEagerWebView) child.findViewById(R.id.insetIframeWebview);

        // Without a web view in the layout, null is returned and nothing is registered.
        if (webView != null) {
            // Registered with the fragment under this item position.
            detailFragment.addLoadedWebView(webView, position);

            Log.debug("inject preset webview dimensions: " + presetWebViewDimensions);

            // Preset mode sets parent and web view heights; otherwise the parent is recorded for
            // height pinning.
            if (presetWebViewDimensions) {

                ViewGroup.LayoutParams webViewParentLp = ((View) webView.getParent())
                        .getLayoutParams();
                ViewGroup.LayoutParams webViewLp = webView.getLayoutParams();

                int w;
                // Width: display width if neither size is known, the content width times the
                // display density if only the width is known, the inset width in landscape without
                // full width, else the iframe width.
                if(content.height <= 0 && content.width <= 0) {
                    w = detailFragment.getDisplayWidth();
                } else if (content.height <= 0) {
                    w = (int) (content.width * AppContext.getDisplayDensity());
                } else if (!preferFullWidth && detailFragment.useLandscapeLayout()) {
                    w = getInsetElementWidth(Type.IFRAME);
                } else {
                    w = getIFrameWidth();
                }

                int h;
                // Height: 2/3 of the width without content height, the density-scaled height
                // reduced by width/display width without content width, else the content ratio,
                // e.g. 640x360 at w = 1000 gives 562.
                if (content.height <= 0) {

                    h = w * 2 / 3;

                } else {
                    if (content.width <= 0) {
                        // scale the density-dependent height relative to the display width
                        h = (int) (content.height * AppContext.getDisplayDensity()
                                * w / detailFragment.getDisplayWidth());
                    } else {

                        // keep the content's aspect ratio
                        h = w * content.height / content.width;
                    }
                }

                // Extra height such as the Instagram margin is added after the ratio.
                h += extraHeightInPx;

                webViewParentLp.height = h;
                webViewLp.height = h;
                webViewLp.width = w;

            } else {

                // The parent is recorded so disableScrolling can pin it to its measured height.
                addDynamicallyResizedWebViewParent((View) webView.getParent(), position);
            }
        }

        return webView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setUpWebView(WebView webView, boolean isOriginalZoom) {
        // JavaScript, database and DOM storage are enabled, and no cache is used.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // Mixed content follows the compatibility mode of WebSettings.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // Without original zoom, pages use a wide viewport and start zoomed out to fit.
        if (!isOriginalZoom) {
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
        }
    }

    /**
     * Inject HTML into the
     {@link ScrollEagerWebView} and return its {@link
     * JsInjectWebViewClient}.
     *
     * @param webView    A yet-to-be-filled web view.
     * @param content The HTML content.
     * @return A web view client with the web view.
     */
    private JsInjectWebViewClient loadHtmlContentInWebView(ScrollEagerWebView webView,
                                                           String content) {

        // Affiliate content is recognised by this class name, lists by a leading ul tag.
        boolean affiliateLink = content.contains("presentership-style");
        boolean isList = content.startsWith("<ul");
        // Stylesheets are prepended, so the final order is affiliate sheet if any, table or list
        // sheet, links sheet, then the content.
        String header = "<link rel=\"stylesheet\" type=\"text/css\" href=\"style_links.css\" />";
        String htmlContent = header + content;

        // The table or list sheet name depends on the inverted colour mode.
        String css = String.format("<link rel=\"stylesheet\" type=\"text/css\" href=\"%s\" />",
                getCssStylesheetFileName(isList));
        htmlContent = css + htmlContent;

        // These settings are set directly instead of through setUpWebView, so JavaScript stays off
        // unless affiliate.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        JsInjectWebViewClient scrollEagerWebViewClient =
                new JsInjectWebViewClient(uiComponentContext.getActivity(),
                        activityInterface.getDeepLinkHelper());
        // The client is told whether the content holds affiliate links.
        scrollEagerWebViewClient.getSettings().affiliateLinks(affiliateLink);
        webView.setWebViewClient(scrollEagerWebViewClient);
        // Only affiliate content enables JavaScript and adds the affiliate stylesheet.
        if (affiliateLink) {
            webView.getSettings().setJavaScriptEnabled(true);
            htmlContent = "<link rel=\"stylesheet\" type=\"text/css\" " +
                    "href=\"style_affiliate.css\" />" + htmlContent;
        }

        // The Android asset base URL makes the relative stylesheet names load from the app's
        // assets.
        webView.loadDataWithBaseURL("file:///android_asset/", htmlContent, "text/html", "utf-8", null);
        // Layout passes relayout the parent and update page heights.
        webView.setOnLayoutListener(new ScrollEagerWebView.OnLayoutListener() {
            @Override
            public void onLayout() {
                View parent = (View) webView.getParent();
                if (parent != null) {
                    parent.requestLayout();
                }
                verticalScrollFragmentHelper.updateHeights();
            }
        });

        return scrollEagerWebViewClient;
    }

    private String getCssStylesheetFileName(boolean isList) {
        // e.g. a list in inverted colour mode uses style_list_inverted.css, a table otherwise
        // style_table.css.
        return String.format("style_%s%s.css",
                isList ? "list" : "table",
                AppContext.isInInvertedColoursMode() ? "_inverted" : "");
    }

    /**
     * Inflate and add all authors that were delivered along with the itemDetail to the bottom
     * of <code>root</code>.
     *
     * @param root   Root view to put the authors inside.
     * @param detail Current detail.
     */
    @SuppressLint("WrongViewCast")
    protected void createAuthors(ViewGroup root, Detail detail) {
        // Without credits nothing is added.
        List<Author> credits = detail.getHead().getCredits();
        if (credits != null && credits.size() > 0) {

            // inflate authors view
            ViewGroup authorsRoot = (ViewGroup) inflater.
                    inflate(R.layout.detail_item_authors, root, false);
            // All author and source rows go into one authors block.
            root.addView(authorsRoot);

            // iterate and check
            TextView sourceRow = null;

            for (int i = 0; i < credits.size(); i++) {

                Author credit = credits.get(i);

                // Authors get their own row; other credits with a name are collected into one
                // source row when the subclass allows them.
                if (credit.type == Author.AuthorType.AUTHOR) {
                    createAuthorRow(authorsRoot, credit, detail.getHead().getCreditsAuthorCount());
                } else if(displayCreditsOtherThanAuthors()
                        && !TextUtils.isEmpty(credit.name)) {
                    // The source row is created at the first such credit.
                    if (sourceRow == null) {
                        // A 5 dp margin separates the source row from an author row directly
                        // before it.
                        if(i > 0 && credits.get(i - 1).type == Author.AuthorType.AUTHOR) {
                            // add margin before new agencies/attribution
                            changeLastChildBottomMargin(authorsRoot, AppContext.dp2px(5));
                        }
                        // Inflated with the authors block as parent for layout params, then added.
                        sourceRow = (TextView) inflater.
                                inflate(R.layout.detail_item_source_row,
                                        authorsRoot, false);
                        authorsRoot.addView(sourceRow);
                    }
                    CharSequence actualText = sourceRow.getText();
                    String text = (actualText.length() == 0) ?
                            // init agency row
                            String.format("%s %s", getString(R.string.copyright_code), credit.name)
                            // add agency
                            : actualText + String.format(" / %s", credit.name);
                    sourceRow.setText(text);
                }
            }
        }
    }

    // Default shows agencies and other credits; subclasses can hide them.
    protected boolean displayCreditsOtherThanAuthors() {
        return true;
    }

    /**
     * Inflate a single author row representing the author information given in
     * <code>author</code>
     *
     * @param root   Root view where the author will be inflated into.
     * @param author The author informations.
     */
    protected void createAuthorRow(final ViewGroup root, final Author author, final int authorCount) {
        // Each author gets its own row in the authors block.
        ViewGroup authorRoot = (ViewGroup) inflater.
                inflate(R.layout.detail_item_author_row, root, false);
        root.addView(authorRoot);

        CircularPresetSizeImageView avatar =
                (CircularPresetSizeImageView) authorRoot.findViewById(R.id.image);

        // preset image dimensions
        int avatarHeightPx = detailFragment.getDisplayWidth() * 60 / 320;
        if(detailFragment.useLandscapeLayout()) {
            avatarHeightPx = avatarHeightPx/2;
        }
        // Square dimensions and a radius of half the side give a circle.
        avatar.presetDimensions((float) avatarHeightPx, (float) avatarHeightPx);
        avatar.setRoundCorners(avatarHeightPx / 2);

        // disable setting of preset image parent height
        if(!AppContext.factory().getDetailImageLoader(avatar, avatarHeightPx, avatarHeightPx,
                detailFragment)
                .setPresetParentHeightAsWell(false)
                .setImages(author.images)
                .displayImage(getGlideRequests())) {
            // The placeholder is shown when the loader cannot display an image.
            avatar.setImageResource(AppContext.modConfig().getImagePlaceholderResId());
        }

        TextView authorName = (TextView) authorRoot.findViewById(R.id.author_name);
        authorName.setText(author.name);

        // Rows only react to taps when the author has a link.
        if (!TextUtils.isEmpty(author.linkUrl)) {
            authorRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activityInterface.trackNavigation(NavigationEvent.CLICKED_AUTHOR_PROFILE);
                    IntentUtil.startGenericWebViewActivity(uiComponentContext, author.linkUrl, false);
                }
            });
        }

    }

    /**
     * Inflate and add agency byline information inside <code>root</code>.
     *
     * @param root   Root view to inflate the layout into.
     * @param itemDetail Current detail.
     */
    protected void createAgencyByline(ViewGroup root, DetailInterface itemDetail) {
        // The last child loses its bottom margin before the bottom block is appended.
        changeLastChildBottomMargin(root, 0);
        inflater.inflate(R.layout.detail_item_bottom, root, true);
        // The agency byline view is hidden and the top margin spacer shown.
        root.findViewById(R.id.agency_byline).setVisibility(View.GONE);
        root.findViewById(R.id.share_dummy_top_margin).setVisibility(View.VISIBLE);
    }

    /**
     * Show Button with action to open external link.
     *
     * @param inflater Layout inflater.
     * @param root     Root view where the button will be included in.
     * @param item     Current item detail.
     */
    private void createExternalLink(LayoutInflater inflater, ViewGroup root,
                                    final ArticleDetail item) {
        // The button opens the head link in the generic web view.
        inflater.inflate(R.layout.detail_item_external, root, true);
        SternButton button = (SternButton) root.findViewById(R.id.button_open_external);
        setUpGrayButton(button);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An empty link shows a toast instead of opening anything.
                if(TextUtils.isEmpty(item.getHead().getLink())) {
                    ToastQueueHandler.showToast(ToastQueueHandler.ToastType.GENERIC,
                            uiComponentContext, AppContext.context()
                                    .getResources().getString(R.string.empty_link),
                            Toast.LENGTH_LONG);
                } else {
                    // Tracks, opens the link, and then tracks the item itself.
                    activityInterface.trackNavigation(
                            NavigationEvent.CLICKED_EXTERNAL_ARTICLE, true);
                    IntentUtil.startGenericWebViewActivity(uiComponentContext,
                            item.getHead().getLink(), true);

                    // track performance
                    item.track();
                }
            }
        });
    }

    @SuppressLint("ResourceAsColor")
    protected void setUpGrayButton(AbstractButton button) {
        // The button gets the dark inner type and grey text.
        button.setInnerType(AbstractButton.InnerType.DARK);
        button.setTextColor(R.color.sternDimGrey);
        Resources resources = AppContext.context().getResources();
        // Landscape buttons are four columns wide and 60 dp high; other layouts are one column
        // wide.
        if(detailFragment.useLandscapeLayout()) {
            int width = LayoutUtil.getColumnWidthInPx(LayoutUtil.GridType.LAND_COL4,
                    detailFragment.getDisplayWidth(), resources);
            int height = AppContext.dp2px(60f);
            button.resize(width, height, true);
        } else {
            int width = LayoutUtil.getColumnWidthInPx(LayoutUtil.GridType.COLUMN1,
                    detailFragment.getDisplayWidth(), resources);
            button.resize(width, 0.5f);
        }
    }

    /**
     * Set last child's bottom margin.
     *
     * @param root              Root view which last child should be modified.
     * @param bottomMarginPixel Bottom margin in pixel.
     */
    public static void
    changeLastChildBottomMargin(ViewGroup root, int bottomMarginPixel) {

        // Sets the margin whatever its current value.
        changeLastChildBottomMargin(root, bottomMarginPixel, false);
    }

    /**
     * Set last child's bottom margin.
     *
     * @param root                       Root view which last child should be modified.
     * @param bottomMarginPixel Bottom margin in pixel.
     * @param ifNotMarginZeroIfZero      If true, the margin is only changed if it is greater than 0.
     */
    protected static void changeLastChildBottomMargin(ViewGroup root,
                                                      int bottomMarginPixel,
                                                      boolean ifNotMarginZeroIfZero) {

        // An empty root is left unchanged.
        View child_margin = root.getChildAt(root.getChildCount() - 1);
        if (child_margin == null) return;

        changeViewBottomMargin(child_margin, bottomMarginPixel, ifNotMarginZeroIfZero);
    }

    protected static void changeViewBottomMargin(@NonNull View child_margin,
                                                       int bottomMarginPixel,
                                                       boolean ifNotMarginZeroIfZero) {
        // The child's layout params must be margin layout params.
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) child_margin.getLayoutParams();
        // With the flag set, only a margin above 0 is replaced; e.g. an existing 0 stays 0.
        if (!ifNotMarginZeroIfZero || p.bottomMargin > 0)
            p.bottomMargin = bottomMarginPixel;

        // Layout params are reassigned even when unchanged, which requests a new layout.
        child_margin.setLayoutParams(p);
    }

    /**
     * Calculate the width of images using resources and portrait/landscape orientation.
     *
     * @param fullWidth       preferred to be full width
     * @param headImage       Whether the image is the head image.
     * @param standardArticle Whether the article is a standard article.
     * @return Image width
     */
    protected int getImageWidth(boolean fullWidth, boolean headImage, boolean standardArticle) {
        // Landscape head images: non-standard articles in landscape orientation get the
        // text-aligned grid width, others the display width; landscape non-head images get the
        // inset width.
        if (detailFragment.useLandscapeLayout()) {

            if(headImage) {
                if(!standardArticle && detailFragment.isLandscape()) {
                    return LayoutUtil.getColumnWidthInPx(
                            LayoutUtil.GridType.LAND_TEXTALIGNED_IMAGE,
                            detailFragment.getDisplayWidth(), resources);
                } else {
                    return detailFragment.getDisplayWidth();
                }
            } else {
                return getInsetElementWidth(Type.IMAGE);
            }

        } else {
            // Portrait uses the display width if full width is wanted, otherwise one column width.
            return fullWidth ? detailFragment.getDisplayWidth() :
                    LayoutUtil.getColumnWidthInPx(LayoutUtil.GridType.COLUMN1,
                            detailFragment.getDisplayWidth(), resources);
        }
    }

    /**
     * Calculate the height of images using resources and portrait/landscape orientation.
     *
     * @param width           Image width.
     * @param wide            Image has a 16:9 ratio.
     * @param headImage       Whether the image is the head image.
     * @param standardArticle Whether the article is a standard article.
     * @return Image height
     */
    protected int getImageHeight(int width, boolean wide, boolean headImage, boolean standardArticle) {
        // Landscape head images of standard articles take the detail content area height, whatever
        // the width.
        if (headImage && detailFragment.isLandscape() && standardArticle) {
            return AppContext.getDetailContentAreaHeight();
        }
        // Wide images use 16:9 and others 3:2, e.g. 900 gives 506 or 600.
        if (wide) {
            return width * 9 / 16;
        } else {

            return width * 2 / 3;
        }
    }

    /**
     * Calculate the width of iFrames using resources and
     * portrait/landscape orientation.
     */
    protected int getIFrameWidth() {
        // Iframes span the content area of one column.
        return LayoutUtil.getContentAreaWidthInPx(LayoutUtil.GridType.COLUMN1,
                detailFragment.getDisplayWidth(), AppContext.context().getResources());
    }

    protected void createMiddleBanner(final ArticleDetailContent item,
                                    LayoutInflater inflater,
                                    ViewGroup root,
                                    DETAIL itemDetail,
                                    List<AbstractMap.SimpleEntry<AdIdsContainer.AdUnitCode,
                                            ? extends SternAdvert>> adverts,
                                    boolean hasRatgeberBox,
                                    List<? extends ArticleDetailContent> contents) {
        // No detail, no banner.
        if(itemDetail == null)
            return;

        // An element without middle and inflow codes adds nothing.
        if(item.middle == null && item.inflow == null)
            return;


        // A full-width container holds the advert inside the on-demand view.
        LinearLayout container = new LinearLayout(uiComponentContext);
        container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));


        // A middle code creates a banner whose ad view is created later by the page's advert
        // helper.
        if(item.middle != null) {
            SternAdvert middleBanner;
            // Auto-native ads are used only when the element asks for them and the advert helper
            // allows them.
            if(item.middle.isAutoNativeAd() && AppContext.getAdvertHelper()
                    .showAutoNativeBanners()) {
                middleBanner = new AutoNativeAdvert(inflater, container,
                        detailFragment.getAdvertPageHelper(),
                        verticalScrollFragmentHelper);
            } else {
                middleBanner = new SternDetailAdvert(inflater, container,
                        detailFragment.getAdvertPageHelper(),
                        verticalScrollFragmentHelper, hasRatgeberBox);
                ((SternDetailAdvert)middleBanner).setAdPosition(SternAdvert.AdPosition.MIDDLE);
            }
            // The banner is appended to the shared adverts list, which the page's advert helper
            // holds.
            adverts.add(new AbstractMap.SimpleEntry<AdIdsContainer.AdUnitCode,
                    SternAdvert>(item.middle, middleBanner));

        } else {
            // Inflow adverts are created right away with the literal strings shown, and are not
            // added to the adverts list.
            InflowAdvert middleInflow =
                    new InflowAdvert(inflater, container, detailFragment.getAdvertPageHelper(),
                            verticalScrollFragmentHelper);
            middleInflow.setAdPageType(SternAdvert.AdPageType.DETAIL);
            middleInflow.createAdView(item.inflow, SternAdvert.AdPosition.MIDDLE, "keyword", "shareUrl",
                    GujSectionEntry.ArticleType.STANDARD,
                    true, false, false, false);
        }

        // The container is added to the on-demand view.
        root.addView(container);

    }

    /**
     * Parse subheadline inside root.
     *
     * @param inflater Layout inflater.
     * @param root     Root view where the text will be included in.
     * @param item     Current item detail.
     */
    protected void createSubHeadline(LayoutInflater inflater, ViewGroup root, ArticleDetailContent item) {
        // The headline is converted from HTML and then shown without formatting.
        createParagraph(inflater, root, AppContext.link().fromHtml(item.headline), true);
    }

    /**
     * Inflate link list view inside root and fill all of its attributes according item.
     *
     * @param root Root view where the list will be integrated in.
     * @param item Current item for link data.
     */
    @CheckResult
    protected View createLinkList(ViewGroup root, ArticleDetailContent item){
        // Lists without children create nothing.
        if(item.children == null || item.children.size() == 0)
            return null;

        // The link list layout is attached to root and found as its last child.
        inflater.inflate(R.layout.detail_item_link_list, root, true);
        View linkListRoot = root.getChildAt(root.getChildCount() - 1);

        // An image is only shown when the element has images.
        if(item.images != null && item.images.size() > 0) {
            fillLinkListImage(linkListRoot, item.images);
        }

        TextView headline = (TextView)linkListRoot.findViewById(R.id.headline);

        if(TextUtils.isEmpty(item.headline))
            headline.setVisibility(View.GONE);
        else
            headline.setText(AppContext.link().fromHtml(item.headline));

        ViewGroup textsRoot = (ViewGroup)linkListRoot.findViewById(R.id.texts_root);
        boolean addedContent = false;
        // Typed children other than banners become text rows; untyped children marked html become
        // bullet lists; others are skipped.
        for(int i = 0; i < item.children.size(); i++) {
            ContentHtml childItem = (ContentHtml) item.children.get(i);
            //New list child layout types
            if(childItem.type != null) {
                if (childItem.type == ContentHtml.Type.BANNER) {
                    continue;
                }
                inflateLinkListText(inflater, textsRoot, childItem);
            }
            //styling for an old type of lists
            else if("html".equals(childItem.typeUnknown)) {
                // Old-style HTML lists are split into single bullet links.
                inflateLinkListHtml(inflater, textsRoot, childItem);
            } else {
                continue;
            }

            // A child counts as added once it reached an inflate method, even if that method
            // skipped empty content.
            addedContent = true;
        }

        // The hook runs only when some child was handled.
        if (addedContent) {
            postInflateLinkListTexts(((ViewGroup)linkListRoot));
        }
        return linkListRoot;
    }

    /**
     * This method will be executed within {@link #createLinkList(ViewGroup, ArticleDetailContent)}
     * if at least one content element was added to its parent.
     */
    @CallSuper
    protected void postInflateLinkListTexts(@NonNull ViewGroup linkListRoot) {
    }

    private void fillLinkListImage(View linkListRoot, List<GujImage> images) {
        PresetSizeImageView imageView =
                (PresetSizeImageView) linkListRoot.findViewById(R.id.image);
        // The image gets an empty click listener.
        imageView.setOnClickListener(new OnClickListenerEmpty());
        imageView.setVisibility(View.VISIBLE);
        // Display width by default; height is not preset and the parent height is left alone.
        int width = getLinkListImageWidth();
        AppContext.factory().getDetailImageLoader(imageView, width, 0, detailFragment)
                .setPresetParentHeightAsWell(false)
                .setImages(images).displayImage(getGlideRequests());
    }

    protected int getLinkListImageWidth() {
        return detailFragment.getDisplayWidth();
    }

    /**
     * Fill link list text element with value.
     *
     * @param inflater Layout inflater.
     * @param root     Root view where the text will be included in.
     * @param item     Current item detail.
     */
    private void inflateLinkListText(LayoutInflater inflater, ViewGroup root, ContentHtml item) {
        // Text rows only appear for non-empty converted HTML.
        String content = ParsingUtil.convertTags2Html(item);
        if (!TextUtils.isEmpty(content)) {
            inflater.inflate(R.layout.link_list_text, root, true);
            TextView text = (TextView) root.getChildAt(root.getChildCount() - 1);
            text.setText(AppContext.link().fromHtml(content));
            // Link taps in list rows are tracked as link list clicks.
            text.setOnTouchListener(AppContext.factory().
                    createOnTextWithLinksListener(uiComponentContext, activityInterface,
                            false).setNativeContentTrackingEvent(
                    NavigationEvent.CLICKED_LINK_IN_LINKLIST));
        }
    }

    /**
     * Create html inside root while remove unordered list tags and parse links as clickable.
     *
     * @param inflater Layout inflater.
     * @param root     Root view where the list will be integrated in.
     * @param item     Current item detail.
     */
    private void inflateLinkListHtml(LayoutInflater inflater, ViewGroup root, ContentHtml item) {
        if (!TextUtils.isEmpty(item.content)) {

            // Each list item becomes a bullet row; empty items are skipped in inflateLink.
            String[] split = ParsingUtil.splitUnorderedList(item.content);

            if(split.length > 0) {
                for(String link : split) {
                    inflateLink(inflater, root, link);
                }
            }
        }
    }

    private void inflateLink(LayoutInflater inflater, ViewGroup root, String link) {
        // Each non-empty link gets its own bullet layout and a tracked link listener.
        if(!TextUtils.isEmpty(link)) {
            inflater.inflate(R.layout.link_list_bullet, root, true);
            View bulletRoot = root.getChildAt(root.getChildCount() - 1);
            TextView text = (TextView) bulletRoot.findViewById(R.id.link);
            text.setText(AppContext.link().fromHtml(link));
            text.setOnTouchListener(AppContext.factory().createOnTextWithLinksListener(
                            uiComponentContext, activityInterface, false).
                    setNativeContentTrackingEvent(
                            NavigationEvent.CLICKED_LINK_IN_LINKLIST));
        }
    }

    /**
     * inflate inset image with image caption and image load
     *
     * @param inflater      Layout inflater.
     * @param root          Root view where the image will be included in.
     * @param item          Current item for image data.
     * @param itemDetail          Current detail article to support caption handling.
     */
    @SuppressLint("WrongViewCast")
    @CheckResult
    protected View createInsetImage(LayoutInflater inflater, ViewGroup root, ArticleDetailContent item,
                                  DetailInterface itemDetail) {

        // Images without image data create nothing.
        if (item.images == null || item.images.size() == 0) {
            return null;
        }

        // The inset image layout is attached to root and found as its last child.
        inflater.inflate(R.layout.detail_item_inset_image, root, true);
        ViewGroup insetImageRoot = (ViewGroup) root.getChildAt(root.getChildCount() - 1);

        PresetSizeImageView imageView =
                (PresetSizeImageView) insetImageRoot.findViewById(R.id.image);

        // The image is loaded without fixed height.
        loadInsetImage(imageView, item, itemDetail);

        // The caption box is built as a non-head caption.
        View captionBox = createImageCaptionBox(insetImageRoot, item, false);

        // Tapping opens the gallery with this image view as the shared view.
        imageView.setOnClickListener(new OnImageClickedListener(imageView, item, itemDetail));

        // In landscape, the caption is narrowed to the inset image width.
        if (detailFragment.useLandscapeLayout()) {

            boolean fullWidth = false;
            captionBox.getLayoutParams().width = getImageWidth(fullWidth, false, false);
            insetImageRoot.requestLayout();
        }

        return insetImageRoot;
    }

    /**
     * Load inset imageView.
     *
     * @param imageView  preset imageView.
     * @param gujImage   Image content.
     * @param itemDetail Item Detail
     */
    protected void loadInsetImage(PresetSizeImageView imageView, ArticleDetailContent gujImage,
                                  DetailInterface itemDetail) {
        // Height is not fixed; width follows isInsetImageFullWidth.
        boolean fixedImageHeight = false;
        loadImage(imageView, gujImage.images, isInsetImageFullWidth(), fixedImageHeight,
                false, false, itemDetail);
    }

    /**
     * inflate inset image with original height. Image scales according to its width.
     *
     * @param root       Root view where the image will be included in.
     * @param item       Current item for image data.
     * @param itemDetail ItemDetail of the current detail.
     * @return Inflated inset image view.
     */
    @CheckResult
    protected View createInsetImageWithOriginalRatio(ViewGroup root, ArticleDetailContent item,
                                                     DetailInterface itemDetail) {

        // Same steps as createInsetImage, but the image keeps its original ratio.
        if (item.images == null || item.images.size() == 0) {
            return null;
        }

        inflater.inflate(R.layout.detail_item_inset_image, root, true);
        ViewGroup insetImageRoot = (ViewGroup) root.getChildAt(root.getChildCount() - 1);

        PresetSizeImageView imageView =
                (PresetSizeImageView) insetImageRoot.findViewById(R.id.image);
        // The height is left free so the image scales with its width.
        loadInsetImageWithOriginalRatio(imageView, item.images, itemDetail);

        View captionBox = createImageCaptionBox(insetImageRoot, item, false);

        imageView.setOnClickListener(new OnImageClickedListener(imageView, item, itemDetail));

        if (detailFragment.useLandscapeLayout()) {

            boolean fullWidth = false;
            captionBox.getLayoutParams().width = getImageWidth(fullWidth, false, false);
            insetImageRoot.requestLayout();
        }

        return insetImageRoot;
    }

    // Subclasses build the caption box; inset images size the returned view in landscape.
    protected abstract View createImageCaptionBox(ViewGroup root,
                                                  ArticleDetailContent gujImage,
                                                  boolean headImage);

    /**
     * Creates the box listing the related articles.
     *
     * @param inflater    Layout inflater.
     * @param root        Item Root element.
     * @param related     List of related articles.
     * @param flow        Passed on to {@link #refactorRelatedArticles}.
     * @param adverts     List that was used to record all adverts.
     * @param itemDetail  Item of current detailFragment
     * @param boxHeadline headline of related Box
     */
    protected View createRelatedArticlesBox(LayoutInflater inflater, ViewGroup root,
                                         List<? extends GujSectionEntry> related, boolean flow,
                                         List<AbstractMap.SimpleEntry<AdIdsContainer.AdUnitCode,
                                                 ? extends SternAdvert>> adverts,
                                         DETAIL itemDetail, String boxHeadline) {
        // maxRows 0 means no limit.
        return createRelatedArticlesBox(inflater, root, related, flow, adverts,
                itemDetail,boxHeadline, 0);
    }


    /**
     * Creates the box listing the related articles, limited to <code>maxRows</code> rows.
     *
     * @param inflater    Layout inflater.
     * @param root        Item Root element.
     * @param related     List of related articles.
     * @param prelayout   Passed on to {@link #refactorRelatedArticles}.
     * @param adverts     List that was used to record all adverts.
     * @param itemDetail  Item of current detailFragment
     * @param maxRows     Maximum items to be added, 0 for no limit.
     */
    protected View createRelatedArticlesBox(LayoutInflater inflater,
                                         ViewGroup root, List<? extends GujSectionEntry> related,
                                         boolean prelayout, List<AbstractMap.SimpleEntry<AdIdsContainer.AdUnitCode,
                                                 ? extends SternAdvert>> adverts,
                                         LinkUtil.ItemDetailLinkInterface itemDetail,
                                         String headline, int maxRows) {

        // Invalid entries are removed from the passed list itself.
        refactorRelatedArticles(related, prelayout, itemDetail);

        // A list empty after cleaning adds nothing and returns null.
        if(related.size() == 0)
            return null;

        // The related layout is attached to root and found as its last child.
        inflater.inflate(R.layout.detail_item_related, root, true);
        View relatedRoot = root.getChildAt(root.getChildCount() - 1);

        ViewGroup container =
                (ViewGroup) relatedRoot.findViewById(R.id.related_articles);

        // The long-click helper may be null, in which case rows get no long-click listener.
        SectionFragmentOnItemLongClickHelper onItemLongClickHelper =
                detailFragment.getOnItemLongClickHelper();

        // Rows are counted even when a row comes back null; the count is only ever tested against
        // maxRows after incrementing, so 0 never stops the loop, while 3 gives rows 0 to 2.
        int i = 0;
        for (GujSectionEntry entry : related) {
            View row =
                    createRelatedArticleRow(container, entry, related, i, adverts,
                            onItemLongClickHelper, itemDetail);

            if (row != null) {
                container.addView(row);
            }
            i++;

            if(i == maxRows)
                break;
        }

        // The list is stored under the detail's content id, replacing an earlier one.
        List<List<? extends GujSectionEntry>> teasers = new ArrayList<>();
        teasers.add(related);
        relatedArticles.put(itemDetail.getContentId(), teasers);

        // Long clicks are resolved against the current item's related list, not against the list
        // built here.
        if (onItemLongClickHelper != null) {
            onItemLongClickHelper.setItemsAdapter(
                    new SectionFragmentOnItemLongClickHelper.ItemsAdapter() {
                        @Override
                        public GujSectionEntry getItem(int position, int subPosition) {
                            // Position indexes the stored related list of the current item.
                            return relatedArticles.get(
                                    verticalScrollFragmentHelper.getCurrentItem().getContentId()
                            ).get(0).get(position);
                        }
                    });
        }

        return relatedRoot;
    }

    protected View createRelatedArticleRow(ViewGroup container, GujSectionEntry entry,
                                           List<? extends GujSectionEntry> related, int i,
                                           List<AbstractMap.SimpleEntry<AdIdsContainer.AdUnitCode,
                                                   ? extends SternAdvert>> adverts,
                                           SectionFragmentOnItemLongClickHelper onItemLongClickHelper,
                                           LinkUtil.ItemDetailLinkInterface itemDetail) {
        // Each row is bound to a single-element list.
        ArrayList<GujSectionEntry> relatedArticleElement = new ArrayList<GujSectionEntry>();
        AbstractRowHolder rowHolder = getRelatedArticleRowHolder(entry, container);
        // Row images may come from the database cache; loads are reported through onImageLoaded.
        rowHolder.setImagesFromDb(detailFragment.getDbCachedArticleImages(),
                new ImageCache.OnImageLoadedInterface() {
                    @Override
                    public void onImageLoaded(String link, Bitmap bitmap) {
                        DetailFragmentViewHelperAbstract.this.onImageLoaded(link, bitmap,
                                itemDetail.getContentId(),
                                itemDetail.getArticleType());
                    }
                });

        // The row's viewport is the content area width and the display height.
        rowHolder.setViewPortSize(getRelatedArticleViewPortWidth(),
                detailFragment.getDisplayHeight());

        // Every row except the first gets a divider.
        RowHelper rowHelper = styleRelatedArticleTeaser(i);

        // The row helper is told about long-click support before binding.
        if(onItemLongClickHelper != null) {
            rowHelper.hasOnItemLongClickListener = true;
            rowHolder.setOnItemLongClickListener(onItemLongClickHelper.getOnItemLongClickListener());
        }

        relatedArticleElement.add(entry);

        // The click listener knows the entry, the full related list and its index.
        rowHolder.bindData(detailFragment.getActivity(),getGlideRequests(),
                relatedArticleElement, rowHelper,
                getRelatedArticlesOnClickListener(entry, related, i), i);

        // The divider follows the row helper set above.
        rowHolder.setDivider(rowHelper);

        // Subclass hook after the row is bound.
        extendablePostRelatedArticleTeaserCreated(rowHolder);

        return rowHolder.root;
    }

    /**
     * Calculates and returns article width in pixels for related articles in
     * detail fragments.
     *
     * @return width in pixels
     */
    protected int getRelatedArticleViewPortWidth() {
        return LayoutUtil.getContentAreaWidthInPx(LayoutUtil.GridType.COLUMN1,
                detailFragment.getDisplayWidth(), AppContext.context().getResources());
    }

    protected abstract AbstractRowHolder getRelatedArticleRowHolder(GujSectionEntry item,
                                                                    ViewGroup row);

    /**
     * Hook called after a related article teaser was created.
     * @param rowHolder
     */
    protected void extendablePostRelatedArticleTeaserCreated(AbstractRowHolder rowHolder) {

    }

    /**
     * Creates the click listener of a related article teaser.
     * {@link RelatedArticlesOnClickListener}
     *
     * @param entry
     * @param related
     */
    protected RelatedArticlesOnClickListener getRelatedArticlesOnClickListener(GujSectionEntry entry,
                                                                               List<? extends GujSectionEntry> related,
                                                                               int i) {
        // Creates the listener for one entry at a known index.
        return new RelatedArticlesOnClickListener(entry, related, i);
    }

    protected RelatedArticlesOnClickListener getRelatedArticlesOnClickListener(List<GujSectionEntry> entries,
                                                                               List<GujSectionEntry> related) {
        return new RelatedArticlesOnClickListener(entries, related);
    }

    /**
     * Removes invalid related articles from the list.
     *
     * @param related
     * @param prelayout
     */
    protected void refactorRelatedArticles(List<? extends GujSectionEntry> related,
                                           boolean prelayout,
                                           LinkUtil.ItemDetailLinkInterface itemDetail) {
        // Stepping back after a removal checks the element that moved into the freed index, e.g.
        // [A, null, null, B] becomes [A, B].
        if(related != null && related.size() > 0){
            for(int i = 0; i < related.size(); i++) {

                if(!isRelatedArticleValid(related.get(i))) {
                    Log.error("Related articles: invalid entry at position: " + i);
                    related.remove(i);
                    i--;
                }
            }
        }
    }

    protected boolean isRelatedArticleValid(final GujSectionEntry entry) {
        // Entries need a non-null article type.
        return entry != null && entry.articleType != null;
    }


    /**
     * Create and style the row helper of a related article teaser.
     *
     * @param index Used to display divider.
     */
    protected SectionAdapter.RowHelper styleRelatedArticleTeaser(int index) {
        RowHelper rowHelper;

        // Related teasers use the medium row type with the medium-left style.
        rowHelper = new RowHelper(GujSectionEntry.Type.MEDIUM);

        // Index 0 gets no divider.
        rowHelper.hasDivider = index != 0;
        rowHelper.teaserStyle = GujSectionEntry.TeaserStyle.MEDIUM_LEFT;

        return rowHelper;
    }


    ////  LISTENERS ///////

    protected class OnImageClickedListener implements View.OnClickListener {

        /**
         * Holds the image content, the detail and the shared image view used by the gallery
         * transition.
         */
        private ArticleDetailContent content;
        private DetailInterface itemDetail;
        private PresetSizeImageView sharedView;

        public OnImageClickedListener(PresetSizeImageView sharedView, ArticleDetailContent content,
                                      DetailInterface itemDetail) {
            this.content = content;
            this.itemDetail = itemDetail;
            this.sharedView = sharedView;
        }

        @Override
        @TargetApi(21)
        public void onClick(View view) {

            // Video playback stops before the gallery opens.
            detailFragment.stopVideoPlayback();
            activityInterface.trackNavigation(NavigationEvent.INSET_IMAGE_CLICKED, true);

            // The gallery starts at image index 0.
            IntentUtil.startGalleryActivity(detailFragment.getActivity(),
                    sharedView,
                    content, itemDetail, 0);
        }
    }

    // Opens the entry matching the tapped position, choosing browser, web view, section or article
    // pager by type and link.
    protected class RelatedArticlesOnClickListener extends SectionAdapter.OnSectionItemClickListener {

        final List<? extends GujSectionEntry> related;
        final List<GujSectionEntry> entries;
        /**
         * -1 means the index is looked up in related when clicked.
         */
        int index = -1;

        public RelatedArticlesOnClickListener(GujSectionEntry entry,
                                              List<? extends GujSectionEntry> related, int index) {
            // With a single entry, the adapter position passed to onSectionItemClick must be 0.
            this.entries = Collections.singletonList(entry);
            this.related = related;
            this.index = index;
        }

        public RelatedArticlesOnClickListener(List<GujSectionEntry> entries,
                                              List<? extends GujSectionEntry> related) {
            this.entries = entries;
            this.related = related;
        }

        @Override
        public final void onSectionItemClick(int section, int adapterPosition, Bundle itemDetailBundle, List<VerticalScrollItemInterface> teasers, int position) {

            trackExtendedNavEvent(section, adapterPosition);

            // The entry is taken from entries, not from related.
            GujSectionEntry item = entries.get(adapterPosition);
            onSectionItemClick(item);
        }

        protected void onSectionItemClick(GujSectionEntry caller) {
            // BROWSER entries open externally, external links in the web view, categories as a
            // section, and everything else in the article pager.
            if(caller.articleType == GujSectionEntry.ArticleType.BROWSER) {
                activityInterface.trackNavigation(
                        NavigationEvent.CLICKED_EXTERNAL_BROWSER_CONTENT, true);

                IntentUtil.openUrlInExternalBrowser(
                        uiComponentContext.getActivity(), uiComponentContext,
                        caller.linkUrl, IntentUtil.ExternalUrlCampaignSource.NONE);

            } else if (AppContext.link().isExternal(caller.linkUrl)) {
                // External links are tracked as external articles.
                activityInterface.trackNavigation(NavigationEvent.CLICKED_EXTERNAL_ARTICLE);

                IntentUtil.startGenericWebViewActivity(uiComponentContext,
                        caller.linkUrl, false);
            } else if (caller.articleType == GujSectionEntry.ArticleType.CATEGORY) {
                // Categories are opened as a section with a menu item carrying their content id
                // and link.
                GujMenuItem menuItem = new GujMenuItem();
                menuItem.contentId = caller.contentId;
                menuItem.dataUrl = caller.linkUrl;

                trackOpeningOfNativeContent(caller.contentId, caller.linkUrl);
                activityInterface.showSection(
                        AppContext.link().getSectionEntrySrc(caller), menuItem, false, null, null);
            } else {
                // The stored index is used when known; otherwise it is looked up in related.
                int index = this.index;
                if(index == -1)
                    index = related.indexOf(caller);

                trackOpeningOfNativeContent(related.get(index).contentId, related.get(index).linkUrl);
                // The pager gets a copy of all related entries and starts at the clicked one.
                activityInterface.showArticle(
                        new ArticleOpener.Builder()
                                .setNavFragment(TabsFragmentPagerAdapter.NavigationFragment.DETAIL)
                                .setData(new ArrayList<GujSectionEntry>(related))
                                .setCurrentItemPosition(index)
                                .build()
                );
            }
        }

        protected void trackOpeningOfNativeContent( final String contentId,
                                                    final String linkUrl) {
            // The default tracks only the related click; its parameters are for subclasses.
            activityInterface.trackNavigation(NavigationEvent.CLICKED_RELATED);
        }
    }

    // Page lifecycle listener that creates, hides and removes one page's adverts.
    private static class DetailFragmentAdvertHelper implements VerticalPageScroller.PageLifeCycleInterface {

        List<AbstractMap.SimpleEntry<AdIdsContainer.AdUnitCode,
                ? extends SternAdvert>> adverts;

        private String adKeyWord;
        private String shareUrl;
        private GujSectionEntry.ArticleType currentArticleType;
        private boolean isRatgeberBox;
        private boolean isHasAnzeigeMark;


        private DetailFragmentAdvertHelper(List<AbstractMap.SimpleEntry<AdIdsContainer.AdUnitCode,
                ? extends SternAdvert>> adverts, String adKeyWord,
                                           String shareUrl,
                                           GujSectionEntry.ArticleType articleType,
                                           boolean isRatgeberBox, boolean isHasAnzeigeMark) {
            // A null list is replaced by an empty one; otherwise the caller's list is used as is,
            // so later additions are seen.
            this.adverts = (adverts == null ? new ArrayList<AbstractMap.SimpleEntry<AdIdsContainer.AdUnitCode,
                    ? extends SternAdvert>>() : adverts);
            this.adKeyWord = adKeyWord;
            this.shareUrl = shareUrl;
            this.currentArticleType = articleType;
            this.isRatgeberBox = isRatgeberBox;
            this.isHasAnzeigeMark = isHasAnzeigeMark;
        }

        @Override
        public void onPageShown() {
            // Called on every show before any ad view is created.
            AdvertUtil.requestYieldLab();

            for (AbstractMap.SimpleEntry<AdIdsContainer.AdUnitCode,
                    ? extends SternAdvert> entry : adverts) {
                if (entry != null) {
                    SternAdvert advert = entry.getValue();
                    if (advert != null) {
                        // Inflow adverts are only asked for their view; they do not get
                        // createAdView.
                        if(advert instanceof InflowAdvert) {
                            ((InflowAdvert)advert).getInflowView();
                            continue;
                        }

                        // Every other advert's view is created on each show with the stored
                        // keyword, share URL, type and sponsored flags.
                        advert.createAdView(entry.getKey(), advert.getAdPosition(),
                                adKeyWord, shareUrl, currentArticleType, true,
                                false, isRatgeberBox, isHasAnzeigeMark);
                    }
                }
            }

        }

        @Override
        public void onPageHidden() {
            for (AbstractMap.SimpleEntry<AdIdsContainer.AdUnitCode,
                    ? extends SternAdvert> entry : adverts) {
                if (entry != null && entry.getValue() != null) {
                    // Hidden pages notify each advert.
                    entry.getValue().onHidden();
                }
            }
        }

        @Override
        public void onPageRemoved() {
            for (AbstractMap.SimpleEntry<AdIdsContainer.AdUnitCode,
                    ? extends SternAdvert> entry : adverts) {
                if (entry != null && entry.getValue() != null) {
                    // Removed pages remove each banner.
                    entry.getValue().removeBanner();
                }
            }

            // Afterwards the helper holds no list.
            adverts = null;
        }

        /**
         * Appends a detail advert with its unit code.
         */
        public void addAdvert(AdIdsContainer.AdUnitCode unitCode, SternDetailAdvert ad) {
            this.adverts.add(new AbstractMap.SimpleEntry<AdIdsContainer.AdUnitCode,
                    SternAdvert>(unitCode, ad));
        }
    }

    // Turns a paragraph or subheadline element into one HTML string and reports whether it is a
    // headline.
    private class ParagraphParserHelper {

        private String paragraph;
        private boolean isLastParagraphHeadline;
        private boolean isWholeBlockHeadline;

        void setParagraphData(ArticleDetailContent itemContent, boolean enforceInsideParagraph) {
            // Paragraphs are built from their children, subheadlines from their headline, and
            // other types give an empty non-headline result.
            switch (itemContent.type) {
                case P:
                    setParagraphData(itemContent.children, enforceInsideParagraph);
                    break;
                case SUBHEADLINE_BRIG:
                    setHeadline(itemContent);
                    break;
                default:
                    // Other types reset all state so stale results are not reused.
                    paragraph = "";
                    isWholeBlockHeadline = false;
                    isLastParagraphHeadline = false;
                    Log.warn("ParagraphParserHelper: unknown type: " + itemContent.type);
            }
        }

        private void setHeadline(ArticleDetailContent item) {
            // A subheadline is a headline block made of its headline text.
            paragraph = item.headline;
            isLastParagraphHeadline = true;
            isWholeBlockHeadline = true;
        }

        private void setParagraphData(List<? extends ContentHtml> itemContents,
                                      boolean enforceFirstParagraph) {

            // State is reset at the start of each paragraph.
            paragraph = "";
            isLastParagraphHeadline = false;
            // Starts true and is ANDed with the per-child flag, which is false for paragraph
            // blocks, so any paragraph with a child is not a headline.
            isWholeBlockHeadline = true;
            int i = 0;

            for (ContentHtml childItem : itemContents) {
                // Only the last child gets isVeryLast, so it is added without surrounding tags.
                paragraph += parse(childItem, (i++) == itemContents.size() - 1, enforceFirstParagraph);
                isWholeBlockHeadline = isWholeBlockHeadline && isLastParagraphHeadline;
            }
        }

        private String parse(ContentHtml item, boolean isVeryLast, boolean enforceParagraph) {

            String startTag = "", endTag = "";

            // With enforceParagraph, P children except the last are wrapped in p tags; NEWLINE
            // children except the last get a br after them.
            boolean tagItemAsParagraph = (enforceParagraph && item.type == ContentHtml.Type.P && !isVeryLast);
            // For example, children P a, NEWLINE, P b give the tagged a, the newline's text with
            // br, then b bare.
            boolean tagItemAsLineBreak = (item.type == ContentHtml.Type.NEWLINE && !isVeryLast);
            if (tagItemAsParagraph) {
                startTag = "<p>";
            }

            if (tagItemAsParagraph) {
                endTag = "</p>";
            } else if (tagItemAsLineBreak) {
                endTag = "<br/>";
            }

            // The child's own text comes from ParsingUtil.convertTags2Html.
            return startTag + ParsingUtil.convertTags2Html(item) + endTag;
        }

        String getParsedParagraph() {
            // Null becomes an empty string.
            return paragraph == null ? "" : paragraph;
        }

        boolean isJustParsedParagraphHeadline() {
            return isWholeBlockHeadline;
        }
    }

    // Opens the social element's URL in the social web view on tap.
    protected class OnSocialWebTouchListener implements View.OnTouchListener {

        private String url;
        private NavigationEvent navigationEvent;
        private String baseUrl;
        /**
         * true until setKeepOriginalZoom changes it.
         */
        private boolean keepOriginalZoom = true;

        OnSocialWebTouchListener(String url, NavigationEvent navigationEvent, String baseUrl) {
            this.url = url;
            this.navigationEvent = navigationEvent;
            this.baseUrl = baseUrl;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Lifting the finger tracks and opens the full-screen view.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                activityInterface.trackNavigation(navigationEvent, true);
                // The zoom flag is inverted when passed on.
                IntentUtil.startSocialWebViewActivity(uiComponentContext, url, false,
                        baseUrl, !keepOriginalZoom);
            }

            // Every touch is consumed, so the web view itself never receives touches.
            return true;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        OnSocialWebTouchListener setKeepOriginalZoom(boolean keepOriginalZoom) {
            this.keepOriginalZoom = keepOriginalZoom;
            return this;
        }
    }

    // Default places the top banner in the item root.
    protected ViewGroup getTopBannerContainerRoot(ViewGroup root, DETAIL_HEADER detail) {
        return root;
    }
    // Empty by default; receives the anzeige view and both sponsored flags.
    protected void setExtraPaddingInTopArea(ViewGroup root, View anzeige,
                                            boolean hasGreyRatgeberBox, boolean hasAnzeigeMark) {

    }


    // Lifecycle contract for views that behave like fragments inside one page, such as the
    // photo-show slider.
    public interface FakeFragment {
        void enableScrolling();

        void disableScrolling();

        void scrollToPosition(int position);

        /**
         * Called when the parent fragment is resumed.
         */
        void onFragmentResumed();

        /**
         * Called when the view hierarchy of the parent fragment is being destroyed.
         */
        void onViewDestroy();

        /**
         * Called when the item of this fake fragment becomes the current item.
         */
        void onShownAsCurrent(boolean layoutChangeOngoing);

        void onStopShownAsCurrent();

        void onFragmentStart();

        void onFragmentStop();

        void onActivityResult(int requestCode, int resultCode, Intent data);

        boolean addToBookmarkHelper(BookmarkDetailFragmentHelper helper);
    }

    // True when any page holds a fake fragment.
    public boolean hasFakeFragments() {
        return fakeFragments.size() > 0;
    }

    public SparseArray<FakeFragment> getFakeFragments() {
        return fakeFragments;
    }

    /**
     * @param pos Scroll position to restore. <code>-1</code> to disable any re-assignment.
     */
    void disableScrolling(int pos, boolean fixScrollHeightIfContent) {
        // Without helper nothing is changed.
        if (verticalScrollFragmentHelper == null)
            return;

        // Pins the current page's web view parents to their measured heights before scrolling is
        // disabled.
        setDynamicWebViewsToFixedHeight(
                verticalScrollFragmentHelper.getCurrentItemIndex(), true);

        // Only the current page's fake fragment is told.
        FakeFragment current = fakeFragments.get(verticalScrollFragmentHelper.getCurrentItemIndex());
        if (current != null) {
            current.disableScrolling();
            // -1 skips the scroll position restore.
            if (pos != -1)
                current.scrollToPosition(pos);
        }
    }

    void enableScrolling() {
        if (verticalScrollFragmentHelper == null)
            return;

        // Web view parents return to WRAP_CONTENT before scrolling is enabled again.
        setDynamicWebViewsToFixedHeight(
                verticalScrollFragmentHelper.getCurrentItemIndex(), false);

        FakeFragment current = fakeFragments.get(verticalScrollFragmentHelper.getCurrentItemIndex());
        if (current != null) {
            current.enableScrolling();
        }
    }

    // Only the current page's fake fragment is resumed.
    void onFragmentResumed() {
        if (verticalScrollFragmentHelper == null)
            return;

        FakeFragment current = fakeFragments.get(verticalScrollFragmentHelper.getCurrentItemIndex());
        if (current != null) {
            current.onFragmentResumed();
        }
    }

    // Every fake fragment is destroyed and the map emptied.
    void onFragmentViewDestroyed() {
        for (int i = 0; i < fakeFragments.size(); i++) {
            fakeFragments.valueAt(i).onViewDestroy();
        }
        fakeFragments.clear();
        // After this the helper no longer reports removed views here.
        verticalScrollFragmentHelper.setOnViewRemovedListener(null);
    }

    // All fake fragments receive activity results, current or not.
    void onFragmentActivityResult(int requestCode, int resultCode, Intent data) {
        for (int i = 0; i < fakeFragments.size(); i++) {
            fakeFragments.valueAt(i).onActivityResult(requestCode, resultCode, data);
        }
    }

    // Every fake fragment is asked; the result is true if any added an article.
    boolean onFragmentAddArticleToBookmarkHelper(BookmarkDetailFragmentHelper helper) {
        boolean addedAny = false;
        for (int i = 0; i < fakeFragments.size(); i++) {
            // The non-short-circuit OR ensures every fragment is called.
            addedAny |= fakeFragments.valueAt(i).addToBookmarkHelper(helper);
        }
        return addedAny;
    }

    @Override
    public void onViewRemoved(int index) {
        // A removed page destroys and drops its fake fragment.
        if (fakeFragments != null) {
            FakeFragment fakeFragment = fakeFragments.get(index);
            if (fakeFragment != null) {
                fakeFragment.onViewDestroy();

                // Removal keeps the map from holding destroyed fragments.
                fakeFragments.remove(index);
            }
        }
        // The page's web view parents are forgotten.
        clearDynamicallyResizedWebViewParents(index);
    }

    // The new current page is shown first, then the old one is stopped.
    void onNewCurrentItemBeingShown(int newIndex, int oldIndex) {
        if (fakeFragments != null) {
            FakeFragment newFakeFragment = fakeFragments.get(newIndex);
            if (newFakeFragment != null) {
                // The fake fragment learns whether a layout change is in progress.
                boolean layoutChangeOngoing = detailFragment.layoutChangeOngoing;
                newFakeFragment.onShownAsCurrent(layoutChangeOngoing);
            }

            // The old page is told it is no longer current and stops.
            FakeFragment oldFakeFragment = fakeFragments.get(oldIndex);
            if (oldFakeFragment != null) {
                oldFakeFragment.onStopShownAsCurrent();
                oldFakeFragment.onFragmentStop();
            }
        }
    }

    // Starts only the fake fragment at the given position.
    protected void onFragmentStart(final int position) {
        if (fakeFragments != null) {
            FakeFragment fakeFragment = fakeFragments.get(position);
            if (fakeFragment != null) {
                fakeFragment.onFragmentStart();
            }
        }
    }

    protected void onFragmentStop(final int position) {
        if (fakeFragments != null) {
            FakeFragment fakeFragment = fakeFragments.get(position);
            if (fakeFragment != null) {
                fakeFragment.onFragmentStop();
            }
        }
    }


    // Hero teaser taps from the slider are recorded as image slider location, others as article
    // location.
    private void onHeroTeaserClicked(boolean fromHeroTeaser) {
        AppContext.ga().navigationExtended(new GA.ExtendedNavEvent(GA.ExtendedNavEvent.Action.TAP,
                GA.ExtendedNavEvent.LinkType.HERO_TEASER, fromHeroTeaser
                ? GA.ExtendedNavEvent.Location.IMAGE_SLIDER
                : GA.ExtendedNavEvent.Location.ARTICLE));

        // Tracks the navigation before moving on.
        activityInterface.trackNavigation(NavigationEvent.CLICKED_HERO_TEASER, true);

        // Scrolls to the next item.
        verticalScrollFragmentHelper.animateToNextItem();
    }

    /**
     * @return {@code true} if a hero teaser for the next item shall be shown at the end of
     * the article, {@code false} otherwise.
     * @see #onHeroTeaserClicked(boolean)
     */
    protected abstract boolean canShowHeroTeaser(DETAIL itemDetail);

    /**
     * Store the parents of web views whose height is determined dynamically, so their
     * height can be fixed to the measured height in {@link #disableScrolling(int, boolean)}
     * and reset to WRAP_CONTENT in {@link #enableScrolling()}.
     *
     * @param parent WebView parent of some WebView
     */
    private void addDynamicallyResizedWebViewParent(View parent, int index) {
        // A null parent is ignored.
        if (parent == null) {
            return;
        }

        // Each position gets a set, created on first use, so a parent is stored once.
        Set<View> storedParentViews = dynamicWebViews.get(index);
        if (storedParentViews == null) {
            storedParentViews = new HashSet<>();
            dynamicWebViews.put(index, storedParentViews);
        }

        storedParentViews.add(parent);
    }

    private void clearDynamicallyResizedWebViewParents(int index) {
        // Stores null instead of removing; lookups return null either way.
        dynamicWebViews.put(index, null);
    }

    // Positions without stored parents are left unchanged.
    private void setDynamicWebViewsToFixedHeight(int index, boolean setFixed) {
        Set<View> storedParentViews = dynamicWebViews.get(index);
        if (storedParentViews != null) {
            for (View parent : storedParentViews) {
                // Pinned parents take their measured height; unpinned ones go back to
                // WRAP_CONTENT, without an explicit layout request.
                parent.getLayoutParams().height = setFixed ? parent.getMeasuredHeight()
                        : ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }
    }

    /**
     * @return If the given item is the current item of the {@link #verticalScrollFragmentHelper}.
     */
    protected boolean isCurrentItem(final int position) {
        return verticalScrollFragmentHelper.isCurrentItem(position);
    }

    // Resolves strings through the application resources.
    public String getString(int resId) {
        return resources.getString(resId);
    }

    protected void createTagsLayout(ViewGroup articleItemRoot, int layout, List<TagItem> tagsToInflate, String title, boolean allCaps, TagLayout.OnTagClickedListener listener) {

        // Tags
        TagLayout tags_layout;

        // Inflated with the root as parent for layout params, then added to it.
        tags_layout = (TagLayout) inflater.inflate(layout,
                articleItemRoot, false);
        articleItemRoot.addView(tags_layout);

        // Sets caps first, then title, tags and click listener.
        tags_layout
                .setTextAllCaps(allCaps)
                .setData(title, tagsToInflate, listener);
    }

    static void setupImagePlaceholder(PresetSizeImageView imageView, String placeholderColor) {
        // A given colour clears the drawable and uses the colour as background placeholder.
        if (!TextUtils.isEmpty(placeholderColor)) {
            imageView.resetDrawable();
            imageView.setBackgroundPlaceholderColor(placeholderColor);
        } else {
            // Without colour the configured placeholder drawable is used.
            imageView.presetDrawable(AppContext.modConfig().getImagePlaceholder());
        }
    }

    void onItemSwipedAway(final VerticalScrollItemInterface item) {
        // Drops the related teasers stored for the swiped item.
        relatedArticles.remove(item.getContentId());
    }

    protected View getLastChild(ViewGroup root) {
        // Null for an empty root, because getChildAt returns null out of range.
        return root.getChildAt(root.getChildCount() - 1);
    }

    // Photo shows use a slider instead of a header layout; showHeader is not read.
    private ViewGroup createPhotoShowHeaderView(boolean showHeader, final int position) {

        // The slider gets the pager position, advert page helper and the fragment's identity hash.
        DetailFragmentImageSlider imageSlider = AppContext.factory().
                getDetailFragmentImageSlider(uiComponentContext, activityInterface,
                        getGlideRequests(), viewPagerPosition,
                        detailFragment.getAdvertPageHelper(), System.identityHashCode(detailFragment));

        // Its hero teaser click counts as a slider location.
        imageSlider.setOnHeroTeaserClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHeroTeaserClicked(true);
            }
        });
        // Scrolling in the slider updates the page heights.
        imageSlider.setOnScrolledListener(new DetailFragmentImageSlider.OnScrolledListener() {
            @Override
            public void onScrolled() {
                verticalScrollFragmentHelper.updateHeights();
            }
        });

        Log.debug("ImageSlider - add into fakeFragments in detailHelper - index: " + position);
        // Registered as fake fragment under the position before its view is created.
        fakeFragments.put(position, imageSlider);
        // The slider's view becomes the page root.
        return imageSlider.createView(inflater);
    }

    private ViewGroup createCompletePhotoShowView(ViewGroup root, DETAIL itemDetail,
                                                  final int position) {

        // The slider is read back from the root's tag.
        DetailFragmentImageSlider slider = (DetailFragmentImageSlider)root.getTag();
        // Data starts loading with the next item; it is only treated as current when no layout
        // change is ongoing.
        slider.loadData((ArticleDetail)itemDetail,
                verticalScrollFragmentHelper.getNextItem(position),
                !detailFragment.layoutChangeOngoing && verticalScrollFragmentHelper.isCurrentItem(position));

        // A created hero teaser is reported to the scroll helper for this position.
        slider.getAdapter().setOnHeroTeaserCreatedListener(new ImageSliderAdapter
                .OnHeroTeaserCreatedListener() {
            @Override
            public void onHeroTeaserCreated(View heroTeaserIndicator) {
                Log.debug("ImageSlider - OnHeroTeaserCreated()");
                verticalScrollFragmentHelper.onNewHeroTeaserCreated(heroTeaserIndicator, position);
            }
        });

        //ensure delegating Touch Events inside RecyclerView to VerticalPageScroller
        slider.getList().setDelegateOnTouchWhenOnBottom(
                verticalScrollFragmentHelper.getVerticalPageScroller());
        // Returns the same root; the slider view remains the page content.
        return root;
    }
}
