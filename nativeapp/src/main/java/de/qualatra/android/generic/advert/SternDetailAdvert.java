package de.qualatra.android.generic.advert;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.qualatra.android.generic.VerticalScrollFragmentHelper;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.model.AdIdsContainer;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.ems.mobile.sdk.views.GuJEMSAdView;
import de.velbefen.android.generic.util.Log;

/**
 * Set up advertisment holder for detailed category views
 */
public class SternDetailAdvert extends SternAdvert {

    private AdContainerLayout adContainer;
    /**
     * Set on the first createAdView and never reset, so loadImpl loads nothing before an ad view
     * exists.
     */
    private boolean canLoad;

    /**
     * Construct an advertisment view for scroll views
     *
     * @param inflater   Inflater to inflate Layout
     * @param adLayout   parent layout to inflate to
     * @param pageHelper helper for adPosition
     */
    public SternDetailAdvert(LayoutInflater inflater, ViewGroup adLayout,
            AdvertPageHelper pageHelper) {
        super(inflater, adLayout, pageHelper, null);
    }

    /**
     * Construct an advertisment view for scroll views
     *
     * @param inflater             Inflater to inflate Layout
     * @param adLayout             parent layout to inflate to
     * @param pageHelper           helper for adPosition
     * @param verticalScrollHelper vertical scrollview
     */
    public SternDetailAdvert(LayoutInflater inflater, ViewGroup adLayout,
            AdvertPageHelper pageHelper, VerticalScrollFragmentHelper verticalScrollHelper) {
        super(inflater, adLayout, pageHelper, null, verticalScrollHelper);
    }

    public SternDetailAdvert(final LayoutInflater inflater, final ViewGroup adLayout,
            final AdvertPageHelper pageHelper,
            final VerticalScrollFragmentHelper verticalScrollHelper, boolean isLookbook) {
        super(inflater, adLayout, pageHelper, verticalScrollHelper, isLookbook);
    }

    /**
     * sets the pageposition of the contained ad
     *
     * @param adPosition position of the ad on the page
     */
    public void setAdPosition(AdPosition adPosition) {
        this.adPosition = adPosition;
    }

    /**
     * Create an AdView.
     */
    @Override
    public ViewGroup createAdView(final AdIdsContainer.AdUnitCode unitCode, final AdPosition adPosition,
            final String keyword, final String sharingUrl, final GujSectionEntry.ArticleType articleType,
            final boolean lazyAdvertising,
            final boolean fromExpandableList, boolean isInterceptItem,
            boolean sternAdPropertyRatio) {

        // The lazyAdvertising and fromExpandableList arguments are not forwarded. The base always
        // gets true and false.
        canLoad = true;
        adContainer = (AdContainerLayout) super
                .createAdView(unitCode, adPosition, keyword, sharingUrl, articleType, true, false,
                        isInterceptItem,
                        sternAdPropertyRatio);

        return adContainer;
    }

    @Override
    protected GuJEMSAdView createGuJEMSAdView(String[] gujAdUnit, int keywordPosition) {
        GuJEMSAdView view = new GuJEMSAdView(AppContext.context(), gujAdUnit, 
                null, keywordPosition, false);
        // Full width, height of its content, inside a LinearLayout parent.
        view.setLayoutParams(new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, 
        ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        return view;
    }

    @Override
    public AdPageType getPageType() {
        // Always DETAIL, regardless of the page the helper belongs to.
        return AdPageType.DETAIL;
    }

    /**
     * Handles loading layout
     */
    @Override
    protected void loadImpl() {
        // Only top banners depend on the page helper allowing top adverts.
        if (isTopBanner() && !AdvertUtil.canShowTopAdverts(advertPageHelper)) {
            return;
        }

        Log.debug("adverts", "SternDetailAdvert - loading manually: " + (adContainer != null));

        if (this.adContainer != null && canLoad) {
            this.adContainer.load();
        }
    }

    @Override
    protected void removeAdLayoutAndView() {
        if (adLayout != null) {
            adLayout.removeAllViews();
            adLayout = null;
        }

        if (adContainer != null) {
            final GuJEMSAdView gujAdView = adContainer.getGuJAdView();

            if (gujAdView != null) {
                // The listener is detached before the view is destroyed.
                detachViewListener(gujAdView);
                gujAdView.destroyView();
            }

            adContainer.destructor();
            // Cleared so a later loadImpl finds nothing to load.
            adContainer = null;
        }
    }
}
