/*
 * Wraps one banner ad. It inflates a holder layout, has the subclass build the ad view, wraps that
 * view in a container inside the holder, and inserts the holder into the page root at a spot
 * chosen by the banner's position. Loading is gated by flags: createAdView resets loadCalled and
 * may preload, load() sets it so later view or interstitial-close requests do not load twice, and
 * loadRequestedFromView remembers a request that was skipped while an interstitial was open. Ad
 * callbacks show or hide the container and then re-measure the holder's parent. The container
 * reference exists only after createAdView, so show, hide and padding calls do nothing before it.
 */
package de.qualatra.android.generic.advert;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.VerticalScrollFragmentHelper;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.model.AdIdsContainer;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.ems.mobile.sdk.controllers.IOnAdEmptyListener;
import de.qualatra.ems.mobile.sdk.controllers.IOnAdErrorListener;
import de.qualatra.ems.mobile.sdk.controllers.IOnAdSuccessListener;
import de.qualatra.ems.mobile.sdk.views.GuJEMSAdView;
import de.velbefen.android.generic.util.Log;

import java.lang.ref.WeakReference;
import java.util.Locale;

public abstract class SternAdvert {

	/**
	 * Placements a banner can take; each carries a text label in value.
	 */
	public enum AdPosition {
		TOP("top banner"), MIDDLE("middle banner"), BOTTOM("bottom banner"), INTERSTITIAL("interstitial"), GALLERY_INTERSTITIAL(
				"brigitte_gallery_interstitial"), PRE_GALLERY_INTERSTITIAL("brigitte_pre_gallery_interstitial");

		public String value;

		AdPosition(String value) {
			this.value = value;
		}
	}

	public enum AdPageType {
		SECTION, DETAIL, IMAGE_SLIDER, TEXT_SLIDER, STARPORTRAIT, MY_GALA, 
	};

	/**
	 * Held weakly so the banner does not keep the fragment helper alive; null when constructed
	 * without a helper and cleared on destroy.
	 */
	protected WeakReference<VerticalScrollFragmentHelper> fragHelper;

	/**
	 * Weak handle to the view built in createAdView, used by matches and hideTopBanner to find
	 * that view again.
	 */
	private WeakReference<GuJEMSAdView> gujEmsAdView;

	/**
	 * Set by hideTopBanner; once true, canShowBanner returns false unless the page is a slider.
	 */
	protected boolean hidden;
	protected Bundle extras;
	protected ViewGroup root;
	/**
	 * Holder inflated in the constructor; it is the view inserted into root and the parent of the
	 * ad container.
	 */
	ViewGroup adLayout;
	protected AdPosition adPosition;

	/**
	 * Remembers that a view asked for a load, so a load skipped while an interstitial was open can
	 * run on close through loadConditionallyFromInterstitial.
	 */
	boolean loadRequestedFromView;
	/**
	 * True once a load has started; blocks repeat loads until createAdView or setCanLoadAgain
	 * resets it.
	 */
	boolean loadCalled;
	boolean destroyed;

	boolean isSponsored;

	protected final AdvertPageHelper advertPageHelper;
	/**
	 * Container wrapping the ad view; its visibility is what setBannerParentVisible toggles.
	 */
	private WeakReference<AdContainerLayout> adContainerToShowOrHide;
	/**
	 * Handed to the container when it is created, so it must be set before createAdView to take
	 * effect; cleared on destroy.
	 */
	private AdContainerLayout.OnAdShownListener onAdShownListener;

	public SternAdvert(LayoutInflater layoutInflater, ViewGroup rootView, AdvertPageHelper advertPageHelper,
			Bundle extras) {
		this(layoutInflater, rootView, advertPageHelper, extras, null);
	}

	public SternAdvert(LayoutInflater layoutInflater, ViewGroup rootView, AdvertPageHelper advertPageHelper,
			Bundle extras, VerticalScrollFragmentHelper helper) {
		this.extras = extras;
		this.root = rootView;
		this.advertPageHelper = advertPageHelper;

		if (helper != null) {
			this.fragHelper = new WeakReference<>(helper);
		}

		// Runs inside the constructor, before subclass fields are initialized, so an overridden
		// getLayoutResId cannot rely on subclass state.
		inflateAdLayout(layoutInflater);
	}

