/*
 * Restyles gallery captions: after the superclass applies its padding and margins, the caption
 * gets a gradient background in parallax mode or a flat color otherwise. getCaptionPadding
 * supplies the padding rectangle for each mode.
 */
package de.qualatra.base.brigitte.adapters;

import android.graphics.Rect;
import android.view.View;

import de.qualatra.android.generic.GalleryActivity;
import de.qualatra.android.generic.adapters.GalleryPagerAdapter;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.base.brigitte.R;

public class BrigitteGalleryPagerAdapter extends GalleryPagerAdapter {
    public BrigitteGalleryPagerAdapter(GalleryActivity mActivity) {
        super(mActivity);
    }

    @Override
    protected void setCaptionPaddingAndMargins(View v, boolean isParallax) {
        super.setCaptionPaddingAndMargins(v, isParallax);
        v.setBackgroundResource(isParallax ? R.drawable.gradient_gallery : R.color.galleryCaptionBackground);
    }

    @Override
    protected Rect getCaptionPadding(boolean isParallax, View v) {
        int left = v.getPaddingLeft();
        int top = isParallax
                ? activity.getResources().getDimensionPixelSize(R.dimen.RLVM_M0)
                : AppContext.dp2px(70.0F);
        int bottom = isParallax
                ? activity.getResources().getDimensionPixelSize(R.dimen.RLVM_M1)
                : 0;
        // The view's current left padding is reused on both sides. Non-parallax captions get a
        // fixed 70dp top inset and no bottom inset, while parallax captions take both insets from
        // dimension resources.
        return new Rect(left, top, left, bottom);
    }
}
