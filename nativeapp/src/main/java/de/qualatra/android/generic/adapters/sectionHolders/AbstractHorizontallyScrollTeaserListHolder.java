/*
 * Binds a row of section entries to a fixed set of strips that sit inside a HorizontalScrollView.
 * createView sizes each strip and its image from the display width and records the orientation;
 * bindData resizes again if the orientation has changed, fills as many strips as there are entries
 * and hides the rest. Subclasses supply the image icon and may change the size ratios or pressed
 * overlay color. A touch listener on the scroll view reports a swipe to analytics.
 */
package de.qualatra.android.generic.adapters.sectionHolders;

import android.app.Activity;
import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.adapters.SectionAdapter;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.model.GujImage;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.tracking.GA;
import de.velbefen.android.generic.ui.view.PresetSizeImageView;

import java.util.List;

public abstract class AbstractHorizontallyScrollTeaserListHolder extends AbstractRowHolder {
    protected ViewGroup scrollableRoot;

    /**
     * Orientation the strips were last sized for; bindData compares it with the current one.
     */
    private boolean createdInLandscape = false;

    protected TextView[] headlineViews;

    /**
     * Indexed like the strips under scrollableRoot, so strip i uses imageViews[i].
     */
    private PresetSizeImageView[] imageViews;


    public AbstractHorizontallyScrollTeaserListHolder(View rootView) {
        super(rootView);
    }

    @Override
    protected void refreshState() {}

    /**
     * init RecyclerView.ViewHolder specific views and call method
     * to initialize views common in all teaser lists
     *
     * @param rootView rootview
     */
    @Override
    protected void createView(ViewGroup rootView) {
        this.createdInLandscape = AppContext.useLandscapeLayout();

        this.scrollableRoot = (ViewGroup) rootView.findViewById(R.id.root);
        // The number of strips in the layout is the most entries the row can show.
        int childCount = scrollableRoot.getChildCount();

        createViewCollections(childCount);

        onCreateInitOncePerOrientation(childCount);

        ((HorizontalScrollView) scrollableRoot.getParent()).setOnTouchListener(new CustomOnTouchListener());
    }

    private void onCreateInitOncePerOrientation(int childCount) {
        int childViewWidth = getChildViewWidth();

        for (int i = 0; i < childCount; i++) {
            createChildView((ViewGroup) scrollableRoot.getChildAt(i), i, childViewWidth);
        }
    }

    protected void createViewCollections(int childCount) {
        this.headlineViews = new TextView[childCount];
        this.imageViews = new PresetSizeImageView[childCount];
    }

    /**
     * init RecyclerView.ViewHolder specific views and call methods to
     * initialize views common in e.g. teaser list
     *
     * @param strip  strip
     * @param i      i
     * @param width  width
     */
    protected void createChildView(ViewGroup strip, int i, int width) {
        strip.getLayoutParams().width = width;

        this.headlineViews[i] = (TextView) strip.findViewById(R.id.headline);

        this.imageViews[i] = (PresetSizeImageView) strip.findViewById(R.id.image);

        // Height is the width times the ratio; at the defaults a 1080 px display gives width 712
        // (1080 × 0.66 = 712.8) and height 469 (712 × 0.66 = 469.92), both truncated.
        this.imageViews[i].presetDimensions(width, (int) (width * getChildViewHeight()));

        this.imageViews[i].setPressedOverlayColor(getImagePressedOverlayColorResId());
    }

    /**
     * @return width of a child view.
     * Override to change
     */
    protected int getChildViewWidth() {
        return (int) (AppContext.getDisplayWidth() * 0.66f);
    }

    @Override
    public void bindData(Activity activity, GlideRequests glideRequests, List<GujSectionEntry> currentRowData,
                      SectionAdapter.RowHelper rowHelper, SectionAdapter.OnSectionItemClickListener onTeaserClickListener,
                      int rowPosition) {
        int maxItemsVisible = scrollableRoot.getChildCount();
        // Strips were sized for the other orientation, so widths and image sizes are reset and the
        // flag is flipped to match.
        if (createdInLandscape != AppContext.useLandscapeLayout()) {
            onCreateInitOncePerOrientation(maxItemsVisible);

            createdInLandscape = !createdInLandscape;
        }

        int i = 0;
        int n = Math.min(currentRowData.size(), maxItemsVisible);
        for (; i < n; i++) {
            bindChildData(glideRequests, (ViewGroup) scrollableRoot.getChildAt(i), currentRowData.get(i), i,
					rowHelper, onTeaserClickListener, rowPosition);
        }

        // Entries beyond the number of strips are removed from the caller's list, from the end
        // backwards, so the list then holds only the shown entries.
        if (currentRowData.size() > n) {
            for (int j = currentRowData.size() - 1; j >= n; j--) {
                currentRowData.remove(j);
            }
        }

        // Example: with 5 strips and 3 entries, strips 0 to 2 are bound, strip 2 loses its right
        // margin, and strips 3 and 4 are hidden. With no entries all strips are hidden.
        if (i > 0) {
            setLastChildRightMargin(i - 1);
        }
        for (; i < maxItemsVisible; i++) {
            scrollableRoot.getChildAt(i).setVisibility(View.GONE);
        }
    }

