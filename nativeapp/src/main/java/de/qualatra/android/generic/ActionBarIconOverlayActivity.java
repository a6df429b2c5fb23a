/*
 * Hosts every content layout inside a shared root layout that holds a toolbar, optional tabs, a
 * divider and a shade, and controls how those top bars appear. Title, colour and orientation work
 * goes to an AbstractActionBarHelper obtained in onCreate. The setContentView overrides must run
 * before initializeActionBar and the visibility or Z calls, because they find the toolbar views
 * those methods use. Scroll deltas reported by fragments shrink or grow the bar heights pixel by
 * pixel, tracked by a four-state visibility status, and onFragmentScrollFinished snaps a
 * half-moved state to fully shown or hidden. showToolbar can float the toolbar over the content
 * and schedules an automatic hide after five seconds on a one-thread scheduler that onDestroy
 * shuts down.
 */
package de.qualatra.android.generic;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.interfaces.MainActivityInterface;
import de.qualatra.android.generic.interfaces.ToolbarHandlingInterface;
import de.qualatra.android.generic.navigation.mainNavigationTabs.CustomTabLayout;
import de.velbefen.android.generic.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Simple Activity extending {@link AppCompatActivity} that implements
 * {@link NavigationDrawerFragment.NavigationDrawerCallbackDisableOnly}.
 * Provides methods to set up, show and hide the ActionBar.
 */
public abstract class ActionBarIconOverlayActivity extends AppCompatActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbackDisableOnly, ToolbarHandlingInterface {

    /**
     * Obtained from the module configuration in onCreate, so it is null until super.onCreate has
     * run in a subclass.
     */
    protected AbstractActionBarHelper actionBarHelper;

    /**
     * Left for subclasses to set; when non-null the tabs share the toolbar's visibility and Z, and
     * the divider and shade keep their height while scrolling.
     */
    @Nullable
    protected CustomTabLayout tabs;

    /**
     * Starts fully shown; the scroll handlers and height setters keep it in step with the bar
     * heights, and the set-to-initial or set-to-zero methods return early when it already matches.
     */
    private ToolbarVisibilityStatus currentToolbarVisibilityStatus =
            ToolbarVisibilityStatus.COMPLETELY_SHOWN;

    /**
     * Used only to delay the automatic hide in showToolbar; onDestroy shuts it down and nulls it,
     * and showToolbar recreates it if it is needed again.
     */
    private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    /**
     * Pending automatic hide; cancelled on every showToolbar call and in onDestroy, so only the
     * latest five-second timer can fire.
     */
    protected ScheduledFuture scheduledFutureToolbarHide;
    /**
     * Set by the initialize methods; until then setActionBarTitle only stores the title for a
     * later showActionBar.
     */
    protected boolean isActionBarAvailable;

    private Toolbar toolbar;
    private View toolbarDivider;
    private View toolbarShade;
    private View toolbarWrapper;

    private CharSequence title;

    private ViewGroup contentRoot;

    /**
     * Remembers a disable request made before setContentView, when drawerLayout does not exist
     * yet, so the lock can be applied once the layout is found.
     */
    private boolean disableNavigationDrawer;
    private DrawerLayout drawerLayout;

    private ToolbarFloatingState currentToolbarFloatingState = ToolbarFloatingState.NOT_FLOATING;

    /**
     * Direction of the previous scroll event; bars are resized only when a new event goes the same
     * way, so the first event after a reversal just records the new direction.
     */
    private ScrollType lastScrolling;

    /**
     * Counts showToolbar calls since the last hideToolbar; floating starts only when it passes
     * three, that is on the fourth consecutive call unless the call is programmatic.
     */
    private int continuousUpScrolling;

