/*
 * Supplies the app's shared building blocks (async-task helpers, adapters, fragments, image
 * loaders, link and bookmark helpers, activity classes and Firebase objects) from one overridable
 * class, so an app module swaps an implementation by overriding a single method. Most concrete
 * methods build the generic implementation with new on each call. Abstract ones leave app-specific
 * parts to the subclass, such as the section adapter, search pager adapter, remote config and
 * advert helpers. The only state is the LinkUtil made once in the constructor and handed out by
 * getLinkUtil. createFragment asks the subclass first and falls back to built-in fragments only
 * when that returns null.
 */
package de.qualatra.android.generic.context.modConfig;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import de.qualatra.android.generic.DetailFragment;
import de.qualatra.android.generic.DetailFragmentImageLoaderHelper;
import de.qualatra.android.generic.DetailFragmentImageSlider;
import de.qualatra.android.generic.GalleryActivity;
import de.qualatra.android.generic.SectionFragmentOnItemClickListener;
import de.qualatra.android.generic.SectionFragmentOnItemClickListenerInterface;
import de.qualatra.android.generic.SectionFragmentOnItemLongClickHelper;
import de.qualatra.android.generic.SettingsActivity;
import de.qualatra.android.generic.WebViewActivity;
import de.qualatra.android.generic.WebViewFragment;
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
import de.qualatra.android.generic.bookmarks.BookmarksFragment;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.context.ImageLoaderHelper;
import de.qualatra.android.generic.context.Prefs;
import de.qualatra.android.generic.context.UiComponentContext;
import de.qualatra.android.generic.dialogFragments.SectionContextMenuLikeDialogFragment;
import de.qualatra.android.generic.firebase.AbstractRemoteConfig;
import de.qualatra.android.generic.firebase.FirebasePushMessages;
import de.qualatra.android.generic.helpers.DeepLinkHelper;
import de.qualatra.android.generic.interfaces.GlideFragment;
import de.qualatra.android.generic.interfaces.MainActivityInterface;
import de.qualatra.android.generic.model.GujMenuItem;
import de.qualatra.android.generic.model.GujSectionEntry;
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
import de.velbefen.android.generic.ui.view.PresetSizeImageView;

/**
 * Basic factory that does instantiations all over the place. Just override.
 * The getMethods return the normal implementation or returns the result of an
 * overridden create method. That way, you can override the create methods if
 * you only need an instance of normal implementations.
 *
 */

public abstract class Factory {
	/**
	 * Created once per factory and shared, so every getLinkUtil call returns this same object.
	 */
	private LinkUtil linkUtil;

	public Factory() {
		super();
		// createLinkUtil runs while this constructor runs, before a subclass's own field
		// initializers and constructor body, so an override must not rely on subclass fields.
		this.linkUtil = createLinkUtil();
	}

	/**
	 * Returns a new helper on each call, bound to the given task; the other concrete get and
	 * create methods that build objects follow the same one-instance-per-call pattern.
	 */
	public MenuAsyncTaskHelper getMenuAsyncTaskHelper(MenuAsyncTask asyncTask) {
		return new MenuAsyncTaskHelper(asyncTask);
	}

	public MenuAdapter getMenuAdapter(Activity activity, MenuAdapter.OnMenuItemSelectedListener listener) {
		return new MenuAdapter(activity, listener);
	}

	public SectionAsyncTaskHelper getSectionAsyncTaskHelper(SectionAsyncTask sectionAsyncTask) {
		return new SectionAsyncTaskHelper(sectionAsyncTask);
	}

	/**
	 * T only parametrizes the created listener; the method hands it back as the raw
	 * SectionFragmentOnItemClickListener type, so the entry type is chosen at the call site.
	 */
	public <T extends GujSectionEntry> SectionFragmentOnItemClickListener getSectionFragmentOnItemClickListener(SectionAdapter adapter, SectionFragmentOnItemClickListenerInterface sfoicli, UiComponentContext componentContext, GujMenuItem menuItem, Context applicationContext) {
		return new SectionFragmentOnItemClickListener<T>(adapter, sfoicli, componentContext, menuItem, applicationContext);
	}

