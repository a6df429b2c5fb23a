// Stand-in for the analytics library's install-referrer receiver; its artifact is not served on
// Maven Central. It is a plain receiver base: the referrer is not sent anywhere.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
