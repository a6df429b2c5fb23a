// Stand-in for the ad SDK's settings; the real ad SDK is not served on Maven Central.
package de.qualatra.ems.mobile.sdk.util;

import android.content.Context;

import java.util.Random;

public final class SdkUtil {

    private static Context context;
    private static String autonativeBaseUrl;
    private static boolean nonPersonalizedAds;
    private static long correlator;

    private SdkUtil() {
    }

    public static void setContext(Context c) {
        context = c.getApplicationContext();
    }

    public static void setAutonativeBaseUrl(String url) {
        autonativeBaseUrl = url;
    }

    public static void setNonPersonalizedAdsStatus(boolean nonPersonalized, boolean reload) {
        nonPersonalizedAds = nonPersonalized;
        SdkLog.d("non-personalized ads: " + nonPersonalized);
    }

    /** One random value per process that ties the ad requests of a session together. */
    public static synchronized long getCorrelator() {
        if (correlator == 0) {
            correlator = Math.abs(new Random().nextLong()) + 1;
        }
        return correlator;
    }
}
