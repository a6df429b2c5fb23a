/*
 * Contract for publishing AppEvents through a suspending send and observing them as a Flow.
 */
package de.qualatra.newsapp.common

import kotlinx.coroutines.flow.Flow

interface Bus {

    val events: Flow<AppEvent>

    suspend fun sendEvent(event: AppEvent)

}
