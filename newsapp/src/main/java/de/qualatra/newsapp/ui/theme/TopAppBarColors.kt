/*
 * Holds the top app bar's background and title text colors.
 */
package de.qualatra.newsapp.ui.theme

import androidx.compose.ui.graphics.Color

data class TopAppBarColors(
    val containerColor: Color,
    val titleContentColor: Color
)
