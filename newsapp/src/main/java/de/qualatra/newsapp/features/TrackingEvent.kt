/*
 * Sealed base for tracking events, each giving a name and parameter map.
 */
package de.qualatra.newsapp.features

sealed class TrackingEvent {

    abstract var name: String
    abstract var parameters: Map<String, Any>

}
