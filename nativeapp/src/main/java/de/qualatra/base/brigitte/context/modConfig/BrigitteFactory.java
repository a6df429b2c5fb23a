/*
 * Supplies the generic framework with this app's implementations. Each override either builds a
 * new app-specific object, passing its arguments through unchanged and in order, or returns a
 * class object that the caller uses itself. The factory keeps no state, so every call yields a
 * fresh instance that the caller owns. createFragmentDelegated maps navigation tabs to fragments
 * and returns null for any tab it does not handle. getResistantSwipeItemSwapper is the one
 * object-creating hook that uses a generic framework class instead of an app subclass.
 */
package de.qualatra.base.brigitte.context.modConfig;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import androidx.fragment.app.Fragment;

import de.qualatra.android.generic.DetailFragmentImageSlider;
import de.qualatra.android.generic.GalleryActivity;
import de.qualatra.android.generic.SectionFragmentOnItemClickListener;
import de.qualatra.android.generic.SectionFragmentOnItemClickListenerInterface;
import de.qualatra.android.generic.SectionFragmentOnItemLongClickHelper;
import de.qualatra.android.generic.WebViewActivity;
import de.qualatra.android.generic.adapters.GalleryPagerAdapter;
import de.qualatra.android.generic.adapters.MenuAdapter;
import de.qualatra.android.generic.adapters.SectionAdapter;
import de.qualatra.android.generic.adapters.TextSliderAdapter;
import de.qualatra.android.generic.adapters.imageSliderHolders.HeroTeaser;
import de.qualatra.android.generic.advert.AbstractAdRollUrlBuilder;
import de.qualatra.android.generic.advert.AbstractAdvertHelper;
import de.qualatra.android.generic.advert.AdvertPageHelper;
import de.qualatra.android.generic.bookmarks.BookmarkDetailFragmentHelper;
import de.qualatra.android.generic.bookmarks.BookmarkImporterExtrasInterface;
import de.qualatra.android.generic.bookmarks.BookmarkModel;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.context.Prefs;
import de.qualatra.android.generic.context.UiComponentContext;
import de.qualatra.android.generic.context.modConfig.Factory;
import de.qualatra.android.generic.dialogFragments.SectionContextMenuLikeDialogFragment;
import de.qualatra.android.generic.firebase.AbstractRemoteConfig;
import de.qualatra.android.generic.helpers.DeepLinkHelper;
import de.qualatra.android.generic.interfaces.GlideFragment;
import de.qualatra.android.generic.interfaces.MainActivityInterface;
import de.qualatra.android.generic.model.GujMenuItem;
import de.qualatra.android.generic.model.OnGalleryLinkClickListener;
import de.qualatra.android.generic.model.itemDetail.GetArticleType;
import de.qualatra.android.generic.navigation.mainNavigationTabs.TabsFragmentPagerAdapter;
import de.qualatra.android.generic.search.AbstractSearchPagerAdapter;
import de.qualatra.android.generic.search.AbstractSearchPagerItem;
import de.qualatra.android.generic.tasks.ItemDetailAsyncTaskHelper;
import de.qualatra.android.generic.tasks.MenuAsyncTask;
import de.qualatra.android.generic.tasks.MenuAsyncTaskHelper;
import de.qualatra.android.generic.tasks.SectionAsyncTask;
import de.qualatra.android.generic.tasks.SectionAsyncTaskHelper;
import de.qualatra.android.generic.ui.GuJOnTextWithLinksListener;
import de.qualatra.android.generic.ui.view.EnhancedRecyclerView;
import de.qualatra.android.generic.ui.view.verticalPageScroller.AbstractItemSwapper;
import de.qualatra.android.generic.ui.view.verticalPageScroller.ItemSwapperListener;
import de.qualatra.android.generic.ui.view.verticalPageScroller.heroTeaser.HeroTeaserItemSwapper;
import de.qualatra.android.generic.util.ImageUtil;
import de.qualatra.android.generic.util.LinkUtil;
import de.qualatra.base.brigitte.BrigitteDetailFragment;
import de.qualatra.base.brigitte.BrigitteDetailFragmentImageSlider;
import de.qualatra.base.brigitte.BrigitteSectionFragment;
import de.qualatra.base.brigitte.BrigitteSectionFragmentOnItemClickListener;
import de.qualatra.base.brigitte.BrigitteSectionFragmentOnItemLongClickHelper;
import de.qualatra.base.brigitte.BrigitteTextSliderFragment;
import de.qualatra.base.brigitte.BrigitteWebViewActivity;
import de.qualatra.base.brigitte.adapters.BrigitteGalleryPagerAdapter;
import de.qualatra.base.brigitte.adapters.BrigitteMenuAdapter;
import de.qualatra.base.brigitte.adapters.BrigitteSectionAdapter;
import de.qualatra.base.brigitte.adapters.BrigitteTextSliderAdapter;
import de.qualatra.base.brigitte.adapters.imageSliderHolders.BrigitteHeroTeaser;
import de.qualatra.base.brigitte.adverts.BrigitteAdRollUrlBuilder;
import de.qualatra.base.brigitte.adverts.BrigitteAdvertHelper;
import de.qualatra.base.brigitte.bookmarks.BrigitteBookmarkDetailFragmentHelper;
import de.qualatra.base.brigitte.bookmarks.BrigitteBookmarkImporterExtras;
import de.qualatra.base.brigitte.bookmarks.BrigitteBookmarkModel;
import de.qualatra.base.brigitte.bookmarks.BrigitteBookmarksFragment;
import de.qualatra.base.brigitte.context.BrigittePrefs;
import de.qualatra.base.brigitte.context.firebase.BrigitteRemoteConfig;
import de.qualatra.base.brigitte.dialogFragments.BrigitteSectionContextMenuLikeDialogFragment;
import de.qualatra.base.brigitte.helpers.BrigitteDeepLinkHelper;
import de.qualatra.base.brigitte.map.BrigitteMapFragment;
import de.qualatra.base.brigitte.model.BrigitteSectionEntry;
import de.qualatra.base.brigitte.model.itemDetail.BrigitteGetArticleType;
import de.qualatra.base.brigitte.search.BrigitteSearchFragment;
import de.qualatra.base.brigitte.search.BrigitteSearchPagerAdapter;
import de.qualatra.base.brigitte.shoppingCard.ShoppingCardFragment;
import de.qualatra.base.brigitte.tasks.BrigitteItemDetailAsyncTaskHelper;
import de.qualatra.base.brigitte.tasks.BrigitteMenuAsyncTaskHelper;
import de.qualatra.base.brigitte.tasks.BrigitteSectionAsyncTaskHelper;
import de.qualatra.base.brigitte.ui.view.BrigitteOnTextWithLinksListener;
import de.qualatra.base.brigitte.util.BrigitteLinkUtil;
import de.qualatra.base.brigitte.util.BrigitteOriginalImageFinder;

