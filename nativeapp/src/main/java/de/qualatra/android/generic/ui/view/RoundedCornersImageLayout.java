/*
 * A RelativeLayout that inflates an image view plus an overlay mask on top of it. Corners appear
 * rounded while the overlay is visible and sharp when it is gone. Tinting the mask drawable
 * colours the corners. The image view is exposed through a public field for callers to fill.
 */
package de.qualatra.android.generic.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.qualatra.android.generic.R;
import de.velbefen.android.generic.util.Log;

public class RoundedCornersImageLayout extends RelativeLayout {

    private ImageView overlay;
    public DetailedIconPresetSizeImageView imageView;

    public RoundedCornersImageLayout(Context context) {
        super(context);
        init(context);
    }

    public RoundedCornersImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RoundedCornersImageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @SuppressLint("NewApi")
    public RoundedCornersImageLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // Inflating into this makes both children available right after construction; the casts
        // assume the layout's image and overlay_mask views have these types.
        inflate(context, R.layout.rounded_image_layout, this);
        imageView = (DetailedIconPresetSizeImageView) findViewById(R.id.image);
        overlay = (ImageView) findViewById(R.id.overlay_mask);
    }

    public void setSharpCorners() {
        overlay.setVisibility(View.GONE);
    }

    public void setRoundCorners() {
        overlay.setVisibility(View.VISIBLE);
    }

    /**
     * Rounds to the nearest integer by adding 0.5 and truncating (47.6 becomes 48) and uses the
     * results directly as pixel sizes.
     */
    public void presetDimensions(float widthInDp, float heightInDp) {
        final int widthPx = (int)(widthInDp + 0.5f);
        final int heightPx = (int)(heightInDp + 0.5f);
        if (getLayoutParams() == null) {
            //no layout params assigned yet
            setLayoutParams(new ViewGroup.LayoutParams(widthPx, heightPx));
        } else {
            //existing params can be modified directly
            getLayoutParams().width = widthPx;
            getLayoutParams().height = heightPx;
        }
        // Editing fields of existing params does not trigger layout by itself, so a layout pass is
        // requested.
        requestLayout();
    }

    public void setColouredCorners(int colourInt) {
        Drawable d = getResources().getDrawable(R.drawable.corner_mask);
        // SRC_IN keeps the mask's alpha shape and replaces its colour, so only the masked corner
        // areas take the colour.
        d.setColorFilter(colourInt, PorterDuff.Mode.SRC_IN);
        setBackground(overlay, d);
    }

    /**
     * An unparseable string is logged and leaves the overlay background unchanged.
     */
    public void setColouredCorners(String colourCode) {
        try {
            int colour = Color.parseColor(colourCode);

            Drawable d = getResources().getDrawable(R.drawable.corner_mask);
            d.setColorFilter(colour, PorterDuff.Mode.SRC_IN);
            setBackground(overlay, d);
        } catch (IllegalArgumentException e) {
            Log.debug("RoundedCornersImageLayout: cannot parse colour: " + colourCode, e);
        }
    }

    @SuppressLint("NewApi")
    private static void setBackground(ImageView view, Drawable d) {
        view.setBackground(d);
    }
}
