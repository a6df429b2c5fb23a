/*
 * An icon image view that places its small icon at the bottom-left corner. setSmallIcon maps an
 * item's article type to a small video or gallery icon. getIconConfiguration hands the superclass
 * one shared configuration that fixes the position and reads the margins from dimension resources.
 */
package de.qualatra.base.brigitte.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;

import de.qualatra.android.generic.interfaces.VerticalScrollItemInterface;
import de.qualatra.android.generic.ui.view.IconPresetSizeImageView;
import de.qualatra.base.brigitte.R;
import de.qualatra.base.brigitte.context.AppContext;
import de.velbefen.android.generic.ui.view.PresetSizeImageView;

public class IconLeftBottomPresetSizeImageView extends IconPresetSizeImageView {

    public IconLeftBottomPresetSizeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public IconLeftBottomPresetSizeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconLeftBottomPresetSizeImageView(Context context) {
        super(context);
    }

    /**
     * One static instance serves every view, which works because it holds no per-view state.
     */
    private final static LeftBottomConfiguration configuration = new LeftBottomConfiguration();

    public void setSmallIcon(VerticalScrollItemInterface item) {
        // Any other article type, or no type at all, leaves iconType null, and that null is passed
        // to setIconType unchanged.
        IconType iconType = null;
        if (item.getArticleType() != null) {
            switch (item.getArticleType()) {
                case VIDEO:
                    iconType = IconType.VIDEO_SMALL;
                    break;
                case PHOTO_SHOW:
                    iconType = IconType.GALLERY_SMALL;
                    break;
            }
        }
        setIconType(iconType);
    }

    @Override
    protected PresetSizeImageView.IconConfiguration getIconConfiguration() {
        return configuration;
    }

    /**
     * Concrete implementation of {@link IconConfiguration}
     */
    private static class LeftBottomConfiguration implements PresetSizeImageView.IconConfiguration {

        @Override
        public Predefined getVertical() {
            return Predefined.BOTTOM;
        }

        @Override
        public Predefined getHorizontal() {
            return Predefined.LEFT;
        }

        @Override
        public Rect getMargins() {
            // Resources come from the app context and are read on every call, so each call returns
            // a new Rect. For example, a 16px column1OuterMargin and an 8px verticalMarginXS give
            // Rect(16, 0, 0, 8).
            Resources res = AppContext.context().getResources();
            int left = res.getDimensionPixelSize(R.dimen.column1OuterMargin);
            int top = 0;
            int right = 0;
            int bottom = res.getDimensionPixelSize(R.dimen.verticalMarginXS);

            return new Rect(left, top, right, bottom);
        }
    }
}