public class BrigitteFactory extends Factory {

    // region class object creation

    @Override
    public MenuAsyncTaskHelper getMenuAsyncTaskHelper(MenuAsyncTask mat) {
        // Each menu task gets its own helper built around it, and nothing is cached, so two tasks
        // never share a helper.
        return new BrigitteMenuAsyncTaskHelper(mat);
    }

    @Override
    public Fragment createFragmentDelegated(TabsFragmentPagerAdapter.NavigationFragment nf) {
        // Exactly seven navigation values map to app fragments, and each is newly constructed per
        // call, so no fragment instance is reused across calls.
        switch (nf) {
            case DETAIL:
                return new BrigitteDetailFragment();
            case SECTION:
                return new BrigitteSectionFragment();
            case TEXT_SLIDER:
                return new BrigitteTextSliderFragment();
            case BOOKMARKS:
                return new BrigitteBookmarksFragment();
            case SEARCH:
                return new BrigitteSearchFragment();
            case SHOPPING_CARD:
                return new ShoppingCardFragment();
            case MAP:
                return new BrigitteMapFragment();
            default:
                // Any other value returns null instead of throwing, for example one added to the
                // enum without a matching case here, so callers must check the result before using
                // it.
                return null;
        }
    }

    @Override
    public ItemDetailAsyncTaskHelper getItemDetailAsyncTaskHelper() {
        // Unlike the menu and section helpers, this helper is built without a task argument.
        return new BrigitteItemDetailAsyncTaskHelper();
    }

