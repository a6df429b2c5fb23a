/*
 * Configures the generic advert helper for this app with YieldLab ad ids, per-placement banner
 * padding, a gallery interstitial frequency, a slider background colour and a Facebook audience
 * id. Banner padding is the only logic here. It picks top and bottom insets from the page type and
 * ad position, either from dimension resources read through AppContext or from fixed dp values,
 * and always leaves left and right at zero. The other overrides return constants, and the fallback
 * ad unit code is passed straight to the superclass.
 */
package de.qualatra.base.brigitte.adverts;

import android.graphics.Rect;

import de.qualatra.android.generic.advert.AbstractAdvertHelper;
import de.qualatra.android.generic.advert.SternAdvert;
import de.qualatra.android.generic.model.AdIdsContainer;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.base.brigitte.R;
import de.qualatra.base.brigitte.context.AppContext;

import java.util.HashMap;

public class BrigitteAdvertHelper extends AbstractAdvertHelper {

    /**
     * Builds a new map on each call, keyed by short placement codes, so a caller that changes the
     * result does not affect later calls.
     */
    @Override
    protected HashMap<String, String> getYieldLabAdIds() {
        HashMap<String, String> ids = new HashMap<>();
        ids.put("bmca", "3572454");
        ids.put("mca", "3572457");
        ids.put("dmca", "3572460");
        ids.put("mmr", "3572466");
        ids.put("bmr", "3572469");

        return ids;
    }

    @Override
    public Rect getBannerPadding(SternAdvert.AdPageType parentPageType,
                                 SternAdvert.AdPosition position,
                                 GujSectionEntry.ArticleType articleType,
                                 boolean isMultiPage,
                                 boolean onsiteContentOnly,
                                 int imageCount) {

        // Every inner case returns, so no outer case falls through into the next; page types not
        // listed use the default at the end.
        switch (parentPageType) {
            case DETAIL:
                switch (position) {
                    case TOP:
                        int padding = AppContext.context().getResources().getDimensionPixelSize(R.dimen.verticalMarginXS);
                        return new Rect(0, padding, 0, padding);
                    case MIDDLE:
                        // Only an image count of exactly 30 or 50 selects the smaller XXS bottom
                        // margin; for example 30 gives XXS and 31 gives M.
                        boolean isGoneMedia = imageCount == 30 || imageCount == 50;
                        int bottomPadding = AppContext.context().getResources().getDimensionPixelSize(isGoneMedia ? R.dimen.verticalMarginXXS : R.dimen.verticalMarginM);
                        return new Rect(0,
                                AppContext.context().getResources().getDimensionPixelSize(R.dimen.verticalMarginXXS),
                                0,
                                bottomPadding);
                    case BOTTOM:
                        int ptpPadding = AppContext.context().getResources().getDimensionPixelSize(R.dimen.verticalMarginS);
                        return new Rect(0, ptpPadding, 0, ptpPadding);
                    default:
                        // Detail positions other than TOP, MIDDLE and BOTTOM get 5 dp above and
                        // below, converted to pixels instead of read from a dimension resource.
                        int detailPad = AppContext.dp2px(5);
                        return new Rect(0, detailPad, 0, detailPad);
                }
            case SECTION:
                switch (position) {
                    case TOP:
                        // Top and bottom differ here: 6 dp above the banner and 3 dp below.
                        return new Rect(0, AppContext.dp2px(6), 0, AppContext.dp2px(3));

                    case MIDDLE:
                    case BOTTOM:
                    default:
                        int secPad = AppContext.dp2px(5);
                        return new Rect(0, secPad, 0, secPad);

                }
            case IMAGE_SLIDER:
                switch (position) {
                    case MIDDLE:
                        // In image sliders MIDDLE uses XS above and S below, while BOTTOM and any
                        // other position use XXS above and XS below.
                        return new Rect(0,
                                AppContext.context().getResources().getDimensionPixelSize(R.dimen.verticalMarginXS),
                                0,
                                AppContext.context().getResources().getDimensionPixelSize(R.dimen.verticalMarginS));
                    case TOP:
                        int padding = AppContext.context().getResources().getDimensionPixelSize(R.dimen.verticalMarginXS);
                        return new Rect(0, padding, 0, padding);
                    case BOTTOM:
                    default:
                        return new Rect(0,
                                AppContext.context().getResources().getDimensionPixelSize(R.dimen.verticalMarginXXS),
                                0,
                                AppContext.context().getResources().getDimensionPixelSize(R.dimen.verticalMarginXS));

                }
            case TEXT_SLIDER:
                switch (position) {
                    case TOP:
                        int padding = AppContext.context().getResources().getDimensionPixelSize(R.dimen.verticalMarginXS);
                        return new Rect(0, padding, 0, padding);
                    case BOTTOM:
                    case MIDDLE:
                    default:
                        return new Rect(0,
                                AppContext.context().getResources().getDimensionPixelSize(R.dimen.verticalMarginXS),
                                0,
                                AppContext.context().getResources().getDimensionPixelSize(R.dimen.verticalMarginS));
                }
            // Any page type other than DETAIL, SECTION, IMAGE_SLIDER and TEXT_SLIDER gets the S
            // margin above and below.
            default:
                int ptpPadding = AppContext.context().getResources().getDimensionPixelSize(R.dimen.verticalMarginS);
                return new Rect(0, ptpPadding, 0, ptpPadding);
        }
    }

    @Override
    public AdIdsContainer.AdUnitCode getFallbackAdUnitCode(SternAdvert.AdPosition position) {
        // Passes the call through, so the result is whatever the superclass picks for the
        // position.
        return super.getFallbackAdUnitCode(position);
    }

    @Override
    public int getGalleryInterstitialFrequency() {
        return 5;
    }

    @Override
    public int getImageSliderBannerBackgroundResId() {
        return R.color.brigitteWhiteThree;
    }

    @Override
    public boolean sendAdKeywordOnlyForTopBanner() {
        return false;
    }

    @Override
    public String getFacebookAudienceId() {
        return "196589537577348_196589787577323";
    }
}
