/*
 * Callbacks through which a swapper makes its host relayout heights, toggle scrolling and advance
 * items.
 */
package de.qualatra.android.generic.ui.view.verticalPageScroller;

public interface ItemSwapperListener {
	void updateHeights();

	void updateHeightsWithOffset(int offset);

	void enableScroll();

	void disableScroll();

	void moveToNext(Runnable runAfterMoving);

	void swapperItemResizedToInitialState();
}
