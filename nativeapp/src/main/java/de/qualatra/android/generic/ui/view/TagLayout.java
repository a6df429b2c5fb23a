/*
 * Shows an optional headline followed by tag buttons that wrap into rows. setData clears earlier
 * rows and inflates one button per tag that has both a label and a link, wiring each to the
 * listener. reorderButtons then measures each button and moves it into horizontal row layouts,
 * keeping each row narrower than the display width minus this view's padding. init must add the
 * headline as child 0, because setData keeps exactly that child. setTextAllCaps affects only
 * buttons created by later setData calls.
 */
package de.qualatra.android.generic.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.model.itemDetail.TagItem;

import java.util.ArrayList;
import java.util.List;

public class TagLayout extends LinearLayout {

    /**
     * Buttons made by the latest setData call, in tag order. reorderButtons reads them to build
     * rows.
     */
    private List<View> buttons;
    private TextView headline;
    /**
     * Applied to each button as it is created. It is true unless setTextAllCaps changes it.
     */
    private boolean textAllCaps = true;

    public TagLayout(final Context context) {
        super(context);
        init();
    }

    public TagLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public TagLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        // The headline layout becomes the first child, which setData's removeViews(1, ...) relies
        // on to keep it.
        inflate(getContext(), R.layout.tag_layout_headline, this);
        headline = (TextView) findViewById(R.id.headline);
    }

    /**
     * Returns this for chaining. Call it before setData, because buttons that already exist are
     * not updated.
     */
    public TagLayout setTextAllCaps(boolean textAllCaps) {
        this.textAllCaps = textAllCaps;
        return this;
    }

    /**
     * Sets the data for this tag layout
     *
     * @param headlineText headline text
     * @param tags         list of tags
     * @param listener     tag click listener
     */
    public void setData(final String headlineText, final List<? extends TagItem> tags,
                        @NonNull final OnTagClickedListener listener) {

        // Null or empty headline text hides the headline instead of showing an empty line.
        if (TextUtils.isEmpty(headlineText)) {
            headline.setVisibility(View.GONE);
        } else {
            headline.setText(headlineText);
            headline.setVisibility(View.VISIBLE);
        }

        // The rows of an earlier call go; the headline stays. A fresh list, so that reorderButtons
        // places only the buttons created in this call.
        removeViews(1, getChildCount() - 1);
        buttons = new ArrayList<>();
        if (tags != null && tags.size() > 0) {
            for (final TagItem item : tags) {
                // Tags missing either a label or a link are skipped, so there may be fewer buttons
                // than tags.
                if (!TextUtils.isEmpty(item.label) && !TextUtils.isEmpty(item.link)) {
                    // inflate with this as root appends the button as the last child.
                    // getChildAt(getChildCount() - 1) picks it up before reorderButtons moves it
                    // into a row.
                    inflate(getContext(), R.layout.tag_layout_button, this);
                    final AbstractButton button = (AbstractButton) getChildAt(getChildCount() - 1);
                    button.setText(item.label);
                    button.setTextAllCaps(textAllCaps);
                    button.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(final View view) {
                            // The listener receives the same TagItem object passed in tags,
                            // captured for each loop iteration.
                            listener.onTagClicked(item);
                        }
                    });
                    buttons.add(button);
                }
            }

            // With a null or empty tag list no row is created, and only the headline remains.
            reorderButtons();
        }
    }

    private void reorderButtons() {
        // Greedy row filling: a button joins the current row if row width plus gap plus its width
        // stays below maxWidth; otherwise it starts a new row. Example: maxWidth 300, gap 10,
        // widths 120, 150, 100. 120 starts the row, 120+10+150=280 fits, then 280+10+100=390 does
        // not, so 100 opens a second row.
        final int buttonHeight = getResources().getDimensionPixelSize(
                R.dimen.tagButtonHeight);
        // Uses the display width rather than this view's measured width, so rows assume the layout
        // spans the screen minus its own padding.
        final int maxWidth = AppContext.getDisplayWidth() - getPaddingLeft() - getPaddingRight();
        final int gap = getResources().getDimensionPixelSize(R.dimen.tagButtonSideGap);

        LinearLayout layout = createRowRoot();
        addView(layout);

        // used for measurement
        int buttonWidth;
        int currentWidth = 0;

        // add labels to rows
        int i = -1;
        for (final View button : buttons) {
            i++;

            // UNSPECIFIED width lets the button report its full text width, while the height is
            // forced to tagButtonHeight.
            button.measure(
                    MeasureSpec.makeMeasureSpec(0,
                            MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(buttonHeight,
                            MeasureSpec.EXACTLY));

            // First button of a row. If it plus the gap is not below maxWidth, it fills a row
            // alone, and a fresh row opens only if more buttons follow, so no empty row is left at
            // the end.
            if (currentWidth == 0) {
                currentWidth += button.getMeasuredWidth();
                if (currentWidth + gap < maxWidth) {
                    // nothing to do here
                } else {
                    // this one has to go in its own row
                    currentWidth = 0;
                    if (button.getParent() != null) {
                        ((ViewGroup) button.getParent())
                                .removeView(button);
                    }
                    layout.addView(button);
                    if (i < buttons.size() - 1) {
                        layout = createRowRoot();
                        addView(layout);
                    }
                    continue;
                }
            } else {
                buttonWidth = button.getMeasuredWidth();
                // Only buttons after the first in a row get the gap as a left margin, so each row
                // starts flush.
                if (currentWidth + gap + buttonWidth < maxWidth) {
                    // if current row width + button width + gap is lower than max
                    currentWidth += buttonWidth + gap;
                    // add gap to layout params
                    ((MarginLayoutParams) button
                            .getLayoutParams()).leftMargin = gap;
                } else {
                    // if new button would exceed max row width
                    currentWidth = buttonWidth;
                    layout = createRowRoot();
                    addView(layout);
                }
            }

            // The button is still a direct child of this layout from inflation. It has to be
            // detached before it can be added to a row, since addView rejects a view that already
            // has a parent.
            if (button.getParent() != null) {
                ((ViewGroup) button.getParent())
                        .removeView(button);
            }
            layout.addView(button);
        }
    }

    /**
     * Each row is a full-width horizontal LinearLayout. Its bottom padding of
     * tagButtonBottomMargin separates it from the next row.
     */
    private LinearLayout createRowRoot() {
        LinearLayout result = new LinearLayout(getContext());
        result.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        result.setOrientation(LinearLayout.HORIZONTAL);

        // add bottom padding
        result.setPadding(0, 0, 0, getResources()
                .getDimensionPixelSize(R.dimen.tagButtonBottomMargin));
        return result;
    }

    /**
     * Listener notified when a tag is clicked
     */
    public interface OnTagClickedListener {

        /**
         * Called when a tag was clicked, gives back the data set
         *
         * @param tag the tag data
         */
        public void onTagClicked(TagItem tag);
    }
}
