package de.qualatra.android.generic;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.interfaces.DetailHeaderInterface;
import de.qualatra.android.generic.interfaces.OnPageScrollEventListener;
import de.qualatra.android.generic.interfaces.VerticalScrollItemInterface;
import de.qualatra.android.generic.model.GujMenuItem;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.model.itemDetail.DetailInterface;
import de.qualatra.android.generic.tracking.GA;
import de.qualatra.android.generic.ui.view.OnDemandLoadingLinearLayout;
import de.qualatra.android.generic.ui.view.verticalPageScroller.VerticalPageScroller;
import de.qualatra.android.generic.util.LinkUtil;
import de.velbefen.android.generic.util.Log;
import de.velbefen.android.generic.util.ViewUtilByInstance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Helper for vertical scrolling fragments.
 * 
 * @param <SECTION>
 *            The type implementing the section data (articlefeed teaser for
 *            article detail views)
 * @param <DETAIL>
 *            The type implementing the detail item view.
 * @param <DETAIL_HEADER>
 *            The type implementing the detail header
 *            {@link DetailHeaderInterface}.
 */
public class VerticalScrollFragmentHelper<SECTION extends GujSectionEntry & VerticalScrollItemInterface & DetailHeaderInterface, DETAIL extends DetailInterface, DETAIL_HEADER extends DetailHeaderInterface> {

	/**
	 * Callbacks implemented by the hosting fragment. The helper builds no item views itself; it
	 * gets each one from createCompleteViewContent or createHeaderViewContent.
	 */
	public interface VerticalScrollFragmentHelperInterface<SECTION extends GujSectionEntry & VerticalScrollItemInterface, DETAIL extends DetailInterface, DETAIL_HEADER extends DetailHeaderInterface> {
		/**
		 * Comfortable method for creating and adding all view contents.
		 */
		ViewGroup createCompleteViewContent(DETAIL item, int itemIndex, boolean isFirstDetail);

		/**
		 * Creates the header view content of an item.
		 */
		ViewGroup createHeaderViewContent(DETAIL_HEADER itemHeader, int itemIndex, boolean isEdgeDetail);

		/**
		 * Called when the detail data preparation starts.
		 */
		void onDataLoadStart(List<VerticalScrollItemInterface> sectionData, int pendingItemIndex);

		/**
		 * Used when detail data is no longer present.
		 */
		void onDataEmpty();

		/**
		 * Whether fragment was already added to activity.
		 */
		boolean isAttached();

		/**
		 * Notifies listeners about data being loaded and view added to
		 * {@link VerticalPageScroller}
		 */
		void onAllItemsLoaded();

		/**
		 * Method to notify listener about another item being loaded (displayed
		 * at.) that can be displayed (e.g. "xx of 10 pages" display or similar)
		 */
		void onNewCurrentItemBeingShown(int itemIndex);

		/**
		 * Method to notify listener about another item being loaded (displayed
		 * at.) that demands additional data to be loaded.
		 */
		void onNewCurrentItemDataLoadNeeded(int itemIndex);

		/**
		 * Method to notify listener about the detail of the current item being
		 * shown.
		 */
		void onCurrentItemNewlyShown(DETAIL detail);

		/**
		 * Method to notify listener about the next detail item being shown.
		 */
		void onNextItem();

		/**
		 * Method to notify listener about the previous detail item being shown.
		 */
		void onPreviousItem();

		/**
		 * Method to notify listener about the item of the given section entry
		 * having been swiped away.
		 */
		void onItemSwipedAway(VerticalScrollItemInterface sectionEntry);

		/**
		 * Method to notify listener about the need of data being loaded.
		 */
		void onNextItemDataLoadNeeded(int position);

		/**
		 * Method to notify listeners about a possible swipe resistance (with or
		 * without leaving the article/detail area).
		 * 
		 * This method gets called on scrolling within the detail page only (= no
		 * swiping to new article).
		 */
		void onDownAvailabilityChanged(boolean available);

		/**
		 * Method to notify listeners about a possible swipe resistance (with or
		 * without leaving the article/detail area).
		 * 
		 * This method gets called on scrolling to next /previous article.
		 */
		void onAvailabilityChanged(boolean toPrev, boolean toNext);

		/** Method for clicks on the big, empty area. */
		void onClick();

		/** Cleanup methods or similar (reference clearing) before destroy. */
		void onPreDestroy();

