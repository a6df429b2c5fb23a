/*
 * Bridges a web view screen and the app-wide event bus. After onCreate, bus events are collected
 * into one-shot ViewState emissions that tell the UI to evaluate JavaScript, go back or share. Web
 * view callbacks for console messages, JavaScript results and finished page loads go the other
 * way, each posted to the bus from a coroutine in viewModelScope. onDestroy stops the collection
 * that onCreate started.
 */
package de.qualatra.newsapp

import android.webkit.ConsoleMessage

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import de.qualatra.newsapp.common.AppEvent
import de.qualatra.newsapp.common.BackEvent
import de.qualatra.newsapp.common.Bus
import de.qualatra.newsapp.common.ConsoleEvent
import de.qualatra.newsapp.common.OneTimeCallable
import de.qualatra.newsapp.common.PageLoadedEvent
import de.qualatra.newsapp.common.ShareEvent
import de.qualatra.newsapp.common.environment
import de.qualatra.newsapp.common.log

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * ViewModel for the web view screen.
 *
 * NOTE: this class is intentionally dumb. The only job here is to throw back some [AppEvent]s to the UI
 * and to forward web view callbacks to the [Bus].
 */
class WebViewViewModel (
    private val eventBus: Bus
): ViewModel() {

    companion object {
        @Suppress("ConstPropertyName")
        private const val imageViewerHack = """
            Array.from(document.getElementsByClassName("image image-element__image")).forEach(
                function(image, index, array) {
                    var imageURL = image.getAttribute("src");
                    var credit = document.getElementsByClassName("image-element__credits u-typo u-typo--credit")[index].innerText;
                    var parent = image.parentElement;
                    var innerHTML = image.parentElement.innerHTML;
                    parent.innerHTML = '<a href="' + imageURL + '#' + encodeURI(credit) + '">' + innerHTML + '</a>';
                }
            );
        """
    }

    /**
     * Holds the collection started by onCreate so that onDestroy can cancel it.
     */
    private var eventsJob: Job? = null

    /**
     * Each emitted state carries exactly one action, and every other field keeps its default, so
     * the UI only needs to react to the field that was set.
     */
    data class ViewState(
        val evaluateJavascript: String? = null,
        val onBack: OneTimeCallable<Unit> = OneTimeCallable.EXHAUSTED,
        val onShare: OneTimeCallable<Unit> = OneTimeCallable.EXHAUSTED,
    )

    /**
     * Created with no replay, so a state emitted while the UI is not collecting is lost rather
     * than delivered later.
     */
    private val _viewState = MutableSharedFlow<ViewState>()
    val viewState: SharedFlow<ViewState> = _viewState

    init {
        log(environment, "$this created")
    }

    /**
     * Starts turning bus events (except console messages) into view states.
     */
    fun onCreate() {
        // Console messages are filtered out here, so the messages this class posts through
        // onConsoleMessage never become view states.
        eventsJob = eventBus.events
            .filterNot { it is ConsoleEvent.ConsoleMessageEvent }
            .onEach { appEvent ->
                when (appEvent) {
                    is ConsoleEvent.EvaluateJavascriptEvent -> _viewState.emit(ViewState(evaluateJavascript = appEvent.message))
                    // A fresh OneTimeCallable replaces the EXHAUSTED default to mark which action
                    // this state requests.
                    BackEvent -> _viewState.emit(ViewState(onBack = OneTimeCallable { }))
                    ShareEvent -> _viewState.emit(ViewState(onShare = OneTimeCallable { }))
                    else -> {}
                }
            }
            .launchIn(viewModelScope)
    }

    fun onDestroy() {
        // Setting the job to null after cancelling lets a later onCreate start a new collection.
        eventsJob?.cancel()
        eventsJob = null
    }

    fun onConsoleMessage(
        message: String,
        messageLevel: ConsoleMessage.MessageLevel
    ) {
        // The send runs in a launched coroutine, so the web view callback returns at once.
        viewModelScope.launch {
            eventBus.sendEvent(ConsoleEvent.ConsoleMessageEvent(message, messageLevel))
        }
    }

    fun onJavascriptEvaluated(result: String?) {
        log(environment, "onJavascriptEvaluated: $result")
        // A null result is still logged but is not forwarded to the bus.
        result ?: return
        viewModelScope.launch {
            eventBus.sendEvent(ConsoleEvent.EvaluateJavascriptAnswerEvent(result))
        }
    }

    fun onPageFinished() {
        viewModelScope.launch {
            eventBus.sendEvent(PageLoadedEvent)
        }
    }

}
