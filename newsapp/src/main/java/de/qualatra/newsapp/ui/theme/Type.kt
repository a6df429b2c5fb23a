/*
 * Defines the app's base typography and builds text styles for the navigation and top bars from
 * integer and font resources. Both Context extensions log, read weight and size from resources,
 * then delegate to a private builder that wraps one font resource in a family.
 */
package de.qualatra.newsapp.ui.theme

import android.content.Context

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import de.qualatra.newsapp.R
import de.qualatra.newsapp.common.environment
import de.qualatra.newsapp.common.log

// define all the fonts your app will use

val AppTypography = Typography(
    bodyLarge = TextStyle(
        fontWeight = FontWeight.Normal,
        fontSize = 16.sp,
        fontFamily = FontFamily.Default
    ),
    bodySmall = TextStyle(
        fontWeight = FontWeight.Light,
        fontSize = 12.sp,
        fontFamily = FontFamily.Monospace
    ),
    labelLarge = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = FontFamily.Default
    )
)

fun Context.barStyle(): TextStyle = run {
    log(environment, "Creating NavBarStyle")
    // Resolves to the private three-argument barStyle below; a fresh FontFamily is built on every
    // call and nothing is cached.
    barStyle(
        resources.getInteger(R.integer.nav_item_fweight),
        resources.getInteger(R.integer.nav_item_fsize),
        R.font.default_caption
    )
}

fun Context.topBarStyle(): TextStyle = run {
    log(environment, "Creating TopBarStyle")
    barStyle(
        resources.getInteger(R.integer.top_item_fweight),
        resources.getInteger(R.integer.top_item_fsize),
        R.font.default_title
    )
}

/**
 * weight feeds FontWeight, which rejects values outside 1..1000, so a bad fweight resource throws
 * here; fontSize is taken as sp, e.g. 14 becomes 14.sp.
 */
private fun barStyle(weight: Int, fontSize: Int, resId: Int): TextStyle {
    val family = FontFamily(
        Font(
            resId = resId,
            weight = FontWeight(weight)
        )
    )
    return TextStyle(
        fontSize = fontSize.sp,
        fontFamily = family
    )
}
