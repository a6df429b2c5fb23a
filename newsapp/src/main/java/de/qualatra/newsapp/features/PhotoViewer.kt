package de.qualatra.newsapp.features

import androidx.compose.ui.geometry.Offset

private fun Offset.coerceIn(
    rangeX: ClosedFloatingPointRange<Float>,
    rangeY: ClosedFloatingPointRange<Float>,
): Offset =
    copy(
        x = this.x.coerceIn(rangeX),
        y = this.y.coerceIn(rangeY)
    )

/**
 * The zoom factor stays between 1x and 4x: 3f times 2f gives 4f, and 0.5f times 0.5f gives 1f.
 */
internal fun Float.safeZoomMultiply(amount: Float): Float =
    (this * amount).coerceIn(1f..4f)
