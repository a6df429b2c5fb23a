/*
 * AppEvent family for console text: a WebView console message with its level, JavaScript to
 * evaluate, and the answer from evaluating it.
 */
package de.qualatra.newsapp.common

import android.webkit.ConsoleMessage

sealed class ConsoleEvent : AppEvent() {
    /**
     * Declared on the base so consumers can read the text without matching the subtype.
     */
    abstract val message: String

    data class ConsoleMessageEvent(
        override val message: String,
        val messageLevel: ConsoleMessage.MessageLevel
    ) : ConsoleEvent()

    data class EvaluateJavascriptEvent(override val message: String) : ConsoleEvent()

    data class EvaluateJavascriptAnswerEvent(override val message: String) : ConsoleEvent()
}
