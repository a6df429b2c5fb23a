/*
 * Stores cached byte blobs as files in a root directory chosen by the subclass, and tracks their
 * expiry in a hidden text file, .meta, in that same directory. Each save appends a line of the
 * form "name expiresMillis". Validity checks, removals and the expiry sweep all re-read that file
 * and match lines by the file name followed by a space. The meta file is created on demand before
 * each use. If it cannot be read and written, validity checks report false, and saves and removals
 * skip the metadata.
 */
package de.velbefen.android.generic.cache;

import android.content.Context;

import de.velbefen.android.generic.util.FileUtil;
import de.velbefen.android.generic.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractCache implements CacheInterface {
    private static final String META_FILENAME = ".meta";

    protected final Context context;

    private final File meta;

    /**
     * Ten days in milliseconds: 10 * 24 * 60 * 60 * 1000 = 864,000,000, which fits in int
     * arithmetic before widening. The sweep keeps an expired entry only within this window past
     * its expiry.
     */
    private static final long MAX_EXPIRATION_VALIDITY = 10 * 24 * 60 * 60
            * 1000;

    private final RemoveRecordFromCacheMeta comparator;

    /**
     * Starts at 0. After each read it becomes lines.size() * 1.1, truncated (20 lines give 22),
     * and is passed as the size hint for the next read and as the sweep map's capacity.
     */
    private int metaFileLineCount;

    public AbstractCache(Context context) {
        this.context = context;
        // getRootDirectory is called from this constructor, before subclass fields are
        // initialized, so an override must not depend on them.
        this.meta = new File(getRootDirectory(), META_FILENAME);
        this.comparator = new RemoveRecordFromCacheMeta();
    }


    /**
     * Creates .meta if it is absent, logging instead of throwing on failure, then reports whether
     * it is a readable and writable regular file.
     */
    private boolean isMetaPrepared() {

        if (!meta.exists()) {
            try {
                Log.debug("Cache - try to create new meta file.");
                meta.createNewFile();
            } catch (IOException e) {
                Log.error("Cache - Could not create cache metaFile.", e);
            }
        }

        return meta.exists() && meta.isFile() && meta.canRead()
                && meta.canWrite();

    }

    @Override
    public String saveFile(String cacheName, byte[] data, long expires) {
        // The data file is written even when the meta file is unavailable. Such a file then has no
        // expiry line, and isValid returns false for it.
        String name = FileUtil.saveFile(getRootDirectory(), cacheName, data);

        if (isMetaPrepared()) {
            // Appends without touching earlier lines for the same name, so a name can have several
            // lines. isValid accepts the file if any of them lies in the future.
            FileUtil.addFileLine(meta, cacheName + " " + expires);
        }

        return name;

    }

    @Override
    public boolean isValid(String cacheName) {

        return isValid(getFile(cacheName));

    }

    private boolean isValid(File cacheFile) {

        if (!isMetaPrepared())
            return false;

        List<String> lines = FileUtil.getFileLines(meta, metaFileLineCount);

        if (lines == null)
            return false;

        metaFileLineCount = (int) (lines.size() * 1.1F);

        // A line with no second token, or a non-numeric one, throws inside the loop. That ends the
        // scan and returns false, even if a later line would match.
        try {
            for (String line : lines) {
                // Matching the name plus a space avoids prefix clashes: checking "ab" does not
                // match the line "abc 500".
                if (line.startsWith(cacheFile.getName() + " ")) {
                    long time = Long.valueOf(line.split(" ")[1]);

                    // Times are epoch milliseconds. The line "ab 5000" is valid while the clock
                    // reads below 5000 and invalid from 5000 on.
                    if (System.currentTimeMillis() < time) {
                        return true;
                    }

                }

            }
        } catch (Exception ex) {
            // do nothing, just return false
        }
        return false;
    }

    @Override
    public boolean existsAndIsValid(String cacheName, boolean ignoreValidcheck) {

        File file = getFile(cacheName);

        // With ignoreValidcheck true, only existence and readability count, so expired files can
        // still be read.
        return file.exists()
                && file.canRead()
                && (ignoreValidcheck ? true
                : isValid(file));

    }

    private File getFile(String cacheName) {
        File file = new File(getRootDirectory(), cacheName);
        return file;
    }

    @Override
    public byte[] readFile(String cacheName, boolean ignoreValidcheck) {

        if (!existsAndIsValid(cacheName, ignoreValidcheck))
            return null;

        File file = getFile(cacheName);

        // The buffer is sized from the file length up front. readFully fills exactly that many
        // bytes or throws, and the exception is logged and turned into null.
        byte[] buffer = new byte[(int) file.length()];
        DataInputStream dis = null;
        try {
            dis = new DataInputStream((new FileInputStream(file)));
            dis.readFully(buffer);
            dis.close();
            return buffer;
        } catch (Exception e) {
            Log.error(
                    "File - Could not read file into byte[], filename: "
                            + file.getAbsolutePath(), e);
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    @Override
    public File[] getCacheFiles() {
        // Skips names starting with a dot, so .meta never appears as a cache entry.
        return getRootDirectory().listFiles(new FilenameFilter() {
            @Override public boolean accept(File file, String filename) {
                return !filename.startsWith(".");
            }
        });
    }

    @Override
    public void removeFile(String absolutFilePath) {
        Log.debug("Cache - removeFile(), filename: " + absolutFilePath);

        // The argument is resolved against the root directory and checked by
        // FileUtil.isPathSafeToBeDeleted before its meta lines and the file are removed.
        File file = getFile(absolutFilePath);

        if (FileUtil.isPathSafeToBeDeleted(file)) {
            if (isMetaPrepared()) {

                // The comparator reports 0 for lines equal to the name, or starting with the name
                // and a space, so each expiry line of that file is a match.
                FileUtil.removeLineFromFile(meta, file.getName(), comparator);

            }
            file.delete();
        }
    }

    @Override
    public void clearExpiredCacheKeepAtMostOneExpired() {

        if (!isMetaPrepared())
            return;

        // Maps each file name to the expiry time being kept for it; lines are visited in file
        // order.
        Map<String, Long> expiredEntryMap = new HashMap<String, Long>(
                metaFileLineCount);

        List<String> lines = FileUtil.getFileLines(meta, metaFileLineCount);

        if (lines == null)
            return;

        metaFileLineCount = (int) (lines.size() * 1.1F);

        try {

            for (int i = 0; i < lines.size(); i++) {
                String line = lines.get(i);
                String filename = line.split(" ")[0];
                long time = Long.valueOf(line.split(" ")[1]);

                // Example with the clock at 300 and the lines "a 100" then "a 200", both expired
                // less than ten days ago: the first line stores a→100. For the second, 100 < 200,
                // so 200 is stored and removeFile gets "a 100", which names that exact meta line.
                if (System.currentTimeMillis() < time) {
                    // Not expired
                    expiredEntryMap.put(filename, time);
                } else {
                    // Expired
                    if (System.currentTimeMillis() < time
                            + MAX_EXPIRATION_VALIDITY) {
                        if (!expiredEntryMap.containsKey(filename)) {
                            expiredEntryMap.put(filename, time);
                        } else {
                            // An entry for this file is already in the Map

                            if (expiredEntryMap.get(filename) < time) {
                                // current eviction time is newer

                                long oldTime = expiredEntryMap.put(filename,
                                        time);
                                removeFile(filename + " " + oldTime);
                            } else {
                                // current eviction time is older
                                removeFile(line);
                            }
                        }
                    } else {
                        // Expired longer than MAX_EXPIRATION_VALIDITY
                        removeFile(line);
                    }
                }
            }
        } catch (Exception e) {
            // Really bad file format of the meta file

        }

    }

    /**
     * Holds both the data files and .meta. It is called on every file lookup, so it must return
     * the same directory each time.
     */
    public abstract File getRootDirectory();

    /**
     * Returns 0 for a meta line that equals the given string or starts with it followed by a
     * space, and -1 otherwise; equals is always false.
     */
    private class RemoveRecordFromCacheMeta implements Comparator<String> {

        @Override public int compare(String lineFromMetaFile,
                                     String removeString) {

            return lineFromMetaFile.equals(removeString)
                    || lineFromMetaFile.startsWith(removeString + " ") ? 0 : -1;
        }

        @Override public boolean equals(Object o) {
            return false;
        }

    }
}
