/*
 * Runs the wrapped action at most once, even with concurrent calls, because getAndSet takes the
 * action and clears it in one step.
 */
package de.qualatra.newsapp.common

import java.util.concurrent.atomic.AtomicReference

class OneTimeAction (action: () -> Unit) : (() -> Unit) {

    private val atomic : AtomicReference<(() -> Unit)?> = AtomicReference(action)

    override fun invoke() {
        val oldAction: (() -> Unit)? = atomic.getAndSet(null)
        oldAction?.invoke()
    }

}
