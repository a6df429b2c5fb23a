/*
 * Shows one article item at a time inside an inner vertical LinearLayout and moves through it with
 * scrollTo, driven by finger moves or by a Scroller fling. Items live in a map keyed by index.
 * Normally only the current item is attached; the next one is attached only while switching to it.
 * Touches arrive through onInterceptTouchEvent/onTouchEvent, or from an outer recycler through
 * onTouchEventOuter and onFlingOuter, and are fed to a GestureDetector whose inner listener
 * scrolls, flings and, at the bottom of an item, hands the motion to an item swapper that can
 * start switchToNext. A switch attaches the next item, flings to its top, and after the fling runs
 * queued tasks that drop the old view, reset the scroll to 0 and notify listeners.
 */
package de.qualatra.android.generic.ui.view.verticalPageScroller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.interfaces.OnPageScrollEventListener;
import de.qualatra.android.generic.interfaces.ValidatableInterface;
import de.qualatra.android.generic.model.GujSectionEntry.ArticleType;
import de.qualatra.android.generic.ui.view.EnhancedRecyclerView;
import de.qualatra.android.generic.ui.view.OnDemandLoadingLinearLayout;
import de.qualatra.android.generic.ui.view.VideoViewGroup;
import de.velbefen.android.generic.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This view can show a item, which is too high for the screen by scrolling on it.
 */
public class VerticalPageScroller extends LinearLayout implements ItemSwapperListener, EnhancedRecyclerView.DelegateOnTouchEvent {
    public static final String LOG_INSTANCE = "VPS";
    // internal
    private static final int SCROLL_TO_TAG_DELAY = 1000;
    /**
     * Density-scaled touch slop, read once when the class loads, so AppContext.context() must
     * already be usable then. onInterceptTouchEvent takes over a gesture once the vertical travel
     * passes this value.
     */
    private static final float SCROLL_THRESHOLD = ViewConfiguration.get(AppContext.context()).getScaledTouchSlop();
    // slider items
    private Map<Integer, ViewGroup> items = new HashMap<>();
    /**
     * The only child of this view and the holder of all item views. Every scroll position in this
     * class is this layout's scrollY, not this view's.
     */
    private LinearLayout scrollable;
    // gesture handling
    private GestureDetector gestureDetector;
    private SternGestureListener gestureListener;
    // item indexes
    protected int currentItemIndex;  // corresponds to items keys
    /**
     * Highest valid item index, used by canRemovePreviousItem and shouldLoadNextItem.
     */
    private int maxIndex;
    /**
     * Raw distance between the down event and the first onScroll call, added once to the scroll
     * position. It is reset to 0 on every non-MOVE event in onTouchEventOuter.
     */
    private float offsetY;
    /**
     * Makes sure offsetY is added only on the first onScroll call after it was captured.
     */
    private boolean scrollOffsetApplied;
    // for onTouch find out if enough vertical move occured to change a scroll state
    private float y;
    /**
     * Ensures the read-tracking call in onScroll happens at most once per item. It is reset
     * whenever setCurrentItemIndex runs.
     */
    private boolean itemPercentageTracked;
    private OnItemChangedListener onItemChangedListener;
    /**
     * When false, onTouchEvent consumes events without passing them to onTouchEventOuter.
     */
    private boolean isScrollEnabled = true;
    private View.OnClickListener onClickListener;
    private List<OnPageScrollEventListener> onPageScrollEventListeners;
    private List<ScrollableChildListener> scrollableChildListeners;
    private Scroller scroller;
    /**
     * True from the first fling frame in scrollByFlingWithinItem until flingDone.
     */
    private boolean isFlinging;
    private OnScrollStateChangedListener onScrollStateChangedListener;
    /**
     * Set by switchToAnotherItem and disableScroll, and cleared by flingDone and enableScroll.
     * While set, onTouchEventOuter swallows events before the gesture detector sees them, and
     * switchToNext returns early.
     */
    protected boolean doNotAcceptAnotherTouchUntilFlingDone;
    protected AbstractItemSwapper itemSwapper;
    private OnScrollingVerticallyListener onScrollingVerticallyListener;
    /**
     * Set to the current item itself when it implements OnScrollingVerticallyListener and its
     * article type is listed in checkCurrentItemScrollingChildListener; otherwise null.
     */
    private OnScrollingVerticallyListener onScrollLoadChildrenListener;
    /**
     * Scroller position at the previous fling frame. Each frame reports the difference to it as a
     * scroll distance.
     */
    private int lastScrollY;
    private OnViewRemovedListener onViewRemovedListener;
    private boolean isResistantSwipeEnabled = true;
    protected View itemSwapperView;
    /**
     * Kept as -1 while no swapper is set; compared in hasItemSwapper.
     */
    private int itemSwapperIndex;
    /**
     * Set by onFlingOuter and cleared when the fling ends with the swapper inactive, when the
     * swapper returns to its initial size, or when onFling bails out. While set, interception and
     * onTouchEventOuter ignore touches.
     */
    private boolean isHeroFlinging;
    /**
     * Event time of the last event handled by onTouchEventOuter. onTouchEvent uses it so that a
     * down event already fed through onInterceptTouchEvent is not processed a second time.
     */
    private long lastEventTime;

    /**
     * Tasks run in list order by flingDone and then cleared. moveToNext inserts at the front, so
     * its task runs before the switch task that switchToAnotherItem appends.
     */
    private List<Runnable> runAfterFlingDone = new ArrayList<>();

    // holds for every slider item several views, which listen to the life cycle of these items
    private Map<Integer, List<PageLifeCycleInterface>> pageLifeCycleListenerMap = new HashMap<>();
    /**
     * One lazily inflated placeholder, reused for whatever index it is appended under.
     */
    private ViewGroup emptyPage;
    /**
     * Inner scrollY saved by disableScrolling, or -1 when nothing is saved.
     */
    private int originalScrollPosition = -1;


    /**
     * Every constructor ends in init, which builds the inner layout, the gesture detector and the
     * scroller.
     */
    public VerticalPageScroller(final Context context) {
        super(context);
        init();
    }

