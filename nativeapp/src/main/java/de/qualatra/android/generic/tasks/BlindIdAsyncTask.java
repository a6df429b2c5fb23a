package de.qualatra.android.generic.tasks;

import de.velbefen.android.generic.tasks.AbstractHttpAsyncTask;
import de.velbefen.android.generic.tasks.HttpAsyncTaskConfiguration;

/**
 * Minimal implementation for an {@link AbstractHttpAsyncTask} to send
 * notifications to a url and do nothing with the result.
 */
public class BlindIdAsyncTask extends AbstractHttpAsyncTask<Void> {

	/**
	 * On construction, a url has to be passed.
	 * 
	 * @param url
	 *            url of the notification
	 */
	public BlindIdAsyncTask(String url) {
		// Built with no cache and a cache period of 0, so notifications are not kept in a cache.
		super(url, new HttpAsyncTaskConfiguration.Builder().setCache(null).setCachePeriod(0).build());
	}

	/**
	 * The response body is discarded; the result is always null.
	 */
	@Override
	protected Void extendedPostDoInBackground(byte[] jsonBytes) {
		// do nothing
		return null;
	}

}
