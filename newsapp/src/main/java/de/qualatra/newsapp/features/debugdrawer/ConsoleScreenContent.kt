/*
 * Renders the debug console: a log of the view state's messages fills the space above an input bar
 * that holds favourite commands, a text field and send and share actions. The typed text lives in
 * a remembered string state. The field reads it, edits write to it, and send forwards it to the
 * view model and then empties it. Share reads the view state's messages at click time.
 */
package de.qualatra.newsapp.features.debugdrawer

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp
import de.qualatra.newsapp.common.shareText
import de.qualatra.newsapp.ui.theme.ConsoleColors

/**
 * Holds the colours, the observed view state and the view model; each invoke call composes the
 * whole screen from them.
 */
private class ConsoleScreenContent(
    private val consoleColors: ConsoleColors,
    private val viewState: MutableState<ConsoleViewModel.ViewState>,
    private val viewModel: ConsoleViewModel,
) {
    @Composable
    operator fun invoke() {
        val modifier: Modifier = androidx.compose.ui.Modifier
        val verticalArrangement: Arrangement.Vertical = androidx.compose.foundation.layout.Arrangement.Top
        val horizontalAlignment: Alignment.Horizontal = androidx.compose.ui.Alignment.Start
        Column(modifier, verticalArrangement, horizontalAlignment) {
            // The state starts empty and survives recomposition, so sending before typing passes
            // an empty string to onInput.
            val local1: MutableState<String> = remember {
                mutableStateOf("")
            }
            // Weight 1 gives the log all the height the input row leaves free, which keeps the row
            // at the bottom.
            ConsoleLog(Modifier.weight(1f), consoleColors, viewState.value.messages)
            val modifier1: Modifier = androidx.compose.ui.Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.surfaceVariant)
                .padding(8.dp)
            val horizontalArrangement: Arrangement.Horizontal = androidx.compose.foundation.layout.Arrangement.Start
            val verticalAlignment: Alignment.Vertical = androidx.compose.ui.Alignment.Top
            Row(modifier1, horizontalArrangement, verticalAlignment) {
                // Weight 1 lets the commands and the text field take the row width that the action
                // buttons leave free.
                val modifier2: Modifier = androidx.compose.ui.Modifier.weight(1f)
                val verticalArrangement1: Arrangement.Vertical = androidx.compose.foundation.layout.Arrangement.Top
                val horizontalAlignment1: Alignment.Horizontal = androidx.compose.ui.Alignment.Start
                Column(modifier2, verticalArrangement1, horizontalAlignment1) {
                    // A picked favourite goes straight to onInput and leaves the typed text as it
                    // is.
                    FavouriteCommands(onCommandSelected = remember(viewModel) {
                        { command: String -> viewModel.onInput(command) }
                    })
                    val textFieldValue: String = readInput(local1)
                    // No keys are needed because every call writes through the same remembered
                    // state.
                    val onValueChange: (String) -> Unit = remember {
                        { it: String -> setInput(local1, it) }
                    }
                    ConsoleInput(textFieldValue, onInputChange = onValueChange)
                }
                val context: Context = LocalContext.current
                val focusManager: FocusManager = LocalFocusManager.current
                // The text is read at click time, so send forwards the latest input even though
                // the lambda is rebuilt only when viewModel or focusManager changes.
                ConsoleActions(onSend = remember(viewModel, focusManager) {
                    {
                        viewModel.onInput(readInput(local1))
                        // Clearing comes after forwarding, so the read above still sees the typed
                        // text.
                        setInput(local1, "")
                        focusManager.clearFocus()
                        Unit
                    }
                }, onShare = remember(context) {
                    {
                        // Joins the texts one per line, so "ok" and "error" become "ok\nerror";
                        // with no messages an empty string is shared.
                        context.shareText(viewState.value.messages.joinToString("\n") { it.text })
                        Unit
                    }
                })
            }
        }
    }

    private companion object {
        private fun readInput(local1: MutableState<String>): String {
            val value: String = local1.value
            return value
        }

        private fun setInput(local1: MutableState<String>, value: String) {
            local1.value = value
        }
    }
}