    protected void setLastChildRightMargin(int j) {
        ViewGroup.MarginLayoutParams paramsLast = (ViewGroup.MarginLayoutParams) scrollableRoot.getChildAt(j)
                .getLayoutParams();
        paramsLast.rightMargin = 0;
    }

    /**
     * bind data to RecyclerView.ViewHolder.
     * Called from bindData for each visible item
     *
     * @param glideRequests glideRequests
     * @param strip  strip
     * @param entry  entry
     * @param i      i
     * @param rowHelper rowHelper
     * @param onTeaserClickListener onTeaserClickListener
     * @param rowPosition rowPosition
     */
    protected void bindChildData(GlideRequests glideRequests, ViewGroup strip, GujSectionEntry entry, int i,
                                 SectionAdapter.RowHelper rowHelper, SectionAdapter.OnSectionItemClickListener onTeaserClickListener,
                                 int rowPosition) {
        strip.setVisibility(View.VISIBLE);
        // Strips are shown again here because an earlier bind with fewer entries may have hidden
        // them.
        strip.setBackgroundResource(rowHelper.backgroundDrawableResId);

        headlineViews[i].setText(entry.headline);
        GujImage image = entry.getImage();


        setImageIcon(imageViews[i], entry);


        // Without an image the strip keeps only its headline and icon; otherwise a placeholder
        // color or drawable is shown until the loader fills the view.
        if (image != null) {
            if (image.backgroundPlaceholderColor != null) {
                imageViews[i].setBackgroundPlaceholderColor(image.backgroundPlaceholderColor);
            } else {
                imageViews[i].presetDrawable(AppContext.modConfig().getImagePlaceholder());
            }

            int imageWidth = getChildViewWidth();
            int imageHeight = (int) (imageWidth * getChildViewHeight());

            AppContext.factory().getSectionImageLoader(imageViews[i], imageWidth, imageHeight).setImages(
                    entry.images).displayImage(glideRequests);
        }

        // Copied to a final local so the click listener reports this strip's index along with the
        // row position.
        final int itemPosition = i;
        strip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTeaserClickListener.onSectionItemClick(rowPosition, itemPosition);
            }
        });

        // Each bound strip gets the standard right gap, and bindData then sets the last one to
        // zero.
        setMarginsOfVisibleItem(strip, itemPosition);
    }

    protected void setMarginsOfVisibleItem(ViewGroup strip, int i) {
        Resources res = AppContext.context().getResources();
        ViewGroup.MarginLayoutParams paramsTeaser = (ViewGroup.MarginLayoutParams) strip.getLayoutParams();
        paramsTeaser.rightMargin = res.getDimensionPixelOffset(R.dimen.verticalMarginXS);
    }

    /**
     * sets icon to icon- related image view
     *
     * @param item Section item
     * @param view View to set icon (e.g. PlayIndicator)
     */
    protected abstract void setImageIcon(PresetSizeImageView view, GujSectionEntry item);

    /**
     * @return ratio of image view height (view height / view width)
     * Override to change
     */
    protected float getChildViewHeight() {
        return 0.66f;
    }

    /**
     * @return color resource id for overlay indicating the image is touched. If none, return 0
     */
    protected int getImagePressedOverlayColorResId() {
        return 0;
    }

    /**
     * A new listener per holder, so lastAction tracks one scroll view's gesture.
     */
    private static class CustomOnTouchListener implements View.OnTouchListener {
        private int lastAction = -1;

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // A lift right after a move counts as a swipe; a tap without movement is not reported.
            if (event.getAction() == MotionEvent.ACTION_UP
					&& lastAction == MotionEvent.ACTION_MOVE) {
                AppContext.ga().navigation(GA.NavigationEvent.TEASER_GALLERY_SWIPE, null);
            }

            lastAction = event.getAction();

            // Returning false leaves the event to the scroll view, so scrolling is unaffected.
            return false;
        }
    }
}
