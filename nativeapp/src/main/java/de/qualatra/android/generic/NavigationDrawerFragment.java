package de.qualatra.android.generic;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import de.qualatra.android.generic.adapters.MenuAdapter;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.Staging;
import de.qualatra.android.generic.context.UiComponentContext;
import de.qualatra.android.generic.interfaces.DataInterface;
import de.qualatra.android.generic.interfaces.InvertableFragmentInterface;
import de.qualatra.android.generic.interfaces.InvertableLayoutInterface;
import de.qualatra.android.generic.model.GujMenuItem;
import de.qualatra.android.generic.navigation.NavigationUtil;
import de.qualatra.android.generic.tasks.AdTrackingAsyncTask;
import de.qualatra.android.generic.tasks.MenuAsyncTask;
import de.velbefen.android.generic.tasks.AbstractAsyncTask;
import de.velbefen.android.generic.util.Log;

import java.util.List;
import java.util.Map;

/**
 * The NavigationDrawerFragment displays the contents of the drawer, which are loaded from the menu URL.
 */
public class NavigationDrawerFragment extends Fragment implements DataInterface, InvertableFragmentInterface {
    /**
     * The selected drawer position is saved under this key as a two-element int array holding x
     * then y.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    protected ListView mDrawerListView;
    protected boolean disabled = false;
    protected MenuAdapter menuAdapter;
    private View mFragmentContainerView;
    private View mRoot;
    private Point currentDrawerPosition = new Point(0, 0);
    private boolean mFromSavedInstanceState;
    private NavigationDrawerCallbacks mCallbacks;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private UiComponentContext uiComponentContext;
    private Runnable pendingRunnableOnItemsLoaded;
    private GujMenuItem pendingMenuItemToBeSelected;
    private GujMenuItem.Type pendingMenuItemTypeToBeSelected;
    private Map<GujMenuItem.Context, List<GujMenuItem>> allMenuItems;
    private boolean isSupportingTabs;
    private boolean tracked;
    private boolean onMenuParsed;
    private boolean selectItemOnInitialLoad = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onAttach runs before onCreate and sets disabled when the host only implements
        // NavigationDrawerCallbackDisableOnly. A disabled fragment skips state restore and the
        // options menu.
        if (disabled) {
            return;
        }

        if (savedInstanceState != null) {
            int[] position = savedInstanceState.getIntArray(STATE_SELECTED_POSITION);
            // A missing or shorter array keeps the default (0, 0).
            if (position != null && position.length > 1) {
                currentDrawerPosition = new Point(position[0], position[1]);
            }
            // This suppresses the first-start auto-open in setUp, so a restored fragment never
            // reopens the drawer on its own.
            mFromSavedInstanceState = true;
        }
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment.
        mRoot = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        mRoot.setFitsSystemWindows(true);
        // never do anything if disabled
        if (disabled) {
            // When disabled, mDrawerListView and menuAdapter stay null. refresh() therefore
            // returns early and no menu is ever loaded.
            return mRoot;
        }

        mDrawerListView = (ListView) mRoot.findViewById(R.id.list);
        menuAdapter = AppContext.factory().getMenuAdapter(getActivity(), new MenuAdapter.OnMenuItemSelectedListener() {
            @Override
            public void onMenuItemSelected(GujMenuItem menuItem, Point position) {
                NavigationDrawerFragment.this.onItemSelected(menuItem, position);
            }
        });
        // whether this is highlighted in the menu after internal tabs has been tapped can be configured here
        // this is false if the app component supports tabs
        menuAdapter.setCanHighlightItemsInternallyTapped(isSupportingTabs ? false : true);
        mDrawerListView.setAdapter(menuAdapter);

        // loadData does nothing until a UiComponentContext has been set.
        loadData();

        return mRoot;
    }

    public void setUiComponentContext(UiComponentContext context) {
        this.uiComponentContext = context;

        // If the menu has already loaded once, this reload leaves the selection alone, because
        // loadData only selects an item when the adapter is empty.
        loadData();
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Opens the first menu item, or, if we are in a state where items haven't been loaded,
     * stores a runnable that does so once they're loaded.
     */
    public void openFirstItemNowOrWhenReady() {
        // allMenuItems stays null until the first successful load. Only one pending runnable is
        // kept, so a later call replaces an earlier one. The runnable calls this method again,
        // which then finds the items present.
        if (allMenuItems == null) {
            pendingRunnableOnItemsLoaded = new Runnable() {
                @Override
                public void run() {
                    openFirstItemNowOrWhenReady();
                }
            };
            return;
        }
        currentDrawerPosition = NavigationUtil.getHomeItemIndex(allMenuItems.get(GujMenuItem.Context.DRAWER));
        selectItem(currentDrawerPosition);
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        mDrawerToggle = new ConfigurableActionBarDrawerToggle(getActivity(),
                                                              mDrawerLayout,
                                                              R.string.navigation_drawer_open,
                                                              R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

                // Drawer events can arrive after the fragment has been removed, when getActivity()
                // would return null.
                if (!isAdded()) {
                    return;
                }

                // tracked swallows exactly one trackNavigationDrawer call, either after the
                // first-start auto-open or after setTracked(). Every open or close resets it.
                if (!tracked && mCallbacks != null) {
                    mCallbacks.trackNavigationDrawer(false);
                }
                tracked = false;
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                if (!isAdded()) {
                    return;
                }

                if (mCallbacks != null) {
                    mCallbacks.onNavigationDrawerOpened();
                    if (!tracked) {
                        mCallbacks.trackNavigationDrawer(true);
                    }
                }

                tracked = false;
                getActivity().supportInvalidateOptionsMenu();
                menuAdapter.notifyNewlyShown();
                trackAdSponsorsOnMenuOpen();
            }
        };

