/*
 * Presents all content of an app without tabs as one growing stack of pages in a single ViewPager,
 * driven by the navigation drawer, deep links and pending launch data in DataHolder. Each show
 * method fetches or creates a fragment at an index chosen from the current page (0 or 1 for menu
 * entries, otherwise current + 1) and then selects the adapter's last page. Going back selects a
 * lower page and removes the pages to its right after a short delay. The page listener keeps
 * drawer highlight, action bar title, tracking, adverts and currentIndex in step. It shares the
 * flags ignoreNextOnPageChange, trackOnPageChange and currentPageCanOpenDrawer with the show and
 * back methods.
 */
package de.qualatra.android.generic;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import de.qualatra.android.generic.adapters.SternFragmentPagerAdapter;
import de.qualatra.android.generic.advert.AdvertUtil;
import de.qualatra.android.generic.bookmarks.BookmarkDetailFragmentInterface;
import de.qualatra.android.generic.builders.ArticleOpener;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.UiComponentContext;
import de.qualatra.android.generic.interfaces.DataInterface;
import de.qualatra.android.generic.interfaces.InvertableFragmentInterface;
import de.qualatra.android.generic.interfaces.MainActivityFragmentInterface;
import de.qualatra.android.generic.interfaces.MainActivityOpenInterface;
import de.qualatra.android.generic.interfaces.TextResizableFragmentInterface;
import de.qualatra.android.generic.interfaces.TextSliderDetailFragmentInterface;
import de.qualatra.android.generic.interfaces.VerticalScrollItemInterface;
import de.qualatra.android.generic.model.AdIdsContainer;
import de.qualatra.android.generic.model.GujMenuItem;
import de.qualatra.android.generic.model.itemDetail.ArticleDetailContent;
import de.qualatra.android.generic.model.itemDetail.DetailInterface;
import de.qualatra.android.generic.navigation.DataHolder;
import de.qualatra.android.generic.navigation.mainNavigationTabs.TabsFragmentPagerAdapter;
import de.qualatra.android.generic.tracking.GA;
import de.velbefen.android.generic.interfaces.ViewPagerFragmentLifecycleInterface;
import de.velbefen.android.generic.util.Log;

import java.util.AbstractMap;
import java.util.List;

/**
 * This Activity can be used to implement applications which do not need structure provided by Tabs.
 */
public class MainActivityNoTabs extends MainActivityAbstract<SternFragmentPagerAdapter> {

    /**
     * Runs delayed adapter removals; it is created in onCreate, so removeFromAdapterWithDelay must
     * not run before that.
     */
    private Handler handler;
    /**
     * Starts true and is overwritten by the highlight result on each handled page change, set
     * false when launch data shows a back button, and re-read from the drawer before video
     * fullscreen; canCurrentPageOpenMenu returns it.
     */
    private boolean currentPageCanOpenDrawer = true;

    /**
     * Indicator if the next call to onPageChangedListener is to be ignored.
     * This is set in {@link #showFragment(boolean, boolean, GujMenuItem, String, TabsFragmentPagerAdapter.NavigationFragment, boolean, Bundle)}
     * for calls without history reset to block the listener.
     */
    protected boolean ignoreNextOnPageChange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved state is not forwarded; the superclass always receives a fresh empty bundle.
        super.onCreate(new Bundle());

