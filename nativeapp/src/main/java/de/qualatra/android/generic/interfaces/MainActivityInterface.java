/*
 * Collects what fragments need from the main activity. Item-click handling, screen opening,
 * toolbar control and external URL opening come from the extended interfaces. This interface adds
 * view pager access and navigation, action bar and logo handling, fragment closing, search, and
 * access to the deep link, advert and interstitial error helpers.
 */
package de.qualatra.android.generic.interfaces;

import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import de.qualatra.android.generic.SectionFragmentOnItemClickListenerInterface;
import de.qualatra.android.generic.advert.AdvertPageHelper;
import de.qualatra.android.generic.advert.InterstitialAdErrorHandler;
import de.qualatra.android.generic.helpers.DeepLinkHelper;
import de.qualatra.android.generic.model.GujMenuItem;
import de.qualatra.android.generic.ui.view.LockableViewPager;

/**
 * MainActivityOpenInterface and OpenExternalUrlInterface both declare showWebViewActivity(String)
 * with the same signature, so an implementer writes one method that satisfies both.
 */
public interface MainActivityInterface extends SectionFragmentOnItemClickListenerInterface,
        MainActivityOpenInterface, ToolbarHandlingInterface, OpenExternalUrlInterface {

    LockableViewPager getViewPager();

    int getNavigationLevel();

    void returnOneStepBack(boolean smoothScroll, boolean updateHeader);

    void setActionBarVisible();

    void setActionBarTitle(CharSequence title);

    void applyTextSizeChange();


    void makeSternLogoClickable();

    void fixPagerScroll();

    int getCurrentPage();

    void onLoadingFinished();

    void openMenuItemByType(GujMenuItem.Type menuType);

    boolean isFragmentCurrentPagerItem(Fragment fragment);

    void onSternLogoClicked();

    void closeFragment(Fragment fragment);

    void returnToSection();

    void showSearchFragment(String url, Bundle extras);

    AdvertPageHelper getCurrentPageAdvertHelper();

    void handleMenuDeepLink(GujMenuItem menuItem, Uri deepLinkUri);

    DeepLinkHelper getDeepLinkHelper();

    InterstitialAdErrorHandler getInterstitialErrorHandler();
}
