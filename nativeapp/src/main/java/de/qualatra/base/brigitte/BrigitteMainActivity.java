/*
 * Main screen that passes menus, back presses, page changes, recipe deep links, activity results,
 * purchases and destruction to a BrigitteMainActivityHelper, and opens the map through DataHolder
 * in a tabless activity. Menu items of type BSC become a shopping card tab. Once per session,
 * after the tabs are found, it lays a one-time onboarding overlay over the BSC tab. The overlay is
 * removed by a touch, a tab scroll, a tab selection, a click or a timeout. The onboarding field
 * holds the overlay while it is shown and is null otherwise.
 */
package de.qualatra.base.brigitte;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import de.qualatra.android.generic.MainActivity;
import de.qualatra.android.generic.context.UiComponentContext;
import de.qualatra.android.generic.model.GujMenuItem;
import de.qualatra.android.generic.navigation.DataHolder;
import de.qualatra.android.generic.navigation.mainNavigationTabs.CustomTabLayout;
import de.qualatra.android.generic.navigation.mainNavigationTabs.TabsFragmentPagerAdapter;
import de.qualatra.android.generic.tracking.GA;
import de.qualatra.base.brigitte.context.AppContext;
import de.qualatra.base.brigitte.interfaces.BrigitteMainActivityInterface;
import de.qualatra.base.brigitte.shoppingCard.EMagDownloader;

import java.util.List;

public class BrigitteMainActivity extends MainActivity implements BrigitteMainActivityInterface {


	private BrigitteMainActivityHelper helper;
    public static final int REQUEST_CODE_PURCHASE_DONE = 234;

