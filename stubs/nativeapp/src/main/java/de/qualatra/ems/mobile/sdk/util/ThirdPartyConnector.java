// Stand-in for the ad SDK's third-party registry; the real ad SDK is not served on Maven Central.
// It keeps the registered callbacks; with no ad server no ad ever asks for one.
package de.qualatra.ems.mobile.sdk.util;

import java.util.ArrayList;
import java.util.List;

public final class ThirdPartyConnector {

    private static final ThirdPartyConnector INSTANCE = new ThirdPartyConnector();
    private final List<ThirdPartyConnectorInterface> callbacks = new ArrayList<>();

    private ThirdPartyConnector() {
    }

    public static ThirdPartyConnector getInstance() {
        return INSTANCE;
    }

    public void registerCallback(ThirdPartyConnectorInterface callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }
}
