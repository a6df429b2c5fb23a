/*
 * Groups the seven colors a console view needs, one per message kind plus background.
 */
package de.qualatra.newsapp.ui.theme

import androidx.compose.ui.graphics.Color

data class ConsoleColors(
    val background: Color,
    val main: Color,
    val error: Color,
    val warning: Color,
    val debug: Color,
    val input: Color,
    val response: Color
)
