/*
 * Bottom navigation tap event named "naviBottom", carrying the tapped label with a fixed "clicked"
 * action and "android" source.
 */
package de.qualatra.newsapp.features

data class TabBarItemClick(
        
        val label: String

) : TrackingEvent() {
    
    override var name: String = "naviBottom"
    override var parameters: Map<String, Any> = mapOf(
                    "action" to "clicked",
                    "label" to label,
                    "source" to "android"
                )
}
