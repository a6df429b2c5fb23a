/*
 * Draws one console line as a lazy list item. It looks up the message at the given index and shows
 * its text at full width in small body type. The text colour comes from mapping the message type
 * onto the supplied console palette, so each kind of message is styled consistently.
 */
package de.qualatra.newsapp.features.debugdrawer

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import de.qualatra.newsapp.ui.theme.ConsoleColors

/**
 * Single instance of a message in the console with given styling
 */
@Composable
private fun LazyItemScope.ConsoleItem(
    index: Int,
    items: List<Message>,
    consoleColors: ConsoleColors
) {
    // Plain indexing, so the index must lie within the bounds of items.
    val message = items[index]
    Text(
        text = message.text,
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 2.dp),
        color = message.messageType.toColor(consoleColors),
        style = MaterialTheme.typography.bodySmall
    )
}
