/*
 * Holds the container color the app's bottom navigation bar is drawn with.
 */
package de.qualatra.newsapp.ui.theme

import androidx.compose.ui.graphics.Color

data class BottomBarColors(val containerColor: Color)
