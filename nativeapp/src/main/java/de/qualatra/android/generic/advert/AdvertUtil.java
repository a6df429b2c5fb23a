/*
 * Keeps app-wide static advert state: a map from each page helper to the banners registered on it,
 * the set of pages whose top banners are hidden, the current page, and flags for interstitial and
 * preroll display. Banner classes add themselves through registerBannerOnPage when they build
 * their views. The page-level methods then load, reload, hide, show or destroy the banners in a
 * page's list. Interstitials start with a broadcast from showInterstitialAd and report back
 * through onInterstitialResult, which routes each result to a listener stored under a random int
 * key. Callbacks from the connector registered in the static block are matched back to a banner on
 * the current page by walking up the view tree.
 */
package de.qualatra.android.generic.advert;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.model.AdIdsContainer;
import de.qualatra.android.generic.util.IntentUtil;
import de.qualatra.android.generic.util.ViewUtil;
import de.qualatra.ems.mobile.sdk.util.ThirdPartyConnector;
import de.qualatra.ems.mobile.sdk.util.YieldLab;
import de.qualatra.ems.mobile.sdk.views.GuJEMSAdView;
import de.velbefen.android.generic.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Helper class to keep track of advert banners/interstitial ads in the app
 */
public class AdvertUtil {

    /**
     * Ad unit path written into interstitial ad unit codes when replaceLiveIdsWithTestOnes returns
     * true.
     */
    static final String TEST_AD_UNIT = "/6032/sdktest/sampleapp";
    /**
     * Grace period in milliseconds after a preroll closes during which isPrerollOpen still reports
     * true.
     */
    private static final long PREROLL_CLOSING_INTERVAL = 1000L;

    public static AtomicBoolean startVideoAfterInterstitialEnds = new AtomicBoolean();
    public static boolean advertClicked = false;
    /**
     * Set to true when an interstitial broadcast is sent, and set back to false by
     * onInterstitialResult when closed is false.
     */
    public static boolean interstitialOpen = false;
    public static boolean activityStartedAfterInterstitialForOnFragmentStart = false;

    /**
     * Records that the one first-launch interstitial skip has been used; it stays set while this
     * class remains loaded.
     */
    private static boolean wasStartInterstitialSkipped;

    private static boolean prerollOpen = false;
    /**
     * Wall-clock milliseconds of the last close; it stays 0 until setPrerollOpen(false) is first
     * called, so the difference in isPrerollOpen is then far above the interval.
     */
    private static long prerollClosedAt;

    /**
     * Banners per page in registration order; a page's list is created on its first registration
     * and unmapped by deregisterBannersFromPage.
     */
    private static Map<AdvertPageHelper, List<SternAdvert>> pageBannerMap = new HashMap<AdvertPageHelper, List<SternAdvert>>();
    /**
     * Pages whose top banners are suppressed; a page that is absent, including one never added,
     * counts as allowed to show top adverts.
     */
    private static HashSet<AdvertPageHelper> topAdvertsHiddenOnPage = new HashSet<AdvertPageHelper>();
    /**
     * Page whose banner list loadAllUnloadedBannersOnCurrentPage loads and findAdvert searches.
     */
    private static AdvertPageHelper currentPage;

    private static FacebookAudienceConnector facebookAudienceConnector = new FacebookAudienceConnector();

    /**
     * Image slider listeners keyed by the ints returned from addImageSliderInterstitialListener,
     * each in the range 0 to 9999.
     */
    private static SparseArray<OnImageSliderInterstitialResultListener> onImageSliderInterstitialsListeners;

    static {

        // Registered once when the class loads, so third-party callbacks reach
        // onFacebookAdvertCalled from the first use of AdvertUtil on.
        ThirdPartyConnector.getInstance().registerCallback(facebookAudienceConnector);

        onImageSliderInterstitialsListeners = new SparseArray<>();
    }