    @Override
    public AbstractAdvertHelper createAdvertHelper() {
        // The advert helper and the ad-roll builder below are new on every call, so a caller that
        // needs one shared instance has to keep the first one it gets.
        return new BrigitteAdvertHelper();
    }

    @Override
    public AbstractAdRollUrlBuilder createAdRollBuilder() {
        return new BrigitteAdRollUrlBuilder();
    }

    @Override
    public MenuAdapter getMenuAdapter(Activity activity, MenuAdapter.OnMenuItemSelectedListener mils) {
        // The selection listener is forwarded unchanged, so items picked in the menu reach the
        // caller.
        return new BrigitteMenuAdapter(activity, mils);
    }

    @Override
    public SectionAsyncTaskHelper getSectionAsyncTaskHelper(SectionAsyncTask sat) {
        // Built around the given section task, with one helper per task, as with the menu helper.
        return new BrigitteSectionAsyncTaskHelper(sat);
    }

    @Override
    public SectionAdapter getSectionAdapter(Activity activity, GlideFragment glidefragment,
                                            int leadsize, int defaultItemsLeft, GujMenuItem gujMenuItem,
                                            DeepLinkHelper deepLinkHelper, int imageWidth,
                                            AdvertPageHelper advertPageHelper, boolean showAds,
                                            int imgCount) {
        // All ten arguments go through in the declared order. Four of them are ints (leadsize,
        // defaultItemsLeft, imageWidth, imgCount), so if the two signatures drift apart, swapped
        // values would still compile.
        return new BrigitteSectionAdapter(activity, glidefragment, leadsize, defaultItemsLeft,
                gujMenuItem, deepLinkHelper, imageWidth, advertPageHelper, showAds, imgCount);
    }

    @Override
    public SectionFragmentOnItemClickListener getSectionFragmentOnItemClickListener(
            SectionAdapter adapter, SectionFragmentOnItemClickListenerInterface sfoicli,
            UiComponentContext activity, GujMenuItem gujMenuItem, Context context) {
        // The parameter named activity is a UiComponentContext that travels alongside a separate
        // plain Context, and both are forwarded in their declared order.
        return new BrigitteSectionFragmentOnItemClickListener(adapter, sfoicli, activity,
                gujMenuItem, context);
    }

    @Override
    public TextSliderAdapter getTextSliderAdapter(MainActivityInterface mai, Activity context,
                                                  GlideFragment glideFragment, EnhancedRecyclerView erv) {
        // The recycler view is handed to the adapter together with the activity interface, the
        // activity and the Glide fragment.
        return new BrigitteTextSliderAdapter(mai, context, glideFragment, erv);
    }

    @Override
    public GalleryPagerAdapter createGalleryPagerAdapter(GalleryActivity glxActivity) {
        return new BrigitteGalleryPagerAdapter(glxActivity);
    }

    @Override
    public LinkUtil createLinkUtil() {
        return new BrigitteLinkUtil();
    }

    @Override
    public Prefs createPrefs(Context c) {
        // Returns BrigittePrefs, so AppContext.prefs() in this app, which casts to that type,
        // succeeds when the generic store comes from this factory.
        return new BrigittePrefs(c);
    }

    @Override
    public Class<? extends WebViewActivity> getWebViewActivityClass() {
        // Returns a class rather than an instance, because Android activities are created by the
        // system and cannot be built here.
        return BrigitteWebViewActivity.class;
    }

    @Override
    public BookmarkDetailFragmentHelper getBookmarksDetailFragmentHelper(Activity activity) {
        return new BrigitteBookmarkDetailFragmentHelper(activity);
    }