        // If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer.
        if (getContext().getResources().getBoolean(R.bool.open_drawer_at_first_app_start)
            && !AppContext.prefs().hasUserLearnedDrawer() && !mFromSavedInstanceState) {
            AppContext.prefs().setUserLearnedDrawer();
            mDrawerLayout.openDrawer(mFragmentContainerView);
            tracked = true;
        }

        // Defer code dependent on restoration of previous instance state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
                if (mCallbacks != null) {
                    mCallbacks.updateActionBar();
                }
            }
        });

        // Without this listener the toggle receives no drawer events, and neither the tracking nor
        // the menu invalidation above would run.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    public void setIsSupportingTabs(boolean isSupportingTabs) {
        this.isSupportingTabs = isSupportingTabs;
        if (menuAdapter != null) {
            // If the adapter does not exist yet, onCreateView applies the stored flag when it
            // creates the adapter.
            menuAdapter.setCanHighlightItemsInternallyTapped(isSupportingTabs ? false : true);
        }
    }

    /**
     * Open the drawer.
     */
    public void open() {
        mDrawerLayout.openDrawer(mFragmentContainerView);
    }

    /**
     * Close the drawer.
     */
    public void close() {
        mDrawerLayout.closeDrawer(mFragmentContainerView);
    }

    public void setCanOpen(boolean canOpen) {
        if (canOpen) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    public boolean getCanOpen() {
        // Only LOCK_MODE_UNLOCKED counts as openable; every locked mode yields false.
        return mDrawerLayout.getDrawerLockMode(mFragmentContainerView) == DrawerLayout.LOCK_MODE_UNLOCKED;
    }

    public void setDrawerIndicatorEnabled(boolean enable) {
        mDrawerToggle.setDrawerIndicatorEnabled(enable);
    }

    public boolean highlightCurrentMenuItem(GujMenuItem gujMenuItem, boolean manually) {
        return menuAdapter.highlightCurrentMenuItem(gujMenuItem, manually);
    }

    public void selectItemFromOutside(GujMenuItem menuItem) {
        selectItem(menuItem, false);
    }

    /**
     * Only the latest pending item is kept. onSuccess delivers it only when tabs are not shown.
     */
    private void selectItem(GujMenuItem menuItem, boolean scrollIntoView) {
        if (allMenuItems == null) {
            // menu hasn't been loaded yet, so we store this one until the loading is done
            pendingMenuItemToBeSelected = menuItem;
            return;
        }

        // figure out if the given menu item exists in the list of menu items. If so, select it
        int idx = 0;
        // An x of -1 tells the adapter that nothing matches, and y is left unchanged. Only the
        // drawer list is searched, so an item present only among the tabs ends with x = -1.
        // Matching is by dataUrl: items without one never match, and if several match, the last
        // one wins.
        currentDrawerPosition.x = -1;
        for (GujMenuItem m : allMenuItems.get(GujMenuItem.Context.DRAWER)) {
            if (m.dataUrl != null && m.dataUrl.equals(menuItem.dataUrl)) {
                // this menu item is indeed used in our list of menu items, so scroll to it
                currentDrawerPosition.x = idx;
            }
            idx++;
        }

        menuAdapter.setSelectedItem(currentDrawerPosition, scrollIntoView);
    }

    /**
     * Selects a menu item with the given type if it can be found in the navigation drawer or the tabs.
     * If the menu items haven't loaded yet, the item will be selected once the menu items have loaded.
     *
     * @param type the type to look for
     */
    public void selectItemByType(@NonNull GujMenuItem.Type type) {
        // Only the latest pending type is kept. onSuccess delivers it whether or not tabs are
        // shown.
        if (allMenuItems == null) {
            pendingMenuItemTypeToBeSelected = type;
            return;
        }

        // Drawer items take precedence over tabs when both contain the type.
        GujMenuItem menuItem = findFirstByType(getMenuItems(GujMenuItem.Context.DRAWER), type);
        if (menuItem != null) {
            selectItem(menuItem, true);
        } else {
            menuItem = findFirstByType(getMenuItems(GujMenuItem.Context.TAB), type);
            if (menuItem != null) {
                selectItem(menuItem, true);
            }
        }
    }

    /**
     * Given a list of menu items and a type, will find the first menu item of that list where the
     * type is set to the given one.
     *
     * @param items the list to search
     * @param type  the type
     * @return the menu item found or null
     */
    @Nullable
    private GujMenuItem findFirstByType(List<GujMenuItem> items, @NonNull GujMenuItem.Type type) {
        if (items == null) {
            return null;
        }

        for (GujMenuItem item : items) {
            if (item.type == type) {
                return item;
            }
        }

        return null;
    }

    @Nullable
    public List<GujMenuItem> getMenuItems(GujMenuItem.Context context) {
        return allMenuItems == null ? null : allMenuItems.get(context);
    }

    @Nullable
    public GujMenuItem getMenuItem(GujMenuItem.Context context, int position) {
        List<GujMenuItem> menuItems = getMenuItems(context);
        // Returns null for negative or out-of-range positions instead of throwing.
        return (menuItems != null && position >= 0 && position < menuItems.size())
               ? menuItems.get(position) : null;
    }


    public int getMenuItemPosition(GujMenuItem.Context context, GujMenuItem menuItem) {
        List<GujMenuItem> menuItems = getMenuItems(context);
        // Returns -1 when the menu has not loaded or the item is absent; indexOf compares with
        // equals.
        return menuItems != null ? menuItems.indexOf(menuItem) : -1;
    }

    @Nullable
    public TabMenuItem findTabMenuItemByDataUrl(String dataUrl) {
        if (allMenuItems == null) {
            return null;
        }
        List<GujMenuItem> tabItems = allMenuItems.get(GujMenuItem.Context.TAB);
        if (tabItems == null) {
            return null;
        }
        // idx counts positions within the tab list only.
        int idx = 0;
        for (GujMenuItem item : tabItems) {
            if (item.dataUrl != null && item.dataUrl.equals(dataUrl)) {
                TabMenuItem tabItem = new TabMenuItem();
                tabItem.gujMenuItem = item;
                tabItem.position = idx;
                return tabItem;
            }
            idx++;
        }
        return null;
    }

    private void selectItem(Point position) {
        menuAdapter.setSelectedItem(position, true);
    }

    private void onItemSelected(GujMenuItem menuItem, Point position) {
        Log.debug("NavigationDrawerFragment - onItemSelected(), position: " + position);
        currentDrawerPosition = position;
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        // Items can only be tapped after onSuccess has filled allMenuItems, so the map is non-null
        // here.
        if (!isSupportingTabs) {
            // check whether this item is one of the tabs
            List<GujMenuItem> tabs = allMenuItems.get(GujMenuItem.Context.TAB);
            if (tabs != null && tabs.indexOf(menuItem) != -1) {
                // yes, it's really a tab. Since this component doesn't support tabs, it is to be opened
                // in the tab activity instead
                try {
                    // The clone keeps the type change away from the shared item in allMenuItems.
                    // If cloning fails, the unchanged original is passed on.
                    menuItem = (GujMenuItem) menuItem.clone();
                    menuItem.type = GujMenuItem.Type.GOTO_TAB_ACTIVITY;
                } catch (CloneNotSupportedException e) {
                    Log.error(e);
                }
            }
        }

        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(menuItem);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement NavigationDrawerCallbacks or
        // NavigationDrawerCallbackDisableOnly. In the second case mCallbacks stays null and the
        // fragment disables itself.
        try {
            mCallbacks = (NavigationDrawerCallbacks) context;
        } catch (ClassCastException e) {
            try {
                ((NavigationDrawerCallbackDisableOnly) context).disableNavigationDrawer();
                disabled = true;
            } catch (ClassCastException e2) {
                throw new ClassCastException("Activity must implement NavigationDrawerCallbacks, " +
                                             "or at least NavigationDrawerCallbackDisableOnly");
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pending menu loads check for null and drop their result after detach.
        mCallbacks = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppContext.refWatcher().watch(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores x and y in the order onCreate reads them back.
        if (currentDrawerPosition != null) {
            outState.putIntArray(STATE_SELECTED_POSITION,
                                 new int[]{currentDrawerPosition.x, currentDrawerPosition.y});
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
            // syncState follows the configuration change so the indicator reflects the drawer's
            // current state.
            mDrawerToggle.syncState();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets the first chance to consume the home/up item.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void refresh(boolean force) {
        if (mDrawerListView == null) {
            return;
        }

        // simply load data if explicitly forced or the listview is empty
        if (force || menuAdapter.getCount() == 0) {
            loadData();
        }
    }

    /**
     * Returns the menu URL, or the stored Firebase menu URL if set.
     *
     * @return the backend menu URL
     */
    public static String getMenuUrl() {
        String result = AppContext.prefs().getFirebaseMenuUrl();
        // An empty or null stored URL falls back to the bundled R.string.url_menu.
        return TextUtils.isEmpty(result) ? AppContext.context().getString(R.string.url_menu) : result;
    }

    /**
     * Abstracts loading of the menu items from other implementations
     */
    private void loadData() {
        if (uiComponentContext == null || menuAdapter == null) {
            // if there is no ui component context yet to hand over to the async task
            // we should return immediately, since otherwise there is a code path where
            // the drawer might not be initiated properly
            return;
        }

        uiComponentContext.hideConnectionLostView();

        // This is evaluated when the load starts, not when it completes. A reload over an already
        // filled adapter never reselects an item.
        final boolean selectItem = menuAdapter.getCount() == 0; // only select an item on very first load
        String url = AppContext.isStaging()
                     ? Staging.getUrl(Staging.UrlType.MENU)
                     : getMenuUrl();

        new MenuAsyncTask(url) {
            @Override
            public void onSuccess(Map<GujMenuItem.Context, List<GujMenuItem>> menuItems) {
                // If the fragment was detached meanwhile, the result is discarded and allMenuItems
                // keeps its old value.
                if (mCallbacks == null) {
                    return;
                }

                // A null or empty map is reported like a connection problem, and the previous menu
                // stays in place.
                if (menuItems == null || menuItems.size() == 0) {
                    extendableOnConnectionProblemWithoutContent();
                    return;
                }

                // allMenuItems must be set before the pending requests below, because selectItem
                // and selectItemByType only store their argument while it is null.
                allMenuItems = menuItems;
                List<GujMenuItem> drawerItems = menuItems.get(GujMenuItem.Context.DRAWER);
                menuAdapter.setItems(drawerItems);
                currentDrawerPosition = NavigationUtil.getHomeItemIndex(drawerItems);

                // The settings list may be null if the menu has none.
                mCallbacks.onNewSettingsItems(menuItems.get(GujMenuItem.Context.SETTINGS));

                List<GujMenuItem> tabItems = menuItems.get(GujMenuItem.Context.TAB);
                // In this branch only a pending type is handled. A pending runnable or pending
                // item stays stored for a later load.
                if (isSupportingTabs && tabItems != null && tabItems.size() > 0) {
                    mCallbacks.onTabsFound(tabItems);
                    if (pendingMenuItemTypeToBeSelected != null) {
                        selectItemByType(pendingMenuItemTypeToBeSelected);
                        pendingMenuItemTypeToBeSelected = null;
                    }
                } else {
                    // Priority runs as runnable, then item, then type, then initial selection.
                    // Running the runnable also discards a pending item, but not a pending type.
                    if (pendingRunnableOnItemsLoaded != null) {
                        // the Activity has issued a request to be notified when the menu items have loaded
                        // so we can simply run that and proceed
                        pendingRunnableOnItemsLoaded.run();
                        pendingRunnableOnItemsLoaded = null;
                        pendingMenuItemToBeSelected = null;
                    } else if (pendingMenuItemToBeSelected != null) {
                        selectItemFromOutside(pendingMenuItemToBeSelected);
                        pendingMenuItemToBeSelected = null;
                    } else if (pendingMenuItemTypeToBeSelected != null) {
                        selectItemByType(pendingMenuItemTypeToBeSelected);
                        pendingMenuItemTypeToBeSelected = null;
                    } else {
                        // The automatic selection happens only on the very first load and only if
                        // setCanSelectItemOnInitialLoadFinished has not disabled it. onMenuParsed
                        // makes the next setTracked() call a no-op.
                        if (selectItem && selectItemOnInitialLoad) {
                            onMenuParsed = true;
                            selectItem(currentDrawerPosition);
                        }
                    }
                }
                if (mCallbacks != null) {
                    mCallbacks.onNavigationDrawerFinishedLoading(drawerItems, tabItems);
                }
            }

            @Override
            protected void extendedOnFailed(AbstractAsyncTask<Map<GujMenuItem.Context, List<GujMenuItem>>>.FailHolder fh) {
                if (mCallbacks != null) {
                    mCallbacks.onNavigationDrawerEmptyResponse();
                }

                // Listeners are notified before the superclass handles the failure.
                super.extendedOnFailed(fh);
            }

            @Override
            protected void extendableOnConnectionProblemWithoutContent() {
                if (mCallbacks != null) {
                    mCallbacks.onNavigationDrawerEmptyResponse();
                }
            }
        }.setContextListener(uiComponentContext).execute();
    }

    public void setTracked() {
        // The first call after the initial automatic selection is ignored. Any other call
        // suppresses tracking of the next drawer open or close.
        if (onMenuParsed) {
            // we don't track the very first menu parse event
            onMenuParsed = false;
        } else {
            // the next drawer open/close event counts as already tracked
            tracked = true;
        }
    }

    public boolean hasMenuItems() {
        return allMenuItems != null && allMenuItems.size() > 0;
    }

    /**
     * This must be called before the first menu items are loaded.
     *
     * @param selectItem whether to select an item whenever the menu items have finished loading
     */
    public void setCanSelectItemOnInitialLoadFinished(boolean selectItem) {
        // loadData reads this flag inside onSuccess, so a change made after the first load has
        // completed has no effect.
        this.selectItemOnInitialLoad = selectItem;
    }

    @Override
    public void invertColours(boolean invert) {
        if (mRoot != null && mRoot instanceof InvertableLayoutInterface) {
            ((InvertableLayoutInterface) mRoot).invertColours(invert);
        }
        if (mDrawerListView != null && mDrawerListView instanceof InvertableLayoutInterface) {
            ((InvertableLayoutInterface) mDrawerListView).invertColours(invert);
        }
        if (menuAdapter != null) {
            menuAdapter.invertColours(invert);
        }
    }

    public void removeHighlight() {
        menuAdapter.removeHighlight();
    }

    /**
     * Tracks ad sponsor requests for all items currently displayed.
     */
    public void trackAdSponsorsOnMenuOpen() {
        // With no rows laid out, the last position is below the first and the loop does not run.
        int start = mDrawerListView.getFirstVisiblePosition();
        int end = mDrawerListView.getLastVisiblePosition();
        for (int i = start; i <= end; ++i) {
            trackAdSponsorDisplayed(menuAdapter.getItem(i));
        }
    }

    /**
     * Tracks an ad sponsor entry.
     *
     * @param menuItem the item, may be an ad sponsor
     */
    private void trackAdSponsorDisplayed(GujMenuItem menuItem) {
        // Only items that carry a display-tracking URL send a request, one per visible item each
        // time the drawer opens.
        if (menuItem == null || TextUtils.isEmpty(menuItem.ad_tracking_display_url)) {
            return;
        }

        new AdTrackingAsyncTask(menuItem.ad_tracking_display_url).execute();
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    interface NavigationDrawerCallbacks {
        /**
         * Called whenever a menu item has been selected.
         *
         * @param menuItem the menu item
         */
        void onNavigationDrawerItemSelected(GujMenuItem menuItem);

        /**
         * Called when the navigation drawer is being opened.
         */
        void onNavigationDrawerOpened();

        /**
         * Called when the menu was loaded fully, i.e. parsed.
         *
         * @param drawerMenuItems the menu items for the drawer
         * @param tabMenuItems    the menu items for the internal tabs
         */
        void onNavigationDrawerFinishedLoading(List<GujMenuItem> drawerMenuItems, List<GujMenuItem> tabMenuItems);

        /**
         * Called when loading the menu failed or returned no items.
         */
        void onNavigationDrawerEmptyResponse();

        /**
         * Called whenever the action bar has to be updated.
         */
        void updateActionBar();

        /**
         * Called whenever tabs were found in the menu.
         *
         * @param tabs the tabs
         */
        void onTabsFound(List<GujMenuItem> tabs);

        /**
         * Called whenever no tabs were found in the menu.
         */
        void onNoTabsFound();

        /**
         * Called in order to quick-track whether the navigation drawer was opened or closed.
         *
         * @param opened whether the drawer has opened
         */
        void trackNavigationDrawer(boolean opened);

        /**
         * Called with the settings menu items of a newly loaded menu.
         *
         * @param settingItems the items
         */
        void onNewSettingsItems(List<GujMenuItem> settingItems);
    }

    /**
     * For activities that don't show a navigation drawer.
     */
    interface NavigationDrawerCallbackDisableOnly {
        /**
         * Disable the drawer, do all you need to do in this case.
         */
        void disableNavigationDrawer();
    }

    /**
     * Tab menu item, basically a wrapper around GujMenuItem with its position in the tab list.
     */
    static class TabMenuItem {
        /**
         * position is the index within the TAB list, not within the drawer.
         */
        public GujMenuItem gujMenuItem;
        public int position;
    }

    /**
     * We use this adapted implementation to restrict the use of a custom icon set.
     */
    private static class ConfigurableActionBarDrawerToggle extends ActionBarDrawerToggle {

        ConfigurableActionBarDrawerToggle(Activity activity,
                                          DrawerLayout drawerLayout,
                                          @StringRes int openDrawerContentDescRes,
                                          @StringRes int closeDrawerContentDescRes) {
            super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
        }

        @Override
        public void syncState() {
            // While custom action bar icons are enabled, syncState and setDrawerIndicatorEnabled
            // are no-ops, so the toggle never changes the indicator.
            if (!AppContext.prefs().getUseCustomActionBarIcons()) {
                super.syncState();
            }
        }

        @Override
        public void setDrawerIndicatorEnabled(boolean enable) {
            if (!AppContext.prefs().getUseCustomActionBarIcons()) {
                super.setDrawerIndicatorEnabled(enable);
            }
        }
    }
}
