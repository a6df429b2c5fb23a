/*
 * Extends the Material TabLayout so each tab shows a custom layout with a main text and an
 * optional second line, both taken from one '|'-separated page title. addTab inflates the custom
 * view, tags the tab view with a TabHolder and sends clicks to a listener that is kept in a field,
 * not passed to the base class. onNewTabSelected tracks the selected text view and reports
 * selected and unselected views. The class also pads the first and last tab with margins from XML
 * attributes, hides and restores the bar, recolours it for inverted colours and re-scrolls to the
 * selected tab after an orientation change.
 */
package de.qualatra.android.generic.navigation.mainNavigationTabs;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.context.AppContext;
import de.velbefen.android.generic.ui.view.CustomTypeFaceTextView;
import de.velbefen.android.generic.util.Log;

public class CustomTabLayout extends TabLayout {

    /**
     * Pixel margins read from XML, applied by setupWithViewPager to the first tab's left and the
     * last tab's right side; they are 0 when the attribute is missing or no attributes are given.
     */
    private int absoluteLeftMarginInPx;
    private int absoluteRightMarginInPx;
    private int tabLayoutResId;
    private boolean observeOrientationChange;
    private boolean isNewOrientationLandscape;
    /**
     * -1 means no visibility is stored; showIfNeeded acts only when the stored value is VISIBLE.
     */
    private int visibilityBeforeHide = -1; // = invalid

    private TabLayout.BaseOnTabSelectedListener onTabSelectedListener;
    private OnTabSelectedInterface onTabSelectedInterface;
    private CustomTypeFaceTextView currentlySelectedMainTextView;
    private final LayoutInflater layoutInflater;

    public CustomTabLayout(Context context) {
        super(context);
        // Without attributes the default tab layout is used and both margins stay 0.
        tabLayoutResId = R.layout.navigation_tab;
        Context context1 = getContext();

        if (AppContext.canAppInvertColours())
            invertColours(AppContext.isInInvertedColoursMode());

        layoutInflater = LayoutInflater.from(context1);
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        Context context1 = getContext();

        if (AppContext.canAppInvertColours()) {
            invertColours(AppContext.isInInvertedColoursMode());
        }

        layoutInflater = LayoutInflater.from(context1);

        handleAttributes(attrs);
    }

    public CustomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Context context1 = getContext();

        if (AppContext.canAppInvertColours()) {
            invertColours(AppContext.isInInvertedColoursMode());
        }

        layoutInflater = LayoutInflater.from(context1);

