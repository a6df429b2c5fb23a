/*
 * Fetches a sponsor through the shared HTTP task setup and parses the response bytes into a
 * Sponsor with the app's Jackson mapper.
 */
package de.qualatra.android.generic.tasks;

import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.model.Sponsor;
import de.velbefen.android.generic.tasks.AbstractHttpAsyncTask;
import de.velbefen.android.generic.util.Log;

public class SponsorItemAsyncTask extends AbstractHttpAsyncTask<Sponsor> {

	public SponsorItemAsyncTask(String url) {
		super(url, AppContext.httpAsyncTaskConfiguration());
	}

	@Override
	protected Sponsor extendedPostDoInBackground(byte[] output) {
		// Any parse failure is logged and yields null.
		try {
			return AppContext.getJacksonObjectMapper().readValue(output,
					Sponsor.class);
		} catch (Exception e) {
			Log.error("Exception while parsing json", e);
		}

		return null;
	}

}
