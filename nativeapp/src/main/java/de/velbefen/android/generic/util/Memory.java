/*
 * Debug helpers around Java heap usage: logging the current heap figures, refusing bitmap loads
 * when the heap cannot grow enough, and giving objects short labels derived from their identity
 * hash. Labels are remembered in a static map shared by all calls.
 */
package de.velbefen.android.generic.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Memory usage helper to avoid out of memory errors
 */
public class Memory {

	/**
	 * Maps insertion index to label; keys run 0, 1, 2 in order of first sighting.
	 */
	private static Map<Integer, String> objects = new HashMap<Integer, String>();

	public static void log(String caller, String ...info) {

		String infoLine = "";

		for (String line: info) {

			// Each extra piece is prefixed with a comma, so it follows directly after the heap
			// figures in the log line.
			infoLine += ", " + line; 
		}

		Log.debug(String.format(

                "%1$s |" +
                "app allowed: %2$8s" +
                ", left (app - heap): %3$8s" +
                ", current heap: %4$8s" +
                ", current heap free %5$8s" +
                " %6$s",

			caller,
			Util.formatSize(Runtime.getRuntime().maxMemory()),
			Util.formatSize(Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory()),
			Util.formatSize(Runtime.getRuntime().totalMemory()),
			Util.formatSize(Runtime.getRuntime().freeMemory()),
			infoLine));
	}

	public static boolean canSafelyLoadNewBitmap(int neededByObject) {

		long totalBefore = Runtime.getRuntime().totalMemory();
		long freeBefore = Runtime.getRuntime().freeMemory();
		long availableMegs = Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory();

		Memory.log("Memory.canSafelyLoadNewBitmap", String.format(

                "needed by this image: %1$8s",

				Util.formatSize(neededByObject)
			));

		// Headroom is maxMemory minus totalMemory, the amount the heap may still grow, ignoring
		// free space inside the current heap; with max 256 MB and total 200 MB, only requests up
		// to 56 MB pass.
		if (availableMegs < neededByObject * 1) {

			Log.error("Out of memory risk detected, skip image loading");

			return false;
		}

		return true;
	}

	/**
	 * Can be used to debug whether two objects with the same hashCode signature are actually the same object
	 */
	public static String identifyObject(Object object) {

		int hashCodeOfObject = System.identityHashCode (object);

		String md5Hash = Util.getMd5Hash("" + hashCodeOfObject);

		String identifier = "";

		if (md5Hash != null) {

			// Only the first three characters are kept, so different objects can share a label and
			// therefore a number; a null hash gives the empty label.
			identifier = md5Hash.substring(0,3);
		}

		if (objects.containsValue(identifier)) {

			for (Map.Entry<Integer, String> e: objects.entrySet()) {

				if (e.getValue().equals(identifier)) {

					return new String(identifier+ " #" + e.getKey());
				}
			}
		}

		// A new label gets the next index as its key, so counter equals that key; the first object
		// seen is reported as label #0.
		objects.put(objects.size(), identifier);

		int counter = objects.size() -1;

		return new String(identifier+ " #" + counter);
	}


}
