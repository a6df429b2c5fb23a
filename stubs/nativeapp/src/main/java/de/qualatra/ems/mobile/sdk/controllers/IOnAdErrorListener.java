// Stand-in for the ad SDK's error callback; the real ad SDK is not served on Maven Central.
package de.qualatra.ems.mobile.sdk.controllers;

public interface IOnAdErrorListener {
    void onAdError(String message);

    void onAdError(String message, Throwable throwable);
}
