package de.qualatra.android.generic.bookmarks;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Maintains a list of ids of bookmarks currently being processed. Note, there
 * is also the need to remove the ids after processing.
 */
public class BookmarksBeingProcessedKeeper {

    /**
     * CopyOnWriteArrayList lets executor threads add, remove and check ids concurrently without
     * locking.
     */
    private static List<String> beingProcessed;

    static {
        beingProcessed = new CopyOnWriteArrayList<String>();
    }

    public static void add(String id) {
        beingProcessed.add(id);
    }

    public static void remove(String remoteId) {
        // Removes only one occurrence, so an id added twice still counts as being processed.
        beingProcessed.remove(remoteId);
    }

    public static boolean isBeingProcessed(String id) {
        return beingProcessed.contains(id);
    }

}
