package de.velbefen.android.generic.cache;

import java.io.File;

public interface CacheInterface {
    /**
     * Returns the stored file name; expires is an absolute time in epoch millis, not a duration.
     */
    String saveFile(String filename, byte[] data, long expires);

    byte[] readFile(String filename, boolean ignoreExpires);

    void removeFile(String filename);

    boolean existsAndIsValid(String path, boolean ignoreExpirationValidCheck);

    /**
     * This method clears all expired files, but keeps one file that is already
     * expired.
     *
     * This method can be used to remove all expired files and keep only one
     * (e. g. the last saved file) in the cache.
     *
     */
    void clearExpiredCacheKeepAtMostOneExpired();

    File[] getCacheFiles();

    boolean isValid(String filename);
}
