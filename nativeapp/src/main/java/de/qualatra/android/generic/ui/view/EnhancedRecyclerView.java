/*
 * Extends RecyclerView so that it reports visible item positions for linear, grid and staggered
 * layout managers, can lock scrolling at a stored index, and reports when the last visible
 * position reaches a threshold from the end. Each touch goes through onTouchEvent, where a
 * GestureDetector sees it and the gesture's down event is kept. While the last child is a
 * hero-teaser row flush with the bottom edge, events go to a DelegateOnTouchEvent handler instead
 * of normal scrolling. onScrolled averages the positive dy steps of the current gesture into a
 * fling speed. That speed is handed over at once or later from the fling callback, whichever fires
 * second. canChildScrollUp combines its own top check with an outer listener into an over-scroll
 * state, which feeds OnOverScrollListener and resets a PullToRefresh.
 */
package de.qualatra.android.generic.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import de.qualatra.android.generic.adapters.ImageSliderAdapter;
import de.qualatra.android.generic.ui.SwipingEnabledHelper;
import de.velbefen.android.generic.ui.view.PullToRefresh;
import de.velbefen.android.generic.util.Log;

/**
 * Extended RecyclerView which has various features inspired by former ListView:
 * <ul>
 * <li>block Scrolling</li>
 * <li>scroll to a certain restore item</li>
 * <li>fire {@link OnBottomReachedListener} once the item at the given threshold from the end is the last visible one</li>
 * </ul>
 * <p/>
 * Additionally the widget delegates touch events on e.g. the hero teaser swapper once the hero teaser row is at the bottom of the list
 */
public class EnhancedRecyclerView extends RecyclerView implements PullToRefresh.PullToRefreshScrollingChildInterface {

    public final static String LOG_IMAGE_SLIDER             = "Enhanced_Recycler_View";

    /**
     * Built in every constructor with a FlingGestureListener and fed each event that reaches
     * onTouchEvent while swiping is enabled.
     */
    private GestureDetector    gestureDetector;
    /**
     * Running sum and count of positive dy values seen by onScrolled since onPrepareTouchEvent
     * last reset them; their quotient is the average scroll step used as fling speed.
     */
    private int                onScrolledSum;
    private int                onScrolledCount;
    /**
     * Copy of the current gesture's down event, or one made from its first move; it is replayed to
     * the bottom handler when delegation starts mid-gesture and is recycled on up or cancel.
     */
    private MotionEvent        lastMotionEventDown;

