// Stand-in for the ad SDK's interstitial receiver; the real ad SDK is not served on Maven Central.
// There is no ad server here, so no interstitial is shown: the listeners passed in the intent
// extras are told that the ad came back empty, and the app carries on.
package de.qualatra.ems.mobile.sdk.controllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.qualatra.ems.mobile.sdk.util.SdkLog;

import java.io.Serializable;

public class InterstitialSwitchReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SdkLog.d("interstitial requested for ad unit " + intent.getStringExtra("adUnitId") + ": no ad");
        Serializable onAdEmpty = intent.getSerializableExtra("ems_onAdEmpty");
        if (onAdEmpty instanceof IOnAdEmptyListener) {
            ((IOnAdEmptyListener) onAdEmpty).onAdEmpty();
        }
    }
}