    @Override protected void onCreate(Bundle savedInstanceState) {
        // The helper is built before super.onCreate so it already exists for any overridden
        // callback reached from there.
        helper = new BrigitteMainActivityHelper(this);
        EMagDownloader.checkPdfExpiration();
        super.onCreate(savedInstanceState);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        helper.onCreateOptionsMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onPrepareOptionsMenu(Menu menu) {
        helper.onPrepareOptionsMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override public void onBackPressed() {
        helper.onBackPressed();
        super.onBackPressed();
    }

    @Override protected void onViewPagerPageChanged(int newPage, int oldPage) {
        super.onViewPagerPageChanged(newPage, oldPage);
        helper.onViewPagerPageChanged(newPage, oldPage);
    }
    
    @Override public void handleMenuDeepLink(GujMenuItem item, Uri data) {
        // Only deep links whose host is "rezepte" go to the helper; every other host keeps the
        // base handling.
        if ("rezepte".equals(data.getHost())) {
            helper.handleMenuDeepLink(item, data);
        }
        else {
            super.handleMenuDeepLink(item, data);
        }
    }

    @Override
    public UiComponentContext getUiComponentContext() {
        return uiComponentContext;
    }

    @Override public void showMapFragment() {
        // DataHolder is static state read by the tabless activity, so it is cleared before type
        // and arguments are set.
        DataHolder.clean();
        DataHolder.type = DataHolder.Type.MAP;
        startNoTabsActivity();
    }

    @Override public void showMapFragment(int brandId, String brandName) {
        DataHolder.clean();
        DataHolder.type = DataHolder.Type.MAP;
        Bundle b = new Bundle();
        b.putInt("EXTRAS_MAP_BRAND_ID", brandId);
        b.putString("EXTRAS_MAP_BRAND_NAME", brandName);
        DataHolder.arguments = b;
        startNoTabsActivity();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper returns true when it consumed the result; only otherwise does the base class
        // see it.
        if (!helper.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override public boolean isPurchased(String shopId, BrigitteMainActivityHelper.PurchaseListener listener) {
        return helper.isPurchased(shopId, listener);
    }

    @Override public void purchase(String shopId) {
        helper.purchase(shopId);
    }

    @Override public void consume(String shopId) {
        helper.consumePurchase(shopId);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        helper.onDestroy();
    }

    @Override protected boolean menuItemToNavigationItem(GujMenuItem item,
            List<TabsFragmentPagerAdapter.TabsFragmentPagerItem> navItems) {
        // A BSC item is turned into a SHOPPING_CARD tab here, and returning true marks it as
        // handled so the base mapping is skipped.
        if (item.type == GujMenuItem.Type.BSC) {
            TabsFragmentPagerAdapter.TabsFragmentPagerItem navItem = new TabsFragmentPagerAdapter.TabsFragmentPagerItem(
                    TabsFragmentPagerAdapter.NavigationFragment.SHOPPING_CARD, item);
            navItems.add(navItem);
            return true;
        }
        return super.menuItemToNavigationItem(item, navItems);
    }

    @Override public void onTabsFound(List<GujMenuItem> menu) {
        super.onTabsFound(menu);
        checkForOnboarding(menu);
    }

    /**
     * Onboarding overlay attached to R.id.subroot; it is null when no overlay is shown.
     */
    private ViewGroup onboarding;

    @Override public void onTabsMenuItemSelected(GujMenuItem item, int position) {
        super.onTabsMenuItemSelected(item, position);
        // Selecting any tab takes down a visible onboarding overlay.
        if (onboarding != null) {
            if (onboarding.getParent() != null) {
                ((ViewGroup)onboarding.getParent()).removeView(onboarding);
            }
            onboarding = null;
        }
    }

    @Override public void onNavigationDrawerFinishedLoading(List<GujMenuItem> menu, List<GujMenuItem> yourShows) {
        super.onNavigationDrawerFinishedLoading(menu, yourShows);
        helper.onNavigationDrawerFinishedLoading(menu, yourShows);
    }
    /**
     * Finds the first BSC item and its index; for example, BSC as the third menu item gives bscPos
     * 2.
     */
    private void checkForOnboarding(List<GujMenuItem> menu) {
        if (!AppContext.sessionStartShowOnboarding) return;
        // The session flag is cleared before the search, so the overlay is attempted at most once
        // per session even when no BSC item exists.
        AppContext.sessionStartShowOnboarding = false;
        GujMenuItem bscItem = null;
        int bscPos = -1;
        for (GujMenuItem item: menu) {
            bscPos++;
            if (item.type == GujMenuItem.Type.BSC) {
                bscItem = item;
                break;
            }
        }
        if (bscItem == null) {
            return;
        }
        final GujMenuItem finalTab = bscItem;
        final int finalIndex = bscPos;
        // The first child of tabs is taken as the strip holding one view per tab; the index check
        // skips the overlay when that tab view does not exist yet.
        ViewGroup subStrip = (ViewGroup) tabs.getChildAt(0);
        if (subStrip.getChildCount() > bscPos) {
            View bsc = subStrip.getChildAt(bscPos);
            final View finalBSC = bsc;
            ViewTreeObserver vto = finalBSC.getViewTreeObserver();
            // The code waits for a layout pass so the tab's left and right edges are valid. The
            // listener removes itself so the overlay is shown only once.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override public void onGlobalLayout() {
                    finalBSC.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    showBscOnboarding(finalBSC, finalTab, finalIndex);
                }});
        }
    }

    private void showBscOnboarding(View bsc, GujMenuItem bscItem, int bscPos) {
        ViewGroup subroot = (ViewGroup) findViewById(R.id.subroot);
        if (subroot == null) {
            return;
        }
        onboarding = (ViewGroup) getLayoutInflater().inflate(R.layout.shopping_onboarding,subroot,false);
        subroot.addView(onboarding);
        final View onboardingInner = onboarding.findViewById(R.id.onboarding_image);
        final ViewGroup finalSubroot = subroot;
        final GujMenuItem finalBSC = bscItem;
        final int finalBscPos = bscPos;
        // shift the onboarding image so it lines up with the centre of the tab
        int centerX = (bsc.getLeft() + bsc.getRight()) / 2;
        // The image is shifted left by 103 dp from the tab centre. For example, at 3x density 103
        // dp is 309 px, so a centre of 400 gives a left margin of 91. A centre at or below 103 dp
        // keeps the layout's own margin.
        if (centerX > AppContext.dp2px(103.0F)) {
            centerX = centerX - AppContext.dp2px(103.0F);
            ((ViewGroup.MarginLayoutParams)onboardingInner.getLayoutParams()).leftMargin = centerX;
        }

        assignOnBoardingListeners(finalSubroot, onboardingInner, finalBSC, finalBscPos);
    }

    private void assignOnBoardingListeners(
            final ViewGroup subroot,
            final View onboardingInner,
            final GujMenuItem finalBSC,
            final int finalBscPos) {

        // Only a horizontal change in scroll position dismisses the overlay; the listener is then
        // unregistered so later scrolls do nothing.
        tabs.setOnTabsScrolledListener(new CustomTabLayout.OnTabsScrolledListener() {
            @Override public void onTabsScrolled(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (scrollX != oldScrollX) {
                    tabs.setOnTabsScrolledListener(null);
                    subroot.removeView(onboarding);
                    onboarding = null;
                }
            }
        });

        onboarding.setOnTouchListener(new View.OnTouchListener(){
            // Any touch on the overlay removes it. Returning false leaves the event unconsumed by
            // this listener.
            @Override public boolean onTouch(View v, MotionEvent event) {
                subroot.removeView(onboarding);
                onboarding = null;
                return false;
            }});

        onboardingInner.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // A click is tracked both as navigation and as a BSC onboarding action. It then
                // selects the BSC tab through the onTabsMenuItemSelected override above.
                trackNavigation(GA.NavigationEvent.CLICKED_SHOPPING_DAYS_ONBOARDING);
                AppContext.ga().trackBSCAction(GA.BSCAction.ONBOARDING);
                onTabsMenuItemSelected(finalBSC, finalBscPos);
                // A second removal is scheduled 500 ms after the click.
                onboardingInner.postDelayed(new Runnable(){@Override public void run() {
                    subroot.removeView(onboarding);
                    onboarding = null;
                }}, 500);
            }});

        // If nothing else dismissed the overlay, it is removed automatically after 3000 ms.
        onboardingInner.postDelayed(new Runnable(){@Override public void run() {
            subroot.removeView(onboarding);
            onboarding = null;
        }}, 3000);
    }
}
