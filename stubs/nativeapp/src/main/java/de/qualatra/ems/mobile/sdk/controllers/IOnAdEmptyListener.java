// Stand-in for the ad SDK's "no ad" callback; the real ad SDK is not served on Maven Central.
package de.qualatra.ems.mobile.sdk.controllers;

public interface IOnAdEmptyListener {
    void onAdEmpty();
}
