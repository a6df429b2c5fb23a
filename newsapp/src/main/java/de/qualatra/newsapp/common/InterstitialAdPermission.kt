/*
 * JavascriptInterfaceEvent carrying whether an interstitial ad is allowed.
 */
package de.qualatra.newsapp.common

data class InterstitialAdPermission(val allowed: Boolean) : JavascriptInterfaceEvent()