	void inflateAdLayout(LayoutInflater layoutInflater) {
		// Inflated with root only for layout params and not attached; createAdView attaches it.
		adLayout = (ViewGroup) layoutInflater.inflate(getLayoutResId(), root, false);
	}

	public SternAdvert(LayoutInflater layoutInflater, ViewGroup rootView, AdvertPageHelper advertPageHelper,
			VerticalScrollFragmentHelper helper, boolean isSponsored) {
		this(layoutInflater, rootView, advertPageHelper, null, helper);
		this.isSponsored = isSponsored;
		
		if (isSponsored) {
			// Relies on adLayout having been inflated by the chained constructor.
			adLayout.setBackgroundResource(AppContext.modConfig().getSponsoredBannerBackgroundResourceId());
		}
	}

	/**
	 * Returns without setting loadCalled while an interstitial is open, so a later request can
	 * still load.
	 */
	protected final void load() {
		if (AdvertUtil.interstitialOpen) {
			return;
		}
		loadCalled = true;
		loadImpl();
	}

	/**
	 * Load call from view
	 */
	public void loadFromViewIfNotAlreadyLoaded() {
		loadRequestedFromView = true;
		if (!loadCalled && !AdvertUtil.interstitialOpen) {
			load();
		}
	}
	
	/**
	 * Load call from view based on current page
	 */
	public void loadFromViewIfCurrentAndNotAlreadyLoaded() {
		loadRequestedFromView = true;
		// The flag is set even when this is not the current page, so the interstitial-close path
		// can load it later.
		if (advertPageHelper == AdvertUtil.getCurrentPage()) {
			loadFromViewIfNotAlreadyLoaded();
		}
	}

	/**
	 * Called when the interstitial closes. Section, star portrait and my gala pages load directly, the others only
	 * if the load was requested from view.
	 */
	void loadFromInterstitialIfNotAlreadyLoaded() {
		if (getPageType() == AdPageType.SECTION || getPageType() == AdPageType.STARPORTRAIT || getPageType() == AdPageType.MY_GALA) {
			loadFromViewIfNotAlreadyLoaded();
		} else {
			loadConditionallyFromInterstitial();
		}
	}

	/**
	 * Load if in view
	 */
	private void loadConditionallyFromInterstitial() {
		// All three must hold: a view asked for the load, no load has started yet, and no
		// interstitial is open.
		if (loadRequestedFromView && !loadCalled && !AdvertUtil.interstitialOpen) {
			load();
		}
	}

	/**
	 * Method which re-prepares the advert for a new load() call
	 */
	void setCanLoadAgain() {
		// Only clears the guard; the next load, loadFromViewIfNotAlreadyLoaded or
		// interstitial-close call then loads again.
		loadCalled = false;
	}

	protected int getLayoutResId() {
		return R.layout.advert_holder;
	}