    /**
     * Created lazily on the first scroll or idle hide, ordered toolbar wrapper, divider, shade;
     * collapsing walks this order and expanding walks it backwards.
     */
    private List<TopBar> topBars;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBarHelper = AppContext.modConfig().getActionBarHelper(this);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Every variant swaps the requested layout for the shared root and nests the caller's
        // content inside it, so subclasses get the toolbar without declaring it.
        super.setContentView(R.layout.activity_root_n_toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        // The flag may have been set before the drawer layout existed; the lock is applied now.
        if (disableNavigationDrawer) {
            disableNavigationDrawer();
        }
        ViewGroup contentRoot = inflate();
        LayoutInflater.from(this).inflate(layoutResID, contentRoot, true);
        // Caches the wrapper, divider and shade that the visibility, Z and scroll-height methods
        // act on.
        findToolbarElements();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(R.layout.activity_root_n_toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        if (disableNavigationDrawer) {
            disableNavigationDrawer();
        }
        inflate().addView(view);
        findToolbarElements();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(R.layout.activity_root_n_toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        if (disableNavigationDrawer) {
            disableNavigationDrawer();
        }
        inflate().addView(view, params);
        findToolbarElements();
    }

    /**
     * Lock and disable {@link NavigationDrawerFragment}.
     */
    @Override
    public void disableNavigationDrawer() {
        disableNavigationDrawer = true;
        // Null before the first setContentView; the flag set above lets setContentView apply the
        // lock later.
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        AppContext.isLandscape(true);
    }

    /**
     * Registers the root layout's toolbar as the support action bar and returns the container for
     * the caller's content.
     */
    private ViewGroup inflate() {
        ViewGroup contentRoot = getContentRoot();
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        return contentRoot;
    }

    private void findToolbarElements() {
        toolbarDivider = findViewById(R.id.toolbar_divider);
        toolbarShade = findViewById(R.id.toolbar_shade);
        toolbarWrapper = findViewById(R.id.toolbar_wrapper);
    }

    /**
     * Looked up once and cached; floatToolbar and stopToolbarFloating edit this container's
     * RelativeLayout rules.
     */
    private ViewGroup getContentRoot() {
        if (contentRoot == null) {
            contentRoot = findViewById(R.id.action_bar_activity_root);
        }
        return contentRoot;
    }

    /**
     * Initialize action bar on activity creation.
     */
    protected void initializeActionBar(boolean showBack, boolean showIcon) {
        isActionBarAvailable = true;
        actionBarHelper.initializeActionBar(showBack, showIcon);
        // Raising the toolbar views to Z 1 draws them above the content, which matters once
        // floatToolbar lets the content slide underneath; it needs setContentView to have found
        // the wrapper.
        setToolbarZ(1);
    }

    protected void initializeActionBarOnlyBackButton(boolean showBack, String title) {
        isActionBarAvailable = true;
        actionBarHelper.initializeActionBarOnlyBackButton(showBack, title);
        setToolbarZ(1);
    }

    /** Replace current ActionBar title. */
    public void setActionBarTitle(CharSequence title) {
        // The same title again is ignored so the action bar is not re-applied; a null title is
        // always stored.
        if (this.title != null && this.title.equals(title)) {
            return;
        }
        this.title = title;
        // Before initializeActionBar the title is only remembered, and showActionBar applies it
        // later.
        if (isActionBarAvailable) {
            showActionBar();
        }
    }

    protected void makeActionBarTextClickable(MainActivityInterface mainActivity) {
        actionBarHelper.setTitleTextOnClickListener(mainActivity);
    }

    /** Apply all the relevant settings after initialization of the activity */
    protected void showActionBar() {
        actionBarHelper.setActionBar(title);
        setToolbarZ(1);
    }

    protected void toggleActionBarVisibility(boolean show) {
        // GONE rather than INVISIBLE, so hidden bars give up their layout space.
        int visibility = show ? View.VISIBLE : View.GONE;
        toolbarWrapper.setVisibility(visibility);
        if (tabs != null) {
            tabs.setVisibility(visibility);
        }
        if (toolbarDivider != null) {
            toolbarDivider.setVisibility(visibility);
        }
        if (toolbarShade != null) {
            toolbarShade.setVisibility(visibility);
        }
    }

    protected void adjustActionBarOnPageSelected(boolean hasSubTab) {
        actionBarHelper.applyPageChangeInActionBar(toolbar, hasSubTab);
    }

    protected void applyColourChange() {
        actionBarHelper.applyColoursChange();
    }

    protected final void applyOrientationChange() {
        actionBarHelper.onOrientationChanged();
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setToolbarVisibility(int visibility) {
        toolbarWrapper.setVisibility(visibility);
        if (tabs != null) {
            tabs.setVisibility(visibility);
        }
        if (toolbarDivider != null) {
            toolbarDivider.setVisibility(visibility);
        }
        if (toolbarShade != null) {
            toolbarShade.setVisibility(visibility);
        }
    }

    /**
     * View.setZ exists only from Lollipop on, hence the target annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setToolbarZ(float z) {
        toolbarWrapper.setZ(z);
        if (tabs != null) {
            tabs.setZ(z);
        }
        if (toolbarDivider != null) {
            toolbarDivider.setZ(z);
        }
        if (toolbarShade != null) {
            toolbarShade.setZ(z);
        }
    }

    /**
     * Records each bar's current layout height as its full height, so it must run while the bars
     * are at full size; it reads the divider's and shade's layout params, so both views must
     * exist.
     */
    private void initTopBars() {
        topBars = new ArrayList<>();
        topBars.add(new TopBar(toolbarWrapper, toolbarWrapper.getLayoutParams().height, false));
        topBars.add(new TopBar(toolbarDivider, toolbarDivider.getLayoutParams().height, true));
        topBars.add(new TopBar(toolbarShade, toolbarShade.getLayoutParams().height, true));
    }

    /**
     * Shrinks the bars in list order by scrollPx pixels, carrying any excess into the next bar.
     * Example with wrapper 56, divider 2, shade 8 and a scroll of 60: wrapper goes to 0 with 4
     * left, divider to 0 with 2 left, shade to 8 - 2 = 6, and the loop stops.
     */
    protected void onFragmentScrolledDown(int scrollPx) {
        // Nothing is left to shrink.
        if (currentToolbarVisibilityStatus == ToolbarVisibilityStatus.COMPLETELY_HIDDEN) {
            return;
        }
        if (topBars == null) {
            initTopBars();
        }
        // Assumes hidden; it is reset to in-between below as soon as a bar still has height.
        currentToolbarVisibilityStatus = ToolbarVisibilityStatus.COMPLETELY_HIDDEN;
        for (TopBar topBar : topBars) {
            if (topBarHeightRemainsIntact(topBar)) {
                continue;
            }
            View topBarView = topBar.view;
            int currentHeight = topBarView.getLayoutParams().height;
            // Already collapsed; the scroll passes unchanged to the next bar.
            if (currentHeight <= 0) {
                continue;
            }
            currentToolbarVisibilityStatus = ToolbarVisibilityStatus.IN_BETWEEN_TO_BE_HIDDEN;
            int heightAfterScroll = currentHeight - scrollPx;
            // Overshoot: the bar is clamped at 0 and the remainder is kept for the next bar.
            if (heightAfterScroll < 0) {
                topBarView.getLayoutParams().height = 0;
                topBarView.setMinimumHeight(0);
            } else {
                topBarView.getLayoutParams().height -= scrollPx;
                topBarView.setMinimumHeight(topBarView.getLayoutParams().height);
                // This bar absorbed the whole scroll, so later bars stay as they are.
                break;
            }
            // Remainder still to consume, for example 56 - 60 = -4 gives 4.
            scrollPx = -heightAfterScroll;
        }
    }

    /**
     * scrollPx arrives negative from onFragmentScrolled, so subtracting it grows heights; bars are
     * restored in reverse order, shade first. Example from all zero with full heights 56, 2, 8 and
     * a scroll of -12: shade reaches 12 and clamps to 8 leaving -4, divider reaches 4 and clamps
     * to 2 leaving -2, and wrapper becomes 2.
     */
    protected void onFragmentScrolledUp(int scrollPx) {
        if (currentToolbarVisibilityStatus == ToolbarVisibilityStatus.COMPLETELY_SHOWN) {
            return;
        }
        if (topBars == null) {
            initTopBars();
        }
        // Assumes shown; it is switched to in-between when any bar is still below its full height.
        currentToolbarVisibilityStatus = ToolbarVisibilityStatus.COMPLETELY_SHOWN;
        for (int i = topBars.size() - 1; i >= 0; i--) {
            TopBar topBar = topBars.get(i);
            if (topBarHeightRemainsIntact(topBar)) {
                continue;
            }
            View topBarView = topBar.view;
            int currentHeight = topBarView.getLayoutParams().height;
            // Already at full height; the scroll passes unchanged to the next bar.
            if (currentHeight >= topBar.initialHeight) {
                continue;
            }
            currentToolbarVisibilityStatus = ToolbarVisibilityStatus.IN_BETWEEN_TO_BE_SHOWN;
            int heightAfterScroll = currentHeight - scrollPx;
            if (heightAfterScroll > topBar.initialHeight) {
                // Negative leftover still to apply to the next bar.
                scrollPx = topBar.initialHeight - heightAfterScroll;
                topBarView.getLayoutParams().height = topBar.initialHeight;
                topBarView.setMinimumHeight(topBarView.getLayoutParams().height);
                topBarView.requestLayout();
            } else {
                topBarView.getLayoutParams().height -= scrollPx;
                topBarView.setMinimumHeight(topBarView.getLayoutParams().height);
                break;
            }
        }
    }

    /**
     * Restores every collapsible bar to its recorded height; it does nothing until initTopBars has
     * run.
     */
    protected void setTopBarsHeightsToInitial() {
        if (topBars == null || currentToolbarVisibilityStatus == ToolbarVisibilityStatus.COMPLETELY_SHOWN) {
            return;
        }
        for (TopBar topBar : topBars) {
            if (topBarHeightRemainsIntact(topBar)) {
                continue;
            }
            topBar.view.getLayoutParams().height = topBar.initialHeight;
            topBar.view.setMinimumHeight(topBar.initialHeight);
        }
        currentToolbarVisibilityStatus = ToolbarVisibilityStatus.COMPLETELY_SHOWN;
    }

    /**
     * Collapses every collapsible bar; it does nothing until initTopBars has run.
     */
    protected void setTopBarsHeightsToZero() {
        if (topBars == null || currentToolbarVisibilityStatus == ToolbarVisibilityStatus.COMPLETELY_HIDDEN) {
            return;
        }
        for (TopBar topBar : topBars) {
            if (topBarHeightRemainsIntact(topBar)) {
                continue;
            }
            topBar.view.getLayoutParams().height = 0;
            topBar.view.setMinimumHeight(0);
        }
        currentToolbarVisibilityStatus = ToolbarVisibilityStatus.COMPLETELY_HIDDEN;
    }

    /**
     * Snaps a half-moved state to the nearer end; the sums include bars that stay intact. Example
     * with full heights 56 + 2 + 8 = 66, half is 33 by integer division: a current total of 30
     * hides the bars, and 33 or more shows them.
     */
    protected void setTopBarHeightsToCompleteState() {
        if (currentToolbarVisibilityStatus == ToolbarVisibilityStatus.COMPLETELY_SHOWN
                || currentToolbarVisibilityStatus == ToolbarVisibilityStatus.COMPLETELY_HIDDEN
                || topBars == null) {
            return;
        }
        int totalCurrentTopBarHeights = 0;
        int totalInitialTopBarHeights = 0;
        for (TopBar topBar : topBars) {
            totalCurrentTopBarHeights += topBar.view.getLayoutParams().height;
            totalInitialTopBarHeights += topBar.initialHeight;
        }
        if (totalCurrentTopBarHeights < (totalInitialTopBarHeights / 2)) {
            setTopBarsHeightsToZero();
        } else {
            setTopBarsHeightsToInitial();
        }
    }

    /**
     * With tabs present the divider and shade keep their size and only the toolbar wrapper
     * collapses; without tabs all three collapse.
     */
    private boolean topBarHeightRemainsIntact(TopBar topBar) {
        return tabs != null && topBar.alwaysShowWithTabs;
    }

    @Override
    public void floatToolbar() {
        if (currentToolbarFloatingState != ToolbarFloatingState.FLOATING) {
            // Dropping the BELOW rule lets the content root start at the top of the
            // RelativeLayout, under the toolbar; the state check keeps repeated calls from editing
            // the rules again.
            Log.debug("Toolbar - set to be floating.");
            ((RelativeLayout.LayoutParams) getContentRoot().getLayoutParams()).removeRule(RelativeLayout.BELOW);
            currentToolbarFloatingState = ToolbarFloatingState.FLOATING;
        }
    }

    @Override
    public void stopToolbarFloating() {
        // Puts the content back below the toolbar wrapper and forces the bars visible.
        if (currentToolbarFloatingState != ToolbarFloatingState.NOT_FLOATING) {
            Log.debug("Toolbar - set to not float.");
            ((RelativeLayout.LayoutParams) getContentRoot().getLayoutParams()).addRule(RelativeLayout.BELOW,
                    R.id.toolbar_wrapper);
            setToolbarVisibility(View.VISIBLE);
            currentToolbarFloatingState = ToolbarFloatingState.NOT_FLOATING;
        }
    }

    /**
     * Acts on the first call after an upward scroll or on the idle timeout; repeated calls while
     * scrolling down only refresh the state. Floating ends before the heights go to zero, so the
     * content moves back below the collapsed wrapper.
     */
    @Override
    public void hideToolbar(boolean onIdle) {
        Log.debug("MainActivityNoTabs - toolbar - hideToolbar()");
        if (lastScrolling != ScrollType.DOWN || onIdle) {
            // An idle hide can fire before any scroll has created the bar list; without it
            // setTopBarsHeightsToZero would return early.
            if (onIdle && topBars == null) {
                initTopBars();
            }
            stopToolbarFloating();
            setTopBarsHeightsToZero();
        }
        lastScrolling = ScrollType.DOWN;
        // Resets the count that decides when showToolbar starts floating.
        continuousUpScrolling = 0;
    }

    /**
     * Each call cancels the pending automatic hide, and each call that floats schedules a new one,
     * so the toolbar hides five seconds after the last floating call. Floating needs a
     * programmatic call or a fourth consecutive upward call; heights are restored in every case.
     */
    @Override
    public void showToolbar(boolean programmatically) {
        Log.debug("MainActivityNoTabs - toolbar - showToolbar()");
        continuousUpScrolling++;
        lastScrolling = ScrollType.UP;
        if (scheduledFutureToolbarHide != null) {
            scheduledFutureToolbarHide.cancel(true);
        }

        if (canToolbarFloat() && (programmatically || continuousUpScrolling > 3)) {
            floatToolbar();
            // onDestroy nulls the scheduler, so a later call gets a fresh one.
            if (scheduler == null) {
                scheduler = Executors.newScheduledThreadPool(1);
            }
            scheduledFutureToolbarHide = scheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    // The timer thread posts to the UI thread because hideToolbar changes views.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Clears the reference only when that future reports done, so a newer
                            // pending hide stays cancellable.
                            if (scheduledFutureToolbarHide != null && scheduledFutureToolbarHide.isDone()) {
                                scheduledFutureToolbarHide = null;
                            }
                            hideToolbar(true);
                        }
                    });
                }
            }, 5000, TimeUnit.MILLISECONDS);
        }
        setTopBarsHeightsToInitial();
    }

    @Override
    public void onFragmentScrolled(View view, int scrollX, int scrollY) {
        // Only consecutive events in one direction resize the bars; a zero delta is ignored and
        // leaves the recorded direction as it was.
        if (scrollY > 0) {
            if (lastScrolling == ScrollType.DOWN) {
                onFragmentScrolledDown(scrollY);
            }
            lastScrolling = ScrollType.DOWN;
        } else if (scrollY < 0) {
            if (lastScrolling == ScrollType.UP) {
                // scrollY is negative here, and onFragmentScrolledUp depends on that sign.
                onFragmentScrolledUp(scrollY);
            }
            lastScrolling = ScrollType.UP;
        }
    }

    @Override
    public void onFragmentScrollFinished() {
        // When scrolling stops mid-way, the move is finished in the direction it was going rather
        // than by how far it got.
        if (currentToolbarVisibilityStatus == ToolbarVisibilityStatus.IN_BETWEEN_TO_BE_SHOWN) {
            setTopBarsHeightsToInitial();
        } else if (currentToolbarVisibilityStatus == ToolbarVisibilityStatus.IN_BETWEEN_TO_BE_HIDDEN) {
            setTopBarsHeightsToZero();
        }
    }

    @Override
    public ToolbarVisibilityStatus getToolbarVisibilityStatus() {
        return currentToolbarVisibilityStatus;
    }

    @Override
    protected void onDestroy() {
        AppContext.refWatcher().watch(this);
        super.onDestroy();
        // Stops a pending automatic hide before the scheduler thread is released.
        if (scheduledFutureToolbarHide != null) {
            scheduledFutureToolbarHide.cancel(true);
            scheduledFutureToolbarHide = null;
        }
        scheduler.shutdown();
        scheduler = null;
    }

    /**
     * Subclasses return false to keep the toolbar from floating; showToolbar still restores the
     * heights.
     */
    protected boolean canToolbarFloat() {
        return true;
    }

    /**
     * One collapsible bar with the full height captured by initTopBars; alwaysShowWithTabs marks
     * bars that keep their size when tabs exist.
     */
    private static class TopBar {

        public View view;
        int initialHeight;
        boolean alwaysShowWithTabs;

        TopBar(View view, int initialHeight, boolean alwaysShowWithTabs) {
            this.view = view;
            this.initialHeight = initialHeight;
            this.alwaysShowWithTabs = alwaysShowWithTabs;
        }

    }

    private enum ToolbarFloatingState {
        NOT_FLOATING,
        FLOATING
    }

    private enum ScrollType {
        UP,
        DOWN
    }

    /**
     * The in-between values keep the last scroll direction, so onFragmentScrollFinished knows
     * which end to snap to.
     */
    public enum ToolbarVisibilityStatus {
        COMPLETELY_HIDDEN,
        COMPLETELY_SHOWN,
        IN_BETWEEN_TO_BE_SHOWN,
        IN_BETWEEN_TO_BE_HIDDEN
    }

}