		/** Resistant scrolling is happening */
		void onScrolling(float scrollPercentage);

		/** Resistant scrolling has finished */
		void onScrollFinished();

		/** Setter for model data */
		void setData(List<SECTION> data, int pendingItemIndex, GujMenuItem menuItem);
	}

	private GujMenuItem menuItem;
	private final boolean KEEP_PREVIOUS_ITEM = false;
	/**
	 * -1 means no index is waiting for initialize().
	 */
	private int pendingItemIndex = -1;

	private final VerticalScrollFragmentHelperInterface<SECTION, DETAIL, DETAIL_HEADER> fragHelperInterface;
	private View rootView;
	private VerticalPageScroller verticalPageScroller;
	/**
	 * Keyed by item index. It holds only loaded details, which are removed as items are swiped
	 * away.
	 */
	private SparseArray<DETAIL> detailData;
	private List<VerticalScrollItemInterface> sectionData;
	/**
	 * Stays -1 until an item is loaded with isFirst set.
	 */
	private int firstItemIndex = -1;
	private SparseArray<View> heroTeasers = new SparseArray<>();
	private String currentFragmentTitle;

	public VerticalScrollFragmentHelper(VerticalScrollFragmentHelperInterface<SECTION, DETAIL, DETAIL_HEADER> fragHelperInterface) {
		this.fragHelperInterface = fragHelperInterface;
	}

