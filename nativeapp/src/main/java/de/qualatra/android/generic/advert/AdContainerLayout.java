/*
 * Holds ad views so that the most recently added child is the only visible one, destroys ad views
 * when all children are removed, and lets callers load the first ad view it finds. Every addView
 * overload funnels into hideOtherChildren, which hides older children and removes those beyond the
 * first two slots. Each layout pass refreshes a weakly held scroll helper's heights and notifies
 * the shown-listener. An ACTION_UP seen while intercepting sets the shared clicked flag in
 * AdvertUtil, and destructor hides the container and drops the helper reference.
 */
package de.qualatra.android.generic.advert;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import de.qualatra.android.generic.VerticalScrollFragmentHelper;
import de.qualatra.ems.mobile.sdk.views.GuJEMSAdView;

import java.lang.ref.WeakReference;

/**
 * This view is responsible to keep all ad view life cycles inside it's own
 * frame.
 */
public class AdContainerLayout extends RelativeLayout {

    /**
     * Weak so this view does not keep the helper alive; get() may return null once it is
     * collected.
     */
    private WeakReference<VerticalScrollFragmentHelper> fragHelper;

    private OnAdShownListener onAdShownListener;

    public interface OnAdShownListener {
        void onAdShown();
    }

    public AdContainerLayout(final Context context, OnAdShownListener onAdShownListener) {
        super(context);
        this.onAdShownListener = onAdShownListener;
    }

    @Override
    public void addView(final View child) {
        super.addView(child);
        hideOtherChildren(child);
    }

    @Override
    public void addView(final View child, final int index) {
        // An index above the child count skips the insertion, but the following call still hides
        // every existing child.
        if (index <= getChildCount()) {
            super.addView(child, index);
        }
        hideOtherChildren(child);
    }

    @Override
    public void addView(final View child, final int index, final ViewGroup.LayoutParams params) {
        if (index <= getChildCount()) {
            super.addView(child, index, params);
        }
        hideOtherChildren(child);
    }

    @Override
    public void addView(final View child, final ViewGroup.LayoutParams params) {
        super.addView(child, params);
        hideOtherChildren(child);
    }

    @Override
    public void addView(final View child, final int width, final int height) {
        super.addView(child, width, height);
        hideOtherChildren(child);
    }

    /**
     * Tells the ad view to load the ad.
     */
    public void load() {
        // Nothing loads while an interstitial is open.
        if (AdvertUtil.interstitialOpen) {
            return;
        }
        // Searches the direct children and then one level of nested groups, loading only the first
        // ad view found; both the break and the return end the search.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof GuJEMSAdView) {
                ((GuJEMSAdView) child).load();
                break;
            } else if (child instanceof ViewGroup) {
                ViewGroup childGroup = (ViewGroup) child;
                if (childGroup.getChildCount() > 0) {
                    for (int j = 0; j < childGroup.getChildCount(); j++) {
                        View subChild = childGroup.getChildAt(j);
                        if (subChild instanceof GuJEMSAdView) {
                            ((GuJEMSAdView) subChild).load();
                            return;
                        }
                    }
                }
            }
        }
    }

    private void hideOtherChildren(final View child) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != child) {
                getChildAt(i).setVisibility(View.GONE);
                // Hidden children at index 0 and 1 are kept and later ones removed; i-- rechecks
                // the slot the next child shifts into. E.g. with [A, B, C, N] after adding N: A
                // and B are hidden, C is removed, and N moves to index 2 and is skipped, leaving
                // [A, B, N].
                if (i >= 2) {
                    removeViewAt(i--);
                }
            }
        }
    }

    /**
     * @return the GuJAdView
     */
    public GuJEMSAdView getGuJAdView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof GuJEMSAdView) {
                return (GuJEMSAdView) child;
            }
        }
        return null;
    }

    @Override
    public void removeAllViews() {
        // Ad views are destroyed before the superclass clears the child list.
        resetChildren(true);
        super.removeAllViews();
    }

    private void resetChildren(final boolean destroyAdInstances) {
        // reset the AdContainerLayout (release resources)
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (destroyAdInstances) {
                // Removing shifts the next child to index i, so i-- keeps the loop on the same
                // slot until the container is empty.
                removeView(v);
                i--;
                if (v instanceof GuJEMSAdView) {
                    ((GuJEMSAdView) v).destroyView();
                }
            }
        }
    }

    public void destructor() {
        resetChildren(false);
        setVisibility(GONE);
        setFragmentHelper(null);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    protected void setPadding(final Rect padding) {
        if (padding != null) {
            setPadding(padding.left, padding.top, padding.right, padding.bottom);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Runs on every layout pass, so the helper update and the listener fire repeatedly, not
        // once per ad.
        if (fragHelper != null) {
            VerticalScrollFragmentHelper helper = fragHelper.get();
            if (helper != null) {
                helper.updateHeights();
            }
        }

        if (onAdShownListener != null) {
            onAdShownListener.onAdShown();
        }

        super.onLayout(changed, l, t, r, b);
    }

    /**
     * This way we give the ad-layout access to the fragment helper to update heights
     * whenever height of the ad-layout changes.
     */
    public void setFragmentHelper(final WeakReference<VerticalScrollFragmentHelper> helper) {
        fragHelper = helper;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // Only records the tap; returning the superclass result leaves touch dispatch unchanged.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            AdvertUtil.advertClicked = true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