	/**
	 * Returns null and adds nothing when the unit code is null, when the app or canShowBanner
	 * disallows banners, or when a live unit id is empty; otherwise returns the new container
	 * holding the ad view.
	 */
	public ViewGroup createAdView(AdIdsContainer.AdUnitCode adUnitCode, AdPosition adPosition, String adCategoriesStr, String shareUrl,
			GujSectionEntry.ArticleType articleType, boolean preloadRequested, boolean keepAtBottom, boolean topAdDynamicPadding,
			boolean bottomSpacing) {
		if (adUnitCode == null) {
			return null;
		}
		// Stored before the checks below because canShowBanner and isTopBanner read it.
		this.adPosition = adPosition;

		if (!AppContext.getAdvertHelper().canAppShowBanners() || !canShowBanner()) {
			return null;
		}

		int layoutResId = R.layout.advert_top_live;
		loadRequestedFromView = false;
		String adUnit = adUnitCode.adUnit;
		// With test ids enabled, the empty-id check is skipped because the id is replaced anyway.
		if (AdvertUtil.replaceLiveIdsWithTestOnes()) {
			adUnit = replaceLiveIdWithTest(adUnit);
		} else if (TextUtils.isEmpty(adUnit)) {
			Log.error("adverts","adUnit is null!");
			return null;
		}

		String[] keywords = null;
		if (!TextUtils.isEmpty(adCategoriesStr)) {
			// Categories are pipe-separated: "news|sport" gives the keywords ["news", "sport"].
			keywords = adCategoriesStr.split("\\|");
		}

		// Reset so the fresh view can load even if a previous view of this advert had already
		// loaded.
		loadCalled = false;
		final GuJEMSAdView gujEmsAdView = createGuJEMSAdView(keywords, layoutResId);

		AppContext.getAdvertHelper().onGuJEMSAdViewCreated(gujEmsAdView, getPageType(), getAdPosition());

		gujEmsAdView.setAdUnitId(adUnit, adUnitCode.position);
		gujEmsAdView.getSettings().addCustomRequestParameter("ind", adUnitCode.getIndexAsString());
		if (shareUrl != null) {
			gujEmsAdView.setContentUrl(shareUrl);
		}
		this.gujEmsAdView = new WeakReference<>(gujEmsAdView);
		// The container receives the listener set at this moment; a later setOnAdShownListener
		// does not reach it.
		final AdContainerLayout adContainerLayout = new AdContainerLayout(AppContext.context(), onAdShownListener);
		this.adContainerToShowOrHide = new WeakReference<>(adContainerLayout);

		Rect padding = AppContext.getAdvertHelper().getBannerPadding(getPageType(), adPosition, articleType, topAdDynamicPadding, bottomSpacing, adUnitCode.position);
		
		adContainerLayout.setPadding(padding);
		adContainerLayout.setFragmentHelper(fragHelper);
		adContainerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		adContainerLayout.addView(gujEmsAdView);

		// Kept hidden until the success callback shows it, so empty or failed ads take no space.
		setBannerParentVisible(false);

		// Listeners are attached before the preload below, so callbacks from that load are not
		// missed.
		attachViewListener(gujEmsAdView, adPosition, adUnitCode);
		addGuJAdToAdLayout(adContainerLayout);
		
		boolean preloaded = false;
		// Top banners preload only if top adverts are allowed on this page. If the app cannot show
		// interstitials the open flag is ignored; otherwise an open interstitial defers the load
		// by marking it as requested from view.
		if (preloadRequested && (!isTopBanner() || AdvertUtil.canShowTopAdverts(advertPageHelper))) {
			if (!AppContext.getAdvertHelper().canAppShowInterstitial() || !AdvertUtil.interstitialOpen) {
				loadCalled = true;
				gujEmsAdView.load();
				preloaded = true;
			} else {
				// load requested from view but interstitial is open.
				loadRequestedFromView = true;
			}
		}

		Log.debug("adverts", String.format(Locale.ENGLISH,
				"SternAdvert - created GuJEMSAdView. AdUnit: %s; index: %s; position: %d; type: %S, preload: %b; \n"
						+ "adKeywords: %s, shareUrl: %s", adUnit, adUnitCode.getIndexAsString(), adUnitCode.position,
				adPosition, preloaded, adCategoriesStr, shareUrl));
		AdvertUtil.registerBannerOnPage(advertPageHelper, this);

		// alreadyInThisParent also detaches adLayout from any other parent, so the addView calls
		// below do not throw for a child that already has a parent. Positions without a case, such
		// as the interstitial ones, leave the holder out of root.
		if (root != null && !alreadyInThisParent(root, adLayout)) {
			switch (adPosition) {
				case BOTTOM:
					AppContext.getAdvertHelper().addAdLayoutIntoRootView(root, adLayout, keepAtBottom);
					break;
				case MIDDLE:
					root.addView(adLayout);
					break;
				case TOP:
					// Top banners go first, or second when the setting places them under the
					// ratgeber, the banner is sponsored and ratgeber is root's first child: with
					// children [ratgeber, list] the index is 1.
					int index = 0;
					if (AppContext.context().getResources().getBoolean(R.bool.ad_top_banner_under_ratgeber) && isSponsored) {
						View view = root.findViewById(R.id.ratgeber);
						if (view != null && view == root.getChildAt(0)) {
							index = 1;
						}
					}
					root.addView(adLayout, index);
					break;
			}
		}

		return adContainerLayout;
	}

	/**
	 * Does nothing until createAdView has built a container, or after that container has been
	 * collected.
	 */
	public void setAdContainerPadding(Rect padding) {
		if (this.adContainerToShowOrHide == null) {
			return;
		}
		AdContainerLayout adContainer = this.adContainerToShowOrHide.get();
		if (adContainer == null) {
			return;
		}
		adContainer.setPadding(padding);
	}

