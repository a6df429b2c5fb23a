/*
 * JavascriptInterfaceEvent carrying whether the drawer is open.
 */
package de.qualatra.newsapp.common

data class DrawerState(val open: Boolean) : JavascriptInterfaceEvent()
