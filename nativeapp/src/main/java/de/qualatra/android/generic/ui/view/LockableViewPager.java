package de.qualatra.android.generic.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import de.qualatra.android.generic.adapters.SternFragmentPagerAdapter;
import de.qualatra.android.generic.ui.SwipingEnabledHelper;
import de.velbefen.android.generic.util.Log;

/**
 * a ViewPager that can enable or disable paging
 */
public class LockableViewPager extends ViewPager {

	private SwipingEnabledHelper swipingHelper = new SwipingEnabledHelper();
	private SternFragmentPagerAdapter adapter;

	public LockableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LockableViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While swiping is disabled, touches are neither intercepted nor consumed, so they stay
		// with the children.
		return swipingHelper.swipingEnabled() && super.onInterceptTouchEvent(event);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return swipingHelper.swipingEnabled() && super.onTouchEvent(event);
	}

	/**
	 * sets swiping enabled or disabled
	 * 
	 * @param enabled
	 *            true if swiping should be enabled, false if disabled
	 */
	public void setSwipingEnabled(final boolean enabled) {
		swipingHelper.setSwipingEnabled(enabled);
	}

	/**
	 * sets swiping enabled or disabled after a delay
	 * 
	 * @param enabled
	 *            true if swiping should be enabled, false if disabled
	 * @param msDelay
	 *            delay in milliseconds
	 */
	public void setSwipingEnabled(final boolean enabled, int msDelay) {
		swipingHelper.setSwipingEnabled(enabled, msDelay);
	}

	/**
	 * Adapters passed here are not stored, so fixTransition does nothing for them. Which overload
	 * runs depends on the argument's static type.
	 */
	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
	}

	public void setAdapter(SternFragmentPagerAdapter adapter) {
		super.setAdapter(adapter);
		// Kept only so that fixTransition can look up the current page's fragment.
		this.adapter = adapter;
	}

	/**
	 * scrolls back to the left edge of the current page's view if the scroll position is off
	 */
	public void fixTransition() {
		if (adapter != null) {
			int currentItem = getCurrentItem();
			Fragment fragment = adapter.getItem(currentItem);
			// -1 marks "no view found"; in that case nothing is scrolled.
			int targetLeft = -1;
			if (fragment != null) {
				View view = fragment.getView();
				if (view != null) {
					targetLeft = view.getLeft();
				}
			}
			if (targetLeft != -1 && getScrollX() != targetLeft) {
				Log.debug("ViewPager - fix transition from: " + getScrollX() + ", to: " + targetLeft);
				// Only the horizontal offset is corrected; the vertical scroll is kept.
				scrollTo(targetLeft, getScrollY());
			}
		}
	}
}
