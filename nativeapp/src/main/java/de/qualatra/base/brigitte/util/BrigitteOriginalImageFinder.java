package de.qualatra.base.brigitte.util;

import de.qualatra.android.generic.model.GujImage;
import de.qualatra.android.generic.util.ImageUtil;

import java.util.List;

/**
 * Prefers the image of type "original"; reverts to standard logic if it's not
 * found.
 * 
 */
public class BrigitteOriginalImageFinder extends
        ImageUtil.DefaultOriginalImageFinder {

    @Override
    public GujImage getImageWithOriginalRatio(final List<GujImage> images) {
        // Scanning from the end makes the last "original" entry win. images must be non-null, with
        // no null entries.
        for (int i = images.size() - 1; i >= 0; i--) {
            if ("original".equals(images.get(i).type)) {
                return images.get(i);
            }
        }
        // original not found, use standard logic
        return super.getImageWithOriginalRatio(images);
    }
}
