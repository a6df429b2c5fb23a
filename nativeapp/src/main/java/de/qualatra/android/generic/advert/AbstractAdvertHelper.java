package de.qualatra.android.generic.advert;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.ViewGroup;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.model.AdIdsContainer;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.ems.mobile.sdk.autonative.AutoNativeConfig;
import de.qualatra.ems.mobile.sdk.util.YieldLab;
import de.qualatra.ems.mobile.sdk.views.GuJEMSAdView;

import java.util.HashMap;

/**
 * App-specific advert configuration; the non-abstract methods are defaults that apps may override.
 */
public abstract class AbstractAdvertHelper {

	/**
	 * Every new instance initialises YieldLab again with the app's ad ids.
	 */
	public AbstractAdvertHelper() {
		// init YieldLab with the App's ad Ids
		YieldLab.init(getYieldLabAdIds(), 4);
	}

	protected abstract HashMap<String, String> getYieldLabAdIds();

	public void onAutoNativeAdLayoutInflated(ViewGroup adContainerLayout) {
	}

	public void onGuJEMSAdViewCreated(GuJEMSAdView adView, SternAdvert.AdPageType pageType, SternAdvert.AdPosition adPosition) {
	}

	public void addAdLayoutIntoRootView(ViewGroup rootLayout, ViewGroup adContainerLayout, boolean prepend) {
		// Normally the ad-layout will simply be appended to the root-layout of the view.
		if (!prepend) {
			// With no children, count - 1 is -1; getChildAt returns null for it, so the layout is
			// simply appended.
			int count = rootLayout.getChildCount();
			// Only add ad-layout at the end if the last child-view is not the hero_teaser-view for the
			// article detail page.
			if (rootLayout.getChildAt(count - 1) == null || rootLayout.getChildAt(count - 1).getId() != R.id.hero_teaser) {
				rootLayout.addView(adContainerLayout);
			} else {
				// Insert the new ad-layout before the last child-view.
				rootLayout.addView(adContainerLayout, count - 1);
			}
		} else {
			rootLayout.addView(adContainerLayout);
		}
	}

	/**
	 * @param articleType if it is null, there is no matter
	 */
	public Rect getBannerPadding(SternAdvert.AdPageType pageType, SternAdvert.AdPosition position,
			GujSectionEntry.ArticleType articleType, boolean traffic, boolean timeToHide, int startIndex) {
		// The same vertical margin is used above and below with no horizontal padding; the default
		// ignores all parameters.
		int marginBottomTop = AppContext.context().getResources().getDimensionPixelSize(R.dimen.verticalMarginS);
		return new Rect(0, marginBottomTop, 0, marginBottomTop);
	}

	/**
	 * WARNING: overwrite this method with "return false" if your app never has any banners to show
	 * 
	 * @return true if the app has any adverts, and false if not
	 */
	public boolean canAppShowBanners() {
		return AppContext.context().getResources().getBoolean(R.bool.ad_banner_allowed);
	}

	public boolean canAppShowInterstitial() {
		// Staging builds follow the debug preference instead of the resource flag.
		if (AppContext.isStaging()) {
			return AppContext.prefs().getAdsShowInterstitials();
		}
		return AppContext.context().getResources().getBoolean(R.bool.ad_interstitial_allowed);
	}

	public AdIdsContainer.AdUnitCode getFallbackAdUnitCode(SternAdvert.AdPosition position) {
		// Null means there is no fallback ad unit by default.
		return null;
	}

	/**
	 * @return true if the app shows auto-native-teasers, and false if not
	 */
	public boolean showAutoNativeBanners() {
		return false;
	}

	/**
	 * @param pageType {@link SternAdvert.AdPageType}
	 * @return the desired teaser aspect ratio
	 */
	public AutoNativeConfig.TeaserAspectRatio getAutoNativeImageAspectRatio(SternAdvert.AdPageType pageType) {
		return AutoNativeConfig.TeaserAspectRatio.TwoToOne;
	}

	/**
	 * @return a Bundle of extras for Facebook request, or null
	 */
	public Bundle getAutoNativeExtras(SternAdvert.AdPageType pageType) {
		return null;
	}

	public abstract String getFacebookAudienceId();

	public abstract int getGalleryInterstitialFrequency();

	public abstract int getImageSliderBannerBackgroundResId();

	public boolean sendAdKeywordOnlyForTopBanner() {
		return true;
	}

	/**
	 * @return false if the app doesn't have this kind of advert
	 */
    public final boolean showVideoPreRolls() {
       // The method is final, so only the resource flag controls video pre-rolls.
       return AppContext.context().getResources().getBoolean(R.bool.ad_show_video_interstitials);
    }

}
