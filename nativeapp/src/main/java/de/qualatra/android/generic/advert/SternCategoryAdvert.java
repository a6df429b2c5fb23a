/*
 * Holds banner containers for the rows of a category list, with one container built per row helper
 * and kept in a map so that a row bound again reuses its container instead of building a new one.
 * Rows come in through createAdView(row, lazy), which either builds a container or re-attaches the
 * cached one to adLayout. loadImpl then loads every cached container, after a two-second wait for
 * section, star-portrait and my-gala pages. removeAdLayoutAndView destroys all containers and
 * empties the map. handleExtraViews prunes the layout's children by position and sponsorship.
 */
package de.qualatra.android.generic.advert;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.model.AdIdsContainer;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.model.itemDetail.SubNavigation;
import de.qualatra.android.generic.ui.view.RatgeberHeader;
import de.qualatra.ems.mobile.sdk.views.GuJEMSAdView;
import de.qualatra.ems.mobile.sdk.views.GuJEMSListAdView;
import de.velbefen.android.generic.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Custom Sternlike advertisment holder for category-pages
 */
public class SternCategoryAdvert extends SternRecyclableAdvert {

    /**
     * Milliseconds, because it is passed to postDelayed in loadDelayed.
     */
    public static final int DELAY = 2000;
    private static final boolean loadWithDelay = true;
    /**
     * Filled by createAdView and read by loadImmediately; it is only emptied in
     * removeAdLayoutAndView.
     */
    private Map<RowHelperAdvertInterface, AdContainerLayout> viewMap = new HashMap<>();
    RowHelperAdvertInterface rowHelper;

    SternCategoryAdvert(LayoutInflater inflater, AdvertPageHelper helper) {
        super(inflater, null, helper, (Bundle) null);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.advert_holder_section;
    }

    /**
     * Create an AdView.
     *
     * @param rowHelperAdvertInterface row view with info about ad class
     * @return false if the row was skipped, true otherwise
     */
    boolean createAdView(RowHelperAdvertInterface rowHelperAdvertInterface,
            boolean lazyAdvertising) {
        boolean adViewGenerated = false;

        if (rowHelperAdvertInterface == null) {
            return false;
        }

        // A row without a position keeps the previous adPosition, so isBottom and the TOP check
        // below may reflect an earlier row.
        if (rowHelperAdvertInterface.getAdPos() != null) {
            adPosition = rowHelperAdvertInterface.getAdPos();
        }

        // Rows with a sub-navigation (sponsored rows) still get a container when banners are
        // otherwise blocked; every other row clears the layout and is reported as skipped.
        if (!canShowBanner() && (rowHelperAdvertInterface.getSubNavigation() == null)) {
            clearAdLayout();
            return false;
        }

        // isSponsored follows the row bound now, whether it is new or cached.
        isSponsored = rowHelperAdvertInterface.getSubNavigation() != null;
        // The nine-argument overload builds the container, with swipe view creation switched on
        // and no article type.
        if (!viewMap.containsKey(rowHelperAdvertInterface)) {
            final AdContainerLayout containerLayout = createAdView(
                    rowHelperAdvertInterface.getAdUnitCode(), rowHelperAdvertInterface.getAdPos(),
                    rowHelperAdvertInterface.getAdKeyword(), rowHelperAdvertInterface.getSharingUrl(), null,
                    lazyAdvertising, true, false, false);

            // A null container clears the layout but is not cached, so the next bind of this row
            // tries again; the method still returns true.
            if (containerLayout != null) {
                checkForSponsoredInfo(rowHelperAdvertInterface.getSubNavigation());
                viewMap.put(rowHelperAdvertInterface, containerLayout);
            } else {
                clearAdLayout();
            }
            adViewGenerated = true;
        } else {
            adViewGenerated = true;
            // Cached rows re-add their existing container to adLayout instead of requesting a new
            // ad.
            addGuJAdToAdLayout(viewMap.get(rowHelperAdvertInterface));
        }

        // Only sponsored rows at the TOP position get the module-configured sponsored background.
        if (isSponsored && adPosition != null && adPosition == AdPosition.TOP) {
            adLayout.setBackgroundResource(
                    AppContext.modConfig().getSponsoredBannerBackgroundResourceId());
        }

        setWrappedHeight();

        return adViewGenerated;
    }

    /**
     * Delegates unchanged and only narrows the return type by casting to AdContainerLayout.
     */
    @Override
    public AdContainerLayout createAdView(AdIdsContainer.AdUnitCode unitCode, AdPosition adPosition,
            String keyword, String sharingUrl, GujSectionEntry.ArticleType articleType, boolean lazyAdvertising,
            boolean createSwipeView, boolean isInterceptItem,
            boolean sternAdPropertyRatio) {
        return (AdContainerLayout) super
                .createAdView(unitCode, adPosition, keyword, sharingUrl, articleType,
                        lazyAdvertising, createSwipeView, isInterceptItem, sternAdPropertyRatio);
    }

