/*
 * Declares fixed console palette colors and composable helpers that read navigation and top bar
 * colors from Android color resources. The Dark values serve the light console scheme and the
 * Light values the dark one in getConsoleColors. The helpers must run inside composition because
 * colorResource is composable.
 */
package de.qualatra.newsapp.ui.theme

import androidx.compose.material3.NavigationBarItemColors
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource

import de.qualatra.newsapp.R

// define every color you need so as to customize the app

val DarkRed = Color(0xFFB30000)
val DarkOrange = Color(0xFF804D00)
val DarkGray = Color(0xFF595959)
val DarkGreen = Color(0xFF006600)
val DarkBlue = Color(0xFF0000ff)

val LightRed = Color(0xFFFF6161)
val LightOrange = Color(0xFFEB8D00)
val LightGray = Color(0xFF999999)
val LightGreen = Color(0xFF00B800)
val LightBlue = Color(0xFF00A7FA)

@Composable
fun navigationBarItemColors(): NavigationBarItemColors {
    // Selected and unselected text share nav_text_color, so only the icon color marks selection;
    // the indicator uses nav_bar_color, the same resource navigationBarColors gives the bar
    // itself.
    return NavigationBarItemDefaults.colors(
        selectedIconColor = colorResource(R.color.nav_icon_selected),
        selectedTextColor = colorResource(R.color.nav_text_color),
        indicatorColor = colorResource(R.color.nav_bar_color),
        unselectedIconColor = colorResource(R.color.nav_icon_color),
        unselectedTextColor = colorResource(R.color.nav_text_color)
    )
}

@Composable
fun navigationBarColors(): BottomBarColors {
    return BottomBarColors(colorResource(R.color.nav_bar_color))
}

@Composable
fun topBarColors(): TopAppBarColors {
    // Builds this package's own TopAppBarColors data class, not the Material3 type of that name,
    // since none is imported.
    return TopAppBarColors(
        containerColor = colorResource(R.color.top_bar_color),
        titleContentColor = colorResource(R.color.top_title_color)
    )
}
