/*
 * Listens for package broadcasts and passes fresh installs and full removals, with the package
 * name, to ShareUtil's singleton; other actions are ignored.
 */
package de.qualatra.android.generic.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.qualatra.android.generic.util.ShareUtil;
import de.velbefen.android.generic.util.Log;

/**
 * Simple receiver that is called when an app is installed/uninstalled.
 *
 */
public class AppInstalledReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// The data URI looks like package:<name>, so its scheme-specific part is the bare package
		// name.
		final String packageName = intent.getData().getEncodedSchemeSpecificPart();
		final String action = intent.getAction();
		// App updates also send ACTION_PACKAGE_ADDED, but with EXTRA_REPLACING true; those are
		// skipped here.
		if (Intent.ACTION_PACKAGE_ADDED.equals(action) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
			Log.debug(String.format("AppInstalledReceiver: app %s installed", packageName));
			ShareUtil.INSTANCE.onAppInstalled();
		} else if (Intent.ACTION_PACKAGE_FULLY_REMOVED.equals(action)) {
			Log.debug(String.format("AppInstalledReceiver: app %s uninstalled", packageName));
			ShareUtil.INSTANCE.onAppUninstalled(packageName);
		}
	}
}
