/*
 * Turns console events from the shared bus into a typed, growing message list for a console
 * screen, and puts typed commands back on the bus for JavaScript evaluation. onCreate must be
 * called before any message is collected; collection runs in viewModelScope. Incoming text that
 * looks like a JSON object or array is pretty-printed, and command echoes get a "> " prefix.
 */
package de.qualatra.newsapp.features.debugdrawer

import android.webkit.ConsoleMessage
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import arrow.core.Either
import arrow.core.identity
import de.qualatra.newsapp.common.Bus
import de.qualatra.newsapp.common.ConsoleEvent
import de.qualatra.newsapp.common.environment
import de.qualatra.newsapp.common.logError
import de.qualatra.newsapp.common.update
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

/**
 * Used only to re-encode; parsing goes through the default Json.
 */
private val format = Json { prettyPrint = true }

// Pretty-prints strings that look like a JSON object or array; anything else, or unparsable JSON, is returned unchanged.
internal fun String.prettifyAnyJson(): String =
    if (
        (startsWith('{') && endsWith('}')) ||
        (startsWith('[') && endsWith(']'))
    )
        /**
         * A failed parse, e.g. "{oops}" passing the bracket check, becomes Left, is logged, and
         * yields the original string.
         */
        Either.catch { format.encodeToString(JsonElement.serializer(), Json.parseToJsonElement(this)) }.fold({
            environment.logError(
                "Error trying to prettify message",
                it,
            )
            this
        }, ::identity)
    else
        this

class ConsoleViewModel(private val eventBus: Bus) : ViewModel() {

    data class ViewState(val messages: List<Message> = listOf(), val input: String = "")

    val viewState = mutableStateOf(ViewState())

    // The log text to share; ConsoleActivity opens the share chooser with it.
    val shareRequests = MutableSharedFlow<String>(extraBufferCapacity = 1)

    fun onInput(command: String) {
        viewModelScope.launch { eventBus.sendEvent(ConsoleEvent.EvaluateJavascriptEvent(command)) }
    }

    /**
     * Only fills the input field; nothing is sent until send().
     */
    fun queue(command: String) = input(command)

    fun input(text: String) = viewState.update { it.copy(input = text) }

    /**
     * The input is read before it is cleared; reversing the two calls would send an empty command.
     */
    fun send() {
        onInput(viewState.value.input)
        input("")
    }

    fun share() {
        // tryEmit never suspends: with no collector, or with the one buffer slot full, the text is
        // dropped.
        shareRequests.tryEmit(viewState.value.messages.joinToString("\n") { it.text })
    }

    /**
     * Each call starts another collector, so calling it twice would append every message twice.
     */
    fun onCreate() {
        eventBus.events
            .filterIsInstance<ConsoleEvent>()
            .onEach { event ->
                val prettified = event.message.prettifyAnyJson()
                val text =
                    if (event is ConsoleEvent.EvaluateJavascriptEvent) {
                        "> $prettified"
                    } else {
                        prettified
                    }
                val type =
                    when (event) {
                        is ConsoleEvent.ConsoleMessageEvent -> {
                            // Every MessageLevel constant is listed, which keeps this when
                            // exhaustive without an else branch.
                            when (event.messageLevel) {
                                ConsoleMessage.MessageLevel.TIP,
                                ConsoleMessage.MessageLevel.LOG -> MessageType.Normal
                                ConsoleMessage.MessageLevel.WARNING -> MessageType.Warning
                                ConsoleMessage.MessageLevel.ERROR -> MessageType.Error
                                ConsoleMessage.MessageLevel.DEBUG -> MessageType.Debug
                            }
                        }
                        is ConsoleEvent.EvaluateJavascriptAnswerEvent -> MessageType.InputResponse
                        is ConsoleEvent.EvaluateJavascriptEvent -> MessageType.Input
                    }
                // Each message builds a new list, so Compose sees a new ViewState.
                viewState.update { it.copy(messages = viewState.value.messages + Message(text, type)) }
            }
            .catch { e -> environment.logError("Error parsing messages", e) }
            .launchIn(viewModelScope)
    }
}
