/*
 * Extends WebView to share touch gestures with scrolling ancestors and to remember the last load
 * call so reload() can replay it. Touch handling has three modes: tracdelight mode, scroll-eager
 * mode, and confirmed-tap-only mode, and the setters forbid combining the last two. In tracdelight
 * mode, a down-then-up tap tells the stored client to open the next URL externally, while drags
 * lock or unlock a pager and a recycler given through weak references. Scroll-eager mode claims
 * each gesture from ancestors and hands it back once the drag proves vertical.
 */
package de.qualatra.android.generic.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.qualatra.android.generic.ui.view.EnhancedRecyclerView;
import de.qualatra.android.generic.ui.view.LockableViewPager;
import de.velbefen.android.generic.util.Log;

import java.lang.ref.WeakReference;
import java.util.Map;

public class ScrollEagerWebView extends WebView {

    /**
     * When set, onTouchEvent returns through onTouchOnTracdelight, bypassing the scroll-eager and
     * confirmed-tap logic.
     */
    private boolean isTracdelight;
    /**
     * True from ACTION_DOWN until the first ACTION_MOVE, so only a gesture with no movement at all
     * counts as a tap.
     */
    private boolean onTouchOnTracdelightPossibleTap = false;
    /**
     * Screen coordinates of the previous event; the direction test compares each move to these,
     * not to the down point.
     */
    private float lastX;
    private float lastY;
    private boolean isScrollEager;
    private float actionDownX;
    private float actionDownY;
    /**
     * Start as empty references so the swipe helpers can call get() before anything is set.
     */
    private WeakReference<LockableViewPager> pager = new WeakReference<>(null);
    private WeakReference<EnhancedRecyclerView> recycler = new WeakReference<>(null);
    /**
     * Reset on every ACTION_DOWN, so direction is decided once per gesture.
     */
    private boolean isDirectionConfirmed;
    /**
     * Kept so a tracdelight tap can reach the client's external-open hook.
     */
    private WebViewClient webViewClient;
    private boolean isOnlyConfirmedTapAllowed;

    private OnLayoutListener onLayoutListener;

    @SuppressLint("NewApi")
    public ScrollEagerWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ScrollEagerWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ScrollEagerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollEagerWebView(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // In scroll-eager mode, every intercept pass asks ancestors not to intercept, so the
        // WebView gets the gesture first. onTouchEvent releases it once the drag turns out to be
        // vertical.
        Log.debug("scrolll, onInterceptTouchEvent(), action: " + Log.logMotionEventAction(event.getAction()));

        if (isScrollEager) {
            Log.debug("scrolll, onInterceptTouchEvent() - disallow intercept in parents");
            requestDisallowInterceptTouchEvent(true);
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        this.webViewClient = client;
        super.setWebViewClient(client);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.debug("scrolll, onTouchEvent(), action: " + Log.logMotionEventAction(event.getAction()));

        if (isTracdelight) {
            return onTouchOnTracdelight(event);
        } else if (isScrollEager) {


            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Log.debug("scrolll, onTouchEvent() - action down");

                actionDownX = event.getX();
                actionDownY = event.getY();
                isDirectionConfirmed = false;
            } else {
                if (!isDirectionConfirmed) {

                    // Distance from the down point; nothing is decided until one axis exceeds 10
                    // pixels. Example: dx=4, dy=15 is vertical, so ancestors may intercept again;
                    // dx=15, dy=4 keeps the gesture in the WebView.
                    float x = Math.abs(actionDownX - event.getX());
                    float y = Math.abs(actionDownY - event.getY());

                    Log.debug("scrolll, x: " + x + ", y: " + y);

                    if (x > 10 || y > 10) {
                        // Equal distances above the threshold leave the direction unconfirmed, so
                        // it is tested again on the next event.
                        if (x < y) {
                            Log.debug("scrolll, allow intercept");
                            requestDisallowInterceptTouchEvent(false);
                            isDirectionConfirmed = true;
                        } else if (x > y) {
                            isDirectionConfirmed = true;
                        }
                    }
                }
            }
        }

        // Move events are not passed on to WebView handling, so dragging inside the page has no
        // effect in this mode.
        if (isOnlyConfirmedTapAllowed && event.getAction() == MotionEvent.ACTION_MOVE) {
            Log.debug("scrolll, onTouch() - skip");
            return false;
        }

        return super.onTouchEvent(event);
    }

    private boolean onTouchOnTracdelight(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = event.getRawX();
            lastY = event.getRawY();

            setParentCanSwipeHorizontally(false);

            onTouchOnTracdelightPossibleTap = true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Decides from the step since the previous event. Example: moving from (100,100) to
            // (103,120) is vertical, which lets the recycler scroll.
            boolean vertical = Math.abs(event.getRawY() - lastY) > Math.abs(event.getRawX() - lastX);

            Log.debug("deiw vertical: " + vertical);

            setParentCanSwipeVertically(vertical);

            lastX = event.getRawX();
            lastY = event.getRawY();

            onTouchOnTracdelightPossibleTap = false;
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Up or cancel always restores swiping on both ancestors, undoing the lock set on
            // down.
            setParentCanSwipeHorizontally(true);
            setParentCanSwipeVertically(true);

            // Only a real UP counts as a tap; CANCEL never opens a link externally.
            if (event.getAction() == MotionEvent.ACTION_UP && onTouchOnTracdelightPossibleTap) {
                setOverrideNextUrlAndOpenExternallyInstead();
            }

            onTouchOnTracdelightPossibleTap = false;
        }

