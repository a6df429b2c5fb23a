package de.velbefen.android.generic.util;

/**
 * Tracks how many activities are currently running
 * to identify whether app is running in the background.
 */
public class BackgroundForegroundActivityHelper {

	private static int runningActivities= 0;

	/**
	 * @return true if app has just moved from background to Foreground
	 */
	public static boolean onActivityStart() {

		Log.debug("BackgroundForeground - activityStart, counter: " + (runningActivities + 1));

		// Compares the count before incrementing, so only the first started activity returns true.
		return runningActivities++ == 0;
	}

	/**
	 * @return true if app has just moved from foreground to background
	 */
	public static boolean onActivityStop() {
	
		Log.debug("BackgroundForeground - activityStop, counter: " + (runningActivities - 1));
	
		// Decrements first, so this is true only when the last running activity stops.
		return --runningActivities == 0;
	}
}