        // Keeps two pages on each side of the selected one alive, so the previous pages of the
        // stack are usually still built when going back.
        pager.setOffscreenPageLimit(2);
        pager.setSwipingEnabled(false, 100);
        // The adapter is created before any show method runs, since all of them place fragments
        // through it.
        adapter = new SternFragmentPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);

        handler = new Handler();

        // A null type means no content is pending from the launcher, so the splash is shown;
        // otherwise the splash is hidden at once with the pending menu item's title, or null.
        if (DataHolder.type == null) {
            // show splash only if no pending data to show is set in DataHolder
            registerSplashFallBackHiding();
            showSplash();
        } else {
            hideSplash(DataHolder.menuItem == null ? null : DataHolder.menuItem.actionBarTitle);
        }

        // Only onPageSelected does any work; it is the single place where a page change updates
        // drawer, title, tracking and currentIndex.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int pPosition, float pPositionOffset, int pPositionOffsetPixels) {
                // do nothing
            }

            @Override
            public void onPageScrollStateChanged(int pState) {
                // do nothing
            }

            @Override
            public void onPageSelected(int pI) {
                Log.debug("MainActivity - onPageSelected(), page: " + pI);

                // Set by showFragment for a menu page kept with history; the flag is consumed
                // here, so only one selection is skipped and currentIndex is left unchanged for
                // it.
                if (ignoreNextOnPageChange) {
                    ignoreNextOnPageChange = false;
                    Log.debug("MainActivity - onPageSelected() ignored - called with i = 0 and stackReset = false");
                    return;
                }

                // The highlight result decides both the drawer indicator and whether the drawer
                // may open; a page without a menu item yields false and locks the drawer.
                currentPageCanOpenDrawer = highlightCurrentMenuItem();
                mNavigationDrawerFragment.setDrawerIndicatorEnabled(currentPageCanOpenDrawer);
                mNavigationDrawerFragment.setCanOpen(currentPageCanOpenDrawer);

                adjustActionBarOnPageSelected(currentPageCanOpenDrawer);

                // only track if the page actually changed and tracking is enabled
                if (currentIndex != pI && trackOnPageChange) {
                    trackSwipe(currentIndex,
                            pI,
                            adapter.getTrackableNameOfFragment(currentIndex));
                }

                // Moving left, e.g. from 3 to 1, removes the stack to the right of the new page.
                if (pI < currentIndex) {
                    clearStackToTheRight(pI);
                }
                // trackOnPageChange is reset to true right after, so a caller that set it false
                // suppresses tracking for exactly this one selection.
                if (trackOnPageChange) {
                    trackCurrentView(pI);
                }
                // track next page too
                trackOnPageChange = true;

                // The old index is kept so onViewPagerPageChanged receives both positions after
                // currentIndex is moved.
                int oldIndex = currentIndex;
                currentIndex = pI;
                AdvertUtil.setCurrentPage(getCurrentPageAdvertHelper());
                // Assumes every pager item implements MainActivityFragmentInterface; an empty or
                // missing title keeps the previous action bar title.
                MainActivityFragmentInterface fragmentInterface =
                        (MainActivityFragmentInterface) adapter.getItem(pI);
                GujMenuItem mi = fragmentInterface.getMenuItem();
                String title = mi == null ? null : mi.actionBarTitle;
                if (!TextUtils.isEmpty(title)) {
                    setActionBarTitle(title);
                }

                onViewPagerPageChanged(oldIndex, currentIndex);

            }
        });

        uiComponentContext = new UiComponentContext(this);
        // On reconnect every adapter fragment that implements DataInterface, and the drawer if
        // present, is refreshed with refresh(false).
        uiComponentContext.addConnectionReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Refresh on reconnect
                for (AbstractMap.SimpleEntry<TabsFragmentPagerAdapter.NavigationFragment, Fragment> entry : ((SternFragmentPagerAdapter) adapter).getItems()) {
                    Fragment f = entry.getValue();
                    if (f instanceof DataInterface) {
                        ((DataInterface) f).refresh(false);
                    }
                }
                if (mNavigationDrawerFragment != null) {
                    mNavigationDrawerFragment.refresh(false);
                }
            }
        });
        // Called after the receiver is added so it is part of the started context.
        uiComponentContext.onCreate();

        if (DataHolder.type != null) {
            // Launch data opened from anywhere but the menu and not from an external intent shows
            // a back button and locks the drawer; e.g. a section opened from a link within the app
            // gets the back button, a section chosen from the menu keeps the drawer.
            if ((DataHolder.from == null || DataHolder.from != MainActivityOpenInterface.SectionSelectedFrom.MENU)
                    && (DataHolder.articleOpener == null || !DataHolder.articleOpener.isFromExternalIntent())) {
                actionBarHelper.showBackButton();
                initializeActionBarOnlyBackButton = true;
                // the drawer cannot be opened while the back button is shown
                currentPageCanOpenDrawer = false;
                mNavigationDrawerFragment.setCanOpen(false);
            }
            // DataHolder is cleaned only after handling, because handleDataHolderByType reads its
            // fields.
            handleDataHolderByType();
            DataHolder.clean();
        }

        // Runs last, after pager, listener, connection receiver and pending content are set up.
        onPostCreated();
    }

    /**
     * Each case first turns off the drawer's own selection on initial load, then opens the pending
     * content; types not listed in the switch open nothing. Only called from onCreate when
     * DataHolder.type is set.
     */
    protected void handleDataHolderByType() {
        switch (DataHolder.type) {

            case ARTICLE:
                mNavigationDrawerFragment.setCanSelectItemOnInitialLoadFinished(false);
                showArticle(DataHolder.articleOpener);
                break;

            case SECTION:
                mNavigationDrawerFragment.setCanSelectItemOnInitialLoadFinished(false);
                // History is reset and the drawer is then told which item to highlight from
                // outside.
                showSection(DataHolder.url, DataHolder.menuItem, true, DataHolder.arguments, DataHolder.from);
                mNavigationDrawerFragment.selectItemFromOutside(DataHolder.menuItem);
                break;

            case WEBVIEW:
                mNavigationDrawerFragment.setCanSelectItemOnInitialLoadFinished(false);
                // History is reset only when the data came from the menu; with reset the web view
                // goes to index 0, otherwise to current + 1.
                showWebViewFragment(DataHolder.url, DataHolder.menuItem, DataHolder.from == MainActivityOpenInterface.SectionSelectedFrom.MENU, DataHolder.arguments);
                break;

            case TEXT_SLIDER_DETAIL:
                mNavigationDrawerFragment.setCanSelectItemOnInitialLoadFinished(false);
                // No detail interface is passed, so opening the slider is not tracked.
                showTextSliderDetail(DataHolder.textSliderContent, DataHolder.topAdUnitCode, DataHolder.keyword, DataHolder.shareUrl, DataHolder.adZone, DataHolder.menuItem, null);
                break;

            case FRAGMENT:
                mNavigationDrawerFragment.setCanSelectItemOnInitialLoadFinished(false);
                switch (DataHolder.navFragment) {
                    case BOOKMARKS:
                        showBookmarksFragment(DataHolder.arguments, DataHolder.menuItem);
                        mNavigationDrawerFragment.selectItemFromOutside(DataHolder.menuItem);
                        break;

                    default:
                        // Non-bookmark fragments go through showFragment with reset and fromMenu
                        // false, which places them at current + 1 and removes the drawer
                        // highlight.
                        showFragment(true, false, DataHolder.menuItem, DataHolder.menuItem == null ? null : DataHolder.menuItem.actionBarTitle, DataHolder.navFragment, DataHolder.trackOnPageChange, DataHolder.arguments);
                        break;

                }
                break;
        }
    }

    /**
     * A drawer default item opens a section from the menu with history reset, which places it at
     * index 0.
     */
    @Override
    protected void onNavigationDrawerItemSelectedDefaultItem(GujMenuItem pSternMenuItem, String dataUrl) {
        Log.debug("MainActivity - onNavigationDrawerItemSelected() - sternMenuItem.dataUrl: " + dataUrl);

        // make sure the sternMenuItem passed to the fragment is a copy of the passed one
        // so that changes in one do not affect the others
        SectionFragment sectionFragment = showSection(dataUrl,
                pSternMenuItem,
                true,
                null,
                MainActivityOpenInterface.SectionSelectedFrom.MENU);
        // makes a clone of the sternmenuitem
        sectionFragment.setMenuItem(cloneMenuItem(pSternMenuItem));
        setActionBarTitle(pSternMenuItem.actionBarTitle);

    }

    @Override
    public BookmarkDetailFragmentInterface showArticle(final ArticleOpener pArticleOpener) {
        // A null opener opens nothing and returns null.
        if (pArticleOpener == null) {
            return null;
        }
        onAnyNewFragmentOpened();

        // Reads the title from the opener's menu item; a null title leaves the current one.
        String actionBarTitle = pArticleOpener.getMenuItem().actionBarTitle;
        if (actionBarTitle != null) {
            setActionBarTitle(actionBarTitle);
        }


        // new article
        clearAdvertsToRight(pager.getCurrentItem() + 1, pArticleOpener.isResetHistory());
        VerticalScrollFragmentHelper.VerticalScrollFragmentHelperInterface fragmentInterface
                = (VerticalScrollFragmentHelper.VerticalScrollFragmentHelperInterface)
                adapter.fetchOrCreateItem(pArticleOpener.getNavFragment(), pager.getCurrentItem() + 1,
                        pArticleOpener.isResetHistory(), pArticleOpener.getMenuItem(), pArticleOpener.getArguments());

        // Only fragments with the lifecycle interface learn whether the article came from an
        // external intent.
        if (fragmentInterface instanceof ViewPagerFragmentLifecycleInterface) {
            ((ViewPagerFragmentLifecycleInterface) fragmentInterface).setOpenedFromExternalIntent(pArticleOpener.isFromExternalIntent());
        }

        fragmentInterface.setData(pArticleOpener.getData(),
                pArticleOpener.getCurrentItemPosition(),
                pArticleOpener.getMenuItem());

        // Selects the adapter's last page rather than the index used above.
        pager.setCurrentItem(adapter.getCount() - 1);

        // The result is cast, so an article fragment must also implement
        // BookmarkDetailFragmentInterface.
        return (BookmarkDetailFragmentInterface) fragmentInterface;
    }

    @Override
    public SectionFragment showSection(String url, GujMenuItem menuItem, boolean resetHistory, Bundle pArguments, MainActivityOpenInterface.SectionSelectedFrom from) {
        // A null origin counts as DEFAULT and a null menu item is replaced by an empty one; a
        // non-null url overwrites the item's dataUrl.
        onAnyNewFragmentOpened();

        if (from == null) {
            from = MainActivityOpenInterface.SectionSelectedFrom.DEFAULT;
        }
        if (menuItem == null) {
            menuItem = new GujMenuItem();
        }
        if (url != null) {
            menuItem.dataUrl = url;
        }

        // set the custom action bar title when the section has been opened from the menu
        if (!TextUtils.isEmpty(menuItem.actionBarTitle) && from == MainActivityOpenInterface.SectionSelectedFrom.MENU) {
            setActionBarTitle(menuItem.actionBarTitle);
        }

        Log.debug("Section - showSection");

        // A menu origin becomes fromMenu, so index 0 with reset or 1 without; any other origin
        // goes to current + 1. Tracking of the next page change is switched off.
        SectionFragment fragment = (SectionFragment) showFragment(resetHistory,
                from == MainActivityOpenInterface.SectionSelectedFrom.MENU,
                menuItem,
                null,
                TabsFragmentPagerAdapter.NavigationFragment.SECTION,
                false,
                pArguments);

        fragment.setOpenedFromMenu(from == MainActivityOpenInterface.SectionSelectedFrom.MENU);
        fragment.setOpenedViaMoreButton(from == MainActivityOpenInterface.SectionSelectedFrom.BUTTON_SECTION_MORE);
        // Loads with the url argument itself, which may be null; the home page check uses the menu
        // item.
        fragment.load(url, AppContext.modConfig().isHomePage(menuItem));

        return fragment;
    }


    @Override
    public MainActivityFragmentInterface showWebViewFragment(String pUrl, GujMenuItem menuItem, boolean pResetHistory, Bundle pArguments) {
        // pResetHistory is passed as both resetHistory and fromMenu, so a reset puts the web view
        // at index 0 and otherwise at current + 1; the next page change is tracked.
        WebViewFragment fragment = (WebViewFragment) showFragment(pResetHistory, pResetHistory, menuItem,
                menuItem != null ? menuItem.actionBarTitle : null, TabsFragmentPagerAdapter.NavigationFragment.WEBVIEW, true, pArguments);
        fragment.loadDataIfNeeded(pUrl, false);

        // Only a reset web view is highlighted in the drawer.
        if (pResetHistory) {
            mNavigationDrawerFragment.selectItemFromOutside(menuItem);
        }
        return fragment;
    }

    /**
     * Fetches or creates the given fragment in the pager and shows it.
     */
    @Override
    public MainActivityFragmentInterface showFragment(boolean resetHistory, boolean fromMenu, GujMenuItem menuItem,
                                                      String actionBarTitle, TabsFragmentPagerAdapter.NavigationFragment navFragment, boolean trackOnPageChange, Bundle pArguments) {

        // Opening search also sends an extended tap event and a navigation event.
        if (navFragment == TabsFragmentPagerAdapter.NavigationFragment.SEARCH) {
            AppContext.ga().navigationExtended(new GA.ExtendedNavEvent(
                    GA.ExtendedNavEvent.Action.TAP, GA.ExtendedNavEvent.LinkType.SEARCH,
                    GA.ExtendedNavEvent.Location.INDEXPAGE));
            trackNavigation(GA.NavigationEvent.SEARCH);
        }

        onAnyNewFragmentOpened();

        // The flag is set only when history is kept, the page comes from the menu and the pager is
        // past the first page: removing the pages from index 1 then selects page 0, and that
        // onPageSelected returns at once, skipping highlight, tracking, stack clearing and the
        // currentIndex update.
        ignoreNextOnPageChange = !resetHistory && fromMenu && currentIndex > 0;
        clearAdvertsToRight(pager.getCurrentItem() + 1, resetHistory);
        this.trackOnPageChange = trackOnPageChange;
        // Index rule: menu with reset gives 0, menu without reset gives 1, anything else gives the
        // page after the current one.
        int index = fromMenu ? resetHistory ? 0 : 1 : pager.getCurrentItem() + 1;

        MainActivityFragmentInterface f = null;

        if (menuItem == null) {
            menuItem = new GujMenuItem();
        }

        // A title already on the menu item wins over the actionBarTitle argument; the resulting
        // title is set even when null.
        if (menuItem.actionBarTitle == null) {
            menuItem.actionBarTitle = actionBarTitle;
        }

        setActionBarTitle(menuItem.actionBarTitle);

        f = (MainActivityFragmentInterface) adapter.fetchOrCreateItem(navFragment, index, resetHistory, menuItem, pArguments);
        // A reset that does not come from the drawer removes the highlight, since no drawer entry
        // matches the new root page.
        if (resetHistory && !fromMenu) {
            mNavigationDrawerFragment.removeHighlight();
        }
        // The fragment gets a clone, so later changes to the caller's menu item do not reach it.
        f.setMenuItem(cloneMenuItem(menuItem));

        // The adapter's last page is selected, which triggers onPageSelected unless the pager is
        // already there.
        pager.setCurrentItem(adapter.getCount() - 1);

        return f;

    }

    /**
     * Shows a text slider detail page in the ViewPager
     *
     * @param content         The content of the detail page
     * @param sharingUrl      the sharing url of the detail page
     * @param sternMenuItem   optional, just supply if you do need a custom menu item for opening it (e.g. from a button sternMenuItem)
     * @param pDetailInterface optional, just supply if you want to track opening the text slider
     * @return the fragment if it was shown or null if the created fragment is no text slider detail fragment
     */
    @Override
    public Fragment showTextSliderDetail(ArticleDetailContent content, AdIdsContainer.AdUnitCode topAdUnitCode, String keywords, String sharingUrl, String adZone, GujMenuItem sternMenuItem, DetailInterface pDetailInterface) {

        onAnyNewFragmentOpened();

        // Suppresses swipe and view tracking for the next page selection only; the listener turns
        // it back on.
        trackOnPageChange = false;

        Fragment fragment;
        // A given menu item is cloned before use; null stays null.
        sternMenuItem = sternMenuItem != null ? cloneMenuItem(sternMenuItem) : sternMenuItem;
        fragment = adapter.fetchOrCreateItem(TabsFragmentPagerAdapter.NavigationFragment.TEXT_SLIDER, pager.getCurrentItem() + 1, false, sternMenuItem);
        // If the created fragment is not a text slider, the pages from current + 1 are removed
        // again and nothing is shown.
        if (!(fragment instanceof TextSliderDetailFragmentInterface)) {
            adapter.removeUpToLevel(pager.getCurrentItem() + 1);
            return null;
        }

        ((TextSliderDetailFragmentInterface) fragment).setData(content, topAdUnitCode, keywords, sharingUrl, adZone);
        // Tracking requires the fragment to be a TextSliderFragment.
        if (pDetailInterface != null) {
            ((TextSliderFragment) fragment).trackTextSlider(pDetailInterface);
        }
        pager.setCurrentItem(adapter.getCount() - 1);

        return fragment;
    }

    /**
     * is called on every fragment open event
     */
    private void onAnyNewFragmentOpened() {
        setTopBarsHeightsToInitial();
    }

    @Override
    public void returnToSection() {
        // Finds the most recent index page among section, bookmarks, star portraits and search; -1
        // means none is in the stack.
        int position = adapter.getLatest(TabsFragmentPagerAdapter.NavigationFragment.SECTION, TabsFragmentPagerAdapter.NavigationFragment.BOOKMARKS, TabsFragmentPagerAdapter.NavigationFragment.STARPORTRAITS, TabsFragmentPagerAdapter.NavigationFragment.SEARCH);

        if (position == -1) {
            // Without such a page the app's own index deep link is opened instead.
            deepLinkHelper.deepLinkByUri(this, Uri.parse(getString(R.string.app_uri_scheme)+"://index/"), true, false, false);
        } else {
            pager.setCurrentItem(position);
            // The stack right of the found page is dropped: adverts at once, fragments after the
            // delay.
            clearAdvertsToRight(position + 1, false);
            removeFromAdapterWithDelay(position);
        }
    }

    /**
     * @param skipLookingIntoVerticalScrollFragmentContent
     * @param inArticle                                    Whether the error happened in an article or in an index page
     */
    @Override
    public void returnOneStepBack(boolean skipLookingIntoVerticalScrollFragmentContent, boolean inArticle) {
        // The error location only selects which navigation event is sent.
        GA.NavigationEvent navEvent;
        if (inArticle) {
            navEvent = GA.NavigationEvent.ERROR_IN_ARTICLE;
        } else {
            navEvent = GA.NavigationEvent.ERROR_IN_INDEXPAGE;
        }
        // Above the first page the error page is tracked and one step is taken back.
        if (pager.getCurrentItem() > 0) {

            AppContext.ga().navigation(navEvent, adapter.getTrackableNameOfFragment(pager.getCurrentItem()));

            navigateBackInStack();
        } else if (skipLookingIntoVerticalScrollFragmentContent) {
            AppContext.ga().navigation(navEvent, adapter.getTrackableNameOfFragment(pager.getCurrentItem()));
            // The extra tells whether this activity was started from the tab activity; then it
            // closes with RESULT_CANCELED, otherwise the first drawer item is opened.
            if (getIntent().getBooleanExtra("extras_app_has_tabs", false)) {
                // navigate back to the previous activity when coming from the MainActivityTabs
                setResult(RESULT_CANCELED);
                finish();
            } else {
                // open first menu item when not started from MainActivityTabs
                mNavigationDrawerFragment.openFirstItemNowOrWhenReady();
            }
        }
    }

    @Override
    public void closeFragment(Fragment fragment) {
        // Selects the page before the given fragment and clears the stack right of it.
        int position = adapter.getItemPosition(fragment);
        pager.setCurrentItem(position - 1);
        clearStackToTheRight(position - 1);
    }

    /**
     * Works on the pager's current page; a fragment without menu item removes the highlight and
     * returns false, otherwise the drawer's answer is returned.
     */
    private boolean highlightCurrentMenuItem() {
        MainActivityFragmentInterface currentFragmentInterface
                = (MainActivityFragmentInterface) adapter.getItem(pager.getCurrentItem());
        GujMenuItem sm = currentFragmentInterface.getMenuItem();

        if (sm != null) {
            return mNavigationDrawerFragment
                    .highlightCurrentMenuItem(sm, currentFragmentInterface.isSection());
        } else {
            mNavigationDrawerFragment.removeHighlight();
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // Order: leaving video fullscreen, closing the drawer, letting the fragment handle back,
        // then a stack step or the default behaviour on the first page.
        if (onLeaveVideoFullscreenRequired(true)) {
            return;
        }
        if (mNavigationDrawerFragment.isDrawerOpen()) {
            AppContext.ga().navigation(GA.NavigationEvent.BUTTON_HARDKEY_BACK, adapter.getTrackableNameOfFragment(pager.getCurrentItem()));

            mNavigationDrawerFragment.close();
        } else {
            if (onBack()) {
                // The back event has been consumed by a fragment
                // Nothing to do here
                return;
            }

            AppContext.ga().navigation(GA.NavigationEvent.BUTTON_HARDKEY_BACK, adapter.getTrackableNameOfFragment(pager.getCurrentItem()));

            if (pager.getCurrentItem() > 0) {
                // A pending toolbar hide is cancelled before stepping back.
                if (scheduledFutureToolbarHide != null) {
                    scheduledFutureToolbarHide.cancel(true);
                }
                navigateBackInStack();
                highlightCurrentMenuItem();
            } else {
                // On the first page the activity's default back handling applies.
                super.onBackPressed();
            }
        }
    }

    @Override
    protected boolean onBack() {
        // The current fragment may consume back through onGoBack before the superclass is asked.
        Fragment item = adapter.getItem(pager.getCurrentItem());

        if (item instanceof MainActivityFragmentInterface && ((MainActivityFragmentInterface) item).onGoBack()) {
            return true;
        }

        return super.onBack();
    }

    /**
     * Navigates one step back in the adapters backstack
     */
    public void navigateBackInStack() {
        // The current fragment is told it will be destroyed before the selection moves and its
        // page is removed.
        if (pager.getCurrentItem() > 0) {
            int targetPosition = pager.getCurrentItem() - 1;
            notifyFragmentOfPreDestroy(pager.getCurrentItem());
            pager.setCurrentItem(targetPosition);
            clearStackToTheRight(targetPosition);
            setTopBarsHeightsToInitial();
        }
        // Section pages are checked for reload even when already on the first page.
        reloadSectionFragmentIfNeeded();
    }

    private void notifyFragmentOfPreDestroy(int pPosition) {
        adapter.notifyDetailFragmentsOnPreDestroy(pPosition);
    }

    private void clearStackToTheRight(int position) {
        // Two cases clear the stack: the page right of position is a section, or the page at
        // position is a detail page and the hook allows it; otherwise the pages to the right stay.
        if (adapter.getItem(position + 1) != null && adapter.getItem(position + 1) instanceof SectionFragment) {
            clearAdvertsToRight(position + 1, false);
            removeFromAdapterWithDelay(position);
        } else if (adapter.getItem(position) != null && adapter.getItem(position) instanceof DetailFragment) {
            if ((adapter.getItem(position + 1) != null) && canClearStackToTheRightForDetailFragment(adapter.getItem(position + 1))) {
                clearAdvertsToRight(position + 1, false);
                removeFromAdapterWithDelay(position);
            }
        }
    }

    /**
     * Removal waits 300 ms after the selection change; the argument is the page that stays, so
     * removeUpToLevel receives current + 1, e.g. 3 for page 2.
     */
    private void removeFromAdapterWithDelay(final int current) {
        // this delay prevents the viewpager from getting messed up
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.removeUpToLevel(current + 1);
            }
        }, 300L);
    }

    @Override
    public void onForeground() {
        reloadSectionFragmentIfNeeded();
    }

    /**
     * Nothing is reloaded while a video plays; otherwise every section entry is asked to load,
     * told whether it is the raw entry of the current page, compared by reference.
     */
    private void reloadSectionFragmentIfNeeded() {
        if (adapter != null) {
            // do not refresh while a video is playing
            if (videoHelper.isVideoPlaying()) {
                Log.debug("videoCycle - MainActivity - onForeground() - Do not refresh items in the listView video is Playing.");
            } else {
                Log.debug("videoCycle - MainActivity - onForeground() - Refresh the section ListView if possible.");
                // trigger the refresh of the section fragments, telling each whether it is the current one
                AbstractMap.SimpleEntry<TabsFragmentPagerAdapter.NavigationFragment, Fragment> currentFragmentEntry =
                        ((SternFragmentPagerAdapter) adapter).getRawItem(pager.getCurrentItem());
                for (AbstractMap.SimpleEntry<TabsFragmentPagerAdapter.NavigationFragment, Fragment> entry : ((SternFragmentPagerAdapter) adapter).getItems()) {
                    if (entry != null && entry.getKey() == TabsFragmentPagerAdapter.NavigationFragment.SECTION) {
                        ((SectionFragment) entry.getValue()).loadDataIfNeededOnForeground(entry == currentFragmentEntry);
                    }
                }
            }
        }
    }

    @Override
    public void onReturnBackTo() {
        reloadSectionFragmentIfNeeded();
    }

    @Override
    @SuppressLint("WrongViewCast")
    public void applyColoursChange(boolean invert) {
        // Apps that cannot invert skip all work, including the drawer.
        if (!AppContext.canAppInvertColours()) {
            // fast return for apps that cannot be converted to dark design
            return;
        }

        // The activity and drawer are inverted before the adapter check, so they change even
        // without an adapter.
        applyColourChange();
        mNavigationDrawerFragment.invertColours(invert);
        if (adapter == null) {
            return;
        }
        for (AbstractMap.SimpleEntry<TabsFragmentPagerAdapter.NavigationFragment, Fragment> entry : ((SternFragmentPagerAdapter) adapter).getItems()) {
            if (entry != null) {
                Fragment f = entry.getValue();
                if (f != null && f instanceof InvertableFragmentInterface) {
                    ((InvertableFragmentInterface) f).invertColours(invert);
                }
            }
        }
    }

    @Override
    public void applyTextSizeChange() {
        // Only fragments implementing TextResizableFragmentInterface are resized.
        for (AbstractMap.SimpleEntry<TabsFragmentPagerAdapter.NavigationFragment, Fragment> entry : ((SternFragmentPagerAdapter) adapter).getItems()) {
            if (entry != null) {
                Fragment f = entry.getValue();
                if (f != null && f instanceof TextResizableFragmentInterface) {
                    ((TextResizableFragmentInterface) f).resize();
                }
            }
        }
    }

    @Override
    public void applyOrientationChange(boolean pIsLandscape) {
        // The superclass is called without the flag first; the landscape flag is then forwarded to
        // every fragment implementing MainActivityFragmentInterface.
        super.applyOrientationChange();
        Log.debug("videoCycle - MainActivity - applyOrientationChange() to " + (pIsLandscape ? "landscape" : "portrait"));
        for (AbstractMap.SimpleEntry<TabsFragmentPagerAdapter.NavigationFragment, Fragment> entry : ((SternFragmentPagerAdapter) adapter).getItems()) {
            if (entry != null) {
                Fragment f = entry.getValue();
                if (f != null && f instanceof MainActivityFragmentInterface) {
                    ((MainActivityFragmentInterface) f).onOrientationChanged(pIsLandscape);
                }
            }
        }
    }


    @Override
    protected boolean onPreNavigationDrawerItemSelectedHook(GujMenuItem sternMenuItem) {
        // Only GOTO_TAB_ACTIVITY is handled: the url is returned as RESULT_OK and the activity
        // finishes; true tells the caller the selection is consumed, other types return false.
        switch (sternMenuItem.type) {

            case GOTO_TAB_ACTIVITY:
                Intent data = new Intent();
                data.putExtra("extras_url", sternMenuItem.dataUrl);
                setResult(RESULT_OK, data);
                finish();
                return true;
        }

        return false;

    }

    @Override
    protected boolean canCurrentPageOpenMenu() {
        // Reflects the last handled page change, not a fresh query of the drawer.
        return currentPageCanOpenDrawer;
    }


    @Override
    public void onSternLogoClicked() {
        // Above the first page the logo acts as back: tracked, fragment onGoBack called, one step
        // back. On the first page it toggles the drawer if it may open, otherwise it acts as back
        // for the activity.
        if (pager.getCurrentItem() > 0) {
            trackNavigation(GA.NavigationEvent.BUTTON_ACTION_BAR_LOGO, getCurrentFragmentTitle(), false);

            if (adapter.getItem(pager.getCurrentItem()) instanceof MainActivityFragmentInterface) {
                ((MainActivityFragmentInterface) adapter.getItem(pager.getCurrentItem())).onGoBack();
            }

            navigateBackInStack();
        } else if (mNavigationDrawerFragment.getCanOpen()) {
            if (mNavigationDrawerFragment.isDrawerOpen()) {
                mNavigationDrawerFragment.close();
            } else {
                mNavigationDrawerFragment.open();
            }
        } else {
            trackNavigation(GA.NavigationEvent.BUTTON_ACTION_BAR_LOGO, getCurrentFragmentTitle(), false);
            super.onBackPressed();
        }
    }


    @Override
    public void onNewSettingsItems(List<GujMenuItem> pAdditionalSettingsItems) {
        // The options menu is invalidated so it is rebuilt with the new settings items.
        additionalSettingsItems = pAdditionalSettingsItems;
        invalidateOptionsMenu();
    }

    @Override
    public void onNoTabsFound() {
        // not needed in no tabs
    }

    @Override
    public void onTabsFound(List<GujMenuItem> pTabsItems) {
        // not needed in no tabs
    }

    @Override
    public void VAHOnVideoToFullScreen() {
        // The drawer's open permission is saved before the superclass enters fullscreen.
        currentPageCanOpenDrawer = mNavigationDrawerFragment.getCanOpen();
        super.VAHOnVideoToFullScreen();
    }

    @Override
    public void showQuizDetail(List<VerticalScrollItemInterface> pQuizList, DetailInterface pDetailInterface) {
        //not needed in no tabs context
    }

    /**
     * Default allows clearing the pages right of a detail page; subclasses may refuse for the
     * given following fragment.
     */
    protected boolean canClearStackToTheRightForDetailFragment(Fragment pFragmentInFrontOfDetailFragment) {
        return true;
    }

    @Override
    public void finish() {
        // Every finish call goes through here, including the ones after setResult in this class,
        // so AppContext is notified before the activity finishes.
        AppContext.onFinishActivityWithoutResult();
        super.finish();
    }

}
