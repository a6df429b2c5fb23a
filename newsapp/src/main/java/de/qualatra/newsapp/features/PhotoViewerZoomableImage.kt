/*
 * Shows a remote image through Coil's AsyncImage that the user can pinch-zoom and pan, with taps
 * handled by PhotoViewerTapDetector. The invoke composable keeps scale and offset in remembered
 * state. The transformable gesture callback and the tap detector both write that state, and a
 * graphics layer reads it to draw the image. The parent's max constraints set how far the image
 * may pan.
 */
package de.qualatra.newsapp.features

import androidx.compose.foundation.gestures.rememberTransformableState
import androidx.compose.foundation.gestures.transformable
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage

internal class PhotoViewerZoomableImage(
    private val model: String,
    private val contentDescription: String,
) {
    @Composable
    operator fun invoke(boxWithConstraintsScope: BoxWithConstraintsScope) {
        val scope = rememberCoroutineScope()

        // Scale starts at 1, meaning no zoom. Both values survive recomposition and are passed to
        // the tap detector, so changes made there appear here too.
        val scale = remember { mutableStateOf(1f) }
        val offset = remember { mutableStateOf(Offset.Zero) }

        val parentWidth = boxWithConstraintsScope.constraints.maxWidth.toFloat()
        val parentHeight = boxWithConstraintsScope.constraints.maxHeight.toFloat()

        // Zoom is clamped to 1..4; the pan is bounded by half the extra size the current zoom adds.
        val onTransformation: (Float, Offset, Float) -> Unit = remember(parentWidth, parentHeight) {
            { zoom, pan, _ ->
                scale.value = (scale.value * zoom).coerceIn(1f, 4f)
                // Bounds use the zoom just applied, so they grow within the same event; e.g. a
                // parent width of 400 at scale 2 allows x from -200 to 200.
                val maxX = parentWidth * (scale.value - 1f) / 2f
                val minX = -maxX
                val maxY = parentHeight * (scale.value - 1f) / 2f
                val minY = -maxY
                offset.value = (offset.value + pan * 1.5f).coerceIn(minX..maxX, minY..maxY)
            }
        }
        // One state wraps the callback, and both the transformable modifier and the tap detector
        // use it.
        val transformState = rememberTransformableState(onTransformation)

        // Translation applies only while zoomed, so an offset left over at scale 1 cannot shift an
        // unzoomed image off centre.
        val imageModifier = Modifier
            .graphicsLayer(
                scaleX = scale.value,
                scaleY = scale.value,
                translationX = if (scale.value > 1f) offset.value.x else 0f,
                translationY = if (scale.value > 1f) offset.value.y else 0f,
            )
            .pointerInput(
                Unit,
                remember(scope, transformState) {
                    // The detector is built once per scope and transform state, and pointerInput
                    // keyed on Unit keeps the same gesture handler across recompositions.
                    PhotoViewerTapDetector(scope, transformState, scale, offset)::detect
                })
            .transformable(state = transformState)
            .fillMaxSize()

        // ContentScale.Fit shows the whole image at scale 1. Zooming then enlarges it through the
        // graphics layer.
        AsyncImage(
            model = model,
            contentDescription = contentDescription,
            modifier = imageModifier,
            contentScale = ContentScale.Fit,
        )
    }
}
