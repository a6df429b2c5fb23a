/*
 * Shows one feed section as a scrollable list inside a view pager, loads it in pages through a
 * background task and adds pull-to-refresh, expiry-based reloads, ad handling and view tracking.
 * Loads start from loadDataIfNeeded, load, refresh or a pull gesture and all pass through
 * loadData. loadData builds a SectionAsyncTaskConfiguration and a GuJSectionAsyncTask, and that
 * task calls back into onTrackingInfoParsed, postSectionParsed, onSuccess or extendedOnFailed,
 * which update the adapter, title, tracking and loading state. The shared state that decides what
 * the next load does is page, lastTimeDataLoadedAt, currentlyLoadedFeedUrl, isLoading and
 * runningAsyncTasks. onAttach must succeed with a host that implements MainActivityInterface, and
 * onCreateView must have built the list, before any load uses the list.
 */
package de.qualatra.android.generic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.JobIntentService;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.qualatra.android.generic.adapters.SectionAdapter;
import de.qualatra.android.generic.adapters.SectionAdapterLandscapeCommon;
import de.qualatra.android.generic.adapters.animations.FeedFromBottomAnimator;
import de.qualatra.android.generic.adapters.sectionHolders.AbstractRowHolder;
import de.qualatra.android.generic.advert.AdvertPageHelper;
import de.qualatra.android.generic.advert.AdvertUtil;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.GlideApp;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.context.UiComponentContext;
import de.qualatra.android.generic.interfaces.DataInterface;
import de.qualatra.android.generic.interfaces.GlideFragment;
import de.qualatra.android.generic.interfaces.MainActivityFragmentInterface;
import de.qualatra.android.generic.interfaces.MainActivityInterface;
import de.qualatra.android.generic.interfaces.TrackableFragmentInterface;
import de.qualatra.android.generic.interfaces.VerticalScrollItemInterface;
import de.qualatra.android.generic.model.AdIdsContainer;
import de.qualatra.android.generic.model.AdSponsors;
import de.qualatra.android.generic.model.GujMenuItem;
import de.qualatra.android.generic.model.GujSection;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.model.itemDetail.SubNavigation;
import de.qualatra.android.generic.navigation.mainNavigationTabs.MainActivityTabsFragmentInterface;
import de.qualatra.android.generic.services.PreCacheArticleDetails;
import de.qualatra.android.generic.tasks.AdTrackingAsyncTask;
import de.qualatra.android.generic.tasks.SectionAsyncTask;
import de.qualatra.android.generic.tracking.GA;
import de.qualatra.android.generic.ui.view.EnhancedRecyclerView;
import de.qualatra.android.generic.util.LinkUtil;
import de.velbefen.android.generic.interfaces.ViewPagerFragmentLifecycleInterface;
import de.velbefen.android.generic.tasks.AbstractAsyncTask;
import de.velbefen.android.generic.tasks.AbstractAsyncTaskInterface;
import de.velbefen.android.generic.ui.view.PullToRefresh;
import de.velbefen.android.generic.ui.view.SwipeRefreshLayoutLegacy.SwipeRefreshLayoutLegacy;
import de.velbefen.android.generic.ui.view.video.receivers.FragmentReceiver;
import de.velbefen.android.generic.util.IntentUtil;
import de.velbefen.android.generic.util.Log;
import de.velbefen.android.generic.util.Memory;
import de.velbefen.android.generic.util.Util;

import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment showing a section feed in a list. It uses
 * <ul>
 * <li>{@link SectionAdapter}</li>
 * <li>{@link SectionAsyncTask}</li>
 * <li>{@link de.qualatra.android.generic.adapters.animations.FeedFromBottomAnimator}</li>
 * <li>{@link MainActivityInterface}, which has to be implemented by the hosting activity</li>
 * </ul>
 *
 */
public class SectionFragment extends Fragment implements TrackableFragmentInterface, ViewPagerFragmentLifecycleInterface, DataInterface, GlideFragment, MainActivityFragmentInterface, MainActivityTabsFragmentInterface {
    /**
     * Tag registered with Log in the constructor and used for the lifecycle debug messages of
     * every instance.
     */
    private static final String LOG_INSTANCE_LIFECYCLE = "section_fragment_lifecycle";

    /**
     * Lets showInterstitial request at most one interstitial while the fragment is shown;
     * onFragmentStop resets it to NOT_CALLED so the next start may request one again.
     */
    private enum InterstitialStatus {NOT_CALLED, CALLED}

    /**
     * Passed to loadData and carried by the task configuration. LOAD clears all items, RELOAD_USER
     * clears only when old teasers are not kept, RELOAD_AUTO_FEED_EXPIRED always clears, and the
     * two pagination values clear nothing. onSuccess restores the scroll position only for
     * RELOAD_AUTO_FEED_EXPIRED, tracking runs only for LOAD and RELOAD_USER, and postSectionParsed
     * takes the interstitial code only for LOAD.
     */
    public enum LoadType {
        LOAD,
        RELOAD_USER,
        RELOAD_AUTO_FEED_EXPIRED,
        PAGINATION_AUTO,
        PAGINATION_NEEDED
    }


    /**
     * Index of the next page to request. Every fresh load resets it to 0 and each applied batch in
     * onSuccess raises it by one. When it is 0, loadData sets a new layout manager and invalidates
     * running tasks, and the click listener and the clearing of old items are set up.
     */
    protected int page;

    /**
     * Position of this fragment in the view pager. This property has to be set once
     * the component containing the fragment knows the position.
     */
    private int positionInViewPager;

    /**
     * Inflated once and kept, so a later onCreateView returns the same hierarchy with its adapter
     * and listeners; the root view itself is the PullToRefresh.
     */
    protected ViewGroup root;
    // list holding the contents of this fragment
    protected EnhancedRecyclerView list;
    /**
     * First visible list position saved in onFragmentStop. onSuccess uses it to restore the scroll
     * position after an expiry reload and then sets it back to 0.
     */
    private int onStopVisibleViewPosition;
    /**
     * Orientation at the time of the last stop, compared on restore to decide whether the saved
     * row position must be mapped to the other layout.
     */
    private boolean onStopLandscape;

    /**
     * Created lazily in onFragmentStart, registered on every start and unregistered on every stop.
     */
    private FragmentReceiver broadcastReceiver;
    /**
     * Orientation last applied to the list; onOrientationChanged acts only when the new value
     * differs from it.
     */
    private boolean isLandscape;

    /**
     * When true, canShowSectionInterstitial allows an interstitial even when the current pager
     * page is not 0.
     */
    protected boolean selectedFromMenu;

    protected boolean selectedViaMoreButton;

    /**
     * Ad sponsors of this view.
     */
    private AdSponsors[] adSponsors;

