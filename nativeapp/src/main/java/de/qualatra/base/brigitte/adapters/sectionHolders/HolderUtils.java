/*
 * Computes a size from a width and a height ratio in percent, e.g. 400 at 75 gives 400 x 300.
 */
package de.qualatra.base.brigitte.adapters.sectionHolders;

import android.graphics.Point;

public class HolderUtils {

    public static Point getImageSize(int width, float imageHeightRatio){
        return new Point(width, (int) (((float) width) * imageHeightRatio/100f + 0.5f));
    }

}
