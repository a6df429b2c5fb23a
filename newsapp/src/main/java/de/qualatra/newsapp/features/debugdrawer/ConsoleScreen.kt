/*
 * Provides a debug console that runs as its own activity. open starts ConsoleActivity, which gets
 * a ConsoleViewModel through Koin, calls its onCreate, forwards every emitted share request to
 * shareText and sets the Compose content. The ConsoleScreen composable reads the view model's
 * viewState and lays out a message log, a row of preset commands, an input field and send and
 * share buttons. Each of these sends its UI event back to a view model method: queue, input, send
 * or share. The log colours each message by its MessageType through toColor and shows a
 * jump-to-bottom button while the last item is cut off by the viewport.
 */
package de.qualatra.newsapp.features.debugdrawer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Send
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import arrow.core.replicate
import de.qualatra.newsapp.common.JumpToBottom
import de.qualatra.newsapp.common.shareText
import de.qualatra.newsapp.ui.theme.ConsoleColors
import de.qualatra.newsapp.ui.theme.GJNewsAppTheme
import de.qualatra.newsapp.ui.theme.getConsoleColors
import kotlinx.coroutines.launch
import org.koin.androidx.scope.ScopeActivity
import org.koin.androidx.viewmodel.ext.android.viewModel

object ConsoleScreen {
    /**
     * Starts the console through an explicit intent for ConsoleActivity, so no intent filter is
     * involved in reaching it.
     */
    fun open(context: Context) {
        context.startActivity(Intent(context, ConsoleActivity::class.java))
    }

    class ConsoleActivity : ScopeActivity() {
        private val viewModel by viewModel<ConsoleViewModel>()

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // Runs on every activity creation, including recreation after a configuration change,
            // while the view model itself outlives that recreation.
            viewModel.onCreate()
            // The collection runs in lifecycleScope, so it is cancelled when the activity is
            // destroyed, and each string emitted by shareRequests is handed to shareText with this
            // activity as receiver.
            lifecycleScope.launch { viewModel.shareRequests.collect { shareText(it) } }

            // The close button is wired to finish, so closing the console ends this activity
            // rather than only leaving a composable.
            setContent { GJNewsAppTheme { ConsoleScreen(viewModel, onClose = ::finish) } }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ConsoleScreen(viewModel: ConsoleViewModel, onClose: () -> Unit) {
    val colors = getConsoleColors()
    // remember keeps the same state object across recompositions, and the by delegate reads its
    // value, so changes to it recompose the layout below.
    val viewState by remember { viewModel.viewState }
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { },
                navigationIcon = {
                    IconButton(onClick = onClose) {
                        Icon(
                            imageVector = Icons.Filled.Close,
                            contentDescription = "Close"
                        )
                    }
                },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface,
                    titleContentColor = MaterialTheme.colorScheme.onSurface
                )
            )
        }
    ) { paddingValues ->
        Surface(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues),
            color = colors.background
        ) {
            Column(modifier = Modifier.padding(16.dp)) {
                // weight(1f) gives the log all the height left after the preset row and the input
                // row are measured, so those two stay pinned at the bottom.
                ConsoleLog(
                    modifier = Modifier.weight(1f),
                    consoleColors = colors,
                    messages = viewState.messages,
                )
                // A tapped preset passes its expression, the second element of the pair, to queue,
                // not its label.
                FavouriteCommands(onCommandSelected = viewModel::queue)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    ConsoleInput(
                        input = viewState.input,
                        modifier = Modifier.weight(1f),
                        onInputChange = viewModel::input
                    )
                    // Both callbacks take no arguments, so send and share act on whatever input
                    // the view model already holds from onInputChange.
                    ConsoleActions(onSend = viewModel::send, onShare = viewModel::share)
                }
            }
        }
    }
}

/**
 * Each pair maps a button label (first) to the command text (second); adding a preset only needs a
 * new pair here.
 */
private val defaultCommands = listOf(
    "DataLayer" to "dataLayer",
    "LoginState" to "GujConfig.get('loginState')",
)

@Composable
fun FavouriteCommands(modifier: Modifier = Modifier, onCommandSelected: (String) -> Unit) {
    LazyRow(modifier = modifier.fillMaxWidth().padding(bottom = 8.dp)) {
        // No key is given, so the buttons are identified by position in the list.
        items(defaultCommands) { command ->
            FilledTonalButton(onClick = { onCommandSelected(command.second) }) {
                Text(command.first)
            }
        }
    }
}