	/**
	 * Identity comparison against the live view; false once the weak reference is cleared.
	 */
	boolean matches(GuJEMSAdView gujEmsAdView) {
		if (this.gujEmsAdView == null) {
			return false;
		}
		GuJEMSAdView currentView = this.gujEmsAdView.get();
		if (currentView != null && currentView == gujEmsAdView) {
			return true;
		}
		return false;
	}

	/**
	 * Shows a native ad from FBnativeAdvert in the current container using the app's audience id;
	 * does nothing if the container was collected.
	 */
	void loadFacebookAdvert() {
		AdContainerLayout adContainerLayout = this.adContainerToShowOrHide.get();
		if (adContainerLayout != null) {
			FBnativeAdvert fbAdvert = new FBnativeAdvert();
			fbAdvert.showNativeAd(adContainerLayout, AppContext.getAdvertHelper().getFacebookAudienceId(), this);
		}
	}

	/**
	 * True only when v is already a direct child of parent; if v sits in another parent it is
	 * removed there and false is returned, so the caller adds it.
	 */
	private boolean alreadyInThisParent(ViewGroup parent, View v) {
		if (v.getParent() == null) {
			return false;
		}
		if (v.getParent() == parent) {
			return true;
		}
		((ViewGroup) v.getParent()).removeView(v);
		return false;
	}

	/**
	 * Every input id maps to the same test unit.
	 */
	protected String replaceLiveIdWithTest(String adUnit) {
		Log.debug("adverts", String.format("SternAdvert: replacing banner adUnit %s with test adUnit", adUnit));
		return "/6032/sdktest/velbefen";
	}

	protected abstract GuJEMSAdView createGuJEMSAdView(String[] keywords, int layoutResId);

	/**
	 * Empty and error responses take the same hide path; the two error overloads differ only in
	 * whether a throwable is logged.
	 */
	private void attachViewListener(final GuJEMSAdView view, final AdPosition adPos, final AdIdsContainer.AdUnitCode adUnitCode) {
		view.setOnAdSuccessListener(new IOnAdSuccessListener() {
			public void onAdSuccess() {
				showAdvertOnSuccessResponse(view, adPos, adUnitCode, false);
			}
		});
		view.setOnAdEmptyListener(new IOnAdEmptyListener() {
			public void onAdEmpty() {
				Log.debug("adverts", String.format(Locale.ENGLISH, "Banner advert is empty on pos: %d for adUnit: %s",
						adUnitCode.position, adUnitCode.adUnit));
				hideAdvertOnFailedResponse(view);
			}
		});
		view.setOnAdErrorListener(new IOnAdErrorListener() {

			public void onAdError(String errorMessage, Throwable throwable) {
				Log.error("adverts", String.format(Locale.ENGLISH, "Banner advert on pos: %d for adUnit: %s returned error: ",
						adUnitCode.position, adUnitCode.adUnit) + errorMessage, throwable);
				hideAdvertOnFailedResponse(view);
			}

			public void onAdError(String s) {
				Log.error("adverts", String.format(Locale.ENGLISH, "Banner advert on pos: %d for adUnit: %s returned error: ",
						adUnitCode.position, adUnitCode.adUnit) + s);
				hideAdvertOnFailedResponse(view);
			}
		});
	}
	
	/**
	 * fbAdDisplayed true skips the branding check. Otherwise a loaded ad that canShowBanner
	 * refuses, such as a hidden top banner, is collapsed instead of shown.
	 */
	void showAdvertOnSuccessResponse(final View view, final AdPosition adPos, final AdIdsContainer.AdUnitCode adUnitCode,
			boolean fbAdDisplayed) {
		if (!canShowBanner() && !fbAdDisplayed) {
			Log.debug("adverts", "Banner advert loaded successfully, but is hidden because of branding");
			hideAdvertOnFailedResponse(view);
			return;
		} else if (!fbAdDisplayed) {
			Log.debug("adverts", String.format(Locale.ENGLISH, "Banner advert loaded successfully on pos: %d for adUnit: %s",
					adUnitCode.position, adUnitCode.adUnit));
		}
		setBannerParentVisible(true);

		// With no holder or parent there is nothing to re-measure, though the container is already
		// visible.
		if (adLayout == null) {
			return;
		}
		View adLayoutParent = (View) adLayout.getParent();

		if (adLayoutParent == null) {
			return;
		}
		final View topView = adLayoutParent;
		// Re-measure the layout one second after the success callback
		topView.postDelayed(new Runnable() {
			// Drops the placeholder, lets the fragment helper recompute heights, then re-lays out
			// the ad view and the holder's parent.
			public void run() {
				setWrappedHeight();
				if(fragHelper != null) {
					VerticalScrollFragmentHelper fragmentHelper = fragHelper.get();
					if(fragmentHelper != null) {
						fragmentHelper.updateHeights();
					}
				}
				if (view != null) {
					view.requestLayout();
				}
				topView.requestLayout();
			}
		}, 1000L);
	}

