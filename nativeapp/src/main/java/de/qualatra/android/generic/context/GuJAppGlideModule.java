/*
 * Configures Glide for the whole app: memory cache size, a log level chosen by build type, and
 * default request options.
 */
package de.qualatra.android.generic.context;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

@GlideModule
public class GuJAppGlideModule extends AppGlideModule {
    private static final int MEMORY_POOL = 5;
    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        // The memory cache gets a fifth of the maximum heap, e.g. a 256 MB heap limit gives about
        // 51 MB.
        builder.setMemoryCache(new LruResourceCache(Runtime.getRuntime().maxMemory() / MEMORY_POOL));
        builder.setLogLevel(AppContext.isDev() ? Log.DEBUG : Log.WARN);
        builder.setDefaultRequestOptions(getDefaultRequestOptions());
        super.applyOptions(context, builder);
    }

    /**
     * Static so other code can reuse the same defaults: RGB_565 decoding halves bitmap memory
     * against ARGB_8888, and images are center cropped.
     */
    public static RequestOptions getDefaultRequestOptions() {
        return new RequestOptions().format(DecodeFormat.PREFER_RGB_565).centerCrop();
    }
}
