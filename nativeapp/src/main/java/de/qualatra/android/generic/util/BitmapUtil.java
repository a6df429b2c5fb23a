/*
 * Crops a bitmap to a target size: it first scales the bitmap to the target width, then cuts a
 * window whose vertical offset follows the two gravity weights. Before each step it checks memory,
 * and if memory is short it returns a less processed bitmap.
 */
package de.qualatra.android.generic.util;

import android.graphics.Bitmap;

import de.velbefen.android.generic.util.Log;
import de.velbefen.android.generic.util.Memory;

public class BitmapUtil {

    public static Bitmap crop(Bitmap current, float width, float height, int gravX, int gravY) {
        if (current == null)
            return null;
        float cw = current.getWidth();
        float ch = current.getHeight();

        Log.debug("BitmapUtil fw: "+width+", fh: "+height);
        Log.debug("BitmapUtil cw: "+cw+", ch: "+ch);

        float wRatio = cw / width;
        float hRatio = ch / height;

        // Only images taller than the target are processed: for example, 800x1200 to 400x300 gives
        // ratios 2 and 4, so the image is scaled by 2 to 400x600; any other input comes back as
        // is.
        if (wRatio < hRatio) {
            Log.debug("BitmapUtil widthRatio: "+wRatio);
            Log.debug("BitmapUtil heightRatio: "+hRatio);

            float minRatio = Math.min(wRatio, hRatio);

            float w = cw / minRatio;
            float h = ch / minRatio;

            Log.debug("BitmapUtil scaled width: "+w);
            Log.debug("BitmapUtil scaled height: "+h);

            // The estimate uses four bytes per scaled pixel; if the check fails, the unscaled
            // input is returned.
            if(Memory.canSafelyLoadNewBitmap((int) (w*h*4))) {

                Bitmap scaledBitmap = Bitmap.createScaledBitmap(current, (int) (w + 0.5f), (int) (h + 0.5f), true);
                if(scaledBitmap != current) {
                    // From here on the input is recycled whenever a new bitmap was made, so
                    // callers must use only the returned bitmap.
                    current.recycle();
                }

                // The spare height is split by gravX:gravY; for 600 against 300 with weights 1 and
                // 1, y is 150, and gravX 0 crops from the top.
                int y = (int)((scaledBitmap.getHeight() - height) / (float)(gravX + gravY) * gravX);

                if(Memory.canSafelyLoadNewBitmap((int)((height-y) * width*4))) {
                    Log.debug("BitmapUtil y: " + y);
                    Bitmap croppedBitmap = Bitmap.createBitmap(scaledBitmap, 0, y, (int) width, (int) height);
                    if(croppedBitmap != scaledBitmap) {
                        scaledBitmap.recycle();
                    }
                    return croppedBitmap;
                } else {
                    IntentUtil.toastImageLoadingOOMRisk();
                    return scaledBitmap;
                }

            } else {
                IntentUtil.toastImageLoadingOOMRisk();
                return current; // fall back to autocrop without fill
            }

        } else {
            Log.debug("BitmapUtil keep auto crop as widthRatio is bigger than heightRatio.");
            return current;
        }
    }

    public static Bitmap blur(Bitmap bitmap, float fx, float fy) {

        return bitmap;
    }
}