    public VerticalPageScroller(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("NewApi")
    public VerticalPageScroller(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Sets up the inner layout, the gesture detector and its listener, and the scroller.
     * Duplicating parent state lets the inner layout and items follow this view's pressed and
     * other drawable states. The same Scroller, with an accelerate-decelerate interpolator, serves
     * both user flings and the timed startScroll used when switching items.
     */
    private void init() {
        scrollable = new LinearLayout(getContext());
        scrollable.setOrientation(VERTICAL);
        scrollable.setDuplicateParentStateEnabled(true);

        final LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        addView(scrollable, params);

        gestureListener = new SternGestureListener();
        gestureDetector = new GestureDetector(getContext(), gestureListener);
        scroller = new Scroller(getContext(), new AccelerateDecelerateInterpolator());
    }

    public void setOnItemChangedListener(final OnItemChangedListener onItemChangedListener) {
        this.onItemChangedListener = onItemChangedListener;
    }

    /**
     * Only when asked does it save the current inner scrollY, so that enableScrolling can restore
     * it.
     */
    public void disableScrolling(boolean keepScrollPositionOnEnableScrolling) {
        isScrollEnabled = false;
        if(keepScrollPositionOnEnableScrolling) {
            originalScrollPosition = scrollable.getScrollY();
        }
    }

    /**
     * Restores a saved position once and resets it to -1, so a second call does not scroll again.
     */
    public void enableScrolling() {
        isScrollEnabled = true;
        if (originalScrollPosition != -1) {
            Log.debugAll("VerticalPageScroller - enableScrolling(), SET scrollY to: " + originalScrollPosition, "LOG_HERO");
            scrollable.scrollTo(0, originalScrollPosition);
            originalScrollPosition = -1; // reset
        }
    }

    public void setOnScrollingVerticallyListener(final OnScrollingVerticallyListener onScrollingVerticallyListener) {
        this.onScrollingVerticallyListener = onScrollingVerticallyListener;
    }

    /**
     * Enable swipe gesture for details, so that the next article is opened after a big swipe
     * @param isEnabled set it to true, if swipe gesture after article is read is allowed.
     */
    public void setResistantSwipeEnabled(boolean isEnabled) {
        this.isResistantSwipeEnabled = isEnabled;
    }

    /**
     * Re-evaluates the load-on-scroll listener for the item stored under the new index, so that
     * item should already be in the map. It also re-arms the one-time read tracking.
     */
    public void setCurrentItemIndex(final int currentItemIndex) {
        this.currentItemIndex = currentItemIndex;
        itemPercentageTracked = false;
        checkCurrentItemScrollingChildListener();
    }

    public int getCurrentItemIndex() {
        return currentItemIndex;
    }

    public void setMaxIndex(final int maxIndex) {
        this.maxIndex = maxIndex;
    }

    /**
     * Replaces everything with a single item. onScrollStateChangedListener is called without a
     * null check, so it must be set before this runs. Because clear runs first and the item is
     * stored under currentItemIndex, setCurrentItemIndex should be called beforehand.
     */
    public void setCurrentItem(final ViewGroup item, ArticleType articleType) {
        if (item == null) {
            return;
        }

        // reset
        clear();
        // The tag must be set before checkCurrentItemScrollingChildListener, which reads the
        // article type from it.
        tagViewWithArticleType(item, articleType); // set article type of the article, which will be added as first view
        items.put(currentItemIndex, item);
        checkCurrentItemScrollingChildListener();
        // A fresh single item has no neighbours yet, so both directions are reported as
        // unavailable.
        onScrollStateChangedListener.onAvailabilityChanged(false, false);
        addItem(item, 0);

        // Posted to the item's queue so that measuring runs after the addItem call above has
        // attached it.
        item.post(new Runnable() {
            @Override
            public void run() {
                measureItem(item, 0);
                Log.debug(LOG_INSTANCE, "item's height: " + item.getMeasuredHeight());
            }
        });

        Log.debug(LOG_INSTANCE, "add current item");
    }

    /**
     * Stores the article type on the view under R.id.tag_article_type; getArticleTypeFromViewTag
     * returns null for views never tagged.
     */
    private void tagViewWithArticleType(View articleView, ArticleType articleType){
        articleView.setTag(R.id.tag_article_type, articleType);
    }

    private ArticleType getArticleTypeFromViewTag(View view){
        return (ArticleType) view.getTag(R.id.tag_article_type);
    }

    /**
     * Check if the article type supports scrollToTag and set OnScrollingVerticallyListener as OnScrollLoadChildrenListener in supported cases
     */
    private void checkCurrentItemScrollingChildListener() {
        // Cleared first so that a listener from an earlier item never stays in place when the new
        // item does not qualify.
        onScrollLoadChildrenListener = null;
        if (!AppContext.loadDetailViewsOnDemand()) {
            return;
        }
        ViewGroup currentItem = getCurrentItem();
        if(currentItem == null) {
            return;
        }
        ArticleType articleType = getArticleTypeFromViewTag(currentItem);
        if(articleType == null) {
            return;
        }
        // Article types not listed here, such as PHOTO_SHOW, leave the listener null.
        switch (articleType) {
            case STANDARD:
            case VIDEO:
            case RECIPE:
            case STARPORTRAIT:
            case QUIZ:
            case STAR_DUEL:
            case EXTERNAL_LINK:
                // set listener
                if (currentItem instanceof OnScrollingVerticallyListener) {
                    onScrollLoadChildrenListener = (OnScrollingVerticallyListener) currentItem;
                }
                break;
        }
    }

    /**
     * @return the current item as OnDemandLoadingLinearLayout or null if current item is not an OnDemandLoadingLinearLayout
     */
    @Nullable
    public OnDemandLoadingLinearLayout getCurrentOnDemandLoadingLinearLayout() {
        ViewGroup currentItem = getCurrentItem();
        if (currentItem instanceof OnDemandLoadingLinearLayout) {
             return (OnDemandLoadingLinearLayout) currentItem;
        } else {
            return null;
        }
    }

    @NonNull
    public ScrollToView scrollToTagWithDelay(@NonNull String tag) {
        // Asks the current item for the tagged view and to load the views before it. If those are
        // loaded, it scrolls at once; otherwise it stores a 1000 ms delay on the result and posts
        // the scroll. The result is returned so the caller can read doScroll and scrollDelay.
        // Items that are not OnDemandLoadingLinearLayout get a no-scroll result.
        OnDemandLoadingLinearLayout viewWithOnDemandLoading = getCurrentOnDemandLoadingLinearLayout();
        if (viewWithOnDemandLoading != null) {
            ScrollToView scrollToView = viewWithOnDemandLoading.getViewToScrollToByTagAndLoadPrevious(tag);
            if (scrollToView.doScroll) {
                View viewToScrollTo = scrollToView.viewToScrollTo;
                if (scrollToView.previousViewsAlreadyLoaded) {
                    // previous views are already loaded, so scroll directly
                    scrollToAndNotify(viewToScrollTo.getTop());
                } else {
                    scrollToView.delay(SCROLL_TO_TAG_DELAY);
                    // getTop is read only when the delayed task runs, so the target reflects the
                    // layout after the earlier views have loaded.
                    scrollable.postDelayed(() -> {
                        scrollToAndNotify(viewToScrollTo.getTop());
                    }, scrollToView.scrollDelay);
                }
            }
            return scrollToView;
        }
        return ScrollToView.getNoScroll();
    }

    /**
     * The distance is taken before scrolling. For example, moving from 300 to 1200 reports 900 to
     * the listeners.
     */
    private void scrollToAndNotify(final int scrollY) {
        int distance = scrollY - scrollable.getScrollY();
        scrollable.scrollTo(0, scrollY);
        notifyVerticalScroll(distance);
    }

    /**
     * The vertical listener is called without a null check here, so it must be set before
     * scrollToAndNotify runs. The fling and onScroll paths check it themselves before calling.
     */
    private void notifyVerticalScroll(final float distance) {
        onScrollingVerticallyListener.onScrolling(distance);
        if (onScrollLoadChildrenListener != null) { // Load children if detail item have a listener
            onScrollLoadChildrenListener.onScrolling(distance);
        }
    }

    /**
     * Manually measure on item with respect to the provided {@code childHeightOffset}
     * @param item to measure
     * @param childHeightOffset this offset be added to the maximal height of a photo show item.
     */
    private void measureItem(final ViewGroup item, int childHeightOffset) {
        // The width is fixed to the inner width. A PHOTO_SHOW item is capped at the content area
        // height plus the offset; other items take their natural height. Anything shorter than
        // this view is re-measured to exactly the view height, so each page fills the screen: 800
        // becomes 1200 in a 1200-high view. The height is also written into the layout params so
        // the next layout pass keeps it.
        Log.debugAllStart("VerticalPageScroller - measureItem() - updateHeights", this, "LOG_HERO", LOG_INSTANCE);
        if (item != null && item.getLayoutParams() != null) {
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            if(getArticleTypeFromViewTag(item) == ArticleType.PHOTO_SHOW) {
                item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AppContext.getContentAreaHeight(false) + childHeightOffset, MeasureSpec.AT_MOST));
            } else {
                item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }

            int height = item.getMeasuredHeight();
            if (height < getHeight()) {
                item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
                height = getHeight();
            }

            Log.debugAll("VerticalPageScroller - measureItem(), updateHeights to : " + height + ", current scroll:" + scrollable.getScrollY(), "Enhanced_Recycler_View", "LOG_HERO", LOG_INSTANCE);

            item.getLayoutParams().height = height; // add calculated height manually to params
            item.requestLayout();

            // Check for overscroll
            Log.debugAll("VerticalPageScroller - measureItem() - height: "+height+ " - scrollable.getScrollY(): "+scrollable.getScrollY()+" < getHeight(): " + getHeight()+ ", item height identity: " + System.identityHashCode(item), "LOG_HERO");
            // Logs an error when less than one screen of the item remains below the scroll
            // position. For example, an item height of 2000 with scrollY 1000 in a 1200-high view
            // leaves 1000 < 1200.
            if (height - scrollable.getScrollY() < getHeight()) {
                Log.error ("LOG_HERO - VerticalPageScroller - measureItem() - SCROLL ERROR, VerticalPageScroller scrolled over the height of the active article detail.");
            }
        }
    }

