// Stand-in for the ad SDK's header-bidding helper; the real ad SDK is not served on Maven Central.
// It keeps the ids it is given; there is no bidding server here, so a request bids nothing.
package de.qualatra.ems.mobile.sdk.util;

import java.util.HashMap;
import java.util.Map;

public final class YieldLab {

    private static Map<String, String> adIds = new HashMap<>();
    private static int timeoutSeconds;

    private YieldLab() {
    }

    public static void init(Map<String, String> ids, int timeout) {
        adIds = ids != null ? new HashMap<>(ids) : new HashMap<String, String>();
        timeoutSeconds = timeout;
    }

    public static void request() {
        SdkLog.d("yieldlab request for " + adIds.keySet() + ": no bids");
    }
}
