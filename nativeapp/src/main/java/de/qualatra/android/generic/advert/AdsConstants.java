/*
 * Shared advert constants: a log tag, an interstitial timeout and a GIF value.
 */
package de.qualatra.android.generic.advert;

public class AdsConstants {
	
	public static final String LOG_ADVERTS ="adverts";
	
	public static final int AD_INTERSTITIAL_GIF = 5;
	
	public static final int INTERSTITIAL_TIMEOUT = 5000;

}