    /**
     * Final so the lookup order cannot change: createFragmentDelegated is tried first, and a
     * non-null result wins even for BOOKMARKS or WEBVIEW. For example, a delegate returning null
     * for BOOKMARKS yields a new BookmarksFragment, while any other tab it leaves unhandled comes
     * back as null.
     */
    public final Fragment createFragment(TabsFragmentPagerAdapter.NavigationFragment currentFragment) {
        Fragment fragment = createFragmentDelegated(currentFragment);
        if (fragment == null) {
            // Reached only when the delegate returned null; a null currentFragment then throws
            // NullPointerException here, as switching on a null enum does.
            switch (currentFragment) {
                case BOOKMARKS:
                    fragment = new BookmarksFragment();
                    break;
                case WEBVIEW:
                    fragment = new WebViewFragment();
            }
        }
        return fragment;
    }

	public ItemDetailAsyncTaskHelper getItemDetailAsyncTaskHelper() {
		return new ItemDetailAsyncTaskHelper();
	}

	/**
	 * Returns the instance built in the constructor rather than a new one, so all callers of this
	 * factory share one object.
	 */
	public LinkUtil getLinkUtil() {
		return this.linkUtil;
	}

	public GalleryPagerAdapter createGalleryPagerAdapter(GalleryActivity activity) {
		return new GalleryPagerAdapter(activity);
	}

	public Prefs createPrefs(Context c) {
		return new Prefs(c);
	}

	/**
	 * Returns a class rather than an instance; an override may name any SettingsActivity subclass,
	 * and getWebViewActivityClass below works the same way for WebViewActivity.
	 */
	public Class<? extends SettingsActivity> getSettingsActivityClass() {
		return SettingsActivity.class;
	}

	public Class<? extends WebViewActivity> getWebViewActivityClass() {
		return WebViewActivity.class;
	}

	public BookmarkDetailFragmentHelper getBookmarksDetailFragmentHelper(Activity activity) {
		return new BookmarkDetailFragmentHelper(activity);
	}

	public SectionContextMenuLikeDialogFragment getSectionContextMenuLikeDialogFragment() {
		return new SectionContextMenuLikeDialogFragment();
	}

	public SectionFragmentOnItemLongClickHelper getFragmentOnItemLongClickHelper(UiComponentContext componentContext, Fragment fragment) {
		return new SectionFragmentOnItemLongClickHelper(componentContext, fragment);
	}

	public DeepLinkHelper getDeepLinkHelper(MainActivityInterface activityInterface, Intent intent, DeepLinkHelper.DeepLinkHelperListener listener) {
		return new DeepLinkHelper(activityInterface, intent, listener);
	}

	/**
	 * Raw Class, so nothing here checks that an override's return value extends GujSectionEntry.
	 */
	public Class getSectionEntryClass() {
		return GujSectionEntry.class;
	}

	/**
	 * The generic implementation is the hero teaser swapper, wired to the given row, bounce view,
	 * scroller and listener.
	 */
	public AbstractItemSwapper getResistantSwipeItemSwapper(LinearLayout topRow, View bounceView, Scroller heroTeaserBounceScroller, ItemSwapperListener itemSwapperListener) {
		return new HeroTeaserItemSwapper(topRow, bounceView, heroTeaserBounceScroller, itemSwapperListener);
	}

	/**
	 * Detail pages pass the page position, the currently shown position and the owning fragment,
	 * while getGalleryImageLoader below uses the two-argument constructor with a single position.
	 */
	public DetailFragmentImageLoaderHelper getDetailImageLoader(@NonNull PresetSizeImageView imageView, int pagePosition, int currentPosition, DetailFragment currentDetailFragment) {
		return new DetailFragmentImageLoaderHelper(imageView, pagePosition, currentPosition, currentDetailFragment);
	}

