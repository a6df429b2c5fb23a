/*
 * Reports a possible out-of-memory case to AppCenterTrackingHelper, building the message from the
 * intent's imageSize extra and the current connection type from Util.
 */
package de.qualatra.android.generic.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.qualatra.android.generic.util.AppCenterTrackingHelper;
import de.velbefen.android.generic.util.Util;

public class GenericTestBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppCenterTrackingHelper.sendExceptionToHockey("Potential out of memory detected, avoid loading image, size: "
                + intent.getExtras().getString("imageSize") + ", connection type: "
                + Util.getConnectionType(context));
    }
}
