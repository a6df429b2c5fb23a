package de.velbefen.android.generic.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import de.velbefen.android.generic.app.Constants;
import de.velbefen.android.generic.app.GenericAppContext;
import de.velbefen.android.generic.util.Log;
import de.velbefen.android.generic.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives connectivity changes (registered by GenericAppContext.initialize). Each change runs the
 * added runnables; getting connected again after being offline also sends
 * Constants.BROADCAST_CONNECTION_READY to the app's own receivers.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

	private static final List<Runnable> onReceiveRunnables = new ArrayList<Runnable>();

	/**
	 * null until the first change was received.
	 */
	private static Boolean lastConnected;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			return;
		}
		boolean connected = isConnected();
		Log.debug("NetworkStateReceiver - onReceive(), connected: " + connected + ", type: " + getConnectionType());

		// A copy, so runnables may remove themselves while they run.
		List<Runnable> runnables;
		synchronized (onReceiveRunnables) {
			runnables = new ArrayList<Runnable>(onReceiveRunnables);
		}
		for (Runnable runnable : runnables) {
			runnable.run();
		}

		if (connected && Boolean.FALSE.equals(lastConnected)) {
			Intent ready = new Intent(Constants.BROADCAST_CONNECTION_READY);
			ready.setPackage(context.getPackageName());
			context.sendBroadcast(ready);
		}
		lastConnected = connected;
	}

	public static void addOnReceiveRunnable(Runnable runnable) {
		synchronized (onReceiveRunnables) {
			if (!onReceiveRunnables.contains(runnable)) {
				onReceiveRunnables.add(runnable);
			}
		}
	}

	public static void removeOnReceiveRunnable(Runnable runnable) {
		synchronized (onReceiveRunnables) {
			onReceiveRunnables.remove(runnable);
		}
	}

	private static NetworkInfo activeNetwork() {
		ConnectivityManager cm = (ConnectivityManager) GenericAppContext.context().getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isConnected() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected();
	}

	/**
	 * NONE, WIFI, MOBILE or the type name of the active network.
	 */
	public static String getConnectionType() {
		return Util.getConnectionType(GenericAppContext.context());
	}

	/**
	 * true for a metered connection, e.g. mobile data.
	 */
	public static boolean isConnectionPaid() {
		ConnectivityManager cm = (ConnectivityManager) GenericAppContext.context().getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm != null && isConnected() && cm.isActiveNetworkMetered();
	}
}
