/*
 * One-shot wrapper that returns a value: the first call gives the action's result, and every later
 * call gives null.
 */
package de.qualatra.newsapp.common

import java.util.concurrent.atomic.AtomicReference

class OneTimeCallable<T> (action: () -> T?) : (() -> T?) {

    private val atomic : AtomicReference<(() -> T?)?> = AtomicReference(action)

    override operator fun invoke() : T? {
        val oldAction = atomic.getAndSet(null)
        return oldAction?.invoke()
    }

    companion object {
        /**
         * Its action returns null, so every call returns null, just as a spent callable does.
         */
        val EXHAUSTED = OneTimeCallable<Unit> { null }
    }

}