	/**
	 * Same re-measure as the success path but posted without delay, after the container is gone.
	 */
	void hideAdvertOnFailedResponse(final View view) {
		setBannerParentVisible(false);
		if (adLayout == null) {
			return;
		}
		View adLayoutParent = (View) adLayout.getParent();

		if (adLayoutParent == null) {
			return;
		}
		final View topView = adLayoutParent;
		topView.post(new Runnable() {
			public void run() {
				setWrappedHeight();
				if(fragHelper != null) {
					VerticalScrollFragmentHelper fragmentHelper = fragHelper.get();
					if(fragmentHelper != null) {
						fragmentHelper.updateHeights();
					}
				}
				if (view != null) {
					view.requestLayout();
				}
				topView.requestLayout();
			}
		});
	}

	/**
	 * Clears all three callbacks so the view no longer drives this advert.
	 */
	void detachViewListener(GuJEMSAdView view) {
		view.setOnAdSuccessListener(null);
		view.setOnAdEmptyListener(null);
		view.setOnAdErrorListener(null);
	}

	/**
	 * A container held by a foreign parent is detached first; after placement, layout is requested
	 * on it and on the holder's parent.
	 */
	void addGuJAdToAdLayout(ViewGroup layout) {
		if (layout.getParent() != null && layout.getParent() != adLayout) {
			((ViewGroup) layout.getParent()).removeView(layout);
		}
		if (isTopBanner() && AppContext.context().getResources().getBoolean(R.bool.ad_top_banner_under_ratgeber)) {
			addBannerAfterRatgeber(layout);
		} else {
			addBannerOnFirstPosition(layout);
		}
		layout.requestLayout();
		if (adLayout != null) {
			ViewParent layoutParent = adLayout.getParent();
			if (layoutParent != null) {
				layoutParent.requestLayout();
			}
		}
	}

	private void addBannerOnFirstPosition(ViewGroup layout) {
		if (adLayout == null) {
			return;
		}
		// A container that is already the first child is left as is. Otherwise every child is
		// removed by default, or handleExtraViews runs when the subclass allows other views,
		// before the container goes to index 0.
		if (adLayout.getChildCount() == 0) {
			adLayout.addView(layout);
		} else if (adLayout.getChildAt(0) != layout) {
			if (!canAdLayoutContainOtherViews()) {
				adLayout.removeAllViews();
			} else {
				handleExtraViews(adLayout);
			}
			adLayout.addView(layout, 0);
		}
	}

	private void addBannerAfterRatgeber(ViewGroup layout) {
		if (adLayout == null) {
			return;
		}
		// Without a ratgeber view this falls back to placing the container first.
		View ratgeber = adLayout.findViewById(R.id.ratgeber);
		if (ratgeber == null) {
			addBannerOnFirstPosition(layout);
			return;
		}
		boolean contains = false;
		int adIndex = 0;
		int count = adLayout.getChildCount();
		// Keeps only ratgeber and the container and removes every other child; i and count step
		// back after a removal, so the child shifted into slot i is not skipped. Example: [x,
		// ratgeber, y] becomes [ratgeber] with adIndex 0.
		for (int i = 0; i < count; i++) {
			View currentView = adLayout.getChildAt(i);
			if (currentView == ratgeber) {
				adIndex = i;
			} else if (currentView == layout) {
				contains = true;
			} else {
				adLayout.removeViewAt(i);
				count--;
				i--;
			}
		}

		// When ratgeber is a direct child and the container was absent, ratgeber is then the last
		// child, so the container is appended right after it.
		if (!contains) {
			if (adIndex == adLayout.getChildCount() - 1) {
				adLayout.addView(layout);
			} else if ((adIndex + 1) < adLayout.getChildCount()) {
				adLayout.addView(layout, adIndex + 1);
			}
		}
	}

