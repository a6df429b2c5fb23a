/*
 * Holds one shared composable lambda that draws the filled down-arrow icon at a height of 18 dp.
 */
package de.qualatra.newsapp.common

import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Kept as a top-level value so callers reuse one lambda; the null content description marks the
 * icon as decorative for accessibility services.
 */
internal val arrowDownIcon : @Composable () -> Unit =  {
    Icon(
        imageVector = Icons.Filled.KeyboardArrowDown,
        contentDescription = null,
        modifier = Modifier.height(18.dp)
    )
}