    /**
     * Closing stamps the time so that isPrerollOpen keeps returning true for
     * PREROLL_CLOSING_INTERVAL afterwards; opening leaves the stamp unchanged.
     */
    public static void setPrerollOpen(boolean prerollOpen) {

        AdvertUtil.prerollOpen = prerollOpen;

        if (!prerollOpen) {

            prerollClosedAt = System.currentTimeMillis();
        }
    }

    public static boolean isPrerollOpen() {

        if (prerollOpen) {
            return true;
        }

        // Example: closed at t=5000 and queried at t=5800 gives 800 <= 1000, so still open;
        // queried at t=6001 gives 1001, so not open.
        boolean closedRecently = System.currentTimeMillis() - prerollClosedAt <= PREROLL_CLOSING_INTERVAL;

        return closedRecently;
    }

    static boolean canShowTopAdverts(AdvertPageHelper pageHelper) {

        return !topAdvertsHiddenOnPage.contains(pageHelper);
    }

    private static void setCanShowTopAdverts(boolean can, AdvertPageHelper pageHelper) {

        if (can) {
            topAdvertsHiddenOnPage.remove(pageHelper);
        } else {
            topAdvertsHiddenOnPage.add(pageHelper);
        }
    }

    /**
     * Sends an intent to show the interstitial ad specified in adUnitCode
     *
     * @param adUnitCode
     * @param errorHandler
     * @param sendIntent
     *
     * @see AdIdsContainer.AdUnitCode
     */
    public static boolean showInterstitialAd(final AdIdsContainer.AdUnitCode adUnitCode,
            final InterstitialAdErrorHandler errorHandler, final boolean sendIntent) {

        // All four conditions must hold: the first-launch skip is not taken, the app allows
        // interstitials, a code exists, and either test mode is on or the code has an ad unit.
        // skipStartInterstitial runs first and uses up its single skip even when a later condition
        // would fail.
        if (!skipStartInterstitial() && AppContext.getAdvertHelper().canAppShowInterstitial() && adUnitCode != null &&
                (replaceLiveIdsWithTestOnes() || !TextUtils.isEmpty(adUnitCode.adUnit))) {

            if (replaceLiveIdsWithTestOnes()) {

                Log.debug("adverts", "AdvertUtil: replacing interstitial adUnitCode " + adUnitCode.adUnit +
                        " with test ID");
                // Overwrites the field on the passed object, so the caller's AdUnitCode keeps the
                // test unit afterwards.
                adUnitCode.adUnit = TEST_AD_UNIT;
            }

            Log.debug("adverts",
                    String.format("Advert - sending interstitial broadcast for: %s; index: %s", adUnitCode.adUnit,
                            adUnitCode.getIndexAsString()));
            IntentUtil.sendInterstitialBroadcast(AppContext.context(), errorHandler, adUnitCode);
            // Marked open when the broadcast is sent, before any result arrives.
            interstitialOpen = true;

            return true;
        } else if (errorHandler != null && sendIntent) {

            errorHandler.onInterstitialFailed();
        }

        return false;
    }

    /**
     * Returns true on the first call made while prefs report a first launch, and false on every
     * later call, so only the first interstitial request of that launch is suppressed.
     */
    private static boolean skipStartInterstitial() {

        if (AppContext.prefs().isFirstLaunch()) {

            if (!wasStartInterstitialSkipped) {

                wasStartInterstitialSkipped = true;
                return true;
            }
        }

        return false;
    }

