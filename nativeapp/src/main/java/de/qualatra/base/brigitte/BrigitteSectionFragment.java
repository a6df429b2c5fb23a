/*
 * Loads a section feed in two paginated requests, first a page of five entries and then the rest
 * from offset five, and chains the second request itself once the first batch arrives. The page
 * counter, the lastDataBatchEmpty flag and the running row count decide the URL, whether more data
 * follows, which ads and progress indicators are allowed, and where pagination points go in the
 * adapter. An expired-feed auto reload skips pagination and uses the base URL. In dev builds a
 * preference can hold every request after the first back by five seconds.
 */
package de.qualatra.base.brigitte;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import de.qualatra.android.generic.SectionFragment;
import de.qualatra.android.generic.adapters.SectionAdapter;
import de.qualatra.android.generic.model.GujMenuItem;
import de.qualatra.android.generic.model.GujSection;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.ui.view.EnhancedRecyclerView;
import de.qualatra.base.brigitte.adapters.BrigitteSectionAdapter;
import de.qualatra.base.brigitte.context.AppContext;
import de.velbefen.android.generic.util.Log;

import java.util.AbstractMap;
import java.util.List;

public class BrigitteSectionFragment extends SectionFragment
                                     implements BrigitteSectionAdapter.OnPaginationPointReachedListener {

    /**
     * Highest page index that may still trigger a follow-up load; with 1, only a batch loaded as
     * page 0 leads to another request.
     */
    protected int pageMaxIndex = 1;
    /**
     * Rows added so far across pages, passed to the adapter as the position of each new pagination
     * point.
     */
    private int dataCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // The bottom listener only logs; further pages are requested from
        // onNewDataSuccessfullyLoaded, not from scrolling.
        list.setOnBottomReachedListener(
                new EnhancedRecyclerView.OnBottomReachedListener() {
                    @Override
                    public void onBottomReached() {
                        Log.debug("Bottom reached");
                    }
                }, 0);

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (AppContext.isDev()) {
            inflater.inflate(R.menu.debug_section_menu, menu);
        }
    }

    @Override
    protected void loadData(final String finalSrc, final boolean useCache, final LoadType loadType) {
        // The five-second delay applies only from page 1 on, so the first page always loads at
        // once; new Handler() posts to the looper of the calling thread.
        if (AppContext.prefs().getPaginationDelaySecondRequest() && page >= 1) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    superLoadData(finalSrc, useCache, loadType);
                }
            }, 5000);
        } else {
            super.loadData(finalSrc, useCache, loadType);
        }
    }

    /**
     * Gives the Runnable a route to the base loadData; calling the overridden loadData there would
     * check the preference again and delay once more.
     */
    private void superLoadData(String finalSrc, boolean useCache, LoadType loadType) {
        super.loadData(finalSrc, useCache, loadType);
    }

    @Override
    protected String getLoadDataUrl(String feedUrl, String paginationUrl, LoadType loadType) {
        String url = feedUrl + paginationUrl;
        // trim a trailing slash and any whitespace after it
        url = url.replaceAll("/\\s*$", "");

        return onGetLoadDataUrl(feedUrl, paginationUrl, url, loadType);
    }

    private String onGetLoadDataUrl(String feedUrl, String paginationUrl, String url, LoadType loadType) {

        // An expired-feed auto reload is not paginated and uses the base URL unchanged.
        if (loadType == LoadType.RELOAD_AUTO_FEED_EXPIRED) {
            return super.getLoadDataUrl(feedUrl, paginationUrl, loadType);
        }

        // pick the pagination parameters for the current page
        switch (page) {
            case 0:
                // initial page is being loaded
                url += "/?limit=5&offset=0";
                break;
            case 1:
                // load, offset +5
                url += "/?offset=5";
                break;
            default:
                Log.error("Page for section data pagination out of limits.");
                return super.getLoadDataUrl(feedUrl, paginationUrl, loadType);
        }

        return url;
    }

    private boolean isMoreDataAvailable(int loadedPage, LoadType loadType) {
        // More data follows only for paginated loads, only while the loaded page is below
        // pageMaxIndex and only if the last batch was not empty.
        return (loadType != LoadType.RELOAD_AUTO_FEED_EXPIRED) && (loadedPage < pageMaxIndex) && !lastDataBatchEmpty;
    }

    @Override
    protected boolean canShowOverflowingProgressBar() {
        return page == 0;
    }

    @Override
    protected boolean isTopAdAllowed() {
        return page == 0;
    }

    @Override
    protected boolean isBottomAdAllowed(LoadType loadType) {
        // The bottom ad shows only once no further page is expected.
        return !isMoreDataAvailable(page, loadType);
    }

    @Override
    protected boolean isPaginationUsed(LoadType loadType) {
        return loadType != LoadType.RELOAD_AUTO_FEED_EXPIRED;
    }

    @Override
    protected void onRawSectionParsed(GujSection rawSection) {
        // nothing to do here ...
    }

    @Override
    protected void onNewDataSuccessfullyLoaded(
            List<AbstractMap.SimpleEntry<SectionAdapter.RowHelper, List<GujSectionEntry>>> data, LoadType loadType) {

        // page has already moved past the batch being delivered, so page - 1 is the loaded page;
        // the row count restarts whenever page 0 arrives.
        if (page - 1 == 0) {
            dataCount = 0;
        }
        // An empty or null batch sets lastDataBatchEmpty, which makes isMoreDataAvailable false
        // and stops the chain.
        if (data == null || data.size() == 0) {
            lastDataBatchEmpty = true;
        } else {
            dataCount += data.size();
        }

        // Any load other than an expired-feed reload continues as PAGINATION_AUTO, so the
        // follow-up request is treated as pagination.
        final LoadType newLoadType = loadType != LoadType.RELOAD_AUTO_FEED_EXPIRED ? LoadType.PAGINATION_AUTO : loadType;

        // The loading footer is requested only when the overflowing progress bar is not in use
        // (page is not 0) and another page is expected; after the items come in, a pagination
        // point is added at dataCount and this fragment is registered as its listener.
        sectionAdapter.addItems(
                data,
                !canShowOverflowingProgressBar() && isMoreDataAvailable(page - 1, newLoadType),
                page - 1);

        ((BrigitteSectionAdapter)sectionAdapter).addPaginationPoint(dataCount);
        ((BrigitteSectionAdapter)sectionAdapter).setOnPaginationPointReachedListener(BrigitteSectionFragment.this);

        // Trace: page 0 arrives with page 1, loaded page 0 is below 1, so offset 5 is requested;
        // page 1 arrives with page 2, loaded page 1 is not below 1, so loading stops.
        if (isMoreDataAvailable(page - 1, newLoadType)) {
            loadData(currentlyLoadedFeedUrl, true, newLoadType);
        }
    }

    @Override
    public void onPointReached(int index) {
        // Each pagination point the reader scrolls to counts as a new tracked view.
        track();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.search) {
            // The search is scoped to the menu item's action bar title, or to no domain when the
            // fragment has no menu item.
            GujMenuItem item = getMenuItem();
            String domain = item != null ? item.actionBarTitle : null;
            activityInterface.showSearchFragment(domain, null);
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }
}
