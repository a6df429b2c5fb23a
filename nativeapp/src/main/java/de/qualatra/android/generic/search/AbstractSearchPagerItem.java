/*
 * A search-results page view that lays out a progress bar, a connection-lost view and a list
 * backed by a section adapter. It passes clicks, scrolls and bottom-reached events to the two
 * callback interfaces given to the constructor. It also keeps the paging state. getUrl builds the
 * request from page and page size, addItems appends a batch and advances page, and showProgressBar
 * clears the list and resets paging for a new search. Since getUrl reads page for the offset, a
 * new search has to be reset by showProgressBar before its URL is built. Subclasses supply the
 * page size, a tracking name and extra query parameters.
 */
package de.qualatra.android.generic.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.qualatra.android.generic.ActionBarIconOverlayActivity;
import de.qualatra.android.generic.R;
import de.qualatra.android.generic.adapters.SectionAdapter;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.UiComponentContext;
import de.qualatra.android.generic.interfaces.GlideFragment;
import de.qualatra.android.generic.interfaces.MainActivityInterface;
import de.qualatra.android.generic.interfaces.VerticalScrollItemInterface;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.ui.view.EnhancedRecyclerView;
import de.velbefen.android.generic.ui.view.PullToRefresh;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public abstract class AbstractSearchPagerItem extends LinearLayout {

	private final int position;
	private UiComponentContext uiComponentContext;

	private EnhancedRecyclerView recycler;
	private SectionAdapter adapter;

	protected int page;
	/**
	 * Holds the page value for which a bottom-reached event was last forwarded, so each page asks
	 * for more data at most once until addItems increments page.
	 */
	private int onBottomCalledForPage;
	protected String lastSearchedQuery;

	public AbstractSearchPagerItem(final Activity a, GlideFragment f, final int position, final SearchPagerItemInterface searchPagerItemInterface, final MainActivityInterface mainActivityInterface) {
		super(a);
		this.position = position;

		this.uiComponentContext = new UiComponentContext(a);
		LayoutInflater.from(a).inflate(R.layout.search_pager_item, this, true);

		this.uiComponentContext.setProgressBar(findViewById(R.id.progress_bar));

		// Tapping the connection-lost view hands the reload to the owner through onRefresh rather
		// than reloading here.
		this.uiComponentContext.setConnectionLostView(findViewById(R.id.connection_lost_view), new OnClickListener() {

			@Override
			public void onClick(View v) {
				searchPagerItemInterface.onRefresh();
			}
		});

		this.recycler = findViewById(R.id.list);
		this.recycler.setLayoutManager(new LinearLayoutManager(a, LinearLayoutManager.VERTICAL, false));
		this.adapter = AppContext.factory().getSectionAdapter(a, f, AppContext.getDisplayWidth(), AppContext.getDisplayHeight(), null, null, 1, mainActivityInterface.getCurrentPageAdvertHelper(), false, System.identityHashCode(this));
		this.adapter.setIsSearchPage();
		this.recycler.setAdapter(this.adapter);

		this.adapter.setOnSectionItemClickListener(new SectionAdapter.OnSectionItemClickListener() {

			@Override
			public void onSectionItemClick(int sectionId, int itemId, Bundle bundle, List<VerticalScrollItemInterface> list, int position) {

				trackExtendedNavEvent(sectionId, itemId);
				// The clicked entry is looked up in the adapter by section and item index before
				// it is passed on.
				searchPagerItemInterface.onSearchPagerItemClicked(adapter.getItem(sectionId, itemId));
			}
		});

		recycler.setOnOverScrollListener(new EnhancedRecyclerView.OnOverScrollListener() {
			@Override
			public void onOverScroll(int deltaX, int deltaY) {
				mainActivityInterface.onFragmentScrolled(recycler, deltaX, deltaY);
			}
		});

		recycler.setOuterCanChildScrollUpListener(new PullToRefresh.PullToRefreshScrollingChildInterface() {
			@Override
			public boolean canChildScrollUp() {
				// The list reports that it can still scroll up whenever the toolbar is not
				// completely shown, so the outer pull-to-refresh container does not take the
				// gesture until the toolbar is fully revealed.
				return mainActivityInterface.getToolbarVisibilityStatus() != ActionBarIconOverlayActivity.ToolbarVisibilityStatus.COMPLETELY_SHOWN;
			}
		});

		recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				mainActivityInterface.onFragmentScrolled(recyclerView, dx, dy);
			}

			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
				// Only the idle state counts as a finished scroll; dragging and settling states
				// are ignored.
				if (newState == RecyclerView.SCROLL_STATE_IDLE)
					mainActivityInterface.onFragmentScrollFinished();
			}
		});

		this.recycler.setOnBottomReachedListener(new EnhancedRecyclerView.OnBottomReachedListener() {

			@Override
			public void onBottomReached() {

				// An empty list is skipped, as it is right after showProgressBar. So is a repeat
				// for the same page. Example: after two addItems calls page is 2, the first bottom
				// event stores 2 and requests more, and later events are ignored until addItems
				// makes page 3. Page 0 never triggers, since both values start at 0.
				if (adapter.getCount() != 0 && onBottomCalledForPage != page) {

					onBottomCalledForPage = page;
					searchPagerItemInterface.onBottomReached();
				}
			}
		}, 0);
	}

	public String getUrl(String baseUrl, String query) {

		this.lastSearchedQuery = query;
		// Also records the query for isDataLoadNeeded. The query is appended exactly as given.
		// With 20 items per page and page 2 this yields "&limit=20&offset=40".
		return baseUrl + getUrlSuffix() + "?" + getQueryKey() + query + "&limit=" + getItemsPerPage() + "&offset=" + page * getItemsPerPage() + getAdditionalSearchQueryParams();
	}

	public void addItems(List<AbstractMap.SimpleEntry<SectionAdapter.RowHelper, List<GujSectionEntry>>> items) {
		// The adapter gets the page index before it is incremented, so the first batch is page 0.
		this.adapter.addItems(items, false, this.page);
		this.page++;
	}

	public void appendProgressBarItem() {
		this.adapter.appendProgressBarItem(true);
	}

	public boolean isDataLoadNeeded(String query) {

		// A load is needed when the list is empty, no search has run yet, or the query changed.
		// Otherwise the existing results are kept and the progress bar is hidden so the list shows
		// again.
		boolean needed = adapter.getCount() == 0 || lastSearchedQuery == null || !lastSearchedQuery.equals(query);
		if (!needed)
			hideProgressBar();

		return needed;
	}

	public void showProgressBar() {

		uiComponentContext.showProgressBar();
		recycler.setVisibility(View.GONE);
		// Clearing the items and resetting both counters makes the next getUrl start at offset 0
		// and re-arms the bottom-reached guard.
		adapter.setItems(new ArrayList<>());
		page = 0;
		onBottomCalledForPage = 0;
	}

	public void hideProgressBar() {

		uiComponentContext.hideProgressBar();
		recycler.setVisibility(View.VISIBLE);
	}

	public UiComponentContext getUiComponentContext() {

		return this.uiComponentContext;
	}

	public void hideConnectionLostView() {

		this.uiComponentContext.hideConnectionLostView();
	}

	public int getPage() {

		return this.page;
	}

	public void onOrientationChange() {

		int visibleItemIndexAfterLayoutChange = this.adapter.onOrientationChange(this.recycler.getFirstVisiblePosition());

		// The scroll position is only restored when the adapter returns an index above 0; for 0 or
		// below the current position is left as it is.
		if (visibleItemIndexAfterLayoutChange > 0)
			this.recycler.setSelectionFromTop(visibleItemIndexAfterLayoutChange);
	}

	private String getUrlSuffix() {

		return "search";
	}

	protected String getQueryKey() {

		return "query=";
	}

	protected abstract int getItemsPerPage();

	public abstract String getTabTrackingName();

	protected abstract String getAdditionalSearchQueryParams();

	public interface SearchPagerItemInterface {

		void onSearchPagerItemClicked(GujSectionEntry entry);

		void onBottomReached();

		void onRefresh();
	}
}
