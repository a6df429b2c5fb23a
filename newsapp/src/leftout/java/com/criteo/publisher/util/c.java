/*
 * Maps the screen size returned by b.a() to an Android orientation constant, and scales dp values
 * by the Context's display density.
 */
package com.criteo.publisher.util;

import android.content.Context;
import android.content.res.Configuration;

import com.criteo.publisher.model.AdSize;

public class c {

    private final Context a;
    private final k b;

    public c(Context context, k adSizeProvider) {
        this.a = context;
        this.b = adSizeProvider;
    }

    // Orientation derived from the current screen size.
    public int a() {
        AdSize screenSize = b.a();
        // Only a strictly taller screen counts as portrait, so a square 1080x1080 size falls
        // through to landscape.
        return screenSize.getWidth() < screenSize.getHeight()
            ? Configuration.ORIENTATION_PORTRAIT
            : Configuration.ORIENTATION_LANDSCAPE;
    }

    // Converts density-independent pixels to pixels, rounding up.
    public int a(int dp) {
        float density = a.getResources().getDisplayMetrics().density;
        return (int) Math.ceil(dp * density);
    }
}
