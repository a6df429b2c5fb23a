package de.velbefen.android.generic.ui.view.SwipeRefreshLayoutLegacy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh layout whose pull is measured from mStartY. Subclasses move that start, e.g. when
 * a nested list reaches its top during the gesture, so the pull begins there instead of at the
 * first touch: either by setting mStartY or by setting pendingResetStartY, which takes the y of
 * the next move event. Its OnRefreshListener is SwipeRefreshLayout.OnRefreshListener.
 */
public class SwipeRefreshLayoutLegacy extends SwipeRefreshLayout {

	/**
	 * y from which the current pull is measured.
	 */
	protected float mStartY;
	/**
	 * When true, the next move event becomes the start of the pull.
	 */
	protected boolean pendingResetStartY;

	/**
	 * The start the layout currently measures from.
	 */
	private float appliedStartY;

	public SwipeRefreshLayoutLegacy(Context context) {
		super(context);
	}

	public SwipeRefreshLayoutLegacy(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mStartY = ev.getY();
				appliedStartY = mStartY;
				pendingResetStartY = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (pendingResetStartY) {
					pendingResetStartY = false;
					mStartY = ev.getY();
				}
				if (mStartY != appliedStartY) {
					restartPullAt(ev, mStartY);
				}
				break;
			default:
				break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * Lets the layout take y as the touch-down point of the running gesture.
	 */
	private void restartPullAt(MotionEvent ev, float y) {
		MotionEvent down = MotionEvent.obtain(ev.getDownTime(), ev.getEventTime(), MotionEvent.ACTION_DOWN,
				ev.getX(), y, ev.getMetaState());
		super.onInterceptTouchEvent(down);
		down.recycle();
		appliedStartY = y;
	}
}
