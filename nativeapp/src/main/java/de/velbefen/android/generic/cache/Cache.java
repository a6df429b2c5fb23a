/*
 * Front end over a CacheInterface that hashes caller keys with Util.getMd5Hash before saving,
 * loading, checking existence and removing, so any key becomes a file name. isValid and the sweep
 * in clearExpiredCache pass names through unchanged.
 */
package de.velbefen.android.generic.cache;

import de.velbefen.android.generic.util.Util;

import java.io.File;

public class Cache {

    private CacheInterface mInterface;
    private CacheConfiguration cacheConfiguration;

    public Cache(CacheInterface cacheInterface, CacheConfiguration config) {
        mInterface = cacheInterface;
        cacheConfiguration = config;
    }

    public void save(String cacheName, byte[] data, long expires) {
        mInterface.saveFile(hash(cacheName), data, expires);
    }

    public byte[] load(String cacheName, boolean ignoreExpired) {
        return mInterface.readFile(hash(cacheName), ignoreExpired);
    }

    public boolean isValid(String cacheName) {
        return mInterface.isValid(cacheName);
    }

    public boolean existsAndIsValid(String cacheName, boolean ignoreExpired) {

        return mInterface.existsAndIsValid(hash(cacheName), ignoreExpired);
    }

    private String hash(String cacheName) {

        return Util.getMd5Hash(cacheName);
    }

    public void clearExpiredCache() {

        for (File file : mInterface.getCacheFiles()) {

            // Names listed from the cache directory are already hashes, so they go to isValid as
            // they are. getCacheFiles hides dot files, so .meta is never removed here.
            if (file.isFile() && !isValid(file.getName())) {
                mInterface.removeFile(file.getAbsolutePath());
            }
        }

    }

    public void clearExpiredCacheKeepAtMostOne() {
        mInterface.clearExpiredCacheKeepAtMostOneExpired();
    }

    public void remove(String cacheName) {
        mInterface.removeFile(hash(cacheName));
    }
}
