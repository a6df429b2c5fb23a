// Stand-in for the ad SDK's third-party callback; the real ad SDK is not served on Maven Central.
package de.qualatra.ems.mobile.sdk.util;

public interface ThirdPartyConnectorInterface {
    void call(Object... data);

    boolean isTypeOf(int type);
}
