/*
 * Loads the OnDemandLoadingView children of a vertical layout lazily as scrolling brings them near
 * the screen, and unloads children that drift far away. The scroller reports scroll deltas through
 * onScrolling. The first load request, from scrolling or checkChildViewsShouldLoad, loads up to
 * the first five children. Only once each of those has been laid out does the loaded window
 * firstViewLoaded..lastViewLoaded start to grow or shrink. Scrolling down extends lastViewLoaded
 * and may drop children at the top; scrolling up extends firstViewLoaded and may drop children at
 * the bottom, with every distance measured in multiples of the display height. Children that are
 * not OnDemandLoadingView count as already loaded.
 */
package de.qualatra.android.generic.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.ui.view.verticalPageScroller.VerticalPageScroller;
import de.velbefen.android.generic.util.Log;
import de.velbefen.android.generic.util.ViewUtil;

public class OnDemandLoadingLinearLayout extends LinearLayout implements VerticalPageScroller.OnScrollingVerticallyListener {

	private static final String TAG = OnDemandLoadingLinearLayout.class.getSimpleName() + ": ";
	/**
	 * Not constant: loadInitialViews clamps it to the child count, so with three children it
	 * becomes 3 and the initial phase ends after three children are counted.
	 */
	private int INITIAL_LOAD_VIEW_COUNT = 5;
	/**
	 * Read once at construction; every near and far threshold below is a multiple of it.
	 */
	private int displayHeight;
	/**
	 * Index range of children treated as loaded; lastViewLoaded is -1 until a child has been
	 * counted, and both edges move either way as children load and unload.
	 */
	private int firstViewLoaded = 0;
	private int lastViewLoaded = -1;
	/**
	 * Counts initial children that are not lazy or have finished a layout pass; scroll-driven
	 * loading waits until it reaches INITIAL_LOAD_VIEW_COUNT.
	 */
	private int initialItemsLoadedCount;
	private boolean initialLoadDone;
	
	public OnDemandLoadingLinearLayout(Context context) {
		super(context);
		init();
	}

	public OnDemandLoadingLinearLayout(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public OnDemandLoadingLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	@TargetApi(21)
	public OnDemandLoadingLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}
	
	private void init() {
		displayHeight = AppContext.getDisplayHeight();
	}
	
	@Override
	public void onScrolling(float dY) {
		// A negative dY maps to UP; zero or positive maps to DOWN.
		loadViewsConditionally(dY < 0 ? ScrollDirection.UP : ScrollDirection.DOWN);
	}
	
	@Override
	public void onScrollFinished() {
	}

	public void onColoursChanged() {
		// Only children inside the loaded window are notified; children outside it are skipped.
		for (int i = firstViewLoaded; i <= lastViewLoaded; i++) {
			View view = getChildAt(i);
			if (view instanceof OnDemandLoadingView) {
				((OnDemandLoadingView)view).onColourChange();
			}
		}
	}
	
	/**
	 * Checks in both directions without unloading anything; the first call starts the initial load
	 * instead.
	 */
	public void checkChildViewsShouldLoad() {
		loadViewsConditionally(ScrollDirection.NO_PARTICULAR);
	}

