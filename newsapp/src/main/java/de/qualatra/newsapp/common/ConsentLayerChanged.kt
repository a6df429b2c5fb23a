/*
 * Field-less singleton JavascriptInterfaceEvent; since it is not an AppEvent, Bus cannot carry it.
 */
package de.qualatra.newsapp.common

object ConsentLayerChanged : JavascriptInterfaceEvent()
