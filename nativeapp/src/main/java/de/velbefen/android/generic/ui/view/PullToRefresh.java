/*
 * A pull-to-refresh layout that delegates the scroll-up check to an attached child and, when that
 * child's answer flips from true to false, flags the inherited start position for reset.
 */
package de.velbefen.android.generic.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import de.velbefen.android.generic.ui.view.SwipeRefreshLayoutLegacy.SwipeRefreshLayoutLegacy;

public class PullToRefresh extends SwipeRefreshLayoutLegacy
{
	private PullToRefreshScrollingChildInterface scrollingChild;
	
	public PullToRefresh(Context context)
	{
		super(context);
	}

	public PullToRefresh(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public void setScrollingChild(PullToRefreshScrollingChildInterface scrollingChild)
	{
		this.scrollingChild = scrollingChild;
	}
	
	private boolean lastTimeCouldChildScrollUp;

	@Override
	public boolean canChildScrollUp()
	{
		// With no child attached this reports true, so the layout always treats the content as
		// still scrollable.
		final boolean couldChildScrollUp = this.scrollingChild == null || this.scrollingChild.canChildScrollUp();
		
		// we are scrolling in out children, but even if maybe there must scroll in our parents. So we need to reset a interning parameter
		if (!couldChildScrollUp && this.lastTimeCouldChildScrollUp)
		{
			this.lastTimeCouldChildScrollUp = false;
			// Only the true-to-false transition sets the flag, so consecutive false answers don't
			// raise it again.
			this.pendingResetStartY = true;
		}
		this.lastTimeCouldChildScrollUp = couldChildScrollUp;
		
		return couldChildScrollUp;
	}
	
	public void resetPullToRefreshDownMotionEvent(float mStartY)
	{
		// Writes the inherited drag start Y directly from the caller's value.
		this.mStartY = mStartY;
	}
	
	
	public static interface PullToRefreshScrollingChildInterface
	{
		public boolean canChildScrollUp();
	}
}