    /**
     * Accepts only two cases. First, the current index while the placeholder is the last child:
     * the placeholder's view is swapped for the item in place. Second, the index after the current
     * one: the item is only stored, switchToNext attaches it later, and listeners hear that a down
     * item exists. Any other index is ignored.
     */
    public void appendItem(final ViewGroup item, final int itemIndex, ArticleType articleType) {
        if (item == null) {
            return;
        }

        boolean requestScrollIndicatorCheck = false;
        if (currentItemIndex == itemIndex && scrollable.getChildAt(scrollable.getChildCount() - 1) == emptyPage) {
            scrollable.removeViewAt(scrollable.getChildCount() - 1);
            scrollable.addView(item);
        } else if (currentItemIndex + 1 == itemIndex) {
            requestScrollIndicatorCheck = true;
        } else {
            return;
        }

        Log.debug(LOG_INSTANCE, "appendItem, index: " + itemIndex);

        tagViewWithArticleType(item, articleType); // set article type of the article, which is added
        items.put(itemIndex, item);

        if(requestScrollIndicatorCheck) {
            onScrollStateChangedListener.onDownAvailabilityChanged(true); // a new down item became available
        }
    }

    /**
     * Uses the raw map, so an index holding the empty placeholder counts as scrollable.
     */
    public boolean canScrollUp() {
        return items.get(currentItemIndex - 1) != null;
    }

    public boolean canScrollDown() {
        return items.get(currentItemIndex + 1) != null;
    }

    /**
     * With maxIndex 10, indexes up to 8 allow dropping the previous item; at 9 and 10 it is kept.
     */
    public boolean canRemovePreviousItem() {
        return currentItemIndex < maxIndex - 1;
    }

    /**
     * Uses getItem, so a placeholder at the next index still asks for the real item to be loaded.
     */
    public boolean shouldLoadNextItem() {
        return currentItemIndex < maxIndex && getItem(currentItemIndex + 1) == null;
    }

    /**
     * Resets the inner scroll and detaches all views. Page life-cycle listeners are left in their
     * map.
     */
    public void clear() {
        items.clear();
        Log.debugAll("VerticalPageScroller - clear(), SET scrollY to: 0", "LOG_HERO");
        scrollable.scrollTo(0, 0);
        scrollable.removeAllViews();
    }

    private void addItem(final ViewGroup item, final int index) {
        item.setDuplicateParentStateEnabled(true);
        scrollable.addView(item, index);
    }

    /**
     * Uses the raw lookup, so the empty placeholder is measured too when it is current.
     */
    @Override
    public void updateHeights() {
        ViewGroup item = getNonSwapperItemByIndex(currentItemIndex);
        measureItem(item, 0);
    }

    @Override
    public void updateHeightsWithOffset(int offset) {
        ViewGroup item = getNonSwapperItemByIndex(currentItemIndex);
        measureItem(item, offset);
    }

    /**
     * Measures item, if too much is scrolled, item gets scrolled to highest possible position.
     */
    public void updateHeightsWithPossibleOverscroll() {
        // Clamps the scroll to the item height minus the detail content height. For example, 3000
        // − 1100 gives a maximum of 1900, so a scrollY of 2100 is moved back to 1900.
        updateHeights();
        // Check for overscroll
        if (scrollable.getScrollY() > getCurrentItemHeight() - AppContext.getDetailContentAreaHeight()) {
            Log.debugAll("VerticalPageScroller - updateHeightsWithPossibleOverscroll(), SET scrollY to: " + (getCurrentItemHeight() - AppContext.getDetailContentAreaHeight()), "LOG_HERO");
            scrollable.scrollTo(0, getCurrentItemHeight() - AppContext.getDetailContentAreaHeight());
        }
    }

    /**
     * Scroll position as a fraction of the scrollable part. For example, a 3000-high item in a
     * 1000-high view scrolled to 1000 gives 0.5. An item that fits returns 0.
     */
    public float getScrollPercentage() {
        final int extra = getCurrentItemHeight() - getHeight();
        if (extra <= 0) {
            return 0f;
        }

        return (scrollable.getScrollY() / (float) extra);
    }

    /**
     * Non-positive values are ignored. After 200 ms, heights are updated and the fraction, capped
     * at 1, is applied against the item height minus the detail content height. For example, 0.5
     * with 3200 − 1200 scrolls to 1000.
     */
    public void setScroll(final float percentage) {
        if (percentage > 0) {
            scrollable.postDelayed(new Runnable() {

                @Override
                public void run() {
                    updateHeightsWithPossibleOverscroll();
                    final int extra = getCurrentItemHeight() - AppContext.getDetailContentAreaHeight();

                    Log.debug("VerticalPageScroller: height of scrollable part on orientation change: " + extra);

                    if (extra > 0) {
                        Log.debugAll("VerticalPageScroller - setScroll(), SET scrollY to: " + ((int) (Math.min(1f, percentage) * extra)), "LOG_HERO");
                        scrollable.scrollTo(0, (int) (Math.min(1f, percentage) * extra));
                    }
                }

            }, 200);
        }
    }

    /**
     * Sums the measured heights of all attached children into the inner layout's height, so both
     * the old and the newly attached item fit and the scroller can reach the new item's top.
     */
    private void updateHeightsBeforeScrolling() {
        int numChildren = scrollable.getChildCount();
        int height = 0;
        for (int i = 0; i < numChildren; i++) {
            View v = scrollable.getChildAt(i);
            height += v.getMeasuredHeight();
        }
        scrollable.getLayoutParams().height = height;
    }

