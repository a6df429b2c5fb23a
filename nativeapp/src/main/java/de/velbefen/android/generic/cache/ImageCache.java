package de.velbefen.android.generic.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import de.velbefen.android.generic.tasks.AbstractHttpAsyncTask;
import de.velbefen.android.generic.tasks.HttpAsyncTaskConfiguration;
import de.velbefen.android.generic.util.Util;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads images over http with the given configuration (its cache keeps the downloaded files on
 * disk) and keeps decoded bitmaps in memory.
 */
public class ImageCache {

    public interface OnImageLoadedInterface {
        /**
         * @param bitmap null when the image could not be loaded
         */
        void onImageLoaded(String url, Bitmap bitmap);
    }

    private final HttpAsyncTaskConfiguration configuration;
    private final LruCache<String, Bitmap> memoryCache;
    /**
     * The url each view waits for, so a late download does not replace a newer image.
     */
    private final Map<ImageView, String> pendingViews = new WeakHashMap<ImageView, String>();

    public ImageCache(HttpAsyncTaskConfiguration configuration) {
        this.configuration = configuration;
        // An eighth of the heap, counted in kilobytes.
        int size = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        memoryCache = new LruCache<String, Bitmap>(size) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * Shows the image in the view, from memory at once or after loading it in the background. The
     * listener (may be null) gets the bitmap, or null when loading failed.
     */
    public void displayImage(final String url, final ImageView view, final OnImageLoadedInterface listener) {
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            synchronized (pendingViews) {
                pendingViews.remove(view);
            }
            view.setImageBitmap(bitmap);
            if (listener != null) {
                listener.onImageLoaded(url, bitmap);
            }
            return;
        }
        synchronized (pendingViews) {
            pendingViews.put(view, url);
        }
        new ImageTask(url, listener) {
            @Override
            protected void onLoaded(Bitmap result) {
                boolean stillWanted;
                synchronized (pendingViews) {
                    stillWanted = url.equals(pendingViews.get(view));
                    if (stillWanted) {
                        pendingViews.remove(view);
                    }
                }
                if (stillWanted && result != null) {
                    view.setImageBitmap(result);
                }
            }
        }.executeOnSeparateThread();
    }

    /**
     * Loads the image on the calling thread (which must not be the main thread) and calls the
     * listener before returning.
     */
    public void displayImageNowOnSameThread(String url, OnImageLoadedInterface listener) {
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            listener.onImageLoaded(url, bitmap);
            return;
        }
        new ImageTask(url, listener).executeOnCurrentThread();
    }

    /**
     * The bitmap stored under the key, from memory or from the disk cache.
     *
     * @param ignoreExpired also take an expired file from disk
     */
    public Bitmap findImageInCache(String key, boolean ignoreExpired) {
        Bitmap bitmap = memoryCache.get(key);
        if (bitmap == null) {
            byte[] bytes = findRawImageInCache(key, ignoreExpired);
            if (bytes != null) {
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (bitmap != null) {
                    memoryCache.put(key, bitmap);
                }
            }
        }
        return bitmap;
    }

    /**
     * The image file stored under the key in the disk cache, as downloaded; null without one.
     *
     * @param ignoreExpired also take an expired file
     */
    public byte[] findRawImageInCache(String key, boolean ignoreExpired) {
        return configuration.getCache() == null ? null : configuration.getCache().load(key, ignoreExpired);
    }

    /**
     * Keeps the bitmap in memory and, with a disk cache, on disk for cachePeriod milliseconds (with
     * 0 it is stored expired and only found with ignoreExpired).
     */
    public void storeImageInCache(String key, long cachePeriod, Bitmap bitmap) {
        memoryCache.put(key, bitmap);
        if (configuration.getCache() != null) {
            configuration.getCache().save(key, Util.bitmapToByteArray(bitmap), System.currentTimeMillis() + cachePeriod);
        }
    }

    private class ImageTask extends AbstractHttpAsyncTask<Bitmap> {
        private final OnImageLoadedInterface listener;

        ImageTask(String url, OnImageLoadedInterface listener) {
            super(url, configuration);
            this.listener = listener;
        }

        @Override
        protected Bitmap extendedPostDoInBackground(byte[] bytes) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap != null) {
                memoryCache.put(url, bitmap);
            }
            return bitmap;
        }

        @Override
        protected void deliverResult(Bitmap result) {
            onLoaded(result);
            if (listener != null) {
                listener.onImageLoaded(url, result);
            }
        }

        protected void onLoaded(Bitmap result) {
        }
    }
}
