/*
 * Keeps fixed composable lambdas for a photo-URL form: two text labels and the body of an "Open
 * Image" button. Each is a top-level val, so it is built once and can be reused as a slot
 * argument.
 */
package de.qualatra.newsapp.features.debugdrawer

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal val photoUrlLabel: @Composable () -> Unit = { Text("Photo URL") }
internal val invalidUrlText: @Composable () -> Unit = { Text("Invalid URL") }

// Button content: play icon followed by the label
internal val openImageButtonContent: @Composable RowScope.() -> Unit =
    {
        Icon(
            imageVector = Icons.Default.PlayArrow,
            contentDescription = null,
        )

        Spacer(Modifier.width(8.dp))
        Text(text = "Open Image")
    }
