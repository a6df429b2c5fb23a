/*
 * Reports the current connection type to the analytics object from AppContext when
 * NetworkStateReceiver says the device is connected, and only logs a debug line otherwise.
 */
package de.qualatra.android.generic.tracking;

import de.qualatra.android.generic.context.AppContext;
import de.velbefen.android.generic.receivers.NetworkStateReceiver;
import de.velbefen.android.generic.util.Log;

public class Tracking {

    public static void track() {
        if (NetworkStateReceiver.isConnected()) {
            String networkType = NetworkStateReceiver.getConnectionType();
            AppContext.ga().connectionType(networkType);
        } else {
            Log.debug("Connection: Device not connected");
        }
    }

}
