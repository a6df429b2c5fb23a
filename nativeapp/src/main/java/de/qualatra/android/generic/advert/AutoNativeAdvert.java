/*
 * Banner variant that fills its layout with an auto-native ad built by the SDK's AutoNativeLoader
 * rather than a GuJEMSAdView, so the generic load and view-creation hooks do nothing. createAdView
 * checks that banners may show and resolves the ad unit, test or live. It then sets the SDK's base
 * URL, starts the loader on adLayout and registers this advert with AdvertUtil for its page. The
 * layout comes from a resource ID in the extras bundle, or from the default auto-native layout
 * when none is given.
 */
package de.qualatra.android.generic.advert;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.VerticalScrollFragmentHelper;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.model.AdIdsContainer;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.ems.mobile.sdk.autonative.AutoNativeConfig;
import de.qualatra.ems.mobile.sdk.autonative.AutoNativeLoader;
import de.qualatra.ems.mobile.sdk.util.SdkUtil;
import de.qualatra.ems.mobile.sdk.views.GuJEMSAdView;
import de.velbefen.android.generic.util.Log;

import java.util.Locale;

public class AutoNativeAdvert extends SternRecyclableAdvert {

    /**
     * Extras key for a layout resource ID; a missing key or the value 0 selects the default
     * layout.
     */
    public static final String BUNDLE_KEY_LAYOUT_RES_ID = "key_layout_res_id";

    AutoNativeAdvert(LayoutInflater inflater, AdvertPageHelper advertPageHelper, Bundle extras) {

        // No root view is passed, so inflateAdLayout inflates the layout without adding it to any
        // parent.
        super(inflater, null, advertPageHelper, extras);
    }

    public AutoNativeAdvert(LayoutInflater inflater, ViewGroup rootView,
                            AdvertPageHelper advertPageHelper, VerticalScrollFragmentHelper helper) {

        super(inflater, rootView, advertPageHelper, helper);

        pageType = AdPageType.DETAIL;
    }

    @Override
    void inflateAdLayout(LayoutInflater inflater) {

        int layoutResId = 0;
        if (extras != null) {

            layoutResId = extras.getInt(BUNDLE_KEY_LAYOUT_RES_ID, 0);
        }

        adLayout = (ViewGroup) inflater.inflate((layoutResId == 0) ? R.layout.advert_autonative : layoutResId,
                root, false);

        // Runs before the layout is added to root.
        AppContext.getAdvertHelper().onAutoNativeAdLayoutInflated(adLayout);

        if (root != null) {

            root.addView(adLayout);
        }
    }

    @Override
    protected void loadImpl() {
        // no generic advert here
    }

    @Override
    protected GuJEMSAdView createGuJEMSAdView(String[] targetAudiences, int infiniteScrollingId) {
        return null;
    }

    @Override
    boolean createAdView(RowHelperAdvertInterface rowHelper, boolean load) {

        // Arguments: no article type, load and screen-size adaptation on, not an
        // infinite-scrolling ad, no preserved keywords; success means a non-null layout came back.
        return createAdView(rowHelper.getAdUnitCode(), rowHelper.getAdPos(), rowHelper.getAdKeyword(),
                rowHelper.getSharingUrl(), null, true, true, false, false) != null;
    }

    @Override
    public ViewGroup createAdView(AdIdsContainer.AdUnitCode adUnitId, SternAdvert.AdPosition adPos,
                                  String keyword, String sharingUrl, GujSectionEntry.ArticleType articleType,
                                  boolean load, boolean adaptToScreenSize, boolean infiniteScrollingAd,
                                  boolean preserveKeywords) {

        if (adUnitId == null) return null;

        // Stored even when the banner is refused afterwards.
        adPosition = adPos;

        if (AppContext.getAdvertHelper().canAppShowBanners() && canShowBanner()) {

            // Set before the ad unit check, so it stays true even when an empty ad unit makes this
            // return null.
            loadRequestedFromView = true;

            String adUnit = adUnitId.adUnit;

            if (AdvertUtil.replaceLiveIdsWithTestOnes()) {

                adUnit = replaceLiveIdWithTest(adUnit);

            } else if (TextUtils.isEmpty(adUnit)) {

                Log.error("adverts", "adUnit is null!");
                return null;
            }

            loadCalled = false;

            SdkUtil.setAutonativeBaseUrl(AppContext.context().getResources()
                    .getString(R.string.mobile_website_url) + "://article/");

            // Asks the page helper for its next tile value on every creation.
            createView(adLayout, adUnit, adUnitId.position, advertPageHelper.getNextAutoNativeTile());

            setBannerParentVisible(true);

            Log.debug("adverts", String.format(Locale.ENGLISH,
                    "SternAdvert - created AutoNativeAd. AdUnit: %s; index: %s; position: %d; type: %S; \n" +
                            "shareUrl: %s", adUnit, adUnitId.getIndexAsString(), adUnitId.position, adPos, sharingUrl));

            // Registration lets AdvertUtil's page-level methods reach this advert.
            AdvertUtil.registerBannerOnPage(advertPageHelper, this);
        } else {

            return null;
        }

        return adLayout;
    }

    private void createView(View advertiserView, String adUnit, int position, int nextTile) {

        // The loader is given the config and target view and is not kept. Any exception is logged
        // and swallowed, and createAdView still returns the layout.
        try {

            AutoNativeConfig config = new AutoNativeConfig(AppContext.getAdvertHelper()
                    .getAutoNativeImageAspectRatio(getPageType()), adUnit, position, nextTile,
                    SdkUtil.getCorrelator());

            new AutoNativeLoader(config, advertiserView.getContext(), advertiserView);

        } catch (Exception e) {
            Log.error("adverts", e);
        }
    }

    @Override
    protected void removeAdLayoutAndView() {

        // Removes the children and drops the reference; the layout itself is not detached from its
        // parent here.
        if (adLayout != null) {

            adLayout.removeAllViews();
            adLayout = null;
        }
    }
}