@Composable
fun ConsoleInput(input: String, modifier: Modifier = Modifier, onInputChange: (String) -> Unit) {
    TextField(
        value = input,
        onValueChange = onInputChange,
        modifier = modifier.fillMaxWidth(),
        placeholder = { Text("Enter command") },
        shape = MaterialTheme.shapes.medium,
        colors = TextFieldDefaults.colors(
            cursorColor = MaterialTheme.colorScheme.onSurface,
            focusedIndicatorColor = MaterialTheme.colorScheme.outline,
            focusedLabelColor = MaterialTheme.colorScheme.onSurfaceVariant
        ),
    )
}

@Composable
fun ConsoleActions(modifier: Modifier = Modifier, onSend: () -> Unit, onShare: () -> Unit) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Share is placed above Execute because the column arranges its children from the top.
        IconButton(
            onClick = onShare
        ) {
            Icon(
                imageVector = Icons.Outlined.Share,
                contentDescription = "Share"
            )
        }

        IconButton(
            onClick = onSend
        ) {
            Icon(
                imageVector = Icons.AutoMirrored.Outlined.Send,
                contentDescription = "Execute"
            )
        }
    }
}

@Composable
fun ConsoleLog(modifier: Modifier = Modifier, consoleColors: ConsoleColors, messages: List<Message>) {
    val coroutineScope = rememberCoroutineScope()
    val listState = rememberLazyListState()
    Box(modifier = modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 8.dp, horizontal = 12.dp),
            state = listState
        ) {
            // Messages are keyed by position; only Normal messages are shown in italics, and every
            // type gets its colour from toColor.
            items(messages) { message ->
                Text(
                    text = message.text,
                    color = message.messageType.toColor(consoleColors),
                    fontStyle = if (message.messageType == MessageType.Normal) FontStyle.Italic else null
                )
            }
        }

        // True while the last visible item still reaches past the end of the viewport
        val isPositionAtBottom by remember {
            derivedStateOf {
                val lastVisibleItem =
                    listState.layoutInfo.visibleItemsInfo.lastOrNull() ?: return@derivedStateOf false
                // Example: an item with offset 900 and size 200 ends at 1100, which is past a
                // viewportEndOffset of 1000, so the result is true and the button shows; if the
                // same item ends at 1000 exactly, the result is false.
                lastVisibleItem.offset + lastVisibleItem.size > listState.layoutInfo.viewportEndOffset
            }
        }

        JumpToBottom(
            visible = isPositionAtBottom,
            onClicked = {
                coroutineScope.launch {
                    // Launched in the scope from rememberCoroutineScope, so the scroll is
                    // cancelled if ConsoleLog leaves composition; it receives the current messages
                    // list.
                    scrollToLastMessage(listState, messages)
                }
            },
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(end = 12.dp)
        )
    }
}

@Preview
@Composable
fun JumpToBottomPreview() {
    JumpToBottom(true, { })
}

@Preview
@Composable
fun FavouriteCommandsPreview() {
    FavouriteCommands(onCommandSelected = { })
}

@Preview
@Composable
fun ConsoleLogPreview() {
    // replicate(2) yields a list holding the two-message list twice, and flatten turns that into
    // four messages for the preview.
    val messages = listOf(
        Message("Some console message"),
        Message("Some other console message"),
    ).replicate(2).flatten()
    ConsoleLog(consoleColors = getConsoleColors(), messages = messages)
}

@Preview
@Composable
fun ConsoleInputPreview() {
    ConsoleInput(input = "", onInputChange = { })
}

@Preview
@Composable
fun ConsoleActionsPreview() {
    ConsoleActions(onSend = { }, onShare = { })
}

/**
 * The when is used as an expression and has no else branch, so adding a MessageType case fails
 * compilation until it is given a colour here.
 */
internal fun MessageType.toColor(colors: ConsoleColors): Color {
    return when (this) {
        MessageType.Error -> colors.error
        MessageType.Warning -> colors.warning
        MessageType.Normal -> colors.main
        MessageType.Input -> colors.input
        MessageType.InputResponse -> colors.response
        MessageType.Debug -> colors.debug
    }
}
