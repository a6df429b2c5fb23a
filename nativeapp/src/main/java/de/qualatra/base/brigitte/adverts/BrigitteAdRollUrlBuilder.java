/*
 * Supplies fixed values to the generic ad-roll URL builder: an app identifier and one joined
 * string of targeting parameters.
 */
package de.qualatra.base.brigitte.adverts;

import de.qualatra.android.generic.advert.AbstractAdRollUrlBuilder;

public class BrigitteAdRollUrlBuilder extends AbstractAdRollUrlBuilder {

	@Override
	protected String getAppIdentifierValue() {
		return "ems_brigitte";
	}

	@Override
    protected String getNuggAdTargettingParams() {
        // Each fragment starts with '&', so the whole string reads as extra query parameters; only
        // literals are joined, so the result is a compile-time constant.
        return "&fwd_j4=2" +
                "&fwd_j5=2:3" +
                "&fwd_n0=3:4" +
                "&fwd_j3=3:4" +
                "&fwd_a1=2" +
                "&fwd_k1=1" +
                "&fwd_k2=1" +
                "&fwd_k3=1" +
                "&fwd_k4=1" +
                "&fwd_k5=1" +
                "&fwd_f1=1" +
                "&fwd_f2=1" +
                "&fwd_f3=1" +
                "&fwd_f4=1" +
                "&fwd_f5=1" +
                "&fwd_f6=1" +
                "&fwd_f7=1" +
                "&fwd_n7=3:4" +
                "&fwd_a9=2" +
                "&fwd_b8=2" +
                "&fwd_b6=2" +
                "&fwd_h5=3:4";
    }
}