	/**
	 * Scans from index 0 for the child whose link-anchor tag equals anchorName. If any lazy child
	 * before it is neither loaded nor loading, every child up to and including the anchor is
	 * loaded at once, and the result is built with false; otherwise it is built with true. Two
	 * delayed downward passes, after 1200 and 1400 ms, load whatever has come near the screen by
	 * then. When no child matches, a no-scroll result is returned.
	 */
	@NonNull
	public VerticalPageScroller.ScrollToView getViewToScrollToByTagAndLoadPrevious(@NonNull String anchorName) {
		boolean allPreviousLoaded = true;
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (anchorName.equals(view.getTag(R.id.tag_link_anchor))) {
				//preload previous before requested one if not loaded
				if (!allPreviousLoaded) {
					// Loads from lastViewLoaded+1 through i regardless of how far off screen those
					// children are.
					loadViewsUntilIndexIncluding(i);
				}
				//preload next after it
				postDelayed(() -> loadViewsConditionally(ScrollDirection.DOWN), 1200);
				postDelayed(() -> loadViewsConditionally(ScrollDirection.DOWN), 1400);
				//conditional scrolling on whether preceding views already loaded
				return VerticalPageScroller.ScrollToView.getWillScroll(view, allPreviousLoaded);
			} else if (view instanceof OnDemandLoadingView && !((OnDemandLoadingView)view).isLoadedOrLoading()) {
				allPreviousLoaded = false;
			}
		}
		return VerticalPageScroller.ScrollToView.getNoScroll();
	}

	/**
	 * NO_PARTICULAR (0) passes both direction checks and loads up and down; UP (-1) runs only the
	 * upward pass and DOWN (1) only the downward pass. Unloading happens only for an explicit UP
	 * or DOWN, and only on the side away from the scroll.
	 */
	private void loadViewsConditionally(ScrollDirection scrollDirection) {
		//first call loads the initial views, nothing more until all initial views are loaded
		if (!initialLoadDone) {
			initialLoadDone = true;
			loadInitialViews();
		} else if (initialItemsLoadedCount >= INITIAL_LOAD_VIEW_COUNT) {
			if (scrollDirection.getDirection() <= 0) {
				loadPreviousViewsIfVisible(scrollDirection ==ScrollDirection.UP);
			}
			if (scrollDirection.getDirection() >= 0) {
				loadNextViewsIfVisible(scrollDirection == ScrollDirection.DOWN);
			}
		}
	}

	private void loadInitialViews() {
		INITIAL_LOAD_VIEW_COUNT = Math.min(INITIAL_LOAD_VIEW_COUNT, getChildCount());
		for (int i = 0; i < INITIAL_LOAD_VIEW_COUNT; i++) {
			final View child = getChildAt(i);
			if (child instanceof OnDemandLoadingView) {
				//count the view as loaded once it has been laid out
				child.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						onViewLaidOut((OnDemandLoadingView)child, this);
					}
				});
				((OnDemandLoadingView)child).load();
			} else {
				// Children that are not lazy count at once, since they have nothing to load.
				initialItemsLoadedCount++;
			}
		}
		// Reached here only when all initial children are non-lazy; the false means no further
		// children are loaded in this call.
		if (initialItemsLoadedCount >= INITIAL_LOAD_VIEW_COUNT) {
			onAllInitialViewsLoaded(initialItemsLoadedCount, false);
		}
	}

	/**
	 * Walks forward from lastViewLoaded+1. It moves lastViewLoaded over children that are not lazy
	 * or are already loaded, and it loads lazy children whose top is within two display heights.
	 * It stops at the first lazy child further down. With a display of 1000 px, a child at y=1900
	 * loads and a child at y=2100 stops the walk.
	 */
	private void loadNextViewsIfVisible(boolean unloadFarViews) {
		for (int i = lastViewLoaded + 1; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (!(view instanceof OnDemandLoadingView)) {
				lastViewLoaded = i;
			} else {
				final OnDemandLoadingView loadingView = (OnDemandLoadingView) view;
				if (loadingView.isLoaded()) {
					lastViewLoaded = i;
				} else if (isNextViewVisibleOrCloseToIt(view)) {
					loadNextChildView(loadingView, i);
				} else {
					break;
				}
			}
		}
		if (unloadFarViews) {
			// Stops before lastViewLoaded, so the last loaded child is never dropped here.
			for (int i = firstViewLoaded; i < lastViewLoaded; i++) {
				if (isPreviousViewTooFar(i)) {
					View view = getChildAt(i);
					if (view instanceof OnDemandLoadingView) {
						OnDemandLoadingView loadingView = (OnDemandLoadingView) view;
						if (loadingView.canUnload()) {
							loadingView.unload();
							Log.debug(TAG + "unload view on pos: " + i);
						}
					}
					// The window edge moves past the child even when it cannot unload or is not
					// lazy.
					firstViewLoaded = i + 1;
				} else {
					return;
				}
			}
		}
	}

	/**
	 * Walks backward from firstViewLoaded-1 while a child's bottom, taken as its successor's top,
	 * lies below -1.5 display heights (above -1500 px for a 1000 px display). Lazy children are
	 * loaded or absorbed into the window, but non-lazy children do not move firstViewLoaded. The
	 * unload pass then trims the bottom down to, but not including, firstViewLoaded.
	 */
	private void loadPreviousViewsIfVisible(boolean unloadFarViews) {
		if (firstViewLoaded > 0) {
			for (int i = firstViewLoaded - 1; i >= 0 && isPreviousViewVisibleOrCloseToIt(i); i--) {
				View view = getChildAt(i);
				if (view instanceof OnDemandLoadingView) {
					OnDemandLoadingView loadingView = (OnDemandLoadingView) view;
					if (loadingView.isLoadedOrLoading()) {
						firstViewLoaded = i;
					} else {
						loadPreviousChildView(loadingView, i);
					}
				}
			}
		}
		if (unloadFarViews) {
			for (int i = lastViewLoaded; i > firstViewLoaded; i--) {
				View view = getChildAt(i);
				// A null child means the index is past the current child count, so the window just
				// shrinks.
				if (view == null) {
					lastViewLoaded = i - 1;
				} else {
					if (isNextViewTooFar(view)) {
						if (view instanceof OnDemandLoadingView) {
							OnDemandLoadingView loadingView = (OnDemandLoadingView) view;
							if (loadingView.canUnload()) {
								loadingView.unload();
								Log.debug(TAG + "unload view on pos: " + i);
							}
						}
						lastViewLoaded = i - 1;
					} else {
						return;
					}
				}
			}
		}
	}
	
	/**
	 * Loads every lazy child from lastViewLoaded+1 through the given index. Non-lazy children are
	 * skipped without moving lastViewLoaded.
	 */
	private void loadViewsUntilIndexIncluding(int tillIndexIncluding) {
		for (int i = lastViewLoaded + 1; i < getChildCount(); i++) {
			if (i > tillIndexIncluding) {
				break;
			}
			View view = getChildAt(i);
			if (view instanceof OnDemandLoadingView) {
				final OnDemandLoadingView loadingView = (OnDemandLoadingView) view;
				loadNextChildView(loadingView, i);
			}
		}
	}

	/**
	 * Each of these two helpers moves its window edge to pos even if load was a no-op because the
	 * view was already loading.
	 */
	private void loadNextChildView(OnDemandLoadingView view, int pos) {
		view.load();
		Log.debug(TAG + "load view on pos: " + pos);
		lastViewLoaded = pos;
	}

	private void loadPreviousChildView(OnDemandLoadingView view, int pos) {
		view.load();
		Log.debug(TAG + "load view on pos: " + pos);
		firstViewLoaded = pos;
	}

	/**
	 * Removing the listener makes each initial child count once. The isAlive check is needed
	 * because ViewTreeObserver throws IllegalStateException when it is used after it has died.
	 */
	private void onViewLaidOut(@NonNull OnDemandLoadingView view, @NonNull ViewTreeObserver.OnGlobalLayoutListener layoutListener) {
		final ViewTreeObserver observer = view.getViewTreeObserver();
		if (observer.isAlive()) {
			observer.removeOnGlobalLayoutListener(layoutListener);
		}
		initialItemsLoadedCount++;
		if (initialItemsLoadedCount >= INITIAL_LOAD_VIEW_COUNT) {
            onAllInitialViewsLoaded(initialItemsLoadedCount, true);
		}
	}
    
	/**
	 * Assumes the counted initial children are indices 0..count-1; with true it runs a downward
	 * pass that does not unload.
	 */
	private void onAllInitialViewsLoaded(int loadedViewsCount, boolean checkVisibilityConditions) {
		lastViewLoaded = loadedViewsCount - 1;
		if (checkVisibilityConditions) {
			loadNextViewsIfVisible(false);
		}
	}

	private boolean isNextViewVisibleOrCloseToIt(View nextView) {
		int posInWindow = getPositionOnScreen(nextView);
		return posInWindow < displayHeight * 2;
	}
	
	/**
	 * Uses strict comparisons on both helpers, so a child exactly at two display heights is
	 * neither near nor too far.
	 */
	private boolean isNextViewTooFar(View nextView) {
		int posInWindow = getPositionOnScreen(nextView);
		return posInWindow > displayHeight * 2;
	}
	
	private boolean isPreviousViewVisibleOrCloseToIt(int pos) {
		//the position of the following view marks the bottom of this one
		if (pos >= getChildCount() - 1) {
			return true;
		}
		final View nextView = getChildAt(pos + 1);
		int posInWindow = getPositionOnScreen(nextView);
		// Parsed as (-displayHeight*3)/2, so 1000 gives -1500.
		return posInWindow > - displayHeight * 3/2;
	}

	private boolean isPreviousViewTooFar(int pos) {
		//the position of the following view marks the bottom of this one
		if (pos >= getChildCount() - 1) {
			return false;
		}
		final View nextView = getChildAt(pos + 1);
		int posInWindow = getPositionOnScreen(nextView);
		return posInWindow < - displayHeight * 3/2;
	}

	private int getPositionOnScreen(View view) {
		// Uses the y element of the window location, so the thresholds are in window pixels.
		return ViewUtil.getLocationInWindow(view)[1];
	}

	/**
	 * The codes are only compared with zero in loadViewsConditionally.
	 */
	private enum ScrollDirection {
		UP(-1), NO_PARTICULAR(0), DOWN(1);

		private int direction;

		ScrollDirection(int directionCode) {
			this.direction = directionCode;
		}

		private int getDirection() {return direction;}
	}
}