        handleAttributes(attrs);
    }


    private void handleAttributes(AttributeSet attrs) {
        TypedArray a = null;
        try {
            a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTabLayout);
            // Falls back to the same navigation_tab layout that the one-argument constructor uses.
            tabLayoutResId = a.getResourceId(R.styleable.CustomTabLayout_tabLayoutResId, R.layout.navigation_tab);
            absoluteLeftMarginInPx = a.getDimensionPixelOffset(R.styleable.CustomTabLayout_absoluteLeftMargin, 0);
            absoluteRightMarginInPx = a.getDimensionPixelOffset(R.styleable.CustomTabLayout_absoluteRightMargin, 0);
        } catch (Exception e) {
            Log.error(e);
        } finally {
            if (a != null) {
                a.recycle();
            }
        }

    }

    public void hide() {
        // Calling hide twice stores GONE on the second call, so showIfNeeded then leaves the bar
        // hidden.
        visibilityBeforeHide = getVisibility();
        setVisibility(GONE);
    }

    public void showIfNeeded() {
        // A bar that was INVISIBLE or GONE before hide, or one that was never hidden (-1), is left
        // as it is.
        if (visibilityBeforeHide == VISIBLE) {
            setVisibility(VISIBLE);
            visibilityBeforeHide = -1;
        }
    }

    @Override
    public void addTab(@NonNull final Tab tab, int position, boolean setSelected) {
        super.addTab(tab, position, setSelected);
        // Child 0 is the strip that holds one view per tab; the new tab's default text is read
        // from it before setCustomView swaps in the custom layout.
        final ViewGroup rootTabStrip = (ViewGroup) getChildAt(0);
        final String[] tabTexts = getTabTexts(rootTabStrip, tab.getPosition());
        // When the tab view has no TextView, the tab keeps its default look and gets no TabHolder
        // tag, which setOnNewTabSelected reads.
        if (tabTexts == null || tabTexts.length < 1) {
            return;
        }

        tab.setCustomView(tabLayoutResId);

        final TabHolder tabHolder = new TabHolder();
        tabHolder.tab = tab;
        // Takes the strip's last child as this tab's view, which matches the tab only when it was
        // appended at the end.
        tabHolder.root = (ViewGroup) rootTabStrip.getChildAt(rootTabStrip.getChildCount() - 1);
        tabHolder.mainText = (CustomTypeFaceTextView) tabHolder.root.findViewById(R.id.name);
        // The tag lets the shared click listener and setOnNewTabSelected get from a view back to
        // its Tab and main text.
        tabHolder.root.setTag(tabHolder);
        tabHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the tab behind the clicked view to the listener stored by
                // setOnTabSelectedListener; with none stored, this handler does nothing.
                if (onTabSelectedListener != null) {
                    onTabSelectedListener.onTabSelected(((TabHolder) v.getTag()).tab);
                }
            }
        });

        // The first tab is marked selected as it is added, so a selected text view is known before
        // any click.
        if (tab.getPosition() == 0) {
            tabHolder.root.setSelected(true);
            onNewTabSelected(tabHolder.mainText);
        }

        // E.g. title "Sport|by X" shows "Sport" as the main text and "by X" as the second line.
        tabHolder.mainText.setText(tabTexts[0]);
        // A missing second part, or the literal text "null" (what getPageTitle produces when it
        // appends a null subtitle), skips the second line.
        if (tabTexts.length > 1 && tabTexts[1] != null && !tabTexts[1].equals("null")) {
            TextView presentership = tabHolder.root.findViewById(R.id.presentership);
            presentership.setVisibility(VISIBLE);
            presentership.setText(tabTexts[1]);
        }
    }

    @Nullable
    private String[] getTabTexts(ViewGroup rootTabStrip, int position) {
        ViewGroup root = (ViewGroup) rootTabStrip.getChildAt(position);
        for (int i = 0, count = root.getChildCount(); i < count; i++) {
            View view = root.getChildAt(i);
            if (view instanceof TextView) {
                String text = ((TextView) view).getText().toString();
                // The pipe is escaped because split takes a regex; e.g. "Sport|null" gives
                // ["Sport", "null"]. Only the first TextView child is read.
                return text.split("\\|");
            }
        }

        return null;
    }

    @Override
    public void setupWithViewPager(@Nullable ViewPager viewPager) {
        super.setupWithViewPager(viewPager);
        ViewGroup root = (ViewGroup) getChildAt(0);
        // Only margins change; with a single tab, that tab gets both the left and the right
        // margin.
        for (int i = 0; i < root.getChildCount(); i++) {
            ViewGroup tab = (ViewGroup) root.getChildAt(i);
            if (i == 0) {
                ((ViewGroup.MarginLayoutParams) tab.getLayoutParams()).leftMargin = absoluteLeftMarginInPx;
            }
            if (i + 1 == root.getChildCount()) {
                ((ViewGroup.MarginLayoutParams) tab.getLayoutParams()).rightMargin = absoluteRightMarginInPx;
            }
        }
    }

    /**
     * Black background in inverted mode and tabsBg otherwise; the constructors call this only when
     * the app can invert colours.
     */
    public void invertColours(boolean isInInvertedColoursMode) {
        if (isInInvertedColoursMode) {
            setBackgroundResource(android.R.color.black);
        } else {
            setBackgroundResource(R.color.tabsBg);
        }
    }

    public void reselectTabAfterOrientationChange(boolean isNewOrientationLandscape) {
        // Arms a one-shot check in onLayout: the re-scroll runs after the first layout in which
        // the display width and height match the announced orientation.
        observeOrientationChange = true;
        this.isNewOrientationLandscape = isNewOrientationLandscape;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Polls until the current display orientation matches the expected one
        // (doesn't work if user turns display from portrait to reverse portrait orientation)
        if (observeOrientationChange) {
            int w = AppContext.getDisplayWidth();
            int h = AppContext.getDisplayHeight();
            // A square display (w == h) matches neither orientation, so the check stays armed. The
            // flag is cleared only on a match, so layouts that still have the old orientation are
            // ignored.
            if ((w > h && isNewOrientationLandscape) || (w < h && !isNewOrientationLandscape)) {
                postDelayed(runAfterOrientationChange, 500);
                observeOrientationChange = false;
            }
        }
    }

    private final Runnable runAfterOrientationChange = new Runnable() {
        @Override
        public void run() {
            // Scrolls the strip to the selected tab with offset 0 and without updating the
            // selected text state.
            setScrollPosition(getSelectedTabPosition(), 0, false);
        }
    };

    @Override
    public void setOnTabSelectedListener(@Nullable TabLayout.BaseOnTabSelectedListener tabSelectedListener) {
        // Does not call the base method: the listener is only stored for the custom click handler
        // in addTab.
        onTabSelectedListener = tabSelectedListener;
    }

    public void setOnNewTabSelected(final int position) {
        // Finds the TabHolder set in addTab by the tab's index in the strip and marks its text
        // view as the selected one.
        View child = ((ViewGroup) getChildAt(0)).getChildAt(position);
        ViewGroup root = (ViewGroup) child;
        TabHolder tabHolder = (TabHolder) root.getTag();
        onNewTabSelected(tabHolder.mainText);
    }

    /**
     * The new view gets onTabSelected before the previous one gets onTabUnSelected. Reselecting
     * the same tab calls only onTabSelected. The current view is tracked even without an interface
     * set.
     */
    private void onNewTabSelected(CustomTypeFaceTextView mainText) {
        if (onTabSelectedInterface != null) {
            onTabSelectedInterface.onTabSelected(mainText);

            if (currentlySelectedMainTextView != null && currentlySelectedMainTextView != mainText) {
                onTabSelectedInterface.onTabUnSelected(currentlySelectedMainTextView);
            }
        }
        currentlySelectedMainTextView = mainText;
    }

    public interface OnTabSelectedInterface {
        void onTabSelected(CustomTypeFaceTextView mainText);

        void onTabUnSelected(CustomTypeFaceTextView mainText);
    }

    public void setOnTabSelectedInterface(OnTabSelectedInterface onTabSelectedInterface) {
        this.onTabSelectedInterface = onTabSelectedInterface;
    }


    public interface OnTabsScrolledListener {
        void onTabsScrolled(int l, int t, int oldl, int oldt);
    }

    private OnTabsScrolledListener onTabsScrolledListener;

    public void setOnTabsScrolledListener(OnTabsScrolledListener onTabsScrolledListener) {
        this.onTabsScrolledListener = onTabsScrolledListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Forwards each scroll change of the tab strip to the single listener, if one is set.
        if (onTabsScrolledListener != null) {
            onTabsScrolledListener.onTabsScrolled(l, t, oldl, oldt);
        }
    }

    /**
     * Stored as each tab view's tag to link the view back to its Tab and main text.
     */
    private static class TabHolder {
        public TabLayout.Tab tab;
        public ViewGroup root;
        public CustomTypeFaceTextView mainText;
    }
}