        return super.onTouchEvent(event);
    }

    private void setOverrideNextUrlAndOpenExternallyInstead() {
        // The instanceof test also fails for null, so any other client type only logs.
        if (webViewClient != null && webViewClient instanceof WebViewClientOpenTapExternally) {
            ((WebViewClientOpenTapExternally) webViewClient).shouldOverrideNextUrlAndOpenExternally();
        } else {
            Log.error("No instance of WebViewClientOpenTapExternally to handle tracdelight click!");
        }
    }

    public void setIsOnlyConfirmedTapAllowed(boolean isOnlyConfirmedTapAllowed) {
        // Each flag must be cleared before the other can be set; doing it the other way round
        // throws.
        if (isOnlyConfirmedTapAllowed && isScrollEager) {
            throw new IllegalArgumentException("isOnlyConfirmedTapAllowed && isScrollEager cannot be both true at the same time.");
        }
        this.isOnlyConfirmedTapAllowed = isOnlyConfirmedTapAllowed;
    }

    public void setIsScrollEager(boolean isScrollEager) {
        if (isScrollEager && isOnlyConfirmedTapAllowed) {
            throw new IllegalArgumentException("isOnlyConfirmedTapAllowed && isScrollEager cannot be both true at the same time.");
        }
        this.isScrollEager = isScrollEager;
    }

    public interface OnLayoutListener {
        void onLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (onLayoutListener != null) {
            onLayoutListener.onLayout();
        }
    }

    public void setOnLayoutListener(OnLayoutListener onLayoutListener) {
        this.onLayoutListener = onLayoutListener;
    }

    /**
     * 0 means nothing loaded yet, 1 loadUrl, 2 loadUrl with headers, 3 loadData and 4
     * loadDataWithBaseURL; reload() switches on this value.
     */
    private int loadType;
    private String url;
    private Map<String,String> additionalHttpHeaders;

    @Override
    public void loadUrl(String url) {
        Log.debug("WebFiew - loadUrl type 1, url: " + url);

        loadType = 1;
        this.url = url;

        super.loadUrl(url);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        Log.debug("WebFiew - loadUrl type 2, url: " + url);

        loadType = 2;
        this.url = url;
        this.additionalHttpHeaders = additionalHttpHeaders;

        super.loadUrl(url, additionalHttpHeaders);
    }

    /**
     * Shared by types 3 and 4, so each data load overwrites the other's values.
     */
    private String data;
    private String mimeType;
    private String encoding;

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        Log.debug("WebFiew - loadUrl type 3, some data");

        loadType = 3;
        this.data = data;
        this.mimeType = mimeType;
        this.encoding = encoding;

        super.loadData(data, mimeType, encoding);
    }

    private String baseUrl;
    private String historyUrl;

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        Log.debug("WebFiew - loadUrl type 4, some data, baseUrl: " + baseUrl);

        loadType = 4;
        this.baseUrl = baseUrl;
        this.data = data;
        this.mimeType = mimeType;
        this.encoding = encoding;
        this.historyUrl = historyUrl;

        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    public void unload() {
        // Uses super.loadUrl so the recorded load stays intact, and reload() then restores the
        // earlier content instead of the blank page.
        this.clearView();
        super.loadUrl("about:blank");
    }

    @Override
    public void reload() {
        // Replays through the overridden load methods, which record the same values again; a view
        // never loaded only logs.
        switch (loadType) {
            case 0:
                Log.error("Cannot reload WebView which was not loaded before.");
                break;

            case 1:
                loadUrl(url);
                break;

            case 2:
                loadUrl(url, additionalHttpHeaders);
                break;

            case 3:
                loadData(data, mimeType, encoding);
                break;

            case 4:
                loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
                break;
        }
    }

    public void setIsTracdelight(boolean isTracdelight) {
        this.isTracdelight = isTracdelight;
    }

    public ScrollEagerWebView setLockableViewPager(LockableViewPager pager) {
        // A null argument is ignored and any earlier reference is kept.
        if (pager != null) {
            this.pager = new WeakReference<>(pager);
        }
        return this;
    }

    public ScrollEagerWebView setEnhancedRecyclerView(EnhancedRecyclerView recycler) {
        if (recycler != null) {
            this.recycler = new WeakReference<>(recycler);
        }
        return this;
    }

    /**
     * Does nothing once the pager has been collected or was never set.
     */
    private void setParentCanSwipeHorizontally(boolean canSwipe) {
        if (pager.get() != null) {
            pager.get().setSwipingEnabled(canSwipe);
        }
    }

    /**
     * Does nothing once the recycler has been collected or was never set.
     */
    private void setParentCanSwipeVertically(boolean canSwipe) {
        if (recycler.get() != null) {
            recycler.get().setSwipingEnabled(canSwipe);
        }
    }
}
