package de.qualatra.newsapp.features.debugdrawer

import android.webkit.ConsoleMessage
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import de.qualatra.newsapp.common.Bus
import de.qualatra.newsapp.common.ConsoleEvent
import de.qualatra.newsapp.common.environment
import de.qualatra.newsapp.common.logError
import de.qualatra.newsapp.common.update
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class ConsoleViewModel(private val eventBus: Bus) : ViewModel() {

    data class ViewState(val messages: List<Message> = listOf())

    val viewState = mutableStateOf(ViewState())

    fun onInput(command: String) {
        viewModelScope.launch { eventBus.sendEvent(ConsoleEvent.EvaluateJavascriptEvent(command)) }
    }

    fun onCreate() {
        // Collection runs in viewModelScope until the ViewModel is cleared; every ConsoleEvent on
        // the bus is appended in arrival order.
        eventBus.events
            .filterIsInstance<ConsoleEvent>()
            .onEach { event ->
                val prettified = event.message.prettifyAnyJson()
                // Echoed input gets a "> " prefix so it stands apart from console output.
                val text =
                    if (event is ConsoleEvent.EvaluateJavascriptEvent) {
                        "> $prettified"
                    } else {
                        prettified
                    }
                val type =
                    when (event) {
                        is ConsoleEvent.ConsoleMessageEvent -> {
                            // The when is used as a value, so it must cover every level; TIP and
                            // LOG both show as Normal.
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
                // Each message is appended to the end, so the list only grows.
                viewState.update { copy(messages = viewState.value.messages + Message(text, type)) }
            }
            .catch { e -> environment.logError("Error parsing messages", e) }
            .launchIn(viewModelScope)
    }
}
