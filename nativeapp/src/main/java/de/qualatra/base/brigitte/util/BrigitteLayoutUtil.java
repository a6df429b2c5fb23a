package de.qualatra.base.brigitte.util;

import android.content.res.Resources;

import de.qualatra.android.generic.util.LayoutUtil;
import de.qualatra.base.brigitte.R;

/**
 * Layout utility class containing methods to help with screen layouts.
 * 
 */
public class BrigitteLayoutUtil extends LayoutUtil {

    /**
     * Get the width of columns for a given grid type and a given total width
     * and Resources object.
     * 
     * @param type
     *            the grid type
     * @param fullGridWidth
     *            the total grid width in px
     * @param res
     *            resources used to look up the gutter size
     * @return column width in px
     */
    public static int getColumnWidthInPx(GridType type, int fullGridWidth,
            Resources res) {
        // Adding 0.5 before the int cast rounds to the nearest pixel for non-negative widths, e.g.
        // width 1001 and gutter 20 give (1001 - 20) / 2 = 490.5, which becomes 491.
        switch (type) {
        case BRIGITTESLIDESHOW2:
            /*
             * subtract centre gutter and divide by two to get two columns
             */
            return (int) ((fullGridWidth - res
                    .getDimensionPixelSize(R.dimen.columnSlideshowGutter)) / 2F + 0.5F);
        // For example, width 1000 and gutter 20 give (1000 - 40) / 3 = 320.
        case BRIGITTESLIDESHOW3:
            /*
             * subtract both gutters and divide by three to get three columns
             */
            return (int) ((fullGridWidth - 2 * res
                    .getDimensionPixelSize(R.dimen.columnSlideshowGutter)) / 3F + 0.5F);
        default:
            /* other grid types are handled by LayoutUtil */
            return LayoutUtil.getColumnWidthInPx(type, fullGridWidth, res);
        }
    }
}
