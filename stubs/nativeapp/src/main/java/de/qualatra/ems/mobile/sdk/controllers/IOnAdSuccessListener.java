// Stand-in for the ad SDK's success callback; the real ad SDK is not served on Maven Central.
package de.qualatra.ems.mobile.sdk.controllers;

public interface IOnAdSuccessListener {
    void onAdSuccess();
}
