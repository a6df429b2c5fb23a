package de.qualatra.android.generic.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps track of the sharing ids that are currently being processed.
 */
public class SharingBeingProcessedKeeper {
	
	/**
	 * The list is shared across threads without locks. An id added twice stays until it is removed
	 * twice.
	 */
	private static List<String> beingProcessed = new CopyOnWriteArrayList<>();
	
	public static void add(final String uid) {
		beingProcessed.add(uid);
	}
	
	public static void remove(final String uid) {
		beingProcessed.remove(uid);
	}
	
	public static boolean isBeingProcessed(final String uid) {
		return beingProcessed.contains(uid);
	}
}