    @Override
    public GuJOnTextWithLinksListener createOnTextWithLinksListener(Context ctx,
                                                                    MainActivityInterface mainActivity,
                                                                    boolean embedded) {
        // This overload and the next build the same listener type, one for a main activity with an
        // embedded flag and one for a gallery link listener. The argument types at the call site
        // decide which constructor runs.
        return new BrigitteOnTextWithLinksListener(ctx, mainActivity, embedded);
    }

    @Override
    public GuJOnTextWithLinksListener createOnTextWithLinksListener(Context context, OnGalleryLinkClickListener listener) {
        return new BrigitteOnTextWithLinksListener(context, listener);
    }

    @Override
    public BookmarkImporterExtrasInterface createBookmarkImporterExtrasInterface() {
        return new BrigitteBookmarkImporterExtras();
    }

    @Override
    public SectionContextMenuLikeDialogFragment getSectionContextMenuLikeDialogFragment() {
        return new BrigitteSectionContextMenuLikeDialogFragment();
    }

    @Override
    public SectionFragmentOnItemLongClickHelper getFragmentOnItemLongClickHelper(UiComponentContext context, Fragment fragment) {
        return new BrigitteSectionFragmentOnItemLongClickHelper(context, fragment);
    }

    @Override
    public DeepLinkHelper getDeepLinkHelper(MainActivityInterface mai, Intent intent, DeepLinkHelper.DeepLinkHelperListener listener) {
        // The activity interface, intent and listener are forwarded unchanged to the app's
        // deep-link helper.
        return new BrigitteDeepLinkHelper(mai, intent, listener);
    }

    @Override
    public Class getSectionEntryClass() {
        return BrigitteSectionEntry.class;
    }

    @Override
    public AbstractItemSwapper getResistantSwipeItemSwapper(LinearLayout topRefreshContainer,
                                                            View heroTeaser, Scroller refreshScroller,
                                                            ItemSwapperListener heroTeaserRefreshListener) {
        // All four views and the listener pass through in order to the generic swapper, and no
        // app-specific subclass is involved.
        return new HeroTeaserItemSwapper(topRefreshContainer, heroTeaser, refreshScroller,
                heroTeaserRefreshListener);
    }

    @Override
    public BookmarkModel createBookmarkModel() {
        return new BrigitteBookmarkModel();
    }

    @Override
    public Class<? extends GetArticleType> getArticleTypeParserClass() {
        // Like the section-entry and web-view hooks, this returns a class and leaves instantiation
        // to the caller.
        return BrigitteGetArticleType.class;
    }

    @Override
    public DetailFragmentImageSlider getDetailFragmentImageSlider(
            UiComponentContext context, MainActivityInterface mai, GlideRequests requestManager,
            int endGalleryPadding, AdvertPageHelper advertPageHelper, int detailImageWidth) {
        // endGalleryPadding and detailImageWidth are both ints, so their positions must match the
        // constructor's order or the values are silently swapped.
        return new BrigitteDetailFragmentImageSlider(context, mai, requestManager,
                endGalleryPadding, advertPageHelper, detailImageWidth);
    }

    @Override
    public HeroTeaser createNewHeroTeaser(View view) {
        return new BrigitteHeroTeaser(view);
    }

    @Override
    public ImageUtil.OriginalImageFinder getOriginalImageFinder() {
        return new BrigitteOriginalImageFinder();
    }

    @Override
    public AbstractSearchPagerAdapter createSearchPagerAdapter(Activity activity, GlideFragment glideFragment, AbstractSearchPagerItem.SearchPagerItemInterface searchPagerItemInterface, MainActivityInterface mainActivityInterface) {
        return new BrigitteSearchPagerAdapter(activity, glideFragment, searchPagerItemInterface, mainActivityInterface);
    }

    @Override
    public AbstractRemoteConfig createRemoteConfig() {
        // Each call creates a separate remote-config wrapper whose Firebase handle is set only by
        // its initialize(), so each new instance must be initialized before fetch is called on it.
        return new BrigitteRemoteConfig();
    }

    // endregion
}
