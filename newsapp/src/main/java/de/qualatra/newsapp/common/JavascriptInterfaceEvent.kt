/*
 * Sealed root shared by DrawerState, ConsentLayerChanged and InterstitialAdPermission, separate
 * from AppEvent.
 */
package de.qualatra.newsapp.common

sealed class JavascriptInterfaceEvent
