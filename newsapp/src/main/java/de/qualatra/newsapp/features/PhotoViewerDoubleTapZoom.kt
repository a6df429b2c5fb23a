/*
 * Runs the double-tap zoom toggle as a suspending animation on a transformable state, reading the
 * zoom and clearing the pan held in the caller's Compose state.
 */
package de.qualatra.newsapp.features

import androidx.compose.foundation.gestures.TransformableState
import androidx.compose.foundation.gestures.animateZoomBy
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal class PhotoViewerDoubleTapZoom(
    private val state: TransformableState,
    private val zoom: MutableState<Float>,
    private val offset: MutableState<Offset>
) {
    suspend fun run() {
        // Zooms in from 1x; otherwise resets the pan and zooms back to 1x.
        val zoomFactor = if (zoom.value == 1f) {
            zoom.value.safeZoomMultiply(2f)
        } else {
            offset.value = Offset.Zero
            // The zoom factor is relative, so the reciprocal lands on 1x, e.g. 3x times 1/3.
            1 / zoom.value
        }
        state.animateZoomBy(zoomFactor = zoomFactor)
    }
}