    public void notifyOnPageShown(int position) {
        List<PageLifeCycleInterface> list = getPageLifeCycleListeners(position);
        if (list != null) {
            for (PageLifeCycleInterface listener : list) {
                listener.onPageShown();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        Log.debug("Enhanced_Recycler_View", "VerticalPageScroller - onInterceptTouchEvent");
        if(isHeroFlinging) {
            return false;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            y = event.getRawY();
            onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            return Math.abs(event.getRawY() - y) > SCROLL_THRESHOLD || super.onInterceptTouchEvent(event);
        } else {
            return super.onInterceptTouchEvent(event);
        }
    }

    /**
     * @return true if the event is consumed
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        Log.debug("Enhanced_Recycler_View", "VerticalPageScroller - onTouchEvent - start");
        if (event.getAction() == MotionEvent.ACTION_UP && onScrollingVerticallyListener != null) {
            onScrollingVerticallyListener.onScrollFinished();
        }
        boolean forwardEvent = lastEventTime == event.getEventTime() || !isScrollEnabled || onTouchEventOuter(event, true);
        if (!forwardEvent) {
            return false;
        }
        return true;
    }


    /**
     * Goal: Check for scroll changes and possible scroll changes due to a finger move
     *
     * @param event
     * @param longPressEnabled
     * @return whether we want to consume this event.
     */
    @Override
    public boolean onTouchEventOuter(final MotionEvent event, boolean longPressEnabled) {
        Log.debugAllStart("VerticalPageScroller - onTouchEventOuter()", this, "LOG_HERO");

        if (isHeroFlinging || (itemSwapper != null && itemSwapper.isShrinking())) { // do not handle touches while the hero flings or the swapper shrinks
            Log.debugAll("VerticalPageScroller - onTouchEventOuter(), RETURN (false) -> CONDITION: (isHeroFlinging || (itemSwapper != null && itemSwapper.isShrinking())) : ("+isHeroFlinging+" || ("+(itemSwapper != null)+" && "+(itemSwapper != null && itemSwapper.isShrinking())+"))", "Enhanced_Recycler_View", "LOG_HERO");
            return false;
        }

        // Recorded here so that onTouchEvent can skip this same event if it arrives again.
        lastEventTime = event.getEventTime();
        // store offset to avoid jumping behaviour when starting to scroll
        if (event.getAction() != MotionEvent.ACTION_MOVE) {
            offsetY = 0;
        }
        notifyOnTouchListeners(event);


        // ScrollableChildListeners can consume event if necessary
        if (scrollableChildListeners != null) {
            for (ScrollableChildListener listener : scrollableChildListeners) {
                if (listener.consumeMoveEvent(event)) {
                    Log.debugAll("VerticalPageScroller - onTouchEventOuter(), RETURN (true) -> CONDITION: listener.consumeMoveEvent(event) : true", "LOG_HERO");
                    return true;
                }
            }
        }

        // Only a down event with no scroller animation running counts as a new gesture for the
        // swapper.
        if (event.getAction() == MotionEvent.ACTION_DOWN && scroller.isFinished() && itemSwapper != null) {
            Log.debugAll("VerticalPageScroller - onTouchEventOuter(), CALL (itemSwapper.onNewGesture()) -> CONDITION: (event.getAction() == MotionEvent.ACTION_DOWN && scroller.isFinished() && itemSwapper != null)("+(event.getAction() == MotionEvent.ACTION_DOWN)+" && "+(scroller.isFinished())+" && "+(itemSwapper != null)+")", "LOG_HERO");
            itemSwapper.onNewGesture();
        }

        // end the itemSwapper animation as ACTION_UP is invoked
        if (event.getAction() == MotionEvent.ACTION_UP && itemSwapper != null && itemSwapper.isActive()) {
            Log.debugAll("VerticalPageScroller - onTouchEventOuter(), CALL (itemSwapper.end()) -> CONDITION: (event.getAction() == MotionEvent.ACTION_UP && itemSwapper != null && itemSwapper.isActive()) : ("+(event.getAction() == MotionEvent.ACTION_UP)+" && "+(itemSwapper != null)+" && "+(itemSwapper != null && itemSwapper.isActive())+")", "Enhanced_Recycler_View", "LOG_HERO");
            itemSwapper.end(true);
        }

        // do not accept another touch until the current fling is done
        if (doNotAcceptAnotherTouchUntilFlingDone) {
            Log.debugAll("VerticalPageScroller - onTouchEventOuter(), RETURN (true) -> CONDITION: doNotAcceptAnotherTouchUntilFlingDone : true", "LOG_HERO");
            return true;
        }

        // forceFinished scroller in order to get accurate scroll position
        if (event.getAction() == MotionEvent.ACTION_DOWN && !scroller.isFinished()) {
            Log.debugAll("VerticalPageScroller - onTouchEventOuter(), CALL (scroller.forceFinished(true)) -> CONDITION: (event.getAction() == MotionEvent.ACTION_DOWN && !scroller.isFinished()) : ("+(event.getAction() == MotionEvent.ACTION_DOWN)+" && "+!(scroller.isFinished())+")", "LOG_HERO", LOG_INSTANCE);
            scroller.forceFinished(true);
        }
        Log.debugAll("VerticalPageScroller - onTouchEventOuter(), y:" + event.getY() + ", action:" + Log.logMotionEventAction(event.getAction()) + ", class:" + System.identityHashCode(event), "Enhanced_Recycler_View", "LOG_HERO");
        // Set on every event because callers of onTouchEventOuter pass their own long-press
        // setting.
        gestureDetector.setIsLongpressEnabled(longPressEnabled);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    public boolean hasItemSwapper(int type) {
        return itemSwapper != null && itemSwapperIndex == type;
    }

    /**
     * A null view removes the swapper and resets its index to -1. Otherwise the factory builds a
     * swapper that shares the inner layout, the scroller and this view as its listener, so swapper
     * and scroller drive the same scroll state.
     */
    public void setResistantSwipe(View itemSwapperView, final OnItemChangingListener listener, boolean isWithinRecycler, int itemSwapperIndex) {
        Log.debugAllStart("VerticalPageScroller - setResistantSwipe()", this, "LOG_HERO");

        this.itemSwapperView = itemSwapperView;
        if (itemSwapperView == null) {
            Log.debugAll("VerticalPageScroller - setResistantSwipe(), RETURN -> CONDITION: (itemSwapperView == null) : true", "LOG_HERO");
            this.itemSwapper = null;
            this.itemSwapperIndex = -1; // reset
            return;
        }

        this.itemSwapperIndex = itemSwapperIndex;

        itemSwapperView.setDuplicateParentStateEnabled(true);
        final View swapper = this.itemSwapperView;
        itemSwapper = AppContext.factory().getResistantSwipeItemSwapper(scrollable, swapper, scroller, this);
        itemSwapper.setIsWithinRecycler(isWithinRecycler);
        itemSwapper.setOnItemChangingListener(listener);
    }

    /**
     * Passes false, so onNextItem is told the switch did not come from a scroll gesture.
     */
    public void switchToNext() {
        gestureListener.switchToNext(false);
    }

    /**
     * add a listener for the life cycle of an item. It gets removed together with the item.
     *
     * @param index    the position of item
     * @param listener the listener itself
     */
    public void addPageLifeCycleListener(int index, PageLifeCycleInterface listener) {
        List<PageLifeCycleInterface> listenerList = pageLifeCycleListenerMap.get(index);
        if (listenerList == null) {
            listenerList = new ArrayList<>();
        }
        listenerList.add(listener);
        pageLifeCycleListenerMap.put(index, listenerList);
    }

    /**
     * @param index position of item
     * @return list of life cycle listeners of the item, or null
     */
    public List<PageLifeCycleInterface> getPageLifeCycleListeners(int index) {
        return pageLifeCycleListenerMap.get(index);
    }

    /**
     * Goes through appendItem, so the placeholder is stored only for the index after the current
     * one, or replaces the current item's trailing placeholder.
     */
    public void addEmptyDetailPage(int position, ArticleType articleType) {
        appendItem(getEmptyDetailPage(), position, articleType);
    }

    /**
     * Inflated without a parent on first use, then the same instance is returned for every index.
     */
    private ViewGroup getEmptyDetailPage() {
        if (emptyPage == null) {
            emptyPage = (ViewGroup) inflate(getContext(), R.layout.detail_item_empty, null);
        }
        return emptyPage;
    }

    /**
     * @return the maximal scrollY
     */
    protected final int countMaxScrollY() {
        return getCurrentItemHeight() - getHeight() + countAllowedOverFling();
    }

    /**
     * @return offset for fling up or down, that can go behind the item (extra fling of the itemSwapper)
     */
    protected final int countAllowedOverFling() {
        return itemSwapper != null ? itemSwapper.getExtraFlingY() : 0;
    }

    /**
     * Kept so that a confirmed single tap can call it directly, with a null view.
     */
    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        super.setOnClickListener(onClickListener);
        this.onClickListener = onClickListener;
    }

    /**
     * A fling handed in from an outer recycler, without events. The hero flag blocks touches until
     * the fling finishes or the swapper returns to its initial size.
     */
    @Override
    public void onFlingOuter(float velocityY) {
        isHeroFlinging = true;
        Log.debug("Enhanced_Recycler_View", "isHeroFlinging = true");
        this.gestureListener.onFling(null, null, 0f, velocityY);
    }

    @Override
    public boolean isHeroFlinging() {
        return isHeroFlinging;
    }

    @Override
    public boolean isSwapperInItsInitialSize() {
        Log.debugAllStart("VerticalPageScroller - isSwapperInItsInitialSize(), RETURN(?) -> CONDITION: (itemSwapper == null || !itemSwapper.isActive()) : ("+(itemSwapper == null)+" || "+(itemSwapper != null && !itemSwapper.isActive())+")", this, "LOG_HERO");
        return itemSwapper == null || !itemSwapper.isActive();
    }

    /**
     * Called when the swapper item is back in its initial state
     */
    @Override
    public void swapperItemResizedToInitialState() {
        Log.debugAllStart("VerticalPageScroller - swapperItemResizedToInitialState(), SET isHeroFlinging = false", this, "LOG_HERO", "Enhanced_Recycler_View");
        isHeroFlinging = false;
    }

    /**
     * Advances one scroller frame per post until the timed scroll ends, notifying fling listeners
     * each frame. It then calls flingDone, which runs the queued switch tasks.
     */
    public void scrollByFlingToAnotherItem() {
        Log.debug(LOG_INSTANCE, "scrollByFlingWithinItem()");
        if (scroller.computeScrollOffset()) {
            final int currentPos = scroller.getCurrY();

            scrollable.scrollTo(0, currentPos);
            Log.debugAll("VerticalPageScroller - scrollByFlingToAnotherItem(), SET scrollY to: " + scroller.getCurrY(), "LOG_HERO", LOG_INSTANCE);

            //invoke another method on every frame until scroller is finished. After scrollByFlingToAnotherItem() method is called the last time the scroller is no longer active and the else branch will be used
            post(new Runnable() {
                @Override
                public void run() {
                    scrollByFlingToAnotherItem();
                }
            });
            notifyFlingListeners();
        } else {
            // Scroll done
            flingDone();
        }
    }

    /**
     * Scrolls within the current item on every frame while the scroller is flinging and hands over to the itemSwapper near the end of the item
     */
    public void scrollByFlingWithinItem(final int min,
                                        int max,
                                        int allowedOverFling, int startHeight, int startHeightAtScreen) {
        Log.debugAllStart("VerticalPageScroller - scrollByFlingWithinItem(min(" + min + "), max(" + max + "), allowedOverFling(" + allowedOverFling + "), itemHeight(" + startHeight + ")), usableScreenHeight("+startHeightAtScreen+")", this, "LOG_HERO", LOG_INSTANCE);

        boolean nothingConsumed = true;
        isFlinging = true;
        if (scroller.computeScrollOffset()) {
            final int currentPos = scroller.getCurrY();

            // Reports the distance moved since the previous frame. The check skips it while the
            // swapper is active, since the swapper also calls this method.
            if (onScrollingVerticallyListener != null && (itemSwapper == null || !itemSwapper.isActive())) { // Avoid infinite loop as itemSwapper also calls this method
                notifyVerticalScroll(currentPos - lastScrollY);
            }
            lastScrollY = currentPos;

            int heightDifference = 0;
            if ((currentPos >= min) && (currentPos <= max)) {
                Log.debugAll("VerticalPageScroller - scrollByFlingWithinItem() #1, scrollY: " + currentPos + ", max: " + max + ", allowedOverFling: " + allowedOverFling, "LOG_HERO");

                // if the scroll position exceeds what is scrollable of the current item, try to hand it over to the itemSwapper
                int topGravity = max-allowedOverFling;
                if (currentPos >= topGravity) {
                    Log.debugAll("VerticalPageScroller - scrollByFlingWithinItem() #2", "LOG_HERO");
                    if(itemSwapper != null) {
                        Log.debugAll("VerticalPageScroller - scrollByFlingWithinItem() #3", "LOG_HERO");
                        // Equals 2·topGravity − currentPos, mirroring the overshoot below
                        // topGravity. For example, max 2150 and allowed 150 give topGravity 2000;
                        // currentPos 2060 gives 1940, a decreasing value passed to the swapper
                        // like a finger moving up.
                        final int swapperPosition = topGravity - (currentPos + allowedOverFling - max);
                        if (itemSwapper.isActive()) {
                            Log.debugAll("VerticalPageScroller - scrollByFlingWithinItem() #4", "LOG_HERO");
                            if (gestureListener.updateItemSwapper(swapperPosition)) { // scroll to swapper
                                Log.debugAll("VerticalPageScroller - scrollByFlingWithinItem() #5", "LOG_HERO");
                                nothingConsumed = false;
                            }
                        } else {
                            Log.debugAll("VerticalPageScroller - scrollByFlingWithinItem() #6", "LOG_HERO");
                            Log.debugAll("VerticalPageScroller - scrollByFlingWithinItem() #7", "LOG_HERO");
                            // the higher the velocity, the less the max and allowed over fling are reduced
                            final int overFlingReduction = (int) Math.max(0, allowedOverFling - allowedOverFling * scroller.getCurrVelocity() / 12000f);
                            max -= overFlingReduction;
                            allowedOverFling -= overFlingReduction;
                            if (gestureListener.initSwapperItem(max - allowedOverFling, swapperPosition)) {
                                Log.debugAll("VerticalPageScroller - scrollByFlingWithinItem() #8", "LOG_HERO");
                                nothingConsumed = false;
                            }
                        }
                    }
                }

                // Without a swapper taking the frame, the inner layout follows the scroller
                // directly.
                if (nothingConsumed) {
                    scrollable.scrollTo(0, currentPos);
                    Log.debugAll("VerticalPageScroller - scrollByFlingWithinItem() #1002, SET scrollY to: " + currentPos, "LOG_HERO", LOG_INSTANCE);
                }

                // If the heights of the item or the screen change during fling, max needs to be recalculated
                final int currentItemHeight = getCurrentItemHeight();
                final int currentUsableScreenHeight = getHeight();
                if(currentItemHeight != startHeight) {
                    heightDifference = currentItemHeight - startHeight;
                    Log.debugAll("VerticalPageScroller - scrollByFlingWithinItem(), item height changed -> alter maxDiff by: "+heightDifference, "LOG_HERO");
                }
                if(currentUsableScreenHeight != startHeightAtScreen) {
                    heightDifference += startHeightAtScreen - currentUsableScreenHeight;
                    Log.debugAll("VerticalPageScroller - scrollByFlingWithinItem(), usable screen height changed -> alter maxDiff by: "+heightDifference, "LOG_HERO");
                }
                // Copied into final locals so the posted runnable can use this frame's values.
                final int max1 = max;
                final int heightDifference1 = heightDifference;
                final int allowedOverFling1 = allowedOverFling;

                //invoke another method on every frame until scroller is finished. After scrollByFlingWithinItem() method is called the last time the scroller is no longer active and the else branch will be used
                post(new Runnable() {
                    @Override
                    public void run() {
                        Log.debugAll("VerticalPageScroller - scrollByFlingWithinItem() , CALL SELF", "LOG_HERO", LOG_INSTANCE);
                        scrollByFlingWithinItem(min, max1+heightDifference1, allowedOverFling1, currentItemHeight, currentUsableScreenHeight);
                    }
                });
            } else {

                // The fling left the range, so the last position is clamped, for example −40 to
                // min 0, and the fling is ended.
                final int finalPos = Math.min(max, Math.max(min, currentPos));

                scrollable.scrollTo(0, finalPos);
                Log.debugAll("VerticalPageScroller - scrollByFlingWithinItem() #1001, SET scrollY to: " + finalPos, "LOG_HERO", LOG_INSTANCE);
                scroller.forceFinished(true);

                // Scroll done
                flingDone();
            }
            notifyFlingListeners();
        } else {
            // Scroll done
            flingDone();
        }
    }

    /**
     * An active swapper is ended without a gesture; otherwise the hero flag is cleared. Queued
     * tasks run while touches are still blocked, so a switchToNext called from one of them returns
     * early. Touches are re-enabled only after the tasks have run.
     */
    private void flingDone() {
        Log.debugAllStart("VerticalPageScroller - flingDone()", this, "LOG_HERO", LOG_INSTANCE);
        isFlinging = false;
        if (itemSwapper != null && itemSwapper.isActive()) {
            itemSwapper.end(false);
        } else {
            isHeroFlinging = false;
            Log.debug("Enhanced_Recycler_View", "isHeroFlinging = false 3");
        }
        notifyFlingListeners();

        // Run tasks queued until the fling is done
        for (Runnable runnable : runAfterFlingDone) {
            runnable.run();
        }
        runAfterFlingDone.clear();

        doNotAcceptAnotherTouchUntilFlingDone = false;
    }

    private void notifyFlingListeners() {
        if (onPageScrollEventListeners != null) {
            for (OnPageScrollEventListener listener : onPageScrollEventListeners) {
                listener.onFlingOngoing();
            }
        }
    }

    private void notifyOnTouchListeners(MotionEvent event) {
        if (onPageScrollEventListeners != null) {
            for (int i = 0; i < onPageScrollEventListeners.size(); i++) {
                onPageScrollEventListeners.get(i).onTouch(event);
            }
        }
    }

    private void checkForUselessListeners() {
        // remove listeners which became invalid
        if (onPageScrollEventListeners != null && onPageScrollEventListeners.size() > 0) {
            checkListenersValidity(onPageScrollEventListeners);
        }
        if (scrollableChildListeners != null && scrollableChildListeners.size() > 0) {
            checkListenersValidity(scrollableChildListeners);
        }
    }

    /**
     * Stepping the index back after a removal keeps the scan in place. For example, in [a, b, c]
     * with b invalid, b is removed at 1, i returns to 0, and the next pass checks c at 1.
     */
    private void checkListenersValidity(List<? extends ValidatableInterface> list) {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ValidatableInterface listener = list.get(i);
            if (listener.isInvalid()) {
                list.remove(i);
                i--;
                size--;
            }
        }
    }

    public ViewGroup getCurrentItem() {
        return getItem(currentItemIndex);
    }

    /**
     * The empty placeholder is reported as null, so callers treat it as no item.
     */
    @Nullable
    public ViewGroup getItem(int index) {
        final ViewGroup viewGroup = items.get(index);
        return viewGroup == emptyPage ? null : viewGroup;
    }

    /**
     * Returns null for an empty map; otherwise a new list that includes any placeholder.
     */
    public List<View> getAllItems() {
        if (items == null || items.size() == 0) {
            return null;
        }
        return new ArrayList<>(items.values());
    }

    /**
     * 0 when there is no current item or it is the placeholder. onScroll and onFling treat 0 as
     * having no item to scroll.
     */
    private int getCurrentItemHeight() {
        View item = getCurrentItem();
        if (item != null) {
            return item.getMeasuredHeight();
        } else {
            return 0;
        }
    }

    /**
     * Returns the item at the index just as is, including the empty page.
     */
    private ViewGroup getNonSwapperItemByIndex(int index) {
        return items.get(index);
    }

    public void setOnScrollStateChangedListener( OnScrollStateChangedListener onScrollStateChangedListener) {
        this.onScrollStateChangedListener = onScrollStateChangedListener;
    }

    public interface OnItemChangedListener {
        void onNextItem(final boolean smooth);
    }

    /**
     * should be implemented by items, which can scroll vertically and offer something to scroll within (e.g. ListItems)
     */
    public interface ScrollableChildListener extends ValidatableInterface {
        boolean consumeMoveEvent(MotionEvent event);
    }

    public interface OnScrollStateChangedListener {
        /**
         * when currentItem changes in vertical direction
         *
         * @param hasUpItem   true if index -1 is available in Map, else false
         * @param hasDownItem true if index +1 is available in Map, else false
         */
        void onAvailabilityChanged(boolean hasUpItem, boolean hasDownItem);

        /**
         * when down item is loaded into map after a current item changes
         *
         * @param hasDownItem true if index +1 is available in Map, else false
         */
        void onDownAvailabilityChanged(boolean hasDownItem);
    }

    public void addOnPageScrollEventListener(OnPageScrollEventListener onPageScrollEventListener) {
        if (onPageScrollEventListeners == null) {
            onPageScrollEventListeners = new ArrayList<>();
        }
        this.onPageScrollEventListeners.add(onPageScrollEventListener);
    }

    public void removeOnPageScrollEventListener(OnPageScrollEventListener onPageScrollEventListener) {
        if (onPageScrollEventListeners != null && onPageScrollEventListener != null) {
            this.onPageScrollEventListeners.remove(onPageScrollEventListener);
        }
    }

    public void setOnViewRemoveListener(OnViewRemovedListener onViewRemovedListener) {
        this.onViewRemovedListener = onViewRemovedListener;
    }

    public void addScrollableChild(ScrollableChildListener scrollableChild) {
        if (scrollableChild != null) {
            if (scrollableChildListeners == null) {
                scrollableChildListeners = new ArrayList<>();
            }
            scrollableChildListeners.add(scrollableChild);
        }
    }

    public void removeScrollableChild(ScrollableChildListener scrollableChild) {
        if (scrollableChildListeners != null && scrollableChild != null) {
            scrollableChildListeners.remove(scrollableChild);
        }
    }

    /**
     * Scrolls to the index-th VideoViewGroup (1-based) in depth-first order within the current
     * item.
     */
    public void scrollToWithinCurrentItem(final int index) {
        ViewGroup item = getCurrentItem();
        if (item == null) {
            return;
        }
        findVideoGroup(item, index, 0, 0);
    }

    /**
     * Scrolls to the VideoViewGroup with the given (1-based) index within the item.
     *
     * @return -1 if the VideoViewGroup was found, else the number of VideoViewGroups found so far
     */
    private int findVideoGroup(final ViewGroup item, final int index, int foundSoFar, int top) {
        for (int i = 0; i < item.getChildCount(); i++) {
            final View v = item.getChildAt(i);
            if (v instanceof VideoViewGroup) {
                foundSoFar++;
                if (foundSoFar == index) {

                    scrollable.post(new Runnable() {

                        @Override
                        public void run() {
                            Log.debugAll("VerticalPageScroller - findVideoGroup(), SET scrollY to: " + (top + v.getTop()), "LOG_HERO");
                            scrollable.scrollTo(0, top + v.getTop());
                        }
                    });
                    return -1;
                }
            }
            // Each ViewGroup child, matched or not, is searched in turn; −1 from the recursion
            // means the target was found and scrolling is already posted.
            if (v instanceof ViewGroup) {
                foundSoFar = findVideoGroup((ViewGroup) v, index, foundSoFar, v.getTop() + top);
                if (foundSoFar == -1) {
                    return -1;
                }
            }
        }
        return foundSoFar;
    }

    /**
     * enableScroll and disableScroll only toggle the touch block used during switches.
     */
    @Override
    public void enableScroll() {
        doNotAcceptAnotherTouchUntilFlingDone = false;
    }

    @Override
    public void disableScroll() {
        doNotAcceptAnotherTouchUntilFlingDone = true;
    }

    /**
     * The optional task is queued at the front so it runs before the switch's own cleanup task
     * when the fling ends.
     */
    @Override
    public void moveToNext(Runnable runAfterFlingDone) {
        if (runAfterFlingDone != null) {
            this.runAfterFlingDone.add(0, runAfterFlingDone);
        }
        gestureListener.switchToNext(true);
    }

    public interface OnScrollingVerticallyListener {

        void onScrolling(final float distanceY);
        void onScrollFinished();
    }

    private class SternGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Runs after the old view has been detached. Drops the map entry and life-cycle listeners
         * of the item before the current one, tells them and the removal listener, then prunes
         * invalid listeners. Near the end of the list it keeps the previous item (see
         * canRemovePreviousItem).
         */
        private void removePreviousItem() {
            if (canRemovePreviousItem()) {
                items.remove(currentItemIndex - 1);

                Log.debug("adasdadasd, clear children");

                List<PageLifeCycleInterface> removeListenerList = pageLifeCycleListenerMap.remove(currentItemIndex - 1);
                if (removeListenerList != null) {
                    for (PageLifeCycleInterface removeListener : removeListenerList) {
                        removeListener.onPageRemoved();
                    }
                }
                if (onViewRemovedListener != null) {
                    onViewRemovedListener.onViewRemoved(currentItemIndex - 1);
                }

                checkForUselessListeners();
            }
        }

        /**
         * Returns early when the next item is missing, already attached (a switch in progress), or
         * touches are blocked. The old item's height is read before the index changes. The new
         * item is appended below the old one, measured, and the inner layout is resized so the
         * scroll can reach it. For example, an old item of 3000 plus a 300-high swapper view not
         * part of the article gives a fling target of 3300.
         */
        void switchToNext(final boolean scrolledGesture) {
            Log.debugAllStart("VerticalPageScroller - switchToNext()", VerticalPageScroller.this, "LOG_HERO");
            final ViewGroup newItem = getNonSwapperItemByIndex(currentItemIndex + 1);
            if (newItem == null || newItem.getParent() != null || doNotAcceptAnotherTouchUntilFlingDone) {
                Log.debug(LOG_INSTANCE, "switchToNext() - too fast, index: " + (currentItemIndex + 1));
                return;
            }

            final int visibleHeight = getCurrentItemHeight();

            List<PageLifeCycleInterface> listenerList = pageLifeCycleListenerMap.get(currentItemIndex);
            if (listenerList != null) {
                for (PageLifeCycleInterface listener : listenerList) {
                    listener.onPageHidden();
                }
            }

            // The index is incremented in place, then passed to setCurrentItemIndex so read
            // tracking and the load listener follow the new item.
            setCurrentItemIndex(++currentItemIndex);
            Log.debug(LOG_INSTANCE, "switchToNext() - changed index: " + currentItemIndex);

            addItem(newItem, scrollable.getChildCount());
            measureItem(newItem, 0);
            updateHeightsBeforeScrolling();
            switchToAnotherItem(
                    itemSwapperView != null && itemSwapper != null && !itemSwapper.isPartOfAnArticle() ?
                            visibleHeight + itemSwapperView.getMeasuredHeight() :
                            visibleHeight, new Runnable() {

                // Runs after the fling. Removing the old view moves the new item to the top of the
                // inner layout, and scrolling to 0 keeps it in view.
                @Override
                public void run() {
                    Log.debug(LOG_INSTANCE, "switchToNext() - run after flingToAnotherItem done");
                    onItemChangedListener.onNextItem(scrolledGesture);

                    // Close previous view
                    scrollable.removeViewAt(0);
                    Log.debugAll("VerticalPageScroller - switchToNext(), SET scrollY to: 0", "LOG_HERO");
                    scrollable.scrollTo(0, 0);

                    notifyOnPageShown(currentItemIndex);
                    removePreviousItem();
                }

            });
        }

        /**
         * Reports the new neighbour state and blocks touches until flingDone. The cleanup task is
         * queued only when onItemChangedListener is set, since the task calls it. The swapper is
         * deactivated after the fling starts.
         */
        private void switchToAnotherItem(final int offset, final Runnable r) {
            Log.debugAllStart("VerticalPageScroller - switchToAnotherItem()", VerticalPageScroller.this, "LOG_HERO");
            onScrollStateChangedListener.onAvailabilityChanged(canScrollUp(), canScrollDown());

            doNotAcceptAnotherTouchUntilFlingDone = true;
            if (onItemChangedListener != null) {
                runAfterFlingDone.add(r);
            }
            flingToAnotherItem(offset);
            if (itemSwapper != null) {
                Log.debug("swappp - switchToAnotherItem() - itemSwapper.setIsActive(false)");
                itemSwapper.setIsActive(false);
            }
        }

        /**
         * Scrolls by distanceY (positive when the finger moves up) unless an active swapper takes
         * the move. At the exact bottom of the item, with a next item present and moving further,
         * it first tries to start the swapper. The position is clamped to [0, itemHeight −
         * viewHeight]; for example, 3000 − 1000 gives 2000.
         */
        @Override
        public boolean onScroll(final MotionEvent e1, final MotionEvent e2, float distanceX, float distanceY) {
            Log.debugAllStart("VerticalPageScroller - onScroll()", VerticalPageScroller.this, "LOG_HERO");
            // an active itemSwapper consumes the move first
            if (updateItemSwapper(e2.getY())) {
                Log.debug("swappp - onScroll() - update");
                return true;
            }

            Log.debug("swappp - onScroll()");
            final int currentPos = scrollable.getScrollY();
            final int extra = getCurrentItemHeight();
            if (extra == 0) {
                Log.error("VerticalPageScroller didn't find active element for a scrollByFlingWithinItem");
                return false;
            }

            // at the bottom of the item and moving further down: try to hand over to the itemSwapper
            final boolean swapperInitialized = (currentPos == extra - getHeight()) && canScrollDown()
                    && (distanceY > 0) && initSwapperItem(e2.getY(), e2.getY());

            if (!swapperInitialized) {
                if (itemSwapper != null) {
                    itemSwapper.onArticleScroll();
                    itemSwapper.setIsActive(false);
                }
                // Captured when no offset is held: the raw distance from the down event to now,
                // applied once so the content does not lag behind the finger at the start of a
                // drag.
                if (Math.abs(offsetY) < 0.05f) {
                    offsetY = e2.getRawY() - e1.getRawY();
                    scrollOffsetApplied = false; // only apply offset once
                }
                // Normal scrollByFlingWithinItem
                int newPos;
                if (!scrollOffsetApplied) {
                    Log.debug("swappp - onScroll() - offsetY: " + offsetY);
                    newPos = (int) (currentPos + distanceY + offsetY);
                    scrollOffsetApplied = true;
                } else {
                    newPos = (int) (currentPos + distanceY);
                }

                newPos = Math.min(Math.max(0, newPos), extra - getHeight());
                scrollable.scrollTo(0, newPos);
                Log.debugAll("VerticalPageScroller - onScroll(), SET scrollY to: " + newPos, "LOG_HERO", LOG_INSTANCE);
                // Counts the article as read once the bottom of the visible area passes half the
                // item. For example, with a 3000-high item and a 1000-high view, any newPos above
                // 500 triggers it.
                if (!itemPercentageTracked && AppContext.trackArticleScrollPercentage()
                        && (((newPos + getHeight()) * 1f / getCurrentItemHeight()) > 0.5f)) {
                    itemPercentageTracked = true;
                    AppContext.prefs().onArticleRead();
                }
            }
            if (onScrollingVerticallyListener != null && (itemSwapper == null || !itemSwapper.isActive())) { // Avoid infinite loop as itemSwapper also calls this method
                notifyVerticalScroll(distanceY);
            }
            return true;
        }

        /**
         * Heights are updated first so the item height is current. With no swapper view, the
         * switch happens immediately; otherwise the swapper restarts from the given positions.
         * Returns true when the swipe was taken over.
         */
        protected boolean initSwapperItem(float yStart, float yNow) {
            Log.debugAllStart("VerticalPageScroller - initSwapperItem(), next: " + isResistantSwipeEnabled + ", item swapper is null: " + (itemSwapper != null) + ", canScrollDown: " + canScrollDown() + ", startY:" + yStart + ", currentY: " + yNow, VerticalPageScroller.this, "LOG_HERO");
            updateHeights();
            if (isResistantSwipeEnabled && itemSwapper != null && itemSwapper.canBecomeActive()) {
                if (itemSwapperView == null) {
                    switchToNext(true);
                } else {
                    Log.debug("swappp - next - reset");
                    itemSwapper.reset(yStart, yNow);
                }
                return true;
            }
            return false;
        }

        protected boolean updateItemSwapper(float yNow) {
            Log.debugAllStart("VerticalPageScroller - updateItemSwapper(), currentY: " + yNow + ", RETURN(?) -> CONDITION (itemSwapper != null && itemSwapper.isActive() NOT COMPLETE CONDITION : " + "(" + (itemSwapper != null) + " && " + ((itemSwapper != null && itemSwapper.isActive())), VerticalPageScroller.this, "LOG_HERO");
            return itemSwapper != null && itemSwapper.isActive() && itemSwapper.update(yNow);
        }

        /**
         * @param finalPos is the absolute value to which we want to scroll to
         */
        private void flingToAnotherItem(final int finalPos) {
            scroller.forceFinished(true);
            final int start = scrollable.getScrollY();
            final int distance = Math.max(start, finalPos) - Math.min(start, finalPos);
            scroller.startScroll(0, start, 0, distance, 500);
            scroller.setFinalY(finalPos);
            scrollByFlingToAnotherItem();
        }

        /**
         * An active swapper handles the fling itself, so this returns false. Velocity is negated
         * because scrollY grows opposite to the finger's direction. The bounds of −10000 and max +
         * 10000 let the scroller run past the item, leaving clamping and the swapper hand-off to
         * scrollByFlingWithinItem.
         */
        @Override
        public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {

            Log.debugAllStart("VerticalPageScroller - onFling()", VerticalPageScroller.this, "LOG_HERO");
            if (itemSwapper != null && itemSwapper.isActive()) {
                Log.debug("Enhanced_Recycler_View", "isHeroFlinging = false 1");
                isHeroFlinging = false;
                return false;
            }
            final int extra = getCurrentItemHeight();
            if (extra == 0) {
                Log.error("VerticalPageScroller didn't find active element for a flingToAnotherItem");
                Log.debug("Enhanced_Recycler_View", "isHeroFlinging = false 2");
                isHeroFlinging = false;
                return false;
            }

            Log.debugAll("VerticalPageScroller - onFling(), height:" + extra + ", getHeight():" + getHeight(), "LOG_HERO");

            scroller.forceFinished(true);

            final int maxOffset = countMaxScrollY();
            lastScrollY = scrollable.getScrollY();
            final int allowedOverFling = countAllowedOverFling();

            scroller.fling(0, scrollable.getScrollY(), 0, (int) -velocityY, 0, 0,
                    -10000, maxOffset + 10000);

            scrollByFlingWithinItem(0, maxOffset, allowedOverFling, extra, VerticalPageScroller.this.getHeight());
            return true;

        }

        @Override
        public boolean onSingleTapConfirmed(final MotionEvent e) {
            // Only consumed when a click listener is set.
            if (onClickListener != null) {
                onClickListener.onClick(null);
                return true;
            }
            return false;
        }

    }

