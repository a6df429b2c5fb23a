package de.qualatra.android.generic.tasks;

import android.text.TextUtils;

import de.qualatra.android.generic.model.AdSponsors;

/**
 * Specialized {@link BlindIdAsyncTask} to send tracking notifications for
 * {@link AdSponsors}s
 */
public class AdTrackingAsyncTask extends BlindIdAsyncTask {

	/**
	 * On construction, either an click or display tracking URL has to be
	 * passed.
	 * 
	 * @param url
	 *            url of the notification
	 */
	public AdTrackingAsyncTask(String url) {
		super(url);
	}

	/**
	 * Track a display (impression) for these {@link AdSponsors}
	 * 
	 * @param sponsors
	 *            {@link AdSponsors} to be tracked
	 */
	public static void trackDisplay(final AdSponsors[] sponsors) {
		// Null or empty arrays are ignored. Each sponsor with a non-empty display URL gets its own
		// task, so three sponsors fire three requests.
		if (sponsors != null && sponsors.length > 0)
			for (AdSponsors as : sponsors)
				if (!TextUtils.isEmpty(as.adTrackingDisplayUrl))
					new AdTrackingAsyncTask(as.adTrackingDisplayUrl).execute();
	}

	/**
	 * Track a click for these {@link AdSponsors}
	 * 
	 * @param sponsors
	 *            {@link AdSponsors} to be tracked
	 */
	public static void trackClick(final AdSponsors[] sponsors) {
		// Same rules as trackDisplay, using the click URL instead.
		if (sponsors != null && sponsors.length > 0)
			for (AdSponsors as : sponsors)
				if (!TextUtils.isEmpty(as.adTrackingClickUrl))
					new AdTrackingAsyncTask(as.adTrackingClickUrl).execute();
	}

}
