// Stand-in for the ad SDK's third-party registry; the real ad SDK is not served on Maven Central.
// It keeps the registered callbacks and hands a third-party ad answer to those of its type.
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

    /** Hands the data of a third-party ad of the given type to the callbacks of that type; false if none took it. */
    public boolean call(int type, Object... data) {
        boolean called = false;
        for (ThirdPartyConnectorInterface callback : new ArrayList<>(callbacks)) {
            if (callback.isTypeOf(type)) {
                callback.call(data);
                called = true;
            }
        }
        return called;
    }
}