    // fields for tracking
    private String topic;
    private String contentType;
    private String channel;
    private String specialName;
    private String categoryId;
    private String sharingUrl;
    private String adZone;
    private List<GujSection.Head.Crumb> breadcrumbs;
    /**
     * Taken only from responses to LOAD requests in postSectionParsed and passed to
     * AdvertUtil.showInterstitialAd.
     */
    private AdIdsContainer.AdUnitCode interstitialAdUnitCode;
    /**
     * Created lazily by getAdvertPageHelper; isCurrent compares this exact instance with
     * AdvertUtil's current page.
     */
    protected AdvertPageHelper advertPageHelper;
    private InterstitialStatus interstitialStatus = InterstitialStatus.NOT_CALLED;
    private boolean isHomepage;
    /**
     * URL of the feed shown, stored by loadData and reused by refresh, pull-to-refresh, retries
     * after failure, loadDataIfNeededOnForeground and onCreateView.
     */
    protected String currentlyLoadedFeedUrl;
    /**
     * Becomes true at the end of onCreateView and false in onDestroyView; hasValidViewAndData
     * reports it.
     */
    private boolean isCreated;
    /**
     * Read from a boolean resource in onAttach; together with RELOAD_USER it decides whether old
     * teasers stay visible until new data differs.
     */
    private boolean keepOldTeasersDuringRefresh;
    protected MainActivityInterface activityInterface;
    private GlideRequests glideRequests;
    /**
     * Written only through setIsLoading, which also switches the item animator.
     */
    protected boolean isLoading;

    /**
     * Time in milliseconds of the last successful load. It is 0 before the first load and after
     * handleConnectionProblems, and with feedExpiredAfter it decides isDataValid.
     */
    private long lastTimeDataLoadedAt;

    /**
     * Appended to every src in createSectionAsyncTaskConfiguration before the URL is built; the
     * default adds nothing.
     */
    @NonNull
    protected String addSuffixToUrlIfNeeded() {
        return "";
    }

    /**
     * Stays null until a loadData call runs while the fragment is added; several callers check for
     * null before using it.
     */
    protected SectionAdapter sectionAdapter;
    protected PullToRefresh swipeRefreshLayout;
    protected UiComponentContext uiComponentContext;
    /**
     * Created only when the section_has_on_item_long_click_listener resource is true, otherwise
     * null.
     */
    protected SectionFragmentOnItemLongClickHelper onItemLongClickHelper;
    /**
     * Reset to false whenever a page 0 load starts.
     */
    protected boolean lastDataBatchEmpty;
    /**
     * Copy of the item given to setMenuItem; onNewDataSuccessfullyLoadedSetUpActionBar fills
     * missing titles into it from the feed.
     */
    private GujMenuItem menuItem;
    /**
     * Told the pager position when loading ends, whether after a task or straight away when no
     * task was started.
     */
    private MainActivityTabsFragmentInterface.OnLoadingFinishedListener onLoadingFinishedListener;
    /**
     * Tasks are added when created and removed in extendedOnPostExecuteEnds; a page 0 load marks
     * all of them invalid so their late results are dropped.
     */
    private List<SectionAsyncTask> runningAsyncTasks = new ArrayList<>();
    protected boolean openedFromExternalIntent;

    /**
     * Registers the lifecycle log instance for each new fragment.
     */
    public SectionFragment() {
        super();
        Log.registerInstance(LOG_INSTANCE_LIFECYCLE);
    }

    /**
     * Throws IllegalArgumentException unless the host implements MainActivityInterface, so every
     * later use of activityInterface can assume a host. It also binds the image requests to this
     * fragment and records the orientation and the keep-teasers flag.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if ((context instanceof MainActivityInterface)) {
            activityInterface = (MainActivityInterface) context;
        } else {
            // Activities using this class must implement MainActivityInterface.
            throw new IllegalArgumentException("Activity using SectionFragment has to implement" +
                    " MainActivityInterface.");
        }

        this.glideRequests = GlideApp.with(this);
        this.isLandscape = AppContext.isLandscape();

        this.keepOldTeasersDuringRefresh = context.getResources().getBoolean(R.bool.keep_old_teasers_during_pulltorefresh);
    }

    /**
     * Called on every page 0 load, so each fresh load starts with a new layout manager scrolled to
     * the top; subclasses can return another manager.
     */
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    /**
     * Needs the activity, because the UiComponentContext is built from it; the long-click helper
     * exists only when the resource flag allows it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        uiComponentContext = new UiComponentContext(getActivity());

        if (getResources().getBoolean(R.bool.section_has_on_item_long_click_listener)) {
            onItemLongClickHelper = AppContext.factory().getFragmentOnItemLongClickHelper(uiComponentContext, this);
        }
    }

    /**
     * The layout's root must be a PullToRefresh and must contain an EnhancedRecyclerView with id
     * list plus connection_lost_view and progress_bar, because onCreateView casts and looks them
     * up.
     */
    protected int getLayoutResId() {
        return R.layout.fragment_section;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.debug(LOG_INSTANCE_LIFECYCLE, "SectionFragment - onCreateView(), pager position: " + getViewPagerPosition() + ", " + Memory.identifyObject(this));

        // The hierarchy is built only on the first call; later calls reuse root and skip this
        // block, so the adapter and these listeners stay attached.
        if (root == null) {
            root = (ViewGroup) inflater.inflate(getLayoutResId(), container, false);

            list = (EnhancedRecyclerView) root.findViewById(R.id.list);
            list.setOnOverScrollListener(new EnhancedRecyclerView.OnOverScrollListener() {
                @Override
                public void onOverScroll(int scrollX, int scrollY) {
                    activityInterface.onFragmentScrolled(list, scrollX, scrollY);
                }
            });

            // The outer pull-to-refresh asks this to decide whether the list can still scroll up;
            // it reports true whenever the toolbar is not completely shown.
            list.setOuterCanChildScrollUpListener(new PullToRefresh.PullToRefreshScrollingChildInterface() {
                @Override
                public boolean canChildScrollUp() {
                    return activityInterface.getToolbarVisibilityStatus() != ActionBarIconOverlayActivity.ToolbarVisibilityStatus.COMPLETELY_SHOWN;
                }
            });
            setItemAnimator();

            // Tapping the connection lost view forces a refresh whatever the data age.
            uiComponentContext.setConnectionLostView(root.findViewById(R.id.connection_lost_view), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refresh(true);
                }
            });
            uiComponentContext.setProgressBar(root.findViewById(R.id.progress_bar));
            uiComponentContext.showProgressBarNoCounter();

