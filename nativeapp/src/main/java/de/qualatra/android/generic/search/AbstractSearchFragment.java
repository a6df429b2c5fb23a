/*
 * Runs a search screen. A query can come from the search view in the options menu, from a tap on a
 * popular term, or from the starting bundle. Results for that query are loaded page by page into
 * pager items, one per result tab. A query that arrives before the menu's search item exists is
 * kept in pendingQuery and run again once onPrepareOptionsMenu has set that item. Tab switches,
 * refresh and bottom paging share currentQuery and currentQueryRaw, and each of them calls
 * loadData with the current item's URL. The focusSearchMenuItem flag decides when the search view
 * is expanded on its own and when losing focus collapses it.
 */
package de.qualatra.android.generic.search;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.adapters.SectionAdapter;
import de.qualatra.android.generic.advert.AdvertPageHelper;
import de.qualatra.android.generic.advert.AdvertUtil;
import de.qualatra.android.generic.builders.ArticleOpener;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.GlideApp;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.interfaces.DataInterface;
import de.qualatra.android.generic.interfaces.GlideFragment;
import de.qualatra.android.generic.interfaces.MainActivityFragmentInterface;
import de.qualatra.android.generic.interfaces.MainActivityInterface;
import de.qualatra.android.generic.interfaces.TrackableFragmentInterface;
import de.qualatra.android.generic.model.GujMenuItem;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.navigation.mainNavigationTabs.CustomTabLayout;
import de.qualatra.android.generic.tasks.SectionAsyncTask;
import de.qualatra.android.generic.tracking.GA;
import de.qualatra.android.generic.util.AppCenterTrackingHelper;
import de.qualatra.android.generic.util.IntentUtil;
import de.qualatra.android.generic.util.LinkUtil;
import de.qualatra.android.generic.util.ParsingUtil;
import de.velbefen.android.generic.interfaces.ViewPagerFragmentLifecycleInterface;
import de.velbefen.android.generic.util.Log;
import de.velbefen.android.generic.util.ToastQueueHandler;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.List;

/**
 * Implementation of the Search fragment responsible for search requests and
 * search results.
 */
