/*
 * Turns a TrackingEvent into one logger call, passing its name and a ParametersBuilder block that
 * copies every parameter.
 */
package de.qualatra.newsapp.features

import com.google.firebase.analytics.ktx.ParametersBuilder

class TrackingImpl(

        val logger: (name: String, params: (ParametersBuilder.() -> Unit)) -> Unit

): Tracking {
    override fun log(trackingEvent: TrackingEvent) {
        logger(trackingEvent.name) {

            trackingEvent.parameters.forEach {
                // Only String, Long and Double values pass; an Int or Boolean throws inside the
                // builder block.
                when(val value = it.value) {
                    is String -> param(it.key, value)
                    is Long -> param(it.key, value)
                    is Double -> param(it.key, value)
                    else -> throw UnsupportedOperationException("Type not supported: $value")
                }
            }
        }
    }
}