            // The root is cast directly, which is why getLayoutResId must return a layout whose
            // root is a PullToRefresh.
            swipeRefreshLayout = (PullToRefresh) root;
            swipeRefreshLayout.setScrollingChild(list);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayoutLegacy.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A pull during a running load is ignored. Otherwise the feed is reloaded from
                    // page 0 without the cache as RELOAD_USER.
                    if (!isLoading()) {
                        page = 0;
                        activityInterface.trackNavigation(GA.NavigationEvent.PULL_TO_REFRESH_SECTION);
                        loadData(currentlyLoadedFeedUrl, false, LoadType.RELOAD_USER);
                    }
                }
            });
            AppContext.modConfig().setPullToRefreshColours(swipeRefreshLayout);
            list.setPullToRefresh(swipeRefreshLayout);

            // When a feed URL was already stored before the view existed, loading starts again now
            // that the list exists.
            if (currentlyLoadedFeedUrl != null) load(currentlyLoadedFeedUrl, isHomepage);
        }

        isCreated = true;

        // Added on every call, because onDestroyView clears all scroll listeners while the list
        // itself is kept.
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                activityInterface.onFragmentScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Only the idle state counts as the end of a scroll gesture for the host.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    activityInterface.onFragmentScrollFinished();
                }
            }
        });

        return root;
    }

    /**
     * Initializes SectionAdapter so that the list can be initialized too.
     *
     * @return True if Adapter could be initialized, false otherwise.
     */
    private boolean initAdapter() {
        if (isAdded()) {
            Log.debug("SectionFragment - initAdapter() - init sectionAdapter.");

            sectionAdapter = AppContext.factory().getSectionAdapter(
                    getActivity(),
                    this,
                    list.getMeasuredWidth(),
                    list.getMeasuredHeight(),
                    menuItem,
                    activityInterface.getDeepLinkHelper(),
                    getViewPagerPosition(),
                    getAdvertPageHelper(),
                    isHomepage(), System.identityHashCode(this));
            sectionAdapter.updateDimensionsOnOrientationChange();
            onSectionAdapterInitialized();
            list.setAdapter(sectionAdapter);
            sectionAdapter.setRecyclerView(list);
        } else {
            Log.debug("SectionFragment - initAdapter(), fragment not added, return false from method.");
            return false;
        }

        return true;
    }

    /**
     * Runs in onCreateView and whenever a load starts; subclasses can install another animator.
     */
    protected void setItemAnimator() {
        list.setItemAnimator(new FeedFromBottomAnimator());
    }

    /**
     * Runs from removeAnimationRunnable one second after loading ends, so later changes to the
     * list are not animated.
     */
    private void removeItemAnimator() {
        list.setItemAnimator(null);
    }

    /**
     * Posts removeAnimationRunnable; setIsLoading cancels a pending removal when a new load
     * starts.
     */
    private Handler handler = new Handler();

    private Runnable removeAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            removeItemAnimator();
        }
    };

    /**
     * Inits the video receiver, which is used to notify if the video goes fullscreen because if that
     * the list has to be scrolled to the top of the currently playing video.
     */
    private void initVideoReceiver() {
        broadcastReceiver = new FragmentReceiver() {

            @Override
            public void viewResizedToFullscreen(int initialVideoItemPosition) {
                scrollToPosition(initialVideoItemPosition);
            }

            private void scrollToPosition(final int initialVideoItemPosition) {
                if (initialVideoItemPosition != -1) {
                    list.setSelectionFromTop(initialVideoItemPosition);

                    Log.debug("videoCycle - SectionFragment - set list position when going fullscreen initial.");
                    list.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.debug("videoCycle - SectionFragment - set list position when going fullscreen runnable.");
                            list.setSelectionFromTop(initialVideoItemPosition);

                            list.setScrollEnabled(false);
                        }
                    });
                }
            }

            @Override
            public void viewResizedToNonFullscreen(int initialVideoItemPosition) {
                list.setScrollEnabled(true);
                scrollToPosition(initialVideoItemPosition);
            }
        };
    }

    /**
     * Runs inside initAdapter before the adapter is attached; it connects the optional long-click
     * helper to the new adapter.
     */
    protected void onSectionAdapterInitialized() {
        if (onItemLongClickHelper != null) {
            onItemLongClickHelper.init();
            onItemLongClickHelper.setItemsAdapter(sectionAdapter);
            sectionAdapter.setOnItemLongClickListener(onItemLongClickHelper.getOnItemLongClickListener());
        }
    }

    /**
     * Clears the scroll listeners, because onCreateView adds a new one on each call while the list
     * view is kept.
     */
    @Override
    public void onDestroyView() {
        isCreated = false;
        if (list != null) {
            list.clearOnScrollListeners();
        }
        super.onDestroyView();
        Log.debug(LOG_INSTANCE_LIFECYCLE, "onDestroyView: " + Memory.identifyObject(this));
        AppContext.refWatcher().watch(this);
    }

    /**
     * Deregisters this page's banners and unbinds the UI context; getAdvertPageHelper creates the
     * helper here if none exists yet.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        glideRequests = null;

        AdvertUtil.deregisterBannersFromPage(getAdvertPageHelper(), true, false);
        uiComponentContext.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();

        uiComponentContext.onFragmentResume();
        AppContext.checkShowRateAppDialog(getActivity());
    }


    /**
     * Start signal from the view pager. It registers the video receiver, tells the adapter it is
     * shown again and makes this page AdvertUtil's current page, which isCurrent later checks.
     */
    @Override
    public void onFragmentStart(int position) {
        Log.debug(LOG_INSTANCE_LIFECYCLE, "proprietary start: " + Memory.identifyObject(this));

        if (broadcastReceiver == null) {
            initVideoReceiver();
        }
        broadcastReceiver.registerReceiver(getActivity());

        if (sectionAdapter != null) {
            sectionAdapter.notifyNewlyShown();
        }

        AdvertUtil.setCurrentPage(getAdvertPageHelper());

        activityInterface.stopToolbarFloating();
    }

    /**
     * Stop signal from the view pager; it reads the list directly, so it needs the view to exist.
     * It saves the first visible position and orientation for a later scroll restore and asks
     * videos of this fragment instance to stop. It then lets a new interstitial and new banners
     * load on the next start.
     */
    @Override
    public void onFragmentStop(int position) {

        onStopVisibleViewPosition = list.getFirstVisiblePosition();
        onStopLandscape = AppContext.isLandscape();

        Log.debug(LOG_INSTANCE_LIFECYCLE, "proprietary stop " + Memory.identifyObject(this));

        Log.debug("videoCycle - SectionFragment - onFragmentStop() - broadcast sent - request video stop.");
        IntentUtil.broadcastRequestVideoStop(getActivity(), System.identityHashCode(this));

        if (broadcastReceiver != null) {
            try {
                // Unregistering a receiver that was never registered throws
                // IllegalArgumentException; it is caught and logged.
                getActivity().unregisterReceiver(broadcastReceiver);
            } catch (IllegalArgumentException illegalArgumentException) {
                // thrown if the receiver is not registered
                Log.error("Try-caught exception - DetailFragment onFragmentStop: Receiver not registered with Activity.", illegalArgumentException);
            }
        }

        interstitialStatus = InterstitialStatus.NOT_CALLED;
        AdvertUtil.setBannersCanLoadAgain(getAdvertPageHelper());
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // The bookmarks item is only made visible here, never hidden, and only when
        // shouldShowOptionsMenuBookmarks allows it.
        MenuItem bookmarksMenuItem = menu.findItem(R.id.bookmarks);
        if (bookmarksMenuItem != null && shouldShowOptionsMenuBookmarks(bookmarksMenuItem))
            bookmarksMenuItem.setVisible(true);

        AppContext.modConfig().getMenuHelper().onPrepareOptionsMenu(menu);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public GlideRequests getGlide() {
        return glideRequests;
    }

    /**
     * Reports only whether the view has been created.
     */
    protected final boolean hasValidViewAndData() {
        return isCreated;
    }

    /**
     * By default bookmarks appear only on the homepage section.
     */
    protected boolean shouldShowOptionsMenuBookmarks(MenuItem bookmarksMenuItem) {
        return isHomepage();
    }

    /**
     * Keeps the ad page helper's index in step with the pager position; a helper created later
     * takes the position at creation.
     */
    @Override
    public void setViewPagerPosition(int positionInViewPager) {
        this.positionInViewPager = positionInViewPager;
        if (advertPageHelper != null) {
            advertPageHelper.index = positionInViewPager;
        }
    }

    @Override
    public int getViewPagerPosition() {
        return positionInViewPager;
    }

    @Override
    public void setOpenedFromExternalIntent(boolean openedFromExternalIntent) {
        this.openedFromExternalIntent = openedFromExternalIntent;
    }

    /**
     * Calls only the base implementation, so none of this class's menus are inflated.
     */
    public void onCreateUniqueOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.section_fragment_menu, menu);

        // In staging builds each debug toggle is checked to match its stored preference.
        if (AppContext.isStaging()) {
            inflater.inflate(R.menu.staging_menu, menu);
            menu.findItem(R.id.action_use_lollipop_icons).setChecked(AppContext.prefs().getUseCustomActionBarIcons());
            menu.findItem(R.id.action_toast_on_low_memory).setChecked(AppContext.prefs().getShowToastOnImageNotLoadedDueToOOMRisk());
            menu.findItem(R.id.action_use_test_ad_ids).setChecked(AppContext.prefs().getAdsUseTestIds());
            menu.findItem(R.id.action_show_interstitial).setChecked(AppContext.prefs().getAdsShowInterstitials());
            menu.findItem(R.id.action_load_detail_on_demand).setChecked(AppContext.prefs().getLoadDetailOnDemand());
            menu.findItem(R.id.action_iframes_always_variable_height).setChecked(AppContext.prefs().getIframeAlwaysGetJavascriptHeight());
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Bookmarks are handled here. Any other item goes first to the shared menu helper and then to
     * the base class, and false is returned only when neither handles it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.bookmarks) {
            activityInterface.trackNavigation(GA.NavigationEvent.BUTTON_ACTION_BAR_READING_LIST);
            activityInterface.showBookmarksFragment(null, null);
            return true;
        } else if (AppContext.modConfig().getMenuHelper().onOptionsItemSelected(item, getActivity()) || super.onOptionsItemSelected(item)) {
            return true;
        } else return false;
    }

    /**
     * Loads data if it has expired. If the data was already valid before and this fragment has newly
     * become current, the interstitial or banners are requested and ad sponsors are tracked.
     */
    public void loadDataIfNeededOnForeground(boolean newCurrent) {
        // Data validity is captured before loadDataIfNeeded, so ads follow only when data was
        // already valid, not when a new load has just started.
        boolean hadValidData = isDataValid();
        loadDataIfNeeded(currentlyLoadedFeedUrl, isHomepage());
        if (hadValidData && newCurrent) {
            onCurrentWithValidData();
        }
    }

    /**
     * Loads only when the data has expired and a host is attached. It uses LOAD when nothing was
     * loaded yet, that is when the timestamp is 0, and RELOAD_AUTO_FEED_EXPIRED otherwise. For
     * example, data loaded at 100000 with the default 15000 stays valid through 115000 and reloads
     * at 115001. Without a load, the listener is told loading has finished, and a current page
     * with valid data gets its ads.
     */
    @Override
    public void loadDataIfNeeded(String src, boolean isHomepage) {
        setHomepage(isHomepage);

        Log.debug("SectionFragment - loadDataIfNeeded() - class: " + System.identityHashCode(this) +
                " fragment position: " + getViewPagerPosition() +
                ", src: " + src +
                ", needed:" + ((lastTimeDataLoadedAt + feedExpiredAfter() < System.currentTimeMillis()) && (activityInterface != null)) +
                ", next update at: " + Util.formatDate(lastTimeDataLoadedAt + feedExpiredAfter()) +
                ", current time: " + Util.formatDate(System.currentTimeMillis()) +
                ", activityInterface is null: " + (activityInterface == null));
        if (!isDataValid() && (activityInterface != null)) {
            Log.debug("SectionFragment - loadDataIfNeeded() - do load data.");
            page = 0;

            loadData(src, isHomepage, lastTimeDataLoadedAt == 0 ? LoadType.LOAD : LoadType.RELOAD_AUTO_FEED_EXPIRED);
        } else {
            onLoadDataEndedBeforeAsyncTask();
            if (isDataValid() && isCurrent()) {
                onCurrentWithValidData();
            }
        }
    }

    /**
     * Keeps pager listeners informed when no task will call onDataLoadingAsyncTaskFinished.
     */
    private void onLoadDataEndedBeforeAsyncTask() {
        // Loading is regarded as finished without an async task having run.
        if (onLoadingFinishedListener != null) {
            onLoadingFinishedListener.onLoadingFinished(getViewPagerPosition());
        }
    }

    /**
     * Banners are reloaded only when no interstitial was requested; sponsors of the visible rows
     * are tracked in both cases.
     */
    private void onCurrentWithValidData() {
        AdvertUtil.requestYieldLab();

        if (!showInterstitial()) {
            AdvertUtil.reloadBannersOnPage(getAdvertPageHelper());
        }
        trackAdSponsors();
    }

    /**
     * @return
     * true if the data was loaded recently enough so that no reload is needed
     */
    private boolean isDataValid() {
        // With a timestamp of 0 this is false for any realistic current time, so the first load
        // and a load after connection problems always run.
        return lastTimeDataLoadedAt + feedExpiredAfter() >= System.currentTimeMillis();
    }

    /**
     * Age in milliseconds after which data counts as expired, 15 seconds by default; subclasses
     * can change it.
     */
    protected long feedExpiredAfter() {
        return 15000;
    }

    /**
     * Invalidates the options menu so bookmarks visibility follows the new homepage flag, then
     * loads with the cache as LOAD. page is not reset here.
     */
    public void load(String src, boolean isHomepage) {
        setHomepage(isHomepage);

        if (getActivity() != null) {
            ActivityCompat.invalidateOptionsMenu(getActivity());
        }

        loadData(src);
    }

    private void loadData(String src) {
        loadData(src, true);
    }

    private void loadData(String src, boolean useCache) {
        loadData(src, useCache, LoadType.LOAD);
    }

    /**
     * Plain concatenation: a src starting with "http" is passed with an empty base and comes out
     * unchanged, and any other src is appended to the section base URL.
     */
    protected String getLoadDataUrl(String baseUrl, String src, LoadType loadType) {
        String url = baseUrl + src;
        Log.debug("SectionFragment - loadData(), final url: " + url);
        return url;
    }

    /**
     * Call this to load the fragment data.
     *
     * @param src      The URI of the feed to load
     * @param useCache whether to use the cache
     * @param loadType the kind of load, which decides whether old items are cleared first
     */
    protected void loadData(String src, boolean useCache, LoadType loadType) {
        // In dev builds whose load_section_on_startup resource is false, nothing is loaded. The
        // listener is still told loading ended, and the URL is not stored.
        if (AppContext.isDev() && (getActivity() != null) && !(getResources().getBoolean(R.bool.load_section_on_startup))) {
            onLoadDataEndedBeforeAsyncTask();
            Toast.makeText(getActivity(), "Startup section load forbidden by debug settings in" +
                    " gujGeneric/res/values/debug_options.xml", Toast.LENGTH_LONG).show();
            return;
        }

        // Stored before the adapter check, so an early return still leaves the URL for
        // onCreateView, refresh or a retry.
        currentlyLoadedFeedUrl = src;

        if (sectionAdapter == null) {
            Log.debug("SectionFragment - loadData() - sectionAdapter is null. Src is: '" + src + "', view pager position: " + getViewPagerPosition());
            // initAdapter fails only while the fragment is not added; the load is then skipped
            // with nothing changed besides the URL.
            if (!initAdapter()) {
                // fragment is not added, so no adapter could be created
                Log.debug("SectionFragment - loadData() - sectionAdapter could not be initialized. Src is: '" + src + "', view pager position: " + getViewPagerPosition());
                return;
            }
        }

        // A fresh layout manager puts a first-page load back at the top.
        if (page == 0) {
            list.setLayoutManager(createLayoutManager());
            lastDataBatchEmpty = false;
        }

        switch (loadType) {
            case LOAD:
                sectionAdapter.clearItems();
                break;
            case RELOAD_USER:
                if (!keepOldTeasersDuringRefresh) {
                    sectionAdapter.clearItems(getViewPagerPosition(), true);
                }
                break;
            case RELOAD_AUTO_FEED_EXPIRED:
                sectionAdapter.clearItems(getViewPagerPosition(), true);
                break;
            default:
                break;
        }

        // Restores the item animator and cancels a pending removal, so the incoming items animate.
        setIsLoading(true);
        Log.debug("SectionFragment - loadData() src: '" + src + "', use cache: " + useCache + ", page:" + page);

        uiComponentContext.hideConnectionLostView();
        // Only first-page loads show the full progress bar and mark all earlier tasks invalid, so
        // an older response cannot overwrite the new feed. Pagination loads leave running tasks
        // valid.
        if (page == 0) {
            uiComponentContext.showProgressBar();

            for (SectionAsyncTask sectionAsyncTask : runningAsyncTasks) {
                sectionAsyncTask.setIsInvalid(true);
            }
        }

        // The configuration travels with the task, so each response is handled with the settings
        // of its own request; loadDataExtras runs after the task has started.
        SectionAsyncTaskConfiguration sectionAsyncTaskConfiguration = createSectionAsyncTaskConfiguration(src, useCache, loadType);
        SectionAsyncTask sectionAsyncTask = createSectionAsyncTask(sectionAsyncTaskConfiguration);
        sectionAsyncTask.execute();

        loadDataExtras(sectionAsyncTaskConfiguration);
    }

    /**
     * Expects the source values from {@link #loadData(String, boolean, LoadType)} and are based on
     * these values.
     */
    protected static class SectionAsyncTaskConfiguration {
        boolean keepOldTeasers;
        LoadType loadType;
        public String src;
        public String uri;
        boolean useCache;
    }


    protected SectionAsyncTaskConfiguration createSectionAsyncTaskConfiguration(String src, boolean useCache, LoadType loadType) {

        SectionAsyncTaskConfiguration result = new SectionAsyncTaskConfiguration();

        // A null src is treated as an empty path, and the suffix from addSuffixToUrlIfNeeded is
        // added before the URL is built.
        if (src == null) src = "";
        src += addSuffixToUrlIfNeeded();

        // Old teasers are kept only for a user reload when the resource flag allows it; every
        // other load type clears or appends as loadData decided.
        boolean keepOldTeasers = (loadType == LoadType.RELOAD_USER) && keepOldTeasersDuringRefresh;
        boolean isHttp = src.startsWith("http");

        String uriBaseUrl = isHttp ? "" : LinkUtil.getSectionBaseUrl();

        result.keepOldTeasers = keepOldTeasers;
        result.loadType = loadType;

        result.src = src;
        result.uri = getLoadDataUrl(uriBaseUrl, src, loadType);
        result.useCache = useCache;

        return result;
    }

    /**
     * The overflowing progress bar is allowed only when old teasers are not kept, and the ad,
     * pagination and MyGala settings come from the overridable methods. Menu items of type RECO
     * add their explanation text. The task is registered in runningAsyncTasks before it is
     * returned, so a later page 0 load can invalidate it.
     */
    protected SectionAsyncTask createSectionAsyncTask(SectionAsyncTaskConfiguration configuration) {
        SectionAsyncTask sectionAsyncTask = new GuJSectionAsyncTask(this, configuration, uiComponentContext, isHomepage(), !configuration.keepOldTeasers && canShowOverflowingProgressBar(), refactorLandscapeData());
        sectionAsyncTask.setIsTopAdAllowed(isTopAdAllowed())
                .setIsBottomAdAllowed(isBottomAdAllowed(configuration.loadType))
                .setIsPaginationUsed(isPaginationUsed(configuration.loadType))
                .setPage(page)
                .setIsMyGala(isMyGala());
        if (getMenuItem() != null && getMenuItem().type == GujMenuItem.Type.RECO) {
            sectionAsyncTask.setExplanatoryText(getMenuItem().explanation);
        }

        runningAsyncTasks.add(sectionAsyncTask);

        return sectionAsyncTask;
    }

    /**
     * Called by {@link SectionAsyncTask} when data has been loaded. Starts precaching of article
     * details and shows the new data.
     */
    public void onSuccess(List<AbstractMap.SimpleEntry<SectionAdapter.RowHelper, List<GujSectionEntry>>> asyncResponse,
                          SectionAsyncTaskConfiguration configuration, String title) {

        ArrayList<String> urls = new ArrayList<>();
        int count = 0;
        SECTION_ENTRY_LOOP:
        for (AbstractMap.SimpleEntry<SectionAdapter.RowHelper, List<GujSectionEntry>> entry : asyncResponse) {
            for (GujSectionEntry teaser : entry.getValue()) {

                String itemDetailSrc = AppContext.link().getItemDetailSrc(teaser);
                // Entries without a detail src are skipped and do not count toward the limit of
                // 15.
                if (TextUtils.isEmpty(itemDetailSrc)) continue;

                // important: Do not precache external url or any url that is not valid.
                if (teaser.articleType == GujSectionEntry.ArticleType.BROWSER ||
                        teaser.articleType == GujSectionEntry.ArticleType.EXTERNAL_LINK ||
                        AppContext.link().isExternal(itemDetailSrc) ||
                        itemDetailSrc.startsWith("http")) {
                    // External or absolute entries are not precached but still count toward the
                    // 15. For example, with 3 such entries among the first 15 counted, only 12
                    // URLs are queued.
                    count++;
                    if (count == 15) {
                        break SECTION_ENTRY_LOOP;
                    }
                } else {
                    String articleDetailAbsoluteUrl = AppContext.link().getArticleDetailAbsoluteUrl(itemDetailSrc);
                    // An internal entry counts only when an absolute URL can be built for it.
                    if (articleDetailAbsoluteUrl != null) {
                        urls.add(articleDetailAbsoluteUrl);
                        count++;
                    }

                    if (count == 15) {
                        break SECTION_ENTRY_LOOP;
                    }
                }
            }
        }
        // The precache work is enqueued even when the URL list is empty, and even when the page has been left meanwhile.
        Intent preCacheIntent = new Intent(AppContext.context(), PreCacheArticleDetails.class);
        preCacheIntent.putStringArrayListExtra("EXTRAS_URL_LIST", urls);
        JobIntentService.enqueueWork(AppContext.context(), PreCacheArticleDetails.class, PreCacheArticleDetails.jobId(), preCacheIntent);

        // When old teasers were kept, only the first items are compared. Unchanged data refreshes
        // the timestamp and ends loading without touching the list, page or tracking, and changed
        // data clears the old items first.
        if (configuration.keepOldTeasers) {
            if (newDataIdenticalWithOld(sectionAdapter.getFlattenedList(), SectionAdapter.getFlattenedList(asyncResponse))) {
                lastTimeDataLoadedAt = System.currentTimeMillis();
                onDataLoadingAsyncTaskFinished();
                return;
            } else {
                onNewDataSuccessfullyLoadedClearOldItems();
            }
        }

        // These run while page still has its old value, so tracking reports it and the click
        // listener is set only for the first batch; page is raised afterwards.
        onNewDataSuccessfullyLoadedSetUpActionBar(asyncResponse, configuration.loadType, title);
        onNewDataSuccessfullyLoadedSetUpListAdapter();

        page++;

        // restore the scroll position if the list was scrolled down before the fragment was stopped.
        boolean restoreScrollPosition = (configuration.loadType == LoadType.RELOAD_AUTO_FEED_EXPIRED) && (onStopVisibleViewPosition > 0);
        // New items are not animated when the list is about to jump to a saved position.
        sectionAdapter.setAnimateNextNewItems(!restoreScrollPosition);

        onNewDataSuccessfullyLoaded(asyncResponse, configuration.loadType);

        if (restoreScrollPosition) {
            // One row after the saved first visible one is used; for example a stop at position 4
            // restores to 5. When landscape is enabled and the orientation changed since the stop,
            // the landscape adapter maps the saved row to the new layout instead. The saved
            // position is then reset so it is restored only once.
            int position = onStopVisibleViewPosition + 1;
            if (AppContext.isLandscapeEnabled()) {
                boolean isCurrentLayoutLandscape = AppContext.isLandscape(true);
                if (isCurrentLayoutLandscape != onStopLandscape) {
                    position = ((SectionAdapterLandscapeCommon) sectionAdapter).getRowPositionAfterOrientationChange(onStopVisibleViewPosition, !onStopLandscape);
                }
            }

            list.setSelectionFromTop(position);
            onStopVisibleViewPosition = 0;
        }

        lastTimeDataLoadedAt = System.currentTimeMillis();
        onDataLoadingAsyncTaskFinished();
    }

    /**
     * Tells the host that a load finished, before the result is applied.
     */
    public void extendedOnPostExecuteStarts() {
        if (activityInterface != null) {
            Log.debug("SectionFragment - loadData() - async response - onLoadingFinished(), page: " + page + ", pager:" + getViewPagerPosition());
            activityInterface.onLoadingFinished();
        }
    }

    /**
     * Any sub navigation with a headline marks the adapter as Ratgeber, which
     * canShowSectionInterstitial then checks.
     */
    public void isSponsored(SubNavigation subNavigation) {
        if (subNavigation != null && subNavigation.headline != null) {
            sectionAdapter.setRatgeber(true);
        }
    }

    /**
     * Loading state ends first. A request that already used the cache reports onLoadFailed. A
     * request without the cache is retried once with the cache, the same load type and the stored
     * URL, so a failed pull-to-refresh falls back to cached data.
     */
    protected void extendedOnFailed(SectionAsyncTaskConfiguration configuration) {
        onDataLoadingAsyncTaskFinished();
        if (configuration.useCache) {
            onLoadFailed();
        } else {
            loadData(currentlyLoadedFeedUrl, true, configuration.loadType);
        }
    }

    /**
     * Only initial loads set the interstitial code and may show the interstitial, and only when
     * this page is the current pager page.
     */
    public void postSectionParsed(GujSection section, SectionAsyncTaskConfiguration configuration) {
        if (configuration.loadType == LoadType.LOAD) {
            this.interstitialAdUnitCode = section.adIdsContainer.interstitial;
            showInterstitialIfCurrent();
        }
    }

    /**
     * Called if data could not be loaded, even with the cache used.
     */
    protected void onLoadFailed() {
    }

    /**
     * Called on connection problems of the async task; marks the data as expired.
     */
    protected void handleConnectionProblems() {
        lastTimeDataLoadedAt = 0;
    }

    /**
     * Drops the finished task, so page 0 loads no longer invalidate it.
     */
    public void extendedOnPostExecuteEnds(SectionAsyncTask sectionAsyncTask) {
        runningAsyncTasks.remove(sectionAsyncTask);
    }

    /**
     * Sets the item click listener on the {@link SectionAdapter} when the first page has been loaded.
     * <p/>
     * This method is usually called when new data has arrived.
     */
    protected void onNewDataSuccessfullyLoadedSetUpListAdapter() {
        if (page == 0) {
            sectionAdapter.setOnSectionItemClickListener(AppContext.factory().getSectionFragmentOnItemClickListener(sectionAdapter, activityInterface, uiComponentContext, menuItem, getActivity()));
        }
    }

    /**
     * Called by {@link #onSuccess(List, SectionAsyncTaskConfiguration, String)} when old teasers were
     * kept during the refresh and the new data differs from them. Clears the old items for the first page.
     */
    protected void onNewDataSuccessfullyLoadedClearOldItems() {
        if (page == 0) {
            sectionAdapter.clearItems(getViewPagerPosition(), true);
        }
    }

    /**
     * Sets the action bar title after new data has been loaded.
     * <p/>
     * This method is usually called when new data has been successfully loaded.
     *
     * @param asyncResponse The data to parse the titles out of
     */
    protected void onNewDataSuccessfullyLoadedSetUpActionBar(List<AbstractMap.SimpleEntry<SectionAdapter.RowHelper, List<GujSectionEntry>>> asyncResponse, LoadType loadType, String title) {

        if (asyncResponse != null && asyncResponse.size() > 0) {
            int pageHeaderIndex = (asyncResponse.get(0).getKey().layoutType == GujSectionEntry.Type.ADVERT) && (asyncResponse.size() > 1) ? 1 : 0;

            SectionAdapter.RowHelper rowHelper = (asyncResponse.get(pageHeaderIndex)).getKey();

            if (menuItem == null) {
                menuItem = new GujMenuItem();
            }

            if (menuItem.title == null || menuItem.actionBarTitle == null) {
                if ((title == null) && (rowHelper.layoutType == GujSectionEntry.Type.PAGE_HEADER)) {
                    title = (asyncResponse.get(pageHeaderIndex)).getValue().get(0).headline;
                }
                if (title != null) {
                    if (menuItem.actionBarTitle == null) {
                        menuItem.actionBarTitle = title;
                        activityInterface.setActionBarTitle(title);
                    }
                    if (menuItem.title == null) {
                        menuItem.title = title;
                    }
                }
            }

            if ((loadType == LoadType.LOAD) || (loadType == LoadType.RELOAD_USER)) {
                track();
            }
        }

        activityInterface.setActionBarVisible();
    }

    /**
     * Sets the loaded items on the adapter.
     */
    protected void onNewDataSuccessfullyLoaded(List<AbstractMap.SimpleEntry<SectionAdapter.RowHelper, List<GujSectionEntry>>> asyncResponse, LoadType loadType) {
        sectionAdapter.setItems(asyncResponse);
    }

    /**
     * Requires a host, a current pager page of 0 or an opening from the menu, and an adapter.
     * Ratgeber sections also need the resource that allows interstitials in sponsored categories.
     */
    protected boolean canShowSectionInterstitial() {
        if (activityInterface == null) return false;

        return (activityInterface.getCurrentPage() == 0 || selectedFromMenu) && sectionAdapter != null && (!sectionAdapter.isRatgeber() || getResources().getBoolean(R.bool.ad_interstitial_allowed_on_sponsored_category));
    }

    /**
     * Shows interstitial advertising if <b>this</b> fragment is the current fragment of the view pager.
     */
    public void showInterstitialIfCurrent() {
        if ((activityInterface != null) && (activityInterface.getCurrentPage() == positionInViewPager)) {
            AdvertUtil.requestYieldLab();
            showInterstitial();
        }
    }

    /**
     * Shows an interstitial ad if conditions are met (see code)
     *
     * @return True if ad was displayed/or at least tried to be, false if it does not need to be
     * displayed.
     */
    private boolean showInterstitial() {
        if (canShowSectionInterstitial()) {
            if (interstitialStatus == InterstitialStatus.NOT_CALLED) {
                AdvertUtil.showInterstitialAd(interstitialAdUnitCode, activityInterface.getInterstitialErrorHandler(), true);
                interstitialStatus = InterstitialStatus.CALLED;
                return true;
            }
        }

        return false;
    }

    /**
     * Called after every async task loading new data has finished.
     */
    protected void onDataLoadingAsyncTaskFinished() {
        setIsLoading(false);
        swipeRefreshLayout.setRefreshing(false);

        if (onLoadingFinishedListener != null) {
            onLoadingFinishedListener.onLoadingFinished(getViewPagerPosition());
        }

        uiComponentContext.hideProgressBarNoCounter();
    }

    /**
     * Empty by default; receives the parsed section from the task.
     */
    protected void onRawSectionParsed(GujSection result) {
    }

    /**
     * topic and categoryId both come from the section's categoryId. specialName is overwritten
     * only when a sub navigation exists, and breadcrumbs and ad sponsors are null without a head.
     */
    protected void onTrackingInfoParsed(GujSection result) {
        this.topic = result.categoryId;
        this.contentType = result.contentType;
        this.channel = result.trackingChannel;
        if ((result.head != null) && (result.head.subNavigation != null))
            this.specialName = result.head.subNavigation.headline;
        this.categoryId = result.categoryId;
        this.sharingUrl = result.socialSharingUrl;
        this.adZone = result.adZone;

        this.breadcrumbs = result.head == null ? null : result.head.breadcrumb;
        this.adSponsors = (result.head != null) && (result.head.subNavigation != null) ?
                result.head.subNavigation.adSponsors : null;
    }

    /**
     * Needs a menu item and otherwise only logs a warning. The topic falls back to the menu title
     * when the feed gave none, and the page value passed is the count of batches loaded so far.
     */
    public void track() {
        if (menuItem == null) {
            Log.warn("SectionFragment could not be tracked because menuItem is null.");
            return;
        }
        AppContext.ga().trackSectionView(menuItem.title, contentType, sharingUrl, categoryId, adZone, specialName, breadcrumbs, page);

        if (this.topic == null) {
            topic = menuItem.title;
        }
        AppContext.iol().sectionViewAppeared(uiComponentContext, topic, channel);
        AdTrackingAsyncTask.trackDisplay(adSponsors);
    }

    @Override
    public String getScreenName() {
        return menuItem == null ? null : menuItem.title;
    }

    @Override
    public void trackFragment() {
        track();
    }

    @Override
    public void setMenuItem(GujMenuItem menuItem) {
        // Stores the result of clone(), so titles filled in from the feed land in this fragment's
        // own object; when cloning is refused, the given object is kept and the error logged.
        try {
            this.menuItem = (GujMenuItem) menuItem.clone();
        } catch (CloneNotSupportedException e) {
            this.menuItem = menuItem;
            Log.error(e);
        }
    }

    @Override
    public GujMenuItem getMenuItem() {
        return menuItem;
    }

    /**
     * Acts only on a real change of orientation: it deregisters banners and lets the adapter
     * rebuild its rows around the first visible position, scrolling there only when the result is
     * above 0.
     */
    @Override
    public void onOrientationChanged(boolean isLandscape) {
        Log.debug("broadcast - SectionFragment - onOrientationChange()");

        if (isLandscape != this.isLandscape) {
            Log.debug("broadcast - SectionFragment - applyOrientationChange()");
            this.isLandscape = isLandscape;
            AdvertUtil.deregisterBannersFromPage(getAdvertPageHelper(), true, true);

            if (sectionAdapter != null) {
                int recreatedPosition = sectionAdapter.onOrientationChange(list.getFirstVisiblePosition());
                if (recreatedPosition > 0) {
                    list.setSelectionFromTop(recreatedPosition);
                }
            }
        }
    }

    /**
     * @return
     * AdvertPageHelper, the object for keeping track of which page uses which banners. Created if null
     */
    @Override
    public AdvertPageHelper getAdvertPageHelper() {
        return advertPageHelper == null ? advertPageHelper = new AdvertPageHelper(this.toString(), getViewPagerPosition()) : advertPageHelper;
    }

    /**
     * Without force, reloads only when an adapter exists and it is empty or its data has expired,
     * so a fragment that never loaded does nothing. A refresh restarts at page 0 as a cached LOAD.
     */
    @Override
    public void refresh(boolean forced) {
        StringBuilder message = new StringBuilder();
        message.append("connect - SectionFragment - refresh(), pager: ").append(getViewPagerPosition())
                .append(", isDataValid(): ").append(isDataValid())
                .append(", sectionAdapter == null: ").append(sectionAdapter == null)
                .append(", forceRefresh: ").append(forced);

        if (sectionAdapter != null) {
            message.append(" , sectionAdapter.getCount(): ").append(sectionAdapter.getCount());
        }
        Log.debug(message.toString());

        if (forced || ((sectionAdapter != null) && ((sectionAdapter.getCount() == 0) || !isDataValid()))) {
            Log.debug("connect - SectionFragment - refresh() - do refresh for url: " + currentlyLoadedFeedUrl + ", pager: " + getViewPagerPosition());
            uiComponentContext.hideConnectionLostView();
            page = 0;
            loadData(currentlyLoadedFeedUrl);
        }
    }

    /**
     * Compares at most the first 5 items in order. When either list is shorter than 5, the sizes
     * must match and two empty lists count as identical. For example, 3 old against 4 new items
     * gives false, and 10 against 7 compares 5. A null old item matches only a null new one.
     */
    private boolean newDataIdenticalWithOld(List<VerticalScrollItemInterface> oldData, List<VerticalScrollItemInterface> newData) {
        int compareAmount;
        if ((oldData.size() < 5) || (newData.size() < 5)) {
            if (oldData.size() != newData.size()) {
                return false;
            }

            if ((oldData.size() == 0)) {
                return true;
            }
        }

        compareAmount = Math.min(5, Math.min(oldData.size(), newData.size()));

        for (int i = 0; i < compareAmount; i++) {
            VerticalScrollItemInterface oldObject = oldData.get(i);
            VerticalScrollItemInterface newObject = newData.get(i);
            if ((oldObject == null) ? newObject != null : !oldObject.isEqualTo(newObject)) {
                return false;
            }
        }

        return true;
    }

    protected final boolean isHomepage() {
        return isHomepage;
    }

    protected void setHomepage(boolean isHomepage) {
        this.isHomepage = isHomepage;
    }

    @Override
    public void setOpenedFromMenu(boolean selectedFromMenu) {
        this.selectedFromMenu = selectedFromMenu;
    }

    public void setOpenedViaMoreButton(boolean selectedViaMoreButton) {
        this.selectedViaMoreButton = selectedViaMoreButton;
    }

    /**
     * Never consumes the back action.
     */
    @Override
    public boolean onGoBack() {
        return false;
    }

    @Override
    public void setOnLoadingFinishedListener(MainActivityTabsFragmentInterface.OnLoadingFinishedListener onLoadingFinishedListener) {
        this.onLoadingFinishedListener = onLoadingFinishedListener;
    }

    @Override
    public boolean isSection() {
        return true;
    }

    /**
     * True only when an adapter exists and the data has not expired.
     */
    @Override
    public boolean isLoaded() {
        Log.debug("loadData - SectionFragment - isLoaded(), sectionAdapter != null: " + (sectionAdapter != null) + ", isDataValid():" + isDataValid());
        return (sectionAdapter != null) && isDataValid();
    }

    @Override
    public boolean isLoading() {
        return isLoading;
    }

    /**
     * Starting a load cancels the pending animator removal and installs the animator again; ending
     * one removes the animator after 1000 ms.
     */
    private void setIsLoading(boolean isLoading) {
        this.isLoading = isLoading;
        if (isLoading) {
            handler.removeCallbacks(removeAnimationRunnable);
            setItemAnimator();
        } else {
            handler.postDelayed(removeAnimationRunnable, 1000);
        }
    }

    /**
     * Loading can start only after onAttach has set the host.
     */
    @Override
    public boolean canStartLoading() {
        return activityInterface != null;
    }

    /**
     * Identity comparison with the page AdvertUtil marked current, which onFragmentStart sets.
     */
    private boolean isCurrent() {
        return getAdvertPageHelper() == AdvertUtil.getCurrentPage();
    }

    /**
     * Walks the visible positions from first to last inclusive and tracks the sponsors in each
     * non-null row's entry list.
     */
    private void trackAdSponsors() {
        int first = list.getFirstVisiblePosition();
        int last = list.getLastVisiblePosition();

        for (int i = first; i <= last; i++) {
            if (sectionAdapter.getItem(i) != null) {
                AbstractRowHolder.trackAdSponsors((List) sectionAdapter.getItem(i).getValue());
            }
        }
    }

    /**
     * Passed to every task; the default allows the bottom ad for all load types.
     */
    protected boolean isBottomAdAllowed(LoadType loadType) {
        return true;
    }

    /**
     * Passed to the task constructor for landscape handling; true by default.
     */
    protected boolean refactorLandscapeData() {
        return true;
    }

    protected boolean canShowOverflowingProgressBar() {
        return true;
    }

    protected boolean isTopAdAllowed() {
        return true;
    }

    protected boolean isMyGala() {
        return false;
    }

    /**
     * Passed to every task; pagination is off by default for all load types.
     */
    protected boolean isPaginationUsed(LoadType loadType) {
        return false;
    }

    /**
     * Runs after the task has started, with the same configuration; empty by default.
     */
    protected void loadDataExtras(SectionAsyncTaskConfiguration configuration) {
    }

    /**
     * Holds the fragment through a WeakReference, so a running request does not keep it in memory;
     * every callback is dropped once the fragment is gone. Each callback passes along the
     * configuration from creation, so the fragment handles the result with the settings of its own
     * request.
     */
    private static class GuJSectionAsyncTask extends SectionAsyncTask {

        private WeakReference<SectionFragment> reference;
        private SectionAsyncTaskConfiguration configuration;

        GuJSectionAsyncTask(SectionFragment sectionFragment, SectionAsyncTaskConfiguration configuration, AbstractAsyncTaskInterface uiHandler, boolean isHomepage, boolean canShowOverflowingProgressBar, boolean refactorLandscapeData) {
            super(configuration.uri, configuration.useCache, uiHandler, isHomepage, canShowOverflowingProgressBar, refactorLandscapeData);

            this.configuration = configuration;
            this.reference = new WeakReference<>(sectionFragment);
        }

        @Override
        public void onSuccess(List<AbstractMap.SimpleEntry<SectionAdapter.RowHelper, List<GujSectionEntry>>> asyncResponse) {
            SectionFragment sectionFragment = reference.get();
            if (sectionFragment == null) return;
            Log.debug("SectionFragment - loadData() - async response - onSuccess(), page: " + sectionFragment.page + ", pager:" + sectionFragment.getViewPagerPosition());

            // Results of tasks invalidated by a newer page 0 load are discarded.
            if (isInvalid()) {
                Log.debug("SectionFragment - loadData() - async response - onSuccess(), isInvalid - page: " + sectionFragment.page + ", pager:" + sectionFragment.getViewPagerPosition());
                return;
            }

            // Passes along the title the task holds for the section.
            sectionFragment.onSuccess(asyncResponse, configuration, title);
        }

        @Override
        public void onTrackingInfoParsed(GujSection result) {
            SectionFragment sectionFragment = reference.get();
            if (sectionFragment != null) {
                sectionFragment.onTrackingInfoParsed(result);
            }
        }

        @Override
        public void extendedOnPostExecuteStarts(List<AbstractMap.SimpleEntry<SectionAdapter.RowHelper, List<GujSectionEntry>>> asyncResponse) {
            SectionFragment sectionFragment = reference.get();
            if (sectionFragment != null) {
                sectionFragment.extendedOnPostExecuteStarts();
            }
        }

        @Override
        public void isSponsored(SubNavigation subNavigation) {
            SectionFragment sectionFragment = reference.get();
            if (sectionFragment != null) {
                sectionFragment.isSponsored(subNavigation);
            }
        }

        /**
         * The fragment handles the failure before the base task does its own failure work.
         */
        @Override
        protected void extendedOnFailed(AbstractAsyncTask<List<AbstractMap.SimpleEntry<SectionAdapter.RowHelper, List<GujSectionEntry>>>>.FailHolder failHolder) {
            SectionFragment sectionFragment = reference.get();
            if (sectionFragment != null) {
                sectionFragment.extendedOnFailed(configuration);
            }
            super.extendedOnFailed(failHolder);
        }

        @Override
        public void onRawSectionParsed(GujSection rawSection) {
            SectionFragment sectionFragment = reference.get();
            if (sectionFragment != null) {
                sectionFragment.onRawSectionParsed(rawSection);
            }
        }

        @Override
        public void postSectionParsed(GujSection section) {
            SectionFragment sectionFragment = reference.get();
            if (sectionFragment != null) {
                sectionFragment.postSectionParsed(section, configuration);
            }
        }

        /**
         * The fragment expires its data before the base task handles the connection problem.
         */
        @Override
        protected void handleConnectionProblems() {
            SectionFragment sectionFragment = reference.get();
            if (sectionFragment != null) {
                sectionFragment.handleConnectionProblems();
            }
            super.handleConnectionProblems();
        }

        /**
         * Removes itself from the fragment's running list once post-processing has finished.
         */
        @Override
        public void extendedOnPostExecuteEnds(List<AbstractMap.SimpleEntry<SectionAdapter.RowHelper, List<GujSectionEntry>>> asyncResponse) {
            SectionFragment sectionFragment = reference.get();
            if (sectionFragment != null) {
                sectionFragment.extendedOnPostExecuteEnds(this);
            }
        }
    }
}