	/**
	 * Must run before the other view methods, which use the scroller without a null check.
	 */
	public View initialize(final LayoutInflater inflater, final ViewGroup container) {
		rootView = inflater.inflate(R.layout.fragment_detail, container, false);
		verticalPageScroller = (VerticalPageScroller) rootView.findViewById(R.id.page_scroller);

		verticalPageScroller.setOnItemChangedListener(new VerticalPageScroller.OnItemChangedListener() {
			@Override
			public void onNextItem(boolean toPrev) {
				// Only swipes back are tracked here, and trackResistantSwipe(false) reports
				// SWIPE_UP.
				if (toPrev) {
					trackResistantSwipe(false);
				}

				final int currentItemIndex = verticalPageScroller.getCurrentItemIndex();
				final DETAIL detailData = VerticalScrollFragmentHelper.this.detailData.get(currentItemIndex);

				if (detailData != null) {
					fragHelperInterface.createCompleteViewContent(detailData, currentItemIndex, true);
				}

				trackCurrentItem();
				onNewCurrentItemShownByResistantSwipe(currentItemIndex);
				fragHelperInterface.onNextItem();

				// When the scroller asks for it, the following page is requested. removeItemDetail
				// with toPrev false drops the detail at currentItemIndex - 1.
				if (verticalPageScroller.shouldLoadNextItem()) {
					requestLoadNextItem(currentItemIndex + 1);
					removeItemDetail(currentItemIndex, false);
				}
			}
		});

		verticalPageScroller.setOnScrollStateChangedListener(new VerticalPageScroller.OnScrollStateChangedListener() {
			@Override
			public void onAvailabilityChanged(boolean toPrev, boolean toNext) {
				// Availability changes are dropped while the fragment is not attached.
				if (fragHelperInterface.isAttached()) {
					fragHelperInterface.onAvailabilityChanged(toPrev, toNext);
				}
			}

			@Override
			public void onDownAvailabilityChanged(boolean enabled) {
				if (fragHelperInterface.isAttached()) {
					fragHelperInterface.onDownAvailabilityChanged(enabled);
				}
			}
		});

		verticalPageScroller.setOnScrollingVerticallyListener(new VerticalPageScroller.OnScrollingVerticallyListener() {
			@Override
			public void onScrolling(float percentage) {
				fragHelperInterface.onScrolling(percentage);
			}

			@Override
			public void onScrollFinished() {
				fragHelperInterface.onScrollFinished();
			}
		});

		verticalPageScroller.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragHelperInterface.onClick();
			}
		});

		// Applies an index that setData() stored before the view existed, then resets it to -1 so
		// it is applied only once.
		if (pendingItemIndex >= 0) {
			updateCurrentItem(pendingItemIndex);
			pendingItemIndex = -1;
		}

		return rootView;
	}

	/**
	 * A hero teaser for the current item is applied at once. One for any other position waits in
	 * heroTeasers until that position becomes current.
	 */
	void onNewHeroTeaserCreated(View heroTeaser, int position) {
		if (isCurrentItem(position)) {
			verticalPageScroller.setResistantSwipe(heroTeaser, null, sectionData.get(position).getArticleType() == GujSectionEntry.ArticleType.PHOTO_SHOW, position);
		}
		else {
			heroTeasers.put(position, heroTeaser);
		}
	}

	private void onHeroTeaserNotPresent(int position) {
		// An item swapper already present for this position is left alone. Only otherwise is the
		// resistant swipe cleared to no view.
		if (verticalPageScroller.hasItemSwapper(position)) {
			return;
		}

		verticalPageScroller.setResistantSwipe(null, null, false, position);
	}

	/** Moves forward to the next rich teaser (detail) view. */
	public void animateToNextItem() {
		verticalPageScroller.switchToNext();
	}

	private void onNewCurrentItemShownByResistantSwipe(int itemIndex) {
		final DETAIL detail = detailData.get(itemIndex);
		fragHelperInterface.onNewCurrentItemBeingShown(itemIndex);

		if (detail == null) {
			fragHelperInterface.onNewCurrentItemDataLoadNeeded(itemIndex);
		}
		else {
			fragHelperInterface.onCurrentItemNewlyShown(detail);
		}

		// A waiting hero teaser is applied and then removed, so it is applied only once. Without
		// one, the resistant swipe is reset.
		if (heroTeasers.indexOfKey(itemIndex) >= 0) {
			onNewHeroTeaserCreated(heroTeasers.get(itemIndex), itemIndex);
			heroTeasers.remove(itemIndex);
		}
		else {
			onHeroTeaserNotPresent(itemIndex);
		}

		// Runs the actions stored as tags of the web views in the new current item
		ViewGroup currentItem = verticalPageScroller.getCurrentItem();

		if (currentItem != null) {
			// Runnables stored as WebView tags run every time this item becomes current, not only
			// the first time. The instanceof check already rules out a null tag.
			List<WebView> webViews = new ViewUtilByInstance<WebView>(WebView.class).find(currentItem);

			for (WebView webView : webViews) {
				Object tag = webView.getTag();

				if (tag != null && tag instanceof Runnable) {
					((Runnable) tag).run();
				}
			}
		}
	}

	void onStart() {
		// Does nothing before setData(). Afterwards it re-announces the current detail, if that
		// detail is loaded.
		if (detailData == null) { return; }

		final int currentItemIndex = verticalPageScroller.getCurrentItemIndex();
		final DETAIL item = detailData.get(currentItemIndex);

		if (null != item) {
			fragHelperInterface.onCurrentItemNewlyShown(item);
		}
	}

	private void addMissingTrackingAndNavigationInfo(DETAIL detail, int itemIndex) {
		VerticalScrollItemInterface sectionEntry = sectionData.get(itemIndex);

		detail.setMissingNavigationData(sectionEntry);
		sectionEntry.setMissingTrackingInfo(detail);
	}

	// ================== Getters / setters =====================

	public View getRootView() {
		return rootView;
	}

	/**
	 * Returns the view of the currently shown item, or null if not
	 * initialized yet.
	 */
	public ViewGroup getCurrentItemView() {
		return verticalPageScroller == null ? null : verticalPageScroller.getCurrentItem();
	}

	@Nullable
	public OnDemandLoadingLinearLayout getCurrentOnDemandLoadingLinearLayout() {
		return verticalPageScroller == null ? null : verticalPageScroller.getCurrentOnDemandLoadingLinearLayout();
	}

	@Nullable
	public ViewGroup getViewBySectionDataIndex(int itemIndex) {
		return verticalPageScroller == null ? null : verticalPageScroller.getItem(itemIndex);
	}

	public List<View> getAllRootViews() {
		return verticalPageScroller != null ? verticalPageScroller.getAllItems() : null;
	}

	public VerticalPageScroller getVerticalPageScroller() {
		return verticalPageScroller;
	}

	public void refresh() {
		if (verticalPageScroller == null) { return; }

		// With no data the max index falls back to 0, and the existing pages are not cleared.
		if (sectionData == null || sectionData.size() == 0) {
			verticalPageScroller.setMaxIndex(0);
			fragHelperInterface.onDataEmpty();

			return;
		}

		verticalPageScroller.setMaxIndex(sectionData.size() - 1);
		verticalPageScroller.clear();

		fragHelperInterface.onDataLoadStart(sectionData, verticalPageScroller.getCurrentItemIndex());
	}

	public void setData(List<? extends VerticalScrollItemInterface> sectionData, int pendingItemIndex, GujMenuItem menuItem) {
		this.setMenuItem(menuItem);

		if (this.sectionData == null) {
			this.sectionData = new ArrayList<VerticalScrollItemInterface>();
		}
		else {
			this.sectionData.clear();
		}

		if (this.detailData == null) {
			this.detailData = new SparseArray<DETAIL>(5);
		}
		else {
			this.detailData.clear();
		}

		if (sectionData != null && sectionData.size() > 0) {
			Log.debug("VerticalScrollFragmentHelper - setData() - data size: " + sectionData.size());
			// Dropped entries before the pending one each move it down by one. With
			// pendingItemIndex 3 and entries 0 and 2 dropped, pos ends at 1, the pending entry's
			// place in the filtered list. The comparisons use the original pendingItemIndex, not
			// pos.
			int pos = pendingItemIndex;
			for (int i = 0; i < sectionData.size(); i++) {
				VerticalScrollItemInterface item = sectionData.get(i);

				if (item != null) {
					if (!(item instanceof GujSectionEntry)) {
						this.sectionData.add(item);

						continue;
					}

					LinkUtil linkUtil = AppContext.link();
					GujSectionEntry entry = (GujSectionEntry) item;

					// A GujSectionEntry is kept only if it has a source link, that link is not
					// external and the entry is not a CATEGORY. Other non-null items are kept
					// without checks. Null items never pass here.
					if (linkUtil.getSectionEntrySrc(entry) != null && !AppContext.link().isExternal(
							AppContext.link().getSectionEntrySrc(entry)) && entry.articleType != GujSectionEntry.ArticleType.CATEGORY) {
						this.sectionData.add(item);

						continue;
					}
				}

				// Invalid entries are skipped, the pending index is shifted accordingly
				if (pendingItemIndex > i) {
					pos--;
				}
				else if (pendingItemIndex == i) {
					Log.error("Invalid teaser clicked, position: " + pendingItemIndex);
					this.sectionData.add(item);
				}
			}
			pendingItemIndex = pos;
		}

		Log.debug("VerticalScrollFragmentHelper - setData() - sectionData size: " + this.sectionData.size());
		// Before initialize() there is no scroller, so the index is held and applied at the end of
		// initialize().
		if (verticalPageScroller == null) {
			this.pendingItemIndex = pendingItemIndex;
		}
		else {
			updateCurrentItem(pendingItemIndex);
		}
	}

	private void updateCurrentItem(int index) {
		// The index must be set before refresh(), which passes getCurrentItemIndex() to
		// onDataLoadStart.
		verticalPageScroller.setCurrentItemIndex(index);
		fragHelperInterface.onNewCurrentItemBeingShown(index);
		refresh();
	}

	public void appendData(VerticalScrollItemInterface sectionEntry) {
		// Without prior data, the entry goes through setData() as index 0. Otherwise only the
		// scroller's max index grows, which needs initialize() to have run.
		if (sectionData == null) {
			setData(Collections.singletonList(sectionEntry), 0, menuItem);
		}
		else {
			sectionData.add(sectionEntry);
			verticalPageScroller.setMaxIndex(sectionData.size() - 1);
		}
	}

	/**
	 * Recreates the current item (restoring its scroll position) and the next
	 * item after an orientation change.
	 */
	void reloadOnOrientationChange(boolean scrollOffsetAvailable) {
		// Read before the current item is recreated and reapplied after it.
		float scrollPercentage = verticalPageScroller.getScrollPercentage();
		Log.debug("VerticalPageScroller: scrollByFlingWithinItem on orientation change: " + scrollPercentage);

		int itemIndex = verticalPageScroller.getCurrentItemIndex();
		final DETAIL detail = detailData.get(itemIndex);

		if (detail != null) {
			// With allowPreload false and skipTracking true, the rotation is neither tracked again
			// nor requests the next item again. The next item is rebuilt below from what is
			// already held.
			onCurrentItemLoaded(detail, itemIndex, false, true, true);
			verticalPageScroller.setScroll(scrollPercentage);
		}

		final int size = sectionData.size();

		if (size <= 1) { return; }

		final int nextItemIndex = itemIndex + 1;

		if (nextItemIndex < size) {
			// With a scroll offset, the stored next detail is reused if it is loaded. Otherwise a
			// header built from the section entry alone is added.
			if (scrollOffsetAvailable) {
				DETAIL nextDetail = detailData.get(nextItemIndex);

				if (nextDetail != null) {
					onEdgeItemLoaded(nextDetail, nextItemIndex);
				}
			}
			else {
				loadEdgeItemFromSectionData(nextItemIndex);
			}
		}
	}

	public GujMenuItem getMenuItem() {
		return menuItem;
	}

	public void setMenuItem(GujMenuItem menuItem) {
		// The argument is assigned first, so when clone() throws, the original reference stays in
		// place. Null is stored without cloning.
		this.menuItem = menuItem;
		if (menuItem == null) {
			return;
		}
		try {
			this.menuItem = (GujMenuItem) menuItem.clone();
		} catch (CloneNotSupportedException e) {
			Log.error(e);
		}
	}

	VerticalScrollItemInterface getNextItem(int pos) {
		if (pos + 1 < sectionData.size()) {
			return sectionData.get(pos + 1);
		}

		return null;
	}

	public int getNextItemIndex() {
		int nextItemIndex = verticalPageScroller.getCurrentItemIndex() + 1;
		// At the last entry the current index is returned. With 5 entries and current index 4, the
		// result is 4.
		nextItemIndex = nextItemIndex < sectionData.size() ? nextItemIndex : verticalPageScroller.getCurrentItemIndex();

		return nextItemIndex;
	}

	public int getCurrentItemIndex() {
		return verticalPageScroller.getCurrentItemIndex();
	}

	public VerticalScrollItemInterface getCurrentItem() {
		int index = verticalPageScroller.getCurrentItemIndex();
		if (index >= 0 && index < sectionData.size()) { return sectionData.get(index); }

		return null;
	}

	public VerticalScrollItemInterface getItem(int index) {
		if (index >= 0 && index < sectionData.size()) { return sectionData.get(index); }

		return null;
	}

	// ======================= New structure =================

	/** Sets and displays the current detail view item. */
	public void onCurrentItemLoaded(final DETAIL item, int itemIndex) {
		onCurrentItemLoaded(item, itemIndex, true, true, false);
	}

	public void setCurrentItem(final ViewGroup newCurrentView, GujSectionEntry.ArticleType articleType) {
		verticalPageScroller.setCurrentItem(newCurrentView, articleType);
	}

	/** Sets and displays the current detail view item. */
	void onCurrentItemLoaded(final DETAIL detail, final int itemIndex, final boolean allowPreload, final boolean isFirst, final boolean skipTracking) {
		Log.debug("VerticalScrollFragmentHelper - onCurrentItemLoaded(), itemIndex: " + itemIndex + ", isFirst: " + isFirst);

		if (isFirst) {
			firstItemIndex = itemIndex;
		}

		// Runs before tracking, so the detail already carries the section entry's navigation data.
		addMissingTrackingAndNavigationInfo(detail, itemIndex);

		if (!skipTracking) {
			trackCurrentItem(detail);
		}

		storeItemDetail(itemIndex, detail);

		final ViewGroup currentItem = fragHelperInterface.createCompleteViewContent(detail, itemIndex, true);

		if (isFirst) {
			onFirstCurrentItemLoaded(currentItem, itemIndex, allowPreload);
		}

		fragHelperInterface.onCurrentItemNewlyShown(detail);
		verticalPageScroller.notifyOnPageShown(itemIndex);
	}

	/**
	 * Sets the necessary data for the first item to be loaded as the current
	 * one.
	 */
	private void onFirstCurrentItemLoaded(final ViewGroup currentItemView, final int itemIndex, boolean allowPreload) {
		setCurrentItem(currentItemView, sectionData.get(itemIndex).getArticleType());
		fragHelperInterface.onAllItemsLoaded();

		// Preloads only when a following entry exists. With 5 entries, itemIndex 4 requests
		// nothing.
		if (allowPreload && itemIndex < sectionData.size() - 1) {
			requestLoadNextItem(itemIndex + 1);
		}
	}

	/** Loads off pages (not the first/shown one when first opening the page). */
	public void onEdgeItemLoaded(final DETAIL item, int itemIndex) {
		addMissingTrackingAndNavigationInfo(item, itemIndex);
		storeItemDetail(itemIndex, item);

		// The full view is built only if this item has become current in the meantime. Any other
		// edge item gets just its header.
		final boolean doCreateCompleteView = verticalPageScroller.getCurrentItemIndex() == itemIndex;
		final ViewGroup edgeItemView;

		if (doCreateCompleteView) {
			edgeItemView = fragHelperInterface.createCompleteViewContent(item, itemIndex, true);
		}
		else {
			edgeItemView = fragHelperInterface.createHeaderViewContent((DETAIL_HEADER) item, itemIndex, false);
		}

		addEdgeView(edgeItemView, itemIndex);
	}

	private void addEdgeView(ViewGroup edgeItemView, int itemIndex) {
		verticalPageScroller.appendItem(edgeItemView, itemIndex, sectionData.get(itemIndex).getArticleType());
	}

	/** Loads off pages (not the first/shown one when first opening the page). */
	private void loadEdgeItemFromSectionData(int nextItemIndex) {
		// SECTION entries also implement DetailHeaderInterface, which this cast relies on. Being a
		// cast to a type variable, it is not checked at runtime here.
		final DETAIL_HEADER headerData = (DETAIL_HEADER) (sectionData.get(nextItemIndex));

		if (headerData != null) {
			final ViewGroup edgeHeader = fragHelperInterface.createHeaderViewContent(headerData, nextItemIndex, false);
			addEdgeView(edgeHeader, nextItemIndex);
		}
	}

	/** Requests more data (to be loaded on the detail page). */
	private void requestLoadNextItem(int itemIndex) {
		// The empty placeholder page is added before the data request, so the page exists when
		// onEdgeItemLoaded appends its view. itemIndex must be below sectionData.size().
		verticalPageScroller.addEmptyDetailPage(itemIndex, sectionData.get(itemIndex).getArticleType());
		fragHelperInterface.onNextItemDataLoadNeeded(itemIndex);
	}

	private void removeItemDetail(int itemIndex, boolean toPrev) {
		// With itemIndex 4, toPrev false removes 3 and toPrev true removes 5. KEEP_PREVIOUS_ITEM
		// is always false, so onItemSwipedAway fires whenever removeIndex lies within sectionData.
		// The stored detail is removed either way, which does nothing for a key that isn't there.
		final int removeIndex = toPrev ? itemIndex + 1 : itemIndex - 1;

		if (!KEEP_PREVIOUS_ITEM && removeIndex > -1 && removeIndex < sectionData.size()) {
			fragHelperInterface.onItemSwipedAway(sectionData.get(removeIndex));
		}

		detailData.remove(removeIndex);
	}

	private void storeItemDetail(int itemIndex, DETAIL detail) {
		detailData.put(itemIndex, detail);
	}

	String getCurrentItemFullHeadline() {
		if (verticalPageScroller == null) { return null; }

		final VerticalScrollItemInterface currentItem = sectionData.get(verticalPageScroller.getCurrentItemIndex());

		// The composed teaser and headline are preferred. Only when both are null is the last
		// tracked title used, or "" if there is none.
		if (currentItem.getTeaser() != null || currentItem.getHeadline() != null) { return composeHeadline(currentItem.getTeaser(), currentItem.getHeadline()); }

		return currentFragmentTitle == null ? "" : currentFragmentTitle;
	}

	private String composeHeadline(String teaser, String headline) {
		// Teaser "A" and headline "B" give "A: B". A null teaser gives "B", and both null give "".
		if (headline != null) {
			teaser = teaser == null ? headline : teaser + ": " + headline;
		}

		if (teaser == null) {
			teaser = "";
		}

		return teaser;
	}

	// ========== Tracking ==============

	private void trackCurrentItem(DetailHeaderInterface currentItem) {
		// The title is stored before the completeness check, so getCurrentItemFullHeadline() can
		// fall back to it even when nothing is tracked.
		currentFragmentTitle = currentItem.getTrackableName();

		if (!currentItem.hasCompleteTrackingInfo()) { return; }

		// Videos send IOL only when video IOL tracking is enabled, and GA always. Other types use
		// track().
		if (currentItem.getArticleType() == GujSectionEntry.ArticleType.VIDEO) {
			if (AppContext.iol().trackVideoViewAppeared()) {
				currentItem.trackIol();
			}

			currentItem.trackGa();
		}
		else {
			currentItem.track();
		}
	}

	/** Tracks appearance of rich teaser, iol only for article videos. */
	void trackCurrentItem() {
		if (verticalPageScroller == null || sectionData == null) { return; }

		final int itemIndex = verticalPageScroller.getCurrentItemIndex();
		final VerticalScrollItemInterface item = sectionData.get(itemIndex);

		if (item != null) {
			// Every entry is cast to DetailHeaderInterface. An entry that does not implement it
			// throws ClassCastException.
			trackCurrentItem((DetailHeaderInterface) item);
		}
	}

	private void trackResistantSwipe(boolean toNext) {
		AppContext.ga().navigation(toNext ? GA.NavigationEvent.SWIPE_DOWN : GA.NavigationEvent.SWIPE_UP, getCurrentItemFullHeadline());
	}

	// ====================== View manipulation ================

	/**
	 * Scrolls within the current item to the given pxScrolled value (unless it
	 * is -1) and disables scrolling on the detail view.
	 */
	void disableScrolling(int pxScrolled, boolean animate) {
		if (pxScrolled != -1) {
			verticalPageScroller.scrollToWithinCurrentItem(pxScrolled);
		}

		verticalPageScroller.disableScrolling(animate);
		verticalPageScroller.updateHeights();
	}

	/**
	 * Scrolls within the current item to the given pxScrolled value (unless it
	 * is -1) and enables scrolling on the detail view.
	 */
	void enableScrolling(int pxScrolled) {
		if (pxScrolled != -1) {
			verticalPageScroller.scrollToWithinCurrentItem(pxScrolled);
		}

		verticalPageScroller.enableScrolling();
		verticalPageScroller.updateHeights();
	}

	/** Scrolls within the current item to the given pxScrolled value. */
	void updateScrollPosition(int pxScrolled) {
		verticalPageScroller.scrollToWithinCurrentItem(pxScrolled);
	}

	public void setResistantSwipeEnabled(boolean enabled) {
		verticalPageScroller.setResistantSwipeEnabled(enabled);
	}

	public void updateHeights() {
		verticalPageScroller.updateHeights();
	}

	public void updateHeights(boolean applyOverscroll) {
		if (applyOverscroll) {
			verticalPageScroller.updateHeightsWithPossibleOverscroll();
		}
		else {
			verticalPageScroller.updateHeights();
		}
	}

	public void addPageLifeCycleListener(int pageIdentifier, VerticalPageScroller.PageLifeCycleInterface pageLifeCycleListener) {
		verticalPageScroller.addPageLifeCycleListener(pageIdentifier, pageLifeCycleListener);
	}

	public void addOnPageScrollEventListener(OnPageScrollEventListener onPageScrollEventListener) {
		verticalPageScroller.addOnPageScrollEventListener(onPageScrollEventListener);
	}

	public void removeOnPageScrollEventListener(OnPageScrollEventListener onPageScrollEventListener) {
		verticalPageScroller.removeOnPageScrollEventListener(onPageScrollEventListener);
	}

	void setOnViewRemovedListener(VerticalPageScroller.OnViewRemovedListener listener) {
		verticalPageScroller.setOnViewRemoveListener(listener);
	}

	public void addScrollableChild(VerticalPageScroller.ScrollableChildListener scrollableChildListener) {
		verticalPageScroller.addScrollableChild(scrollableChildListener);
	}

	public void removeScrollableChild(VerticalPageScroller.ScrollableChildListener scrollableChildListener) {
		verticalPageScroller.removeScrollableChild(scrollableChildListener);
	}

	// ====================== Condition checks ==================

	public boolean isNextItem(int itemIndex) {
		return itemIndex == verticalPageScroller.getCurrentItemIndex() + 1;
	}

	public boolean isCurrentItem(int itemIndex) {
		return itemIndex == verticalPageScroller.getCurrentItemIndex();
	}

	public boolean isFirstItem(int itemIndex) {
		return itemIndex == firstItemIndex;
	}

	boolean isLastItem(int itemIndex) {
		return itemIndex == sectionData.size() - 1;
	}

	// ====================== Cleanup ===========================

	void clearItems() {
		verticalPageScroller.clear();
	}
}