    @Override
    protected GuJEMSAdView createGuJEMSAdView(String[] gujAdUnit, int keywordPosition) {
        // List-style ad view; with no-destroy-on-detach set, a recycled row does not tear it down,
        // and destruction happens explicitly in removeAdLayoutAndView.
        GuJEMSAdView gujAdView = new GuJEMSListAdView(AppContext.context(), gujAdUnit,
                keywordPosition, false);
        gujAdView.setNoDestroyOnDetach(true);
        return gujAdView;
    }

    /**
     * Handles loading layout
     */
    @Override
    protected void loadImpl() {
        if (!canShowBanner()) {
            return;
        }

        // getPageType returns the same pageType field, so all three checks read one value.
        if ((pageType == AdPageType.SECTION) || (pageType == AdPageType.STARPORTRAIT)
                || (getPageType() == AdPageType.MY_GALA)) {
            loadDelayed();
        } else {
            loadImmediately();
        }
    }

    private void loadImmediately() {
        Log.debug("adverts", "SternCategoryAdvert - loading manually " + viewMap.size() + " banners");

        for (RowHelperAdvertInterface rowHelperAdvertInterface : viewMap.keySet()) {
            // Bottom banners get a default height preset before each container loads.
            if (isBottom()) {
                presetDefaultHeight();
            }

            viewMap.get(rowHelperAdvertInterface).load();
        }
    }

    private void loadDelayed() {
        // When the runnable fires after DELAY, it skips loading if this advert was destroyed or
        // its page is no longer the current one, for example after the user navigated away within
        // the two seconds.
        adLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (destroyed) {
                    return;
                }

                if (AdvertUtil.getCurrentPage() == advertPageHelper) {
                    loadImmediately();
                }
            }
        }, DELAY);
    }

    @Override
    protected void removeAdLayoutAndView() {
        if (adLayout != null) {
            adLayout.removeAllViews();
            adLayout = null;
        }

        // Each cached ad view is detached from its listener and destroyed before its container's
        // destructor runs; clearing the map afterwards makes later createAdView calls build fresh
        // containers.
        for (RowHelperAdvertInterface rowHelperAdvertInterface : viewMap.keySet()) {
            final AdContainerLayout containerLayout = viewMap.get(rowHelperAdvertInterface);
            final GuJEMSAdView gujAdView = containerLayout.getGuJAdView();

            if (gujAdView != null) {
                detachViewListener(gujAdView);
                gujAdView.destroyView();
            }

            containerLayout.destructor();
        }

        viewMap.clear();
    }

    @Override
    protected boolean canAdLayoutContainOtherViews() {
        // True for bottom banners on image or text sliders, and for any sponsored row; in those
        // cases handleExtraViews keeps some children instead of emptying the layout.
        return (isBottom() && (pageType == AdPageType.IMAGE_SLIDER || pageType == AdPageType.TEXT_SLIDER))
                || isSponsored;
    }

    @Override
    protected void handleExtraViews(final ViewGroup gujAdView) {

        // Bottom position removes only AdContainerLayout children; after each removal i and
        // childCount are decremented so the shifted next child is checked. Example: children
        // [container, X] removes index 0, i goes back to 0, and X, now at 0, is kept.
        if (isBottom()) {
            int childCount = gujAdView.getChildCount();

            for (int i = 0; i < childCount; i++) {
                if (gujAdView.getChildAt(i) instanceof AdContainerLayout) {
                    gujAdView.removeViewAt(i);
                    --childCount;
                    --i;
                }
            }

            return;
        }

        // Non-sponsored, non-bottom layouts are emptied completely.
        if (!isSponsored) {
            gujAdView.removeAllViews();
            return;
        }

        final View ratgeberLayout = gujAdView.findViewById(R.id.ratgeber);

        // Sponsored layouts keep only the ratgeber header, using the same decrementing index loop,
        // and are emptied if the header is absent.
        if (ratgeberLayout == null) {
            gujAdView.removeAllViews();
        } else {
            int childCount = gujAdView.getChildCount();

            for (int i = 0; i < childCount; i++) {
                final View child = gujAdView.getChildAt(i);

                if (child != ratgeberLayout) {
                    Log.debug("Category advert - removing view before requesting new: "
                            + child.toString());
                    gujAdView.removeViewAt(i);
                    --childCount;
                    --i;
                }
            }
        }
    }

    private void checkForSponsoredInfo(final SubNavigation navigation) {
        // The header is filled and shown only if the navigation has a non-empty headline or
        // sponsored-by title; otherwise its visibility is left as is.
        if ((navigation != null) && (!TextUtils.isEmpty(navigation.headline)
                || !TextUtils.isEmpty(navigation.getSponsoredByFullTitle()))) {
            final ViewGroup ratgeberLayout = (ViewGroup) adLayout.findViewById(R.id.ratgeber);

            if (ratgeberLayout != null) {
                RatgeberHeader.setUpViews(ratgeberLayout, navigation);
                ratgeberLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private boolean isBottom() {
        return adPosition != null && adPosition == AdPosition.BOTTOM;
    }
}
