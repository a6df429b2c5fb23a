/*
 * Contract for recording a TrackingEvent; TrackingImpl passes each one to a logger.
 */
package de.qualatra.newsapp.features

interface Tracking {

    fun log(trackingEvent: TrackingEvent)
}
