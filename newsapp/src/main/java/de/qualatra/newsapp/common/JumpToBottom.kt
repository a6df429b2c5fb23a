package de.qualatra.newsapp.common

import androidx.compose.foundation.layout.height
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Button with the down arrow that scrolls a list to its end; shown only while visible is true.
 */
@Composable
fun JumpToBottom(visible: Boolean, onClicked: () -> Unit, modifier: Modifier = Modifier) {
    if (visible) {
        ExtendedFloatingActionButton(
            text = { Text(text = "Jump to bottom") },
            icon = arrowDownIcon,
            onClick = onClicked,
            modifier = modifier.height(36.dp)
        )
    }
}