    /**
     * Creates and appends a new AdView to the layout of the passed
     * RowHelperAdvertInterface object
     *
     * @param inflater
     *            LayoutInflater for inflating the sub-layout
     * @param rowHelper
     *            The row hosting the SternAdvert object
     * @param adverPageHelper
     */
    public static SternAdvert createBanner(LayoutInflater inflater, RowHelperAdvertInterface rowHelper,
            SternAdvert.AdPageType type, boolean load, AdvertPageHelper adverPageHelper) {

        SternRecyclableAdvert advert;

        AdIdsContainer.AdUnitCode adUnitCode = rowHelper.getAdUnitCode();

        // An auto-native advert is used only when the row's code is flagged auto-native and the
        // app helper enables those banners; every other case, a null code included, gets a
        // category advert.
        if (adUnitCode != null && adUnitCode.isAutoNativeAd() && AppContext.getAdvertHelper()
                .showAutoNativeBanners()) {

            advert = new AutoNativeAdvert(inflater, adverPageHelper,
                    AppContext.getAdvertHelper().getAutoNativeExtras(type));
        } else {
            advert = new SternCategoryAdvert(inflater, adverPageHelper);
        }

        advert.setAdPageType(type);
        // getBanner and unregisterBannerByRowHelper find this advert by comparing rowHelper for
        // object identity.
        advert.rowHelper = rowHelper;
        advert.createAdView(rowHelper, load);

        return advert;
    }

