/*
 * Wraps an action so that calls repeating the most recent key within the time window are dropped
 * and return null.
 */
package de.qualatra.newsapp.common

class DebouncedAction<T>(private val minDebounceTime: Long = 2000L, val action: () -> T) : ((String) -> T?) {
    private var lastAction : Pair<String, Long> = Pair("", 0L)

    override fun invoke(key: String) : T? {
        val now = System.currentTimeMillis()
        val (prevId, prevTime) = lastAction
        // Only the last accepted key and time are kept, so with the 2000 ms default "a" at 0 runs,
        // "a" at 1500 is dropped without moving the timestamp, and "a" at 2100 runs.
        if (prevId == key && now - prevTime <= minDebounceTime) {
            log(environment, "DebouncedAction got a debounce!")
            return null
        }
        lastAction = Pair(key, now)
        return action()
    }

}
