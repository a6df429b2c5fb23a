/*
 * Builds the app's Material theme and the console palette. GJNewsAppTheme wraps content in
 * MaterialTheme with the resource-driven color scheme plus the shared typography and shapes, while
 * getConsoleColors picks its palette on its own from the dark flag.
 */
package de.qualatra.newsapp.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.booleanResource
import androidx.compose.ui.res.colorResource

import de.qualatra.newsapp.R

// define the themes for the app

@Composable
fun getConsoleColors(darkTheme: Boolean = isSystemInDarkTheme()): ConsoleColors =
    if(darkTheme)
        /**
         * Dark console: black background with the lighter palette, e.g. errors in LightRed and
         * input in LightGreen.
         */
        ConsoleColors(
            background = Color.Black,
            main = Color.White,
            error = LightRed,
            warning = LightOrange,
            debug = LightGray,
            input = LightGreen,
            response = LightBlue
        )
    else
        ConsoleColors(
            background = Color.White,
            main = Color.Black,
            error = DarkRed,
            warning = DarkOrange,
            debug = DarkGray,
            input = DarkGreen,
            response = DarkBlue
        )

@Composable
fun GJNewsAppTheme(
    content: @Composable () -> Unit
) {
    MaterialTheme(
        colorScheme = appColorScheme(),
        typography = AppTypography,
        shapes = AppShapes,
        content = content
    )
}

@Composable
fun appColorScheme(): ColorScheme {
    // Light or dark comes from the lightTheme boolean resource, not the system setting; only
    // primary is overridden, and every other role keeps the Material defaults.
    return if(booleanResource(R.bool.lightTheme))
        lightColorScheme(
            primary = colorResource(R.color.mainColor)
        )
    else
        darkColorScheme(
            primary = colorResource(R.color.mainColor)
        )
}
