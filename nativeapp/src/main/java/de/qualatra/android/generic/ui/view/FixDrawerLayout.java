/*
 * Wraps DrawerLayout so that its content is always measured at exact sizes. While a child has
 * disallowed interception, that block is lifted for the length of each multi-pointer event
 * dispatch and restored afterwards, so the drawer still sees such events.
 */
package de.qualatra.android.generic.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.drawerlayout.widget.DrawerLayout;

public class FixDrawerLayout extends DrawerLayout {
    /**
     * Mirrors the last value passed to requestDisallowInterceptTouchEvent.
     */
    private boolean mIsDisallowIntercept = false;

    public FixDrawerLayout(Context context) {
        super(context);
    }

    public FixDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Any incoming spec becomes EXACTLY at the same size, e.g. AT_MOST 1080 is measured as EXACTLY
     * 1080.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // always measure with exact sizes
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY));
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // remember the flag for dispatchTouchEvent
        mIsDisallowIntercept = disallowIntercept;
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    /**
     * For multi touch events, interception is temporarily allowed while dispatching.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int pointerCount = ev.getPointerCount();
        // Re-blocking after dispatch keeps the child's request in force for later single-pointer
        // events.
        if (pointerCount > 1 && mIsDisallowIntercept) {
            requestDisallowInterceptTouchEvent(false);
            boolean handled = super.dispatchTouchEvent(ev);
            requestDisallowInterceptTouchEvent(true);
            return handled;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }
}
