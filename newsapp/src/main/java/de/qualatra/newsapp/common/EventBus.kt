/*
 * Bus backed by a SharedFlow with no replay or buffer, so events sent while nobody collects are
 * lost.
 */
package de.qualatra.newsapp.common

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class EventBus : Bus {

    private val _events = MutableSharedFlow<AppEvent>()
    override val events = _events.asSharedFlow()

    override suspend fun sendEvent(event: AppEvent) {
        // Suspends until every current subscriber has taken the event.
        _events.emit(event)
    }

}
