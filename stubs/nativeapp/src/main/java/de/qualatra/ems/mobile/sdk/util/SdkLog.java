// Stand-in for the ad SDK's logger; the real ad SDK is not served on Maven Central.
package de.qualatra.ems.mobile.sdk.util;

import android.util.Log;

public final class SdkLog {

    private static final String TAG = "EmsSdk";
    private static boolean testLogLevel;

    private SdkLog() {
    }

    /** Logs the stand-in's debug lines too. */
    public static void setTestLogLevel() {
        testLogLevel = true;
    }

    public static void d(String message) {
        if (testLogLevel) {
            Log.d(TAG, message);
        }
    }
}