    /**
     * Returns 0 when there is no layout manager, no child, or an unsupported manager type, so a 0
     * result does not by itself mean the first item is shown.
     */
    public int getFirstVisiblePosition() {
        if (getLayoutManager() == null) return 0;
        LayoutManager lm = getLayoutManager();
        if (lm.getChildCount() == 0) {
            return 0;
        }
        if (lm instanceof StaggeredGridLayoutManager) {
            // A staggered manager returns one position per span; the smallest is the earliest
            // visible item, e.g. spans at [4, 3] give 3.
            return getMin(((StaggeredGridLayoutManager) lm).findFirstVisibleItemPositions(null));
        } else if (lm instanceof GridLayoutManager) {
            return ((GridLayoutManager) lm).findFirstVisibleItemPosition();
        } else if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
        }
        return 0;
    }

    /**
     * Has no child-count check, so with nothing laid out the result is whatever the manager's find
     * method returns, which for LinearLayoutManager is NO_POSITION (-1).
     */
    public int getLastVisiblePosition() {
        if (getLayoutManager() == null) return 0;
        LayoutManager lm = getLayoutManager();
        if (lm instanceof StaggeredGridLayoutManager) {
            // The largest per-span position is the last visible item, e.g. [7, 8] gives 8.
            return getMax(((StaggeredGridLayoutManager) lm).findLastVisibleItemPositions(null));
        } else if (lm instanceof GridLayoutManager) {
            return ((GridLayoutManager) lm).findLastVisibleItemPosition();
        } else if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        }
        return 0;
    }

    public int getFirstCompletelyVisiblePosition() {
        if (getLayoutManager() == null) return 0;
        LayoutManager lm = getLayoutManager();
        if (lm instanceof StaggeredGridLayoutManager) {
            return getMin(((StaggeredGridLayoutManager) lm).findFirstCompletelyVisibleItemPositions(null));
        } else if (lm instanceof GridLayoutManager) {
            return ((GridLayoutManager) lm).findFirstCompletelyVisibleItemPosition();
        } else if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).findFirstCompletelyVisibleItemPosition();
        }
        return 0;
    }

    public int getLastCompletelyVisiblePosition() {
        if (getLayoutManager() == null) return 0;
        LayoutManager lm = getLayoutManager();
        if (lm instanceof StaggeredGridLayoutManager) {
            return getMax(((StaggeredGridLayoutManager) lm).findLastCompletelyVisibleItemPositions(null));
        } else if (lm instanceof GridLayoutManager) {
            return ((GridLayoutManager) lm).findLastCompletelyVisibleItemPosition();
        } else if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).findLastCompletelyVisibleItemPosition();
        }
        return 0;
    }

    /**
     * Reads element 0 before looping, so the array must hold at least one entry; staggered
     * managers supply one entry per span.
     */
    private static int getMin(int[] array) {
        int min = array[0];
        for (int i = 1; i < array.length; i++) {
            if (array[i] < min) {
                min = array[i];
            }
        }
        return min;
    }

    private static int getMax(int[] array) {
        int max = array[0];
        for (int i = 1; i < array.length; i++) {
            if (array[i] > max) {
                max = array[i];
            }
        }
        return max;
    }

    /**
     * Implemented by objects set as child view tags; canChildScrollUpInternally reads the absolute
     * position from them to tell whether the list sits at its very top.
     */
    public interface EnhancedRecyclerViewHolderInterface {

        public int getAbsoluteViewPositionWithinRecycler();
    }

    /**
     * Receives touches and flings while the hero teaser row is at the bottom; isHeroFlinging
     * returning true stops new delegation, and isSwapperInItsInitialSize decides whether a
     * downward drag is delegated.
     */
    public interface DelegateOnTouchEvent {

        /**
         * Every call from this class passes false as the second argument.
         */
        public boolean onTouchEventOuter(MotionEvent event, boolean isParentInterested);

        /**
         * Called with minus the average scroll step times 100, so the value is negative for
         * content moving toward the end.
         */
        public void onFlingOuter(final float velocityY);

        public boolean isHeroFlinging();

        public boolean isSwapperInItsInitialSize();
    }

    public interface OnBottomReachedListener {

        void onBottomReached();
    }

    public interface OnOverScrollListener {

        /**
         * deltaX is always 0 here; deltaY is the previous move's y minus the current y, positive
         * when the finger moves up.
         */
        void onOverScroll(int deltaX, int deltaY);
    }

    /**
     * Stored by the overridden setOnTouchListener and never attached to the view; only the
     * blocking listener installed while scrolling is disabled calls it.
     */
    private View.OnTouchListener               onTouchListener;
    private PullToRefresh.PullToRefreshScrollingChildInterface outerCanChildScrollUpListener;
    /**
     * Last index given to setSelectionFromTop; while scrolling is disabled every touch scrolls
     * back to it.
     */
    private int                                restoreViewIndex;
    private boolean                            isScrollEnabled   = true;
    private DelegateOnTouchEvent               atBottomOnTouchHandler;
    /**
     * True while the current gesture is being delegated to the bottom handler; cleared on up,
     * cancel, or once the delegation condition no longer holds.
     */
    private boolean                            lastTimeWasAtBottom;
    /**
     * Stops onBottomReached from firing on every computeScroll while the last visible position
     * stays at the threshold position.
     */
    private boolean                            bottomReachedReported;
    private OnBottomReachedListener            onBottomReachedListener;
    private int                                onBottomReachedItemsThreshold;
    private OnOverScrollListener               onOverScrollListener;
    private PullToRefresh                      pullToRefresh;
    private SwipingEnabledHelper               swipingHelper     = new SwipingEnabledHelper();
    private boolean                            requestDisallowParentIntercept;
    private MotionEvent                        lastMotionEvent;
    /**
     * y of the event at which delegation began, compared with later events to tell the drag
     * direction; 0 when no delegation is running.
     */
    private float                              startYOfBottomDelegatedTouches;
    private boolean                            isFlinging;
    /**
     * Fling speed worked out in onScrolled before onFling arrived; delivered and cleared by
     * FlingGestureListener, reset on each new gesture.
     */
    private int                                potentialFlingSpeed;
    /**
     * True when this list is at its own top but the outer listener can still scroll up; drives
     * OnOverScrollListener reports on move events.
     */
    private boolean                            isOverScrolling;
    private MotionEvent                        lastActionMoveMotionEvent;

    public EnhancedRecyclerView(final Context context) {
        super(context);

        FlingGestureListener gestureDetectorListener = new FlingGestureListener();
        gestureDetector = new GestureDetector(this.getContext(), gestureDetectorListener);
    }

    public EnhancedRecyclerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        FlingGestureListener gestureDetectorListener = new FlingGestureListener();
        gestureDetector = new GestureDetector(this.getContext(), gestureDetectorListener);
    }

    public EnhancedRecyclerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        FlingGestureListener gestureDetectorListener = new FlingGestureListener();
        gestureDetector = new GestureDetector(this.getContext(), gestureDetectorListener);
    }

    /**
     * Disables scrolling if flag is set to false
     * 
     * @param flag
     */
    public void setScrollEnabled(final boolean flag) {
        isScrollEnabled = flag;
        // The enabling branch goes through super because the overridden setOnTouchListener only
        // stores the client listener; the disabling branch installs a listener that returns true,
        // which keeps events from reaching onTouchEvent.
        if (isScrollEnabled) {
            // enabled
            super.setOnTouchListener(null);
        } else {
            // disabled
            super.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(final View v, final MotionEvent event) {
                    // The client listener's return value is ignored; the event is consumed either
                    // way.
                    if (onTouchListener != null) {
                        // client code: something should happen due to touch event
                        onTouchListener.onTouch(v, event);
                    }
                    // Calling setSelectionFromTop to reset the scroll position.
                    setSelectionFromTop(restoreViewIndex);

                    return true;
                }
            });
        }
    }

    /**
     * Stores the given index and scrolls the list to it
     * 
     * @param position
     */
    public void setSelectionFromTop(final int position) {
        // store list index
        restoreViewIndex = position;
        // The index is stored first so the blocking listener can scroll back to it; assumes a
        // layout manager is set.
        getLayoutManager().scrollToPosition(position);
    }

    /**
     * Sets a new OnTouchListener instance
     */
    @Override
    public void setOnTouchListener(final View.OnTouchListener listener) {
        // The view's real listener is left as is, so the blocking listener set by setScrollEnabled
        // stays in place.
        onTouchListener = listener;
    }

    /**
     * Resets per-gesture fling averaging; called for a real down or for a down made from a move.
     */
    private void onPrepareTouchEvent() {
        onScrolledSum = 0;
        onScrolledCount = 0;
        isFlinging = false;
        potentialFlingSpeed = 0;
        Log.debug(LOG_IMAGE_SLIDER, "set isFlinging false");
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        /***
         * No Swipe here?
         */
        if (!swipingHelper.swipingEnabled()) {
            // Returning false skips the gesture detector, delegation and scrolling alike.
            return false;
        }

        /***
         * Important, let gesture detector receive the event
         */
        gestureDetector.onTouchEvent(e);

        // getAction is not masked, so pointer down and up events with a pointer index fall to the
        // default branch.
        final int action = e.getAction();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            Log.debug(LOG_IMAGE_SLIDER, "create DOWN event on DOWN");
            // Copied because the framework reuses the passed event after dispatch.
            lastMotionEventDown = MotionEvent.obtain(e);
            lastActionMoveMotionEvent = null;
            onPrepareTouchEvent();
            break;
        case MotionEvent.ACTION_MOVE:

            // Needs a previous move of the same gesture, e.g. previous y 400 and current y 380
            // report deltaY 20.
            if (isOverScrolling && lastActionMoveMotionEvent != null) {
                if (onOverScrollListener != null) {
                    /* call onOverScroll() with difference between last and current touch-y */
                    onOverScrollListener.onOverScroll(0, (int) (lastActionMoveMotionEvent.getY() - e.getY()));
                }
            }
            lastActionMoveMotionEvent = MotionEvent.obtain(e);
            
            Log.debug(LOG_IMAGE_SLIDER, "onTouchEvent: MOVE");
            // With no recorded down, the first move is copied and relabelled as a down so
            // delegation has a start event and the fling counters are reset.
            if (lastMotionEventDown == null) {
                // no down received
                Log.debug(LOG_IMAGE_SLIDER, "create DOWN event on MOVE");
                lastMotionEventDown = MotionEvent.obtain(e);
                lastMotionEventDown.setAction(MotionEvent.ACTION_DOWN);
                onPrepareTouchEvent();
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            Log.debug(LOG_IMAGE_SLIDER, "onTouch - ACTION_UP or CANCEL");
            if (lastMotionEventDown != null) {
                lastMotionEventDown.recycle();
                lastMotionEventDown = null;
            }
            startYOfBottomDelegatedTouches = 0;
            // A gesture that was being delegated ends at the handler, whose result is returned
            // instead of the normal scroll handling.
            if (lastTimeWasAtBottom) {
                if (atBottomOnTouchHandler != null) {
                    Log.debug(LOG_IMAGE_SLIDER, "delegate end " + Log.logMotionEventAction(e.getAction()) + ", y:" + e.getY());

                    lastTimeWasAtBottom = false;
                    return atBottomOnTouchHandler.onTouchEventOuter(e, false);
                }
            }
            lastTimeWasAtBottom = false;
            break;
        default:
            break;
        }

        // Delegation needs a handler that is not flinging and the hero teaser row flush with the
        // bottom; otherwise the delegated state is dropped.
        if (atBottomOnTouchHandler != null && !atBottomOnTouchHandler.isHeroFlinging() && isChildAtBottom()) {

            // When delegation begins after the gesture has started, the stored down is sent first
            // so the handler sees a complete sequence.
            if (!lastTimeWasAtBottom && e.getAction() != MotionEvent.ACTION_DOWN && lastMotionEventDown != null) {

                Log.debug(LOG_IMAGE_SLIDER, "delegate special " + Log.logMotionEventAction(lastMotionEventDown.getAction()) + ", its y: "
                        + lastMotionEventDown.getY());

                atBottomOnTouchHandler.onTouchEventOuter(lastMotionEventDown, false);
            }

            if (!lastTimeWasAtBottom) {
                startYOfBottomDelegatedTouches = e.getY();
                Log.debug(LOG_IMAGE_SLIDER, "start to delegate y: " + e.getY());
            }

            // An up or cancel arriving on the very event that starts delegation ends it straight
            // away.
            switch (e.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastTimeWasAtBottom = false;
                startYOfBottomDelegatedTouches = 0;
                break;
            default:
                lastTimeWasAtBottom = true;
            }

            // rolling up while the swapper has its initial size is left to the standard scroll handling
            if (startYOfBottomDelegatedTouches >= e.getY() || !atBottomOnTouchHandler.isSwapperInItsInitialSize()) {
                // Delegated when the finger is at or above the start y, or when the swapper has
                // left its initial size; e.g. start 500 and current 480 delegate, while current
                // 520 with an initial-size swapper scrolls normally.
                Log.debug(LOG_IMAGE_SLIDER, "delegate " + Log.logMotionEventAction(e.getAction()) + ", y:" + e.getY());
                return atBottomOnTouchHandler.onTouchEventOuter(e, false);
            }
        } else {
            lastTimeWasAtBottom = false;
        }

        Log.debug(LOG_IMAGE_SLIDER, "Recycler - standard onTouch scroll");

        // usual onTouch
        if (isScrollEnabled) {
            return super.onTouchEvent(e);
        }
        // With scrolling disabled the event is consumed without moving the list.
        return true;
    }

    public void setDelegateOnTouchWhenOnBottom(DelegateOnTouchEvent handler) {
        atBottomOnTouchHandler = handler;

    }

    @Override
    public void onScrolled(final int dx, final int dy) {
        super.onScrolled(dx, dy);
        
        Log.debug(LOG_IMAGE_SLIDER, "onScrolled(): " + dy);
        // Only positive dy counts, e.g. steps 10, 20 and 30 average 20 and give a fling speed of
        // -2000.
        if (dy > 0) {
            onScrolledCount++;
            onScrolledSum += dy;
            
            int refinedOnScrolled = onScrolledSum / onScrolledCount;
            Log.debug(LOG_IMAGE_SLIDER, "onScrolled(): " + dy + ", refined onScrolled: " + refinedOnScrolled);
            
            if (isChildAtBottom() && atBottomOnTouchHandler != null) {

                // If onFling already fired in this gesture the speed goes out at once; otherwise
                // it is kept for onFling.
                if (isFlinging) {
                    Log.debug(LOG_IMAGE_SLIDER, "bottom with speed: " + dy + ", refined onScrolled: " + refinedOnScrolled);
                    
                    atBottomOnTouchHandler.onFlingOuter(0 - refinedOnScrolled * 100);
                } else {
                    Log.debug(LOG_IMAGE_SLIDER, "potentialFlingSpeed: " + potentialFlingSpeed);

                    /*
                     * we still have dy (= scroll speed) as basis for the fling speed, in case onFling in FlingGestureListener
                     * is received after onScrolled()
                     */
                    potentialFlingSpeed = 0 - refinedOnScrolled * 100;
                }
            }
        }
    }

    private class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {

            // this method may be fired after onScrolled, then the stored potential fling speed is delegated
            isFlinging = true;
            Log.debug(LOG_IMAGE_SLIDER, "set isFlinging true");
            
            // Delivers a speed stored by onScrolled and clears it so it is not sent twice; the
            // result of the superclass, false for SimpleOnGestureListener, is returned.
            if (potentialFlingSpeed != 0 && atBottomOnTouchHandler != null) {
                Log.debug(LOG_IMAGE_SLIDER, "delegate fling in onFling()");
                atBottomOnTouchHandler.onFlingOuter(potentialFlingSpeed);
                potentialFlingSpeed = 0;
            }
            
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

    public void setOuterCanChildScrollUpListener(PullToRefresh.PullToRefreshScrollingChildInterface outerCanChildScrollUpListener) {
        this.outerCanChildScrollUpListener = outerCanChildScrollUpListener;
    }

    @Override
    public boolean canChildScrollUp() {
        // The list can scroll up if either it or the outer view can; e.g. internally false and
        // outwards true return true and mark over-scrolling.
        boolean canInternally = canChildScrollUpInternally();
        boolean canOutwards = false;
        if (outerCanChildScrollUpListener != null) {
            canOutwards = outerCanChildScrollUpListener.canChildScrollUp();
        }
        
        // over scrolling ends: reset the pull to refresh down position
        if (isOverScrolling && (canInternally || !canOutwards)) {
            if (pullToRefresh != null && lastActionMoveMotionEvent != null) {
                pullToRefresh.resetPullToRefreshDownMotionEvent(lastActionMoveMotionEvent.getY());
            }
        }
           
        isOverScrolling = !canInternally && canOutwards;
        Log.debug(LOG_IMAGE_SLIDER, "canChildScrollUp() - isOverScrolling: " + isOverScrolling);
        return canInternally || canOutwards;
    }

    /**
     * No children gives false; a first child whose tag is not a holder gives true; otherwise it is
     * at the top only when that child is item 0 with its top at 0.
     */
    private boolean canChildScrollUpInternally() {
        View child = getChildAt(0);
        if (getChildCount() != 0 && child != null) {
            Object childTag = child.getTag();
            if (childTag != null && childTag instanceof EnhancedRecyclerViewHolderInterface) {
                // at the top only if the first item is shown and not shifted
                return ((EnhancedRecyclerViewHolderInterface) childTag).getAbsoluteViewPositionWithinRecycler() != 0
                        || child.getTop() != 0;
            } else {
                // tag does not implement the holder interface
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the last attached child is tagged as a HERO_TEASER row and its bottom equals
     * this view's height exactly; with no children getChildAt yields no view and the result is
     * false.
     */
    public boolean isChildAtBottom() {

        boolean ret = false;

        int child = getChildCount() - 1;
        View view = getChildAt(child);

        if (view != null) {
            Object viewObject = view.getTag();
            /* child view holder could be no holder at all (e.g. in initial phase) */
            if (viewObject != null && viewObject instanceof ImageSliderAdapter.RowHelperImageSlide) {
                if (((ImageSliderAdapter.RowHelperImageSlide) viewObject).type == ImageSliderAdapter.ImageSliderRowType.HERO_TEASER) {
                    ret = (view.getBottom() == this.getHeight());
                }
            }
        }

        return ret;
    }

    public void setOnBottomReachedListener(OnBottomReachedListener listener, int itemsThreshold) {
        this.onBottomReachedListener = listener;
        this.onBottomReachedItemsThreshold = itemsThreshold;
    }

    /**
     * Runs as the view system draws and scrolls, so both the over-scroll state and the
     * bottom-reached check are re-evaluated often.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();

        Log.debug(LOG_IMAGE_SLIDER, "computeScroll()");
        
        // Without a PullToRefresh, over-scrolling just means the list is at its own top.
        if (pullToRefresh == null) {
            isOverScrolling = !canChildScrollUpInternally();
            Log.debug(LOG_IMAGE_SLIDER, "computeScroll() - isOverScrolling: " + isOverScrolling);
        }
        
        Adapter adapter = this.getAdapter();

        if (onBottomReachedListener != null && adapter != null) {
            // Needs exact equality, e.g. 50 items with threshold 5 fire when the last visible
            // position is 44; any other position clears the flag, so leaving 44 and coming back
            // fires again.
            if (getLastVisiblePosition() == (adapter.getItemCount() - 1 - onBottomReachedItemsThreshold) && !bottomReachedReported) {
                onBottomReachedListener.onBottomReached();
                bottomReachedReported = true;
            } else if (getLastVisiblePosition() != (adapter.getItemCount() - 1 - onBottomReachedItemsThreshold)) {
                bottomReachedReported = false;
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipingHelper.swipingEnabled()) {
            return false;
        }

        /*
         * Parent must not intercept by default; once a move is mainly horizontal, parent interception is allowed again
         */

        Log.debug(LOG_IMAGE_SLIDER, "intercept: " + Log.logMotionEventAction(ev.getAction()));

        // Each call first blocks parent interception; if the finger moved more than 5 px on either
        // axis since the previous event and more horizontally than vertically, e.g. dx 12 and dy
        // 4, the parent may intercept this event.
        if (requestDisallowParentIntercept) {
            this.getParent().requestDisallowInterceptTouchEvent(true);

            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // Clearing on down makes the first comparison of a gesture start from its down
                // event.
                lastMotionEvent = null;
            }

            if (lastMotionEvent != null) {
                float diffX = Math.abs(lastMotionEvent.getX() - ev.getX());
                float diffY = Math.abs(lastMotionEvent.getY() - ev.getY());
                Log.debug(LOG_IMAGE_SLIDER, "lastMotionEvent.getX() - event.getX():" + diffX + ", (lastMotionEvent.getY() - event.getY())*3: "
                        + diffY);
                if (diffX > 5 || diffY > 5) {
                    if (diffX > diffY) {

                        Log.debug(LOG_IMAGE_SLIDER, "intercept RDPI");
                        // let parent e.g. FixDrawer deal with events
                        this.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
            }
            lastMotionEvent = MotionEvent.obtain(ev);
        }

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * enable / disable swiping based on event interception
     * 
     * @param enabled
     */
    public void setSwipingEnabled(boolean enabled) {
        // The helper's state is what onTouchEvent and onInterceptTouchEvent check before doing
        // anything.
        swipingHelper.setSwipingEnabled(enabled);

    }

    /**
     * enable / disable swiping with a detection threshold
     * 
     * @param enabled
     * @param detectThreshold
     */
    public void setSwipingEnabled(boolean enabled, int detectThreshold) {
        swipingHelper.setSwipingEnabled(enabled, detectThreshold);

    }

    public void setRequestDisallowParentIntercept(boolean flag) {
        requestDisallowParentIntercept = flag;
    }
    
    public void setOnOverScrollListener(final OnOverScrollListener listener) {
        onOverScrollListener = listener;
    }

    /**
     * Once set, over-scroll state comes only from canChildScrollUp, which also resets this view's
     * down position.
     */
    public void setPullToRefresh(PullToRefresh pullToRefresh) {
        this.pullToRefresh = pullToRefresh;
    }
}