	public DetailFragmentImageLoaderHelper getGalleryImageLoader(@NonNull PresetSizeImageView imageView, int position) {
		return new DetailFragmentImageLoaderHelper(imageView, position);
	}

	public ImageLoaderHelper getSectionImageLoader(@NonNull PresetSizeImageView imageView, int pagePosition, int currentPosition) {
		return new ImageLoaderHelper(imageView, pagePosition, currentPosition);
	}

	public HeroTeaser createNewHeroTeaser(View itemView) {
		return new HeroTeaser(itemView);
	}

	/**
	 * Called once, from the constructor; its result is what getLinkUtil returns for this factory's
	 * lifetime.
	 */
	abstract protected LinkUtil createLinkUtil();

	/**
	 * Each abstract method, like this one, has no generic fallback, so a concrete factory must
	 * implement it.
	 */
	public abstract Class<? extends GetArticleType> getArticleTypeParserClass();

	public abstract SectionAdapter getSectionAdapter(Activity activity, GlideFragment glideFragment, int pagePosition, int currentPosition, GujMenuItem menuItem, DeepLinkHelper activityHelper, int numColumns, AdvertPageHelper advertPageHelper, boolean isSwipeVertical, int remoteConfigId);

	public abstract AbstractSearchPagerAdapter createSearchPagerAdapter(Activity activity, GlideFragment glideFragment, AbstractSearchPagerItem.SearchPagerItemInterface searchPagerItemInterface, MainActivityInterface mainActivityInterface);

	public abstract DetailFragmentImageSlider getDetailFragmentImageSlider(UiComponentContext componentContext, MainActivityInterface mainActivityInterface, GlideRequests glide, int numImages, AdvertPageHelper advertPageHelper, int remoteConfigPageCountKey);

	public abstract TextSliderAdapter getTextSliderAdapter(MainActivityInterface mainActivityInterface, Activity activity, GlideFragment itemDetailFragment, EnhancedRecyclerView recyclerView);

	/**
	 * Two overloads: this one takes a listener for gallery links, while the one below takes the
	 * main activity and a useWebView flag instead.
	 */
	public abstract GuJOnTextWithLinksListener createOnTextWithLinksListener(Context context, OnGalleryLinkClickListener onGalleryLinkClickListener);

	public abstract GuJOnTextWithLinksListener createOnTextWithLinksListener(Context context, MainActivityInterface mainActivityInterface, boolean useWebView);

	/**
	 * Returns null unless overridden, so by default no finder exists and a caller has to allow for
	 * null.
	 */
	public ImageUtil.OriginalImageFinder getOriginalImageFinder() {
		return null;
	}

	/**
	 * Also null by default; only a subclass that overrides this supplies a typeface.
	 */
	public Typeface getTextOverIconTypeface() {
		return null;
	}

	/**
	 * May return null for a tab the subclass does not build itself; createFragment then falls back
	 * to its built-in cases.
	 */
	public abstract Fragment createFragmentDelegated(TabsFragmentPagerAdapter.NavigationFragment currentFragment);

	public abstract BookmarkModel createBookmarkModel();

	public abstract AbstractRemoteConfig createRemoteConfig();

	public abstract AbstractAdvertHelper createAdvertHelper();

	public abstract AbstractAdRollUrlBuilder createAdRollBuilder();

	/**
	 * Null by default, so no importer extras exist unless a subclass provides them.
	 */
	public BookmarkImporterExtrasInterface createBookmarkImporterExtrasInterface() {
		return null;
	}

	/**
	 * Unlike the remote config, which is abstract, push messages have a generic default, built
	 * anew on each call.
	 */
	public FirebasePushMessages createFirebasePushMessages() {
		return new FirebasePushMessages();
	}
}
