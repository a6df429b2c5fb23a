/*
 * Compose icon button that shows the outlined close icon and calls the supplied onClose callback
 * when tapped.
 */
package de.qualatra.newsapp.features.debugdrawer

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/**
 * Private at top level, so only code in this file can call it.
 */
@Composable
private fun CloseIconButton(onClose: () -> Unit) =
    IconButton(
        onClick = onClose,
        content = { Icon(imageVector = Icons.Outlined.Close, contentDescription = "close") }
    )
