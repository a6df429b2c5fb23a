package de.qualatra.android.generic.advert;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.VerticalScrollFragmentHelper;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.model.AdIdsContainer;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.ems.mobile.sdk.views.GuJEMSAdView;
import de.qualatra.ems.mobile.sdk.views.video.GuJEMSInFlowView;
import de.velbefen.android.generic.util.Log;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Advert handler for EMS inflow adverts
 */
public class InflowAdvert extends SternAdvert {

    /** inflow advert view */
    private WeakReference<GuJEMSInFlowView> inflowAdView;

    /** ad page */
    private AdPageType pageType = AdPageType.DETAIL;

    public InflowAdvert(LayoutInflater inflater, ViewGroup root, AdvertPageHelper advertPageHelper, VerticalScrollFragmentHelper scrollHelper) {
        super(inflater, root, advertPageHelper, null, scrollHelper);
    }

    @Override
    void inflateAdLayout(LayoutInflater inflater) {
        // The inflow view is added straight into the caller's root, so this handler uses that root
        // as its ad layout instead of inflating a layout of its own.
        adLayout = root;
    }

    @Override
    protected void loadImpl() {

    }

    public GuJEMSInFlowView getInflowView() {
        return (inflowAdView == null) ? null : inflowAdView.get();
    }

    /**
     * render ads and place them in given layout
     * @param code additional data for ad generation
     * @param position position to be loaded
     * @param keywords keywords, only logged
     * @param sharingUrl sharing url, only logged
     * @return generated layout
     */
    @Override
    public ViewGroup createAdView(
            AdIdsContainer.AdUnitCode code, AdPosition position, String keywords, String sharingUrl,
            GujSectionEntry.ArticleType sectionType, boolean preload, boolean appendAdTextLabel, boolean addSpace,
            boolean setPageTypeInHierarchy
    ) {
        // Without an ad unit code no view is built and the caller gets null.
        if (code == null)
            return null;

        this.adPosition = position;

        if (AppContext.getAdvertHelper().canAppShowBanners() && canShowBanner()) {
            loadRequestedFromView = true;
            String uri = code.adUnit;
            // In test mode the empty check is skipped, since any adUnit, even an empty one, is
            // swapped for the fixed test unit.
            if (AdvertUtil.replaceLiveIdsWithTestOnes()) {
                uri = replaceLiveIdWithTest(uri);
            } else {
                if (TextUtils.isEmpty(uri)) {
                    Log.error("adverts", "adUnit is null!");
                    return null;
                }
            }

            loadCalled = false;

            // Inflated without attaching so that the explicit addView below is the only place it
            // joins the layout.
            GuJEMSInFlowView bigAd = (GuJEMSInFlowView) LayoutInflater.from(AppContext.context()).
                    inflate(R.layout.advert_inflow, adLayout, false);
            bigAd.setColorToButtons("#00a600");

            adLayout.addView(bigAd);
            bigAd.setAdUnit(uri);
            bigAd.setParentView(adLayout);
            // Held weakly so this handler does not keep the view alive; getInflowView returns null
            // once the view has been collected.
            inflowAdView = new WeakReference<>(bigAd);
            setBannerParentVisible(true);
            Log.debug("adverts", String.format(Locale.ENGLISH,
                    "SternAdvert - created GuJEMSInFlowView. AdUnit: %s; index: %s; position: %d; type: %S, preload: %b; \n" +
                            "adKeywords: %s, shareUrl: %s", uri, code.getIndexAsString(), code.position, position,
                    false, keywords, sharingUrl));

            AdvertUtil.registerBannerOnPage(advertPageHelper, this);
            return adLayout;
        } else
            return null;
    }

    /**
     * convenience method for creating test adunit
     * @param uri
     * @return test adUnit uri
     */
    @Override
    protected String replaceLiveIdWithTest(String uri) {
        Log.debug("adverts", String.format("SternAdvert: replacing banner adUnit %s with test adUnit", uri));
        // The given uri is ignored; every banner gets the same test unit.
        return "/6032/testseiteems/testuser";
    }

    /**
     * remove ad view from layout hierarchy and drop the layout reference
     */
    @Override
    protected void removeAdLayoutAndView() {
        if (adLayout != null) {
            // This clears every child of the root passed to the constructor, not only the inflow
            // view, because adLayout is that root.
            adLayout.removeAllViews();
            adLayout = null;
        }
    }

    @Override
    protected GuJEMSAdView createGuJEMSAdView(String[] keywords, int count) {
        return null;
    }
    /**
     * define whether this banner ad is being placed on master or detail page
     */
    public void setAdPageType(AdPageType type) {
        pageType = type;
    }

    @Override
    public AdPageType getPageType() {
        return pageType;
    }
}
