// Stand-in for the ad SDK's interstitial configuration; the real SDK is not served on Maven Central.
package io.ixvalor.androidads.adslots.interstitial

/** [flag]: the callers pass false; its meaning is not known from them, the stand-in only keeps it. */
class InterstitialConfig(val flag: Boolean) {
    var adUnit: String = ""
}