    public interface OnViewRemovedListener {
        void onViewRemoved(int position);
    }

    public interface PageLifeCycleInterface {
        void onPageShown();

        void onPageHidden();

        void onPageRemoved();
    }

    /**
     * Result of scrollToTagWithDelay. doScroll is false only for the no-scroll result, whose view
     * is null. scrollDelay stays 0 unless delay is called, and previousViewsAlreadyLoaded tells
     * whether the scroll happened at once.
     */
    public static class ScrollToView {
        final View viewToScrollTo;
        public final boolean doScroll;
        public boolean previousViewsAlreadyLoaded;
        public int scrollDelay;

        private ScrollToView(@NonNull View viewToScrollTo, boolean previousViewsAlreadyLoaded) {
            this.doScroll = true;
            this.viewToScrollTo = viewToScrollTo;
            this.previousViewsAlreadyLoaded = previousViewsAlreadyLoaded;
        }

        private ScrollToView() {
            this.doScroll = false;
            this.viewToScrollTo = null;
        }

        /**
         * Returns this so the delay can be set inline.
         */
        public ScrollToView delay(int delayInMillis) {
            scrollDelay = delayInMillis;
            return this;
        }

        public static ScrollToView getWillScroll(@NonNull View viewToScrollTo, boolean previousViewsAlreadyLoaded) {
            return new ScrollToView(viewToScrollTo, previousViewsAlreadyLoaded);
        }

        public static ScrollToView getNoScroll() {
            return new ScrollToView();
        }
    }
}
