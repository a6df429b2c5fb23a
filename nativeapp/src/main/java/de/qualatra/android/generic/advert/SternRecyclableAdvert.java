package de.qualatra.android.generic.advert;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import de.qualatra.android.generic.VerticalScrollFragmentHelper;

public abstract class SternRecyclableAdvert extends SternAdvert {

    RowHelperAdvertInterface rowHelper;
    /**
     * Defaults to SECTION until setAdPageType is called.
     */
    AdPageType pageType = AdPageType.SECTION;

    /**
     * Construct an advertisment view for scrol views - using GuJAdListViews
     *
     * @param inflater   Inflater to inflate Layout
     * @param adLayout   parent layout to inflate to
     * @param pageHelper helper for adPosition
     */
    SternRecyclableAdvert(LayoutInflater inflater, ViewGroup adLayout, AdvertPageHelper pageHelper, Bundle savedInstanceState) {
        super(inflater, adLayout, pageHelper, savedInstanceState);
    }

    /**
     * Construct an advertisment view for scrol views - using GuJAdListViews
     *
     * @param inflater             Inflater to inflate Layout
     * @param adLayout             parent layout to inflate to
     * @param pageHelper           helper for adPosition
     * @param verticalScrollHelper vertical scrollview
     */
    SternRecyclableAdvert(LayoutInflater inflater, ViewGroup adLayout, AdvertPageHelper pageHelper, VerticalScrollFragmentHelper verticalScrollHelper) {
        // This constructor always passes null saved state to the base.
        super(inflater, adLayout, pageHelper, null, verticalScrollHelper);
    }

    public SternRecyclableAdvert(final LayoutInflater inflater, final ViewGroup adLayout,
            final AdvertPageHelper pageHelper,
            final VerticalScrollFragmentHelper verticalScrollHelper, boolean isLookbook) {
        super(inflater, adLayout, pageHelper, verticalScrollHelper, isLookbook);
    }

    void setAdPageType(AdPageType pageType) {
        this.pageType = pageType;
    }

    @Override
    public AdPageType getPageType() {
        return pageType;
    }

    /**
     * Implementations return false when the row was skipped. SternCategoryAdvert treats the flag
     * as lazyAdvertising.
     */
    abstract boolean createAdView(RowHelperAdvertInterface adView,
            boolean loadAdvert);
}
