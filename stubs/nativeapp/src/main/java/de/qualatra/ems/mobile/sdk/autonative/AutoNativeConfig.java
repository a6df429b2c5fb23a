// Stand-in for the ad SDK's native-ad request settings; the real ad SDK is not served on Maven Central.
package de.qualatra.ems.mobile.sdk.autonative;

public class AutoNativeConfig {

    /** Aspect ratio of the teaser image of a native ad. */
    public enum TeaserAspectRatio {
        TwoToOne
    }

    final TeaserAspectRatio aspectRatio;
    final String adUnit;
    final int position;
    final int tile;
    final long correlator;

    public AutoNativeConfig(TeaserAspectRatio aspectRatio, String adUnit, int position, int tile, long correlator) {
        this.aspectRatio = aspectRatio;
        this.adUnit = adUnit;
        this.position = position;
        this.tile = tile;
        this.correlator = correlator;
    }
}
