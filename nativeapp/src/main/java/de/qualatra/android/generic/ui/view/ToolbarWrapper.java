/*
 * The first layout pass with a nonzero height records that height and the single child. Later
 * passes keep the child at that height, pinned to the wrapper's bottom, by setting its top and
 * bottom directly.
 */
package de.qualatra.android.generic.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

/**
 * Wraps exactly one child and keeps it bottom-aligned at its initial height when the wrapper's height changes
 */
public class ToolbarWrapper extends LinearLayout {
    private View child;
    private boolean isHeightKnown;
    private int height;

    public ToolbarWrapper(Context context) {
        super(context);
    }

    public ToolbarWrapper(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolbarWrapper(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Normal layout runs again only when the height equals the recorded one. Otherwise only
        // the child's top and bottom move. Example: recorded 100 and new height 160 give the child
        // top 60 and bottom 160.
        if (isHeightKnown) {
            int actualHeight = Math.abs(t - b);
            if (actualHeight == height) {
                super.onLayout(changed, l, t, r, b);
            }
            child.setTop(actualHeight - height);
            child.setBottom(actualHeight);
        } else {
            super.onLayout(changed, l, t, r, b);
            height = getHeight();
            // A zero height, as before the view is sized, leaves the height unknown, so the next
            // pass tries again. Once known, the height is never recorded again.
            if (height != 0) {
                if (getChildCount() != 1) {
                    throw new RuntimeException("Toolbar wrapper must have exactly 1 child, no more, no less.");
                }
                isHeightKnown = true;
                child = getChildAt(0);

            }
        }
    }
}
