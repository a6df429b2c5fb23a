package de.qualatra.android.generic.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

import de.qualatra.android.generic.context.AppContext;
import de.velbefen.android.generic.util.Log;

/**
 * Broadcast receiver that records the install referrer and then forwards to
 * the GA campaign tracking receiver
 * 
 */
public class InstallReferrerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The referrer is null when the extra is missing, and null is stored and passed on as is.
		String referrer = intent.getStringExtra("referrer");
		Log.debug("InstallReferrerReceiver called with referrer: " + referrer);
		AppContext.prefs().setInstallReferrer(referrer);
		AppContext.ga().installReferrer(referrer);
		// The referrer is recorded first, then the same intent goes on to the GA campaign
		// receiver.
		new CampaignTrackingReceiver().onReceive(context, intent);
	}

}
