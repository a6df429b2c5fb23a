/*
 * Points the AbstractCache storage at the app's private cache directory, which the system may
 * clear when storage runs low.
 */
package de.qualatra.android.generic.file;

import android.content.Context;

import de.velbefen.android.generic.cache.AbstractCache;

import java.io.File;

public class InternalStorage extends AbstractCache {
    public InternalStorage(Context context) {
        super(context);
    }

    @Override
    public File getRootDirectory() {
        return context.getCacheDir();
    }
}