    /**
     * Retrieves the recyclable advert registered for the specified row helper
     *
     * @param pageHelper
     * @param rhai
     */
    public static SternRecyclableAdvert getBanner(AdvertPageHelper pageHelper, RowHelperAdvertInterface rhai) {

        if (rhai == null) {

            return null;
        }

        SternRecyclableAdvert result = null;

        List<SternAdvert> banners = pageBannerMap.get(pageHelper);

        if (banners != null) {

            // Returns the first recyclable banner whose rowHelper is the same object as rhai;
            // equals is not consulted.
            for (SternAdvert banner : banners) {
                if (banner instanceof SternRecyclableAdvert) {

                    SternRecyclableAdvert recyclableAdvert = (SternRecyclableAdvert) banner;
                    if (rhai == recyclableAdvert.rowHelper) {

                        result = recyclableAdvert;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Destroys every category advert on the page whose rowHelper is rhai and removes the last one
     * matched from the list. Returns whether the list changed, and false for a null rhai or an
     * unknown page.
     */
    static boolean unregisterBannerByRowHelper(AdvertPageHelper pageHelper, RowHelperAdvertInterface rhai) {

        if (rhai == null) {

            return false;
        }

        SternCategoryAdvert advert = null;
        boolean result = false;

        List<SternAdvert> banners = pageBannerMap.get(pageHelper);

        if (banners != null) {

            for (SternAdvert banner : banners) {

                if (banner instanceof SternCategoryAdvert) {
                    SternCategoryAdvert categoryAdvert = (SternCategoryAdvert) banner;
                    if (rhai == categoryAdvert.rowHelper) {

                        advert = categoryAdvert;
                        advert.clearAndDestroy();
                    }
                }
            }

            result = banners.remove(advert);
        }

        return result;
    }


    /**
     * Adds the banner at most once per page; a repeat registration is ignored because contains
     * compares with equals.
     */
    static void registerBannerOnPage(AdvertPageHelper pageHelper, SternAdvert banner) {


        List<SternAdvert> banners = pageBannerMap.get(pageHelper);

        if (banners == null) {

            banners = new ArrayList<SternAdvert>();
            pageBannerMap.put(pageHelper, banners);
        }

        if (!banners.contains(banner)) {

            banners.add(banner);
        }
    }

    public static void deregisterBannerFromPage(AdvertPageHelper pageHelper, SternAdvert banner) {

        List<SternAdvert> banners = pageBannerMap.get(pageHelper);

        if (banners != null) {

            banners.remove(banner);
        }
    }

    public static void deregisterBannersFromPage(AdvertPageHelper pageHelper, boolean clearAndDestroy, boolean setShowTopAdverts) {

        // Destroying without setShowTopAdverts re-allows top adverts for the page; this runs
        // before the null check, so it also applies to a null page.
        if (clearAndDestroy && !setShowTopAdverts) {

            setCanShowTopAdverts(true, pageHelper);
        }

        if (pageHelper == null) {
            return;
        }

        List<SternAdvert> banners = pageBannerMap.get(pageHelper);

        if (banners != null) {

            for (SternAdvert banner : banners) {

                if (clearAndDestroy && banner != null) {
                    banner.clearAndDestroy();
                }
            }

            // The list object is emptied as well as unmapped, so any other holder of it sees it
            // empty.
            banners.clear();
            pageBannerMap.remove(pageHelper);
        }
    }

    public static void loadAllUnloadedBannersOnCurrentPage(boolean fromInterstitial) {

        if (currentPage == null) {
            return;
        }

        List<SternAdvert> banners = pageBannerMap.get(currentPage);

        Log.debug("deiw: loadAllUnloaded on page " + currentPage.toString() + " size: " + (banners == null ? 0 : banners.size()));

        if (banners != null && !banners.isEmpty()) {

            for (SternAdvert banner : banners) {

                // Loads triggered by an interstitial and loads triggered by the view go through
                // separate SternAdvert entry points.
                if (fromInterstitial) {

                    banner.loadFromInterstitialIfNotAlreadyLoaded();
                } else {
                    banner.loadFromViewIfNotAlreadyLoaded();
                }
            }
        }
    }

    public static void reloadBannersOnPage(AdvertPageHelper pageHelper) {

        List<SternAdvert> banners = pageBannerMap.get(pageHelper);

        if (banners != null && !banners.isEmpty()) {

            for (SternAdvert banner : banners) {

                banner.setCanLoadAgain();

                // Every banner is re-armed, but image-slider banners are only re-armed here and
                // not loaded.
                if (banner.getPageType() != SternAdvert.AdPageType.IMAGE_SLIDER) {
                    banner.load();
                }
            }
        }
    }

    public static void setBannersCanLoadAgain(AdvertPageHelper pageHelper) {

        List<SternAdvert> banners = pageBannerMap.get(pageHelper);

        if (banners != null) {

            for (SternAdvert banner : banners) {

                banner.setCanLoadAgain();
            }
        }
    }

    /**
     * Marks only the given page as hidden, but hides the top banners of every registered page.
     */
    public static void hideTopBanners(AdvertPageHelper currentPage) {

        setCanShowTopAdverts(false, currentPage);

        Set<Entry<AdvertPageHelper, List<SternAdvert>>> entries = pageBannerMap.entrySet();

        for (Entry<AdvertPageHelper, List<SternAdvert>> entry : entries) {

            if (entry != null) {

                List<SternAdvert> banners = entry.getValue();

                if (banners != null && banners.size() > 0) {

                    for (SternAdvert banner : banners) {

                        if (banner.isTopBanner()) {

                            banner.hideTopBanner();
                        }
                    }
                }
            }
        }
    }

    /**
     * Unlike hideTopBanners, this affects only the given page, and it loads top banners through
     * the check that the page is current and not yet loaded.
     */
    public static void showTopBanners(AdvertPageHelper pageHelper) {

        setCanShowTopAdverts(true, pageHelper);

        List<SternAdvert> banners = pageBannerMap.get(pageHelper);

        if (banners != null && banners.size() > 0) {

            for (SternAdvert banner : banners) {

                if (banner.isTopBanner()) {

                    banner.loadFromViewIfCurrentAndNotAlreadyLoaded();
                }
            }
        }
    }

    /**
     * Drops all page lists without destroying any banner or changing the hidden-top set.
     */
    public static void clearBanners() {

        pageBannerMap.clear();
    }

    public static void logBannersVisibility(AdvertPageHelper pageHelper) {

        List<SternAdvert> banners = pageBannerMap.get(pageHelper);

        if (banners != null && !banners.isEmpty()) {
            for (SternAdvert banner : banners) {

                ViewUtil.logVisibility("BANNERS", banner.adLayout, "--");
            }
        }
    }

    public static void setCurrentPage(AdvertPageHelper currentPage) {

        AdvertUtil.currentPage = currentPage;
    }

    public static AdvertPageHelper getCurrentPage() {

        return currentPage;
    }

    /**
     * The returned key is what onInterstitialResult routes by and what removeImageSliderListener
     * takes.
     */
    public static int addImageSliderInterstitialListener(OnImageSliderInterstitialResultListener listener) {

        int key = generateNewKey();

        onImageSliderInterstitialsListeners.put(key, listener);

        return key;
    }

    private static int generateNewKey() {

        // Starts at a random value from 0 to 9999 and probes upward, wrapping from 9999 to 0; with
        // 9999 and 0 taken, a start at 9999 yields 1.
        int key = (int) (Math.random() * 10000);

        while (onImageSliderInterstitialsListeners.indexOfKey(key) >= 0) {

            key += (key == 9999) ? -9999 : 1;
        }

        return key;
    }

    public static void removeImageSliderListener(int key) {

        onImageSliderInterstitialsListeners.remove(key);
    }

    public static void onInterstitialResult(int key, int resultId, boolean closed) {

        // A result with closed false clears interstitialOpen; a closed result leaves the flag as
        // it is.
        if (!closed) {

            interstitialOpen = false;
        }

        OnImageSliderInterstitialResultListener l = onImageSliderInterstitialsListeners.get(key);

        if (l != null) {

            // A listener that returns false is removed, so one-shot listeners drop out after their
            // first result; an unknown key is ignored.
            boolean listening = l.onInterstitialResult(resultId, closed);

            if (!listening) {

                AdvertUtil.removeImageSliderListener(key);
            }
        }
    }

    public static AdIdsContainer.AdUnitCode getAdUnitCode(AdIdsContainer adIdsContainer, SternAdvert.AdPosition position) {

        if (adIdsContainer != null) {

            // A null container, or any position other than TOP and BOTTOM, gives null.
            switch (position) {
                case BOTTOM:
                    return adIdsContainer.bottom;
                case TOP:
                    return adIdsContainer.top;
            }
        }

        return null;
    }

    static boolean replaceLiveIdsWithTestOnes() {

        // Test IDs apply only in staging builds, and only when the preference asks for them.
        return AppContext.isStaging() && AppContext.prefs().getAdsUseTestIds();
    }

    public static void requestYieldLab() {

        YieldLab.request();
    }

    static void onFacebookAdvertCalled(Object... data) {

        // Expects data[0] to be the advert View and data[1] the placement id String, in that
        // order.
        View audienceAdvert = (View) data[0];
        String placementId = (String) data[1];

        Log.debug("adverts", "facebook adverts called: " + audienceAdvert.toString() + " | " + placementId);

        loadFacebookAdvert(audienceAdvert);
    }

    private static void loadFacebookAdvert(View audienceAdvert) {

        SternAdvert advert = findAdvert(audienceAdvert);

        if (advert != null) {

            advert.loadFacebookAdvert();
        }
    }

    /**
     * Walks up from the view to its nearest GuJEMSAdView ancestor and returns the current page's
     * banner that matches it. The search stops at that first ancestor even if no banner matches,
     * and returns null when there is no such ancestor or no list for the current page.
     */
    private static SternAdvert findAdvert(View audienceAdvert) {

        try {

            ViewGroup parent = (ViewGroup) audienceAdvert.getParent();

            while (parent != null) {

                if (parent instanceof GuJEMSAdView) {

                    List<SternAdvert> sternAdverts = pageBannerMap.get(currentPage);

                    if (sternAdverts != null) {

                        for (SternAdvert sternAdvert : sternAdverts) {

                            if (sternAdvert.matches((GuJEMSAdView) parent)) {

                                return sternAdvert;
                            }
                        }
                    }

                    break;
                }

                parent = (ViewGroup) parent.getParent();
            }

        } catch (ClassCastException e) {
            // a parent that is not a ViewGroup ends the search
        }

        return null;
    }

    public interface OnImageSliderInterstitialResultListener {
        /**
         *
         * @param resultId
         * @param closed
         * @return true if listener is further active, false otherwise
         */
        boolean onInterstitialResult(int resultId, boolean closed);
    }


}
