/*
 * A two-slot share-icon row. Each icon sits inside its own inflated wrapper group, and the
 * wrappers, not the ImageViews, are what get clicked, shown and hidden. init sets the padding,
 * inflates the two wrappers, picks the ImageViews out of them, and registers with the shared
 * TeaserSharingUtil instance for share-channel updates. The show, hide and getClickTrigger
 * overrides rely on each ImageView's direct parent being its wrapper.
 */
package de.qualatra.base.brigitte.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.qualatra.android.generic.ui.view.LinearShareLayout;
import de.qualatra.android.generic.util.TeaserSharingUtil;
import de.qualatra.base.brigitte.R;
import de.qualatra.base.brigitte.context.AppContext;

public class BrigitteLinShareLayout extends LinearShareLayout {

    public BrigitteLinShareLayout(Context context) {
        super(context);
    }

    public BrigitteLinShareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrigitteLinShareLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BrigitteLinShareLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    /**
     * Called to inflate the view.
     */
    protected void init() {
        // The 5dp are subtracted from the right and bottom padding. For example, a 20px right
        // margin with 5dp at 2x density (10px) leaves 10px of right padding.
        int extraPadding = AppContext.dp2px(5);
        setPadding(
                0, // left
                0, // top
                getResources().getDimensionPixelSize(R.dimen.teaser_share_icon_right_margin) - extraPadding, //right
                getResources().getDimensionPixelSize(R.dimen.teaser_share_icon_bottom_margin_plus_5) - extraPadding); //bottom

        // get the image views from the layout and register the share channel listener
        inflate(getContext(), R.layout.share_channel_image, this);
        // Each inflate appends one wrapper, so the first and second wrappers are children 0 and 1
        // only if the layout has no children when init runs.
        first = (ImageView) ((ViewGroup) getChildAt(0)).getChildAt(0);
        inflate(getContext(), R.layout.share_channel_image, this);
        second = (ImageView) ((ViewGroup) getChildAt(1)).getChildAt(0);
        // The listener is handed this layout so that share-channel updates reported by the shared
        // utility reach it.
        TeaserSharingUtil.INSTANCE.addOnShareChannelsUpdatedListener(new CustomListener(this));
    }

    @Override
    protected View getClickTrigger(ImageView imageView) {
        // Taps anywhere on the wrapper count as a tap on the channel, not just taps on the icon.
        return (View) imageView.getParent();
    }

    @Override
    protected void show(ImageView view) {
        // The wrapper is made visible too, or a hidden wrapper would keep the shown icon
        // invisible.
        super.show(view);
        ((View) view.getParent()).setVisibility(VISIBLE);
    }

    /**
     * Overwrites hide and also hides the parent view of the first/second ImageView.
     * @param view The first/second ImageView
     */
    @Override
    protected void hide(ImageView view) {
        // GONE on the wrapper removes its space from the row, so a hidden channel leaves no gap.
        super.hide(view);
        ((View) view.getParent()).setVisibility(GONE);
    }
}