	/**
	 * Deregisters this banner from its page and destroys it
	 */
	public void removeBanner() {
        AdvertUtil.deregisterBannerFromPage(advertPageHelper, this);
        clearAndDestroy();
    }

	/**
	 * Marks the advert destroyed, detaches the holder from root and logs an
	 * IllegalArgumentException instead of throwing it, drops the helper and listener references,
	 * then lets the subclass release its views.
	 */
	void clearAndDestroy() {
		this.destroyed = true;
		if (root != null) {
			try {
				root.removeView(adLayout);
			} catch (IllegalArgumentException e) {
				Log.error("Caught crash:", e);
			}
			root = null;
		}
		fragHelper = null;
		onAdShownListener = null;
		removeAdLayoutAndView();
	}

	public ViewGroup getAdLayout() {
		return adLayout;
	}

	public void setOnAdShownListener(AdContainerLayout.OnAdShownListener onAdShownListener) {
		this.onAdShownListener = onAdShownListener;
	}

	/**
	 * Shows the placeholder so the holder keeps a default height until the ad is shown
	 */
	void presetDefaultHeight() {
		// Paired with setWrappedHeight, which hides the placeholder again once a response arrives.
		if (adLayout == null) {
			return;
		}
		View placeholder = adLayout.findViewById(R.id.advert_holder_placeholder);
		if (placeholder == null) {
			Log.error("adverts","SternAdvert presetDefaultHeight: advert_holder_placeholder is null");
			return;
		}
		placeholder.setVisibility(View.VISIBLE);
	}

	/**
	 * Hiding the placeholder lets the holder wrap to the ad's own height; both response paths call
	 * this.
	 */
	void setWrappedHeight() {
		if (adLayout == null) {
			return;
		}
		View placeholder = adLayout.findViewById(R.id.advert_holder_placeholder);
		if (placeholder == null) {
			Log.info("adverts","SternAdvert setWrappedHeight: advert_holder_placeholder is null", null);
			return;
		}
		placeholder.setVisibility(View.GONE);
	}

	/**
	 * Setting hidden first makes canShowBanner refuse later successful loads too; the current
	 * view, if still alive, is collapsed at once.
	 */
	void hideTopBanner() {
		if (isTopBanner()) {
			hidden = true;
			if (gujEmsAdView != null) {
				GuJEMSAdView view = gujEmsAdView.get();
				if (view != null) {
					hideAdvertOnFailedResponse(view);
				}
			}
		}
	}

	/**
	 * Slider pages always allow banners. Otherwise the banner must not be hidden and must be
	 * either not a top banner, on a page allowing top adverts, or sponsored.
	 */
	boolean canShowBanner() {
		return getPageType() == AdPageType.IMAGE_SLIDER || getPageType() == AdPageType.TEXT_SLIDER || (!hidden && (!isTopBanner() || AdvertUtil.canShowTopAdverts(advertPageHelper) || isSponsored));
	}

	/**
	 * Null safe
	 */
	boolean isTopBanner() {
		return adPosition != null && adPosition == AdPosition.TOP;
	}

	void clearAdLayout() {
		if (adLayout != null) {
			adLayout.removeAllViews();
		}
	}

	/**
	 * Does nothing before createAdView or after the container is collected.
	 */
	void setBannerParentVisible(boolean visible) {
		if (adContainerToShowOrHide != null) {
			AdContainerLayout layout = adContainerToShowOrHide.get();
			if (layout != null) {
				layout.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		}
	}

	protected abstract void loadImpl();

	/**
	 * Hook run only when canAdLayoutContainOtherViews returns true and the container is not
	 * already the first child.
	 */
	protected void handleExtraViews(ViewGroup adLayout) {

	}

	public AdPosition getAdPosition() {
		return adPosition;
	}

	public abstract AdPageType getPageType();

	protected abstract void removeAdLayoutAndView();

	public void onHidden() {

	}

	/**
	 * The default false makes addBannerOnFirstPosition clear the holder before adding the
	 * container.
	 */
	protected boolean canAdLayoutContainOtherViews() {
		return false;
	}
}