public abstract class AbstractSearchFragment extends Fragment implements MainActivityFragmentInterface,
        ViewPagerFragmentLifecycleInterface, TrackableFragmentInterface, DataInterface,
        AbstractSearchPagerItem.SearchPagerItemInterface, GlideFragment
{

    /**
     * Container (R.id.subroot) that the favourite-terms layout is inflated into; the inflated
     * child is taken out of it again by the first search that goes through.
     */
    protected ViewGroup mostFavoriteSearchTermsParentView;
    /**
     * Pager adapter from view pager containing the different search result
     * categories.
     */
    protected AbstractSearchPagerAdapter pagerAdapter;
    /**
     * Constants for fragment starting Bundle.
     */
    public static final String EXTRAS_SEARCH_TYPE = "AbstractSearchFragment.EXTRAS_SEARCH_TYPE";
    /**
     * Read in setArguments into pendingQuery, so a query passed in the bundle only runs once the
     * search menu item exists.
     */
    public static final String EXTRAS_SEARCH_QUERY = "AbstractSearchFragment.EXTRAS_SEARCH_QUERY";
    /**
     * Last search query retrieved by a search action.
     */
    private String currentQuery;
    /**
     * Last search query retrieved by a search action NOT URL Encoded.
     */
    private String currentQueryRaw;

    /**
     * True if the last search query originated from the most favourite search
     * terms view.
     */
    private boolean isFavouriteQuery;
    /**
     * Inflater used in search section.
     */
    private LayoutInflater inflater;
    /**
     * View container for the most favourite search terms view.
     */
    private ViewGroup mostFavoriteSearchTermsRootView;
    /**
     * Belonging search type = category.
     */
    private SearchType searchType = SearchType.GLOBAL;
    /**
     * View Pager for the whole view and content.
     */
    private ViewPager pager;

    /**
     * Position of this fragment in the host pager, copied into advertPageHelper.index whenever
     * both exist.
     */
    private int viewPagerPosition;

    /**
     * Created lazily by getAdvertPageHelper; read through that getter, never directly.
     */
    private AdvertPageHelper advertPageHelper;
    /**
     * Set in onAttach; forceToggleKeyboard and onSearchPagerItemClicked also cast it to Activity
     * and Context, so the host must be all three.
     */
    private MainActivityInterface activityInterface;

    /**
     * Null until onPrepareOptionsMenu runs; search() treats null as "UI not ready" and parks the
     * query in pendingQuery instead of loading.
     */
    private MenuItem searchMenuItem;
    private GujMenuItem gujMenuItem;

    /**
     * While true, preparing the menu expands the search view and losing focus does not collapse
     * it; it turns false 500 ms after expansion, after a pending query is replayed, and after a
     * result is opened.
     */
    boolean focusSearchMenuItem = true;

    // search will not be automatically performed when the intent was created
    // in this cases where search is not present -> set pending query
    private String pendingQuery;

    /**
     * True while the search view is expanded.
     */
    private boolean isSearchExpanded = false;
    /**
     * Set by onBottomReached and cleared by a successful load, so refresh retries the next page
     * even when the item reports no load needed.
     */
    private boolean wasAtBottom;

    /**
     * Created in onAttach and again in onCreateView, nulled in onDestroyView, so getGlide returns
     * null while there is no view.
     */
    private GlideRequests glideRequests;

    /**
     * Base for request URLs: pager items append the encoded query to it in getUrl.
     */
    public final String URL_PREFIX = LinkUtil.getSectionBaseUrl() + "/";

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The host must implement MainActivityInterface; any other context fails fast with an
        // exception.
        if (context instanceof MainActivityInterface) {
            activityInterface = (MainActivityInterface) context;
        } else {
            throw new IllegalArgumentException("Activity using SectionFragment has to implement MainActivityInterface.");
        }
        glideRequests = GlideApp.with(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the menu callbacks never run, searchMenuItem stays null and every search
        // stays pending.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final ViewGroup rootView = (ViewGroup) inflater
                .inflate(R.layout.fragment_search_section, container, false);

        this.inflater = inflater;
        glideRequests = GlideApp.with(this);


        // Placeholder menu item titled with the default section name, returned by getMenuItem; the
        // local deliberately feeds the field through setMenuItem.
        final GujMenuItem gujMenuItem = new GujMenuItem();
        gujMenuItem.actionBarTitle = getString(R.string.default_section_name);
        setMenuItem(gujMenuItem);

        mostFavoriteSearchTermsParentView = rootView.findViewById(R.id.subroot);
        // A query from the bundle replaces the favourite-terms view; at this point searchMenuItem
        // is usually still null, so search() just keeps it pending again.
        if (pendingQuery == null) {
            inflateMostFavoriteSearchTerms();
        } else {
            search(pendingQuery, isFavouriteQuery, true);
        }

        final CustomTabLayout tabs = rootView.findViewById(R.id.tabs);
        pager = rootView.findViewById(R.id.pager);

        // The fragment passes itself both as the Glide source and as the click callback for every
        // pager item.
        pagerAdapter = AppContext.factory().createSearchPagerAdapter(getActivity(), this, this, activityInterface);

        pager.setAdapter(pagerAdapter);

        setupTabs(tabs);

        tabs.setupWithViewPager(pager);

        // Any non-global type opens on the second tab (index 1); GLOBAL stays on the first.
        if (searchType != SearchType.GLOBAL) {
            pager.setCurrentItem(1);
        }

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // getItem returns only items already instantiated, so a page not yet created gives
                // null and is skipped.
                final AbstractSearchPagerItem pagerItem = pagerAdapter.getItem(position);

                if (pagerItem == null) {
                    return;
                }

                searchType = obtainSearchType(pagerItem);

                // A tab loads only when its item reports it has no data for the current query,
                // e.g. its first visit after a new search; other tabs keep their results.
                if (pagerItem.isDataLoadNeeded(currentQuery)) {
                    loadData(pagerItem.getUrl(URL_PREFIX, currentQuery), pagerItem, currentQueryRaw, pagerItem.getTabTrackingName());
                }

                tabs.setOnNewTabSelected(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // not used here
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // not used here
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        glideRequests = null;
        // Banners registered for this page are released together with the view; the fragment is
        // then handed to the reference watcher.
        AdvertUtil.deregisterBannersFromPage(getAdvertPageHelper(), true, false);
        pager.clearOnPageChangeListeners();
        AppContext.refWatcher().watch(this);
    }

    @Override
    public GlideRequests getGlide() {
        return glideRequests;
    }

    /**
     * Inflates the most favourite search terms view. Clicking a term starts a
     * search for it.
     */
    private void inflateMostFavoriteSearchTerms() {
        // With attachToRoot true inflate returns the parent, so the new layout is fetched as the
        // parent's last child.
        inflater.inflate(R.layout.fragment_search_favorite_terms, mostFavoriteSearchTermsParentView, true);
        mostFavoriteSearchTermsRootView = (ViewGroup) mostFavoriteSearchTermsParentView
                .getChildAt(mostFavoriteSearchTermsParentView.getChildCount() - 1);

        final ViewGroup contentRoot = mostFavoriteSearchTermsRootView.findViewById(R.id.content_root);

        // One view per stored popular term; a click records a suggestion tap, searches with
        // isPopularSearchString true, writes the term into the search view and hides the keyboard.
        final List<String> mostPopularSearchStrings = AppContext.prefs().getMostPopularSearchStrings();
        for (final String term : mostPopularSearchStrings) {
            final View favoriteTermView = inflateFavoriteTerm(inflater, contentRoot, term);

            favoriteTermView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppContext.ga().navigationExtended(new GA.ExtendedNavEvent(
                        GA.ExtendedNavEvent.Action.TAP,
                        GA.ExtendedNavEvent.LinkType.SEARCH_SUGGESTION,
                        GA.ExtendedNavEvent.Location.SEARCHPAGE));
                    search(term, true, true);
                    hideSoftwareKeyboard();
                }
            });
        }
    }

    /**
     * Subclasses build the view for one term under contentRoot and return it; the caller attaches
     * the click listener.
     */
    protected abstract View inflateFavoriteTerm(final LayoutInflater inflater, final ViewGroup contentRoot, final String term);

    /**
     * Used by query submission, where the text is already in the search view, so the query is not
     * written back into it.
     */
    public void search(final String query, final boolean isPopularSearchString) {
        search(query, isPopularSearchString, false);
    }

    /**
     * Start search with given search keywords.
     *
     * @param query                Search keywords as {@link String}
     * @param isPopularSearchString True if the given query is a most favourite query, false otherwise.
     * @param setQueryInView       search string needs to be set in view 'manually' (usually when refactor (open from external link) is necessary)
     */
    public void search(final String query, final boolean isPopularSearchString, final boolean setQueryInView) {
        // Fewer than 3 characters (e.g. null or "ab") only toggles the keyboard and shows a long
        // toast; no field changes, and pendingQuery is left as it was.
        if (query == null || query.length() < 3) {
            final InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.toggleSoftInput(1, 0);
            }
            ToastQueueHandler.showToast(ToastQueueHandler.ToastType.GENERIC, getActivity(), R.string.search_min_3, Toast.LENGTH_LONG);
            return;
        }
        this.isFavouriteQuery = isPopularSearchString;

        if (searchMenuItem != null) {
            pendingQuery = null;

            if (setQueryInView) {
                setSearchViewQuery(searchMenuItem, query);
            }

            // Progress bars appear only for a changed query; submitting "pasta" again while
            // "pasta" is current skips them and just reloads.
            if (!query.equals(currentQueryRaw)) {
                // new query -> new search queries issued in pagerItems -> need to show progressBar
                pagerAdapter.showProgressBars();
            }

            currentQueryRaw = query;
            // The encoded form builds URLs and is checked by isDataLoadNeeded; the raw form is
            // compared against new queries and used for tracking.
            currentQuery = ParsingUtil.encodeUrl(query);

            // The favourite terms are removed from the hierarchy once; nulling the field makes
            // later searches skip this block.
            if (mostFavoriteSearchTermsRootView != null) {
                mostFavoriteSearchTermsRootView.setVisibility(View.GONE);
                ((ViewGroup) mostFavoriteSearchTermsRootView.getParent())
                        .removeView(mostFavoriteSearchTermsRootView);
                mostFavoriteSearchTermsRootView = null;
            }

            // Only the visible tab loads now; the others load on selection through onPageSelected.
            final AbstractSearchPagerItem item = pagerAdapter.getItem(pager.getCurrentItem());
            loadData(pagerAdapter.getItem(pager.getCurrentItem()).getUrl(URL_PREFIX, currentQuery),
                    item, currentQueryRaw, item.getTabTrackingName());
        } else {
            // UI not ready: the latest query wins and is replayed from onPrepareOptionsMenu.
            pendingQuery = query;
        }
    }

    /**
     * The query is set from a post so it runs after the action view is laid out; passing false
     * does not submit, so search() is not re-entered.
     */
    private void setSearchViewQuery(@NonNull MenuItem searchViewMenuItem, CharSequence query) {
        final View actionView = searchViewMenuItem.getActionView();

        if (actionView instanceof SearchView) {
            actionView.post(() -> {
                ((SearchView) actionView).setQuery(query, false);
            });
        }

    }

    @Override
    public void refresh(final boolean pullToRefresh) {
        // Reloads the visible tab when it lacks data for the current query or when the last
        // bottom-reached load has not succeeded.
        final AbstractSearchPagerItem item = pagerAdapter.getItem(pager.getCurrentItem());

        if (item.isDataLoadNeeded(currentQuery) || wasAtBottom) {
            loadData(
                    item.getUrl(URL_PREFIX, currentQuery),
                    item,
                    currentQueryRaw,
                    item.getTabTrackingName()
            );
        }
    }

    /**
     * Loads the search results for the given pager item.
     *
     * @param url        query for web call retrieving section data as
     *                   {@link String}
     * @param item       identifies the {@link AbstractSearchPagerItem}
     *                   which corresponding to the currently selected ViewPager page
     * @param searchText the text being searched for used for tracking
     * @param srcTab     tracking name of the tab which the search was initiated in.
     */
    private void loadData(final String url, final AbstractSearchPagerItem item, final String searchText, final String srcTab) {
        item.hideConnectionLostView();
        // Copied at call time so tracking uses the flag of the query that started this request,
        // even if another search changes the field before the result arrives.
        final boolean isPopularString = isFavouriteQuery;

        // refactorLandscapeData() lets subclasses choose the landscape data set; the result is
        // handed back through the overrides below.
        final SectionAsyncTask task = new SectionAsyncTask(url, true, item.getUiComponentContext(), false, false, refactorLandscapeData()) {

            @Override
            public void onSuccess(List<AbstractMap.SimpleEntry<SectionAdapter.RowHelper, List<GujSectionEntry>>> result) {
                final Iterator<AbstractMap.SimpleEntry<SectionAdapter.RowHelper, List<GujSectionEntry>>> iterator = result.iterator();
                while (iterator.hasNext()) {
                    final AbstractMap.SimpleEntry<SectionAdapter.RowHelper, List<GujSectionEntry>> next = iterator.next();
                    final SectionAdapter.RowHelper rowHelper = next.getKey();
                    // PAGE_HEADER rows become SEARCH_HEADLINE on page 0 and are removed from later
                    // pages, so appended pages carry no repeated header; other row types pass
                    // through unchanged.
                    switch (rowHelper.layoutType) {
                        case PAGE_HEADER:
                            if (item.getPage() == 0) {
                                rowHelper.layoutType = GujSectionEntry.Type.SEARCH_HEADLINE;
                            } else {
                                iterator.remove();
                            }
                            break;
                    }
                }

                // Page 0 stands for a fresh query, so later pages of the same query are not
                // tracked again.
                if (item.getPage() == 0) {
                    // track search query (only first page with distinction)
                    AppContext.ga().search(searchText, srcTab, isPopularString);
                }
                wasAtBottom = false;
                item.addItems(result);
            }

            @Override
            public void extendedOnPostExecuteEnds(List<AbstractMap.SimpleEntry<SectionAdapter.RowHelper, List<GujSectionEntry>>> result) {
                // The progress bar is hidden in this end hook, separately from onSuccess.
                item.hideProgressBar();
            }
        };

        // Later pages do not show the connection-lost view; only a first-page load may replace the
        // list with it.
        if (item.getPage() != 0) {
            task.setCanShowConnectionLostView(false);
        }
        task.setIsSearchPage(true);
        task.execute();
    }

    /**
     * Set up tabs for search results.
     *
     */
    protected void setupTabs(CustomTabLayout tabs) {

    }

    private void collapseSearchView() {
        try {
            // An IllegalStateException from collapsing is logged and ignored; the flag and
            // keyboard are still updated.
            searchMenuItem.collapseActionView();
        } catch (IllegalStateException e) {
            Log.verbose("Ignore searchMenuItem illegal state.", e);
        }
        isSearchExpanded = false;
        hideSoftwareKeyboard();
    }

    private void expandSearchView() {
        // Called from posted runnables and menu clicks; before the menu is prepared there is
        // nothing to expand.
        if (searchMenuItem == null) {
            // activity not yet ready, skip
            return;
        }

        // expand searchMenuItem view
        final SearchView searchView = (SearchView) searchMenuItem.getActionView();

        // The view is focused and marked expanded before the menu item expands, so the text field
        // has input focus right away.
        searchView.setFocusable(true);
        searchView.requestFocus();
        searchView.onActionViewExpanded();

        try {
            searchMenuItem.expandActionView();
        } catch (IllegalStateException e) {
            Log.verbose("Ignore searchMenuItem illegal state.", e);
        }
        // Read by onGoBack and onFragmentStart to decide on back handling and keyboard hiding.
        isSearchExpanded = true;
    }

    /**
     * Hides the software keyboard.
     */
    protected void hideSoftwareKeyboard() {
        // Requires searchMenuItem to be set; the search view drops focus first, then the keyboard
        // is hidden.
        final SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.clearFocus();
        forceToggleKeyboard(false);
    }

    private void forceToggleKeyboard(boolean show) {
        final Activity activity = (Activity) activityInterface;
        if (activity == null) return;

        // Only the focused view's window can show or hide the keyboard; with no focused view
        // nothing happens.
        final View focusedView = activity.getCurrentFocus();

        if (focusedView != null) {
            final InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (show) {
                inputMethodManager.showSoftInput(
                        focusedView,
                        InputMethodManager.SHOW_IMPLICIT);
            } else {
                inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
            }
        }
    }

    /**
     * Try to identify which document acts as search document which relates to
     * the opened ViewPager page.
     *
     * @param pagerItem with a corresponding SearchType
     * @return SearchType.RECIPE or SearchType.GLOBAL dependent on type of document.
     */
    protected abstract SearchType obtainSearchType(final AbstractSearchPagerItem pagerItem);

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Runs on every menu preparation and re-wires the search view each time.
     */
    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        // fragment not attached
        if (getActivity() == null || !isAdded()) {
            return;
        }

        super.onPrepareOptionsMenu(menu);

        searchMenuItem = menu.findItem(R.id.search);
        final SearchView searchView = (SearchView) searchMenuItem.getActionView();
        // Both set to false so the view shows as an open text field, not as an icon.
        searchView.setIconifiedByDefault(false);
        searchView.setIconified(false);
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setQueryHint(getString(R.string.search_hint));
        // Submissions go to a direct listener: no activity declares a searchable, so SearchView
        // itself launches nothing. Returning false from submit keeps SearchView's default handling.
        // Returning true from text change means the change counts as handled.
        try {
            // Searchable info comes from the activity's component; any failure is logged and
            // reported, and the listener setup below still runs.
            final SearchManager manager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
            final SearchableInfo info = manager.getSearchableInfo(getActivity().getComponentName());
            searchView.setSearchableInfo(info);
        } catch (Exception e) {
            Log.error(e);
            AppCenterTrackingHelper.sendExceptionToHockey("Trying to add voice-search action to search view");
        }
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    search(s, false);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    return true;
                }
            });
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus loss collapses the view only after the 500 ms grace period; the collapse
                // is posted so it runs after the focus change finishes.
                if (!hasFocus && !focusSearchMenuItem) {
                    pager.post(new Runnable() {
                        public void run() {
                            collapseSearchView();
                        }
                    });
                }
            }
        });

        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(final MenuItem item) {

                // losing focus shortly after expanding must not collapse the search view
                pager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        focusSearchMenuItem = false;
                    }
                }, 500);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(final MenuItem item) {
                return true;
            }
        });

        // Posted so it runs after this method, when searchMenuItem is set; clearing the flag stops
        // the view from auto-expanding over the replayed query.
        if (pendingQuery != null) {
            // search can only be done once searchMenuItem has been set
            pager.post(() -> search(pendingQuery, isFavouriteQuery, true));
            focusSearchMenuItem = false;
        } else if (focusSearchMenuItem) {
            pager.post(new Runnable() {
                @Override
                public void run() {
                    expandSearchView();
                }
            });
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Tapping the search icon expands the view and forces the keyboard open.
        if (item.getItemId() == R.id.search) {
            expandSearchView();
            forceToggleKeyboard(true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void trackFragment() {
        // nothing to do
    }

    @Override
    public boolean isSection() {
        return false;
    }

    @Override
    public void onFragmentStart(final int viewPagerPosition) {
        // Hides the keyboard 50 ms after the fragment starts, only when search is collapsed and
        // the auto-focus phase is over; pager is null before a view exists.
        if (!isSearchExpanded && !focusSearchMenuItem && pager != null) {
            pager.postDelayed(this::hideSoftwareKeyboard, 50);
        }
    }

    @Override
    public void onFragmentStop(final int viewPagerPosition) {
        // empty
    }

    @Override
    public void onOrientationChanged(boolean isHorizontal) {
        // empty
    }

    /**
     * Only SearchPagers where the landscape layout differs from the standard
     * need to override this method.
     *
     * @return true if the landscape layout should be used as data set for the portrait mode as well.
     */
    protected boolean refactorLandscapeData() {
        // Default false: portrait mode keeps its own data set.
        return false;
    }

    @Override
    public void setViewPagerPosition(final int viewPagerPosition) {
        this.viewPagerPosition = viewPagerPosition;

        // Keeps an existing helper's index in step; a helper created later reads the position in
        // getAdvertPageHelper.
        if (advertPageHelper != null) {
            advertPageHelper.index = viewPagerPosition;
        }
    }

    @Override
    public int getViewPagerPosition() {
        return viewPagerPosition;
    }

    @Override
    public void setMenuItem(final GujMenuItem gujMenuItem) {
        this.gujMenuItem = gujMenuItem;
    }

    @Override
    public GujMenuItem getMenuItem() {
        return gujMenuItem;
    }

    @Override
    public AdvertPageHelper getAdvertPageHelper() {

        AdvertPageHelper advertPageHelper = this.advertPageHelper;

        if (advertPageHelper == null) {
            // Keyed by toString() and the position at creation time, then kept for later calls.
            advertPageHelper = new AdvertPageHelper(toString(), getViewPagerPosition());
            this.advertPageHelper = advertPageHelper;
        }

        return advertPageHelper;
    }

    @Override
    public void setOpenedFromExternalIntent(boolean openedFromGlobalIntent) {
        // irrelevant for section fragments
    }

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);

        if (bundle != null) {
            if (bundle.containsKey(EXTRAS_SEARCH_TYPE)) {
                // The type is overwritten only if the key is present; otherwise the current value
                // (GLOBAL by default) stays.
                searchType = (SearchType) bundle.getSerializable(EXTRAS_SEARCH_TYPE);
            }

            // A missing key gives null, which clears any pending query; bundle queries never count
            // as favourites.
            pendingQuery = bundle.getString(EXTRAS_SEARCH_QUERY);
            isFavouriteQuery = false;
        }
    }

    @Override
    public void onRefresh() {
        refresh(false);
    }

    /**
     * Creates and starts the desired activity intent dependent on the article
     * type.
     *
     * @param entry           the clicked article as {@link GujSectionEntry}
     */
    @Override
    public void onSearchPagerItemClicked(GujSectionEntry entry) {
        // QUIZ and EXTERNAL_LINK open in the in-app web view, BROWSER in an external browser, and
        // every other type as an article.
        switch (entry.articleType) {
            case QUIZ:
            case EXTERNAL_LINK:
                activityInterface.trackNavigation(GA.NavigationEvent.CLICKED_EXTERNAL_ARTICLE);
                activityInterface.showWebViewActivity(entry.linkUrl);
                break;
            case BROWSER:
                activityInterface.trackNavigation(GA.NavigationEvent.CLICKED_EXTERNAL_BROWSER_CONTENT, true);
                IntentUtil.openUrlInExternalBrowser((Activity) activityInterface, (Context) activityInterface, entry.linkUrl, IntentUtil.ExternalUrlCampaignSource.NONE);
                break;
            default:
                activityInterface.showArticle(new ArticleOpener.Builder().build(entry, false, false, null));
                break;
        }
        // Cleared so the search view is not auto-expanded again when the user comes back from the
        // opened content.
        focusSearchMenuItem = false;
    }

    @Override
    public String getScreenName() {
        return null;
    }

    public enum SearchType {
        GLOBAL, RECIPE
    }

    /**
     * Appends a progress row to the visible tab and requests its URL again; the item's page
     * decides what gets fetched and whether headers are dropped.
     */
    @Override
    public void onBottomReached() {
        final AbstractSearchPagerItem item = pagerAdapter.getItem(pager.getCurrentItem());
        item.appendProgressBarItem();

        // Marks a pending bottom load so refresh retries it if this load does not succeed.
        wasAtBottom = true;

        loadData(
                item.getUrl(URL_PREFIX, currentQuery),
                item,
                currentQueryRaw,
                item.getTabTrackingName()
        );
    }

    @Override
    public boolean onGoBack() {
        // Back only collapses an expanded search view; otherwise returning false leaves back
        // handling to the caller.
        if (isSearchExpanded) {
            collapseSearchView();
            return true;
        } else {
            return false;
        }
    }
}
