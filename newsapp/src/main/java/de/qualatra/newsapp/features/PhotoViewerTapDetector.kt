/*
 * Turns a double tap on the photo into an animated zoom: detect waits for taps in a pointer input
 * scope and, on each double tap, launches a PhotoViewerDoubleTapZoom that shares this class's
 * transformable state, zoom and offset.
 */
package de.qualatra.newsapp.features

import androidx.compose.foundation.gestures.TransformableState
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PhotoViewerTapDetector(
    private val scope: CoroutineScope,
    private val state: TransformableState,
    private val zoom: MutableState<Float>,
    private val offset: MutableState<Offset>
) {
    /**
     * The parameter hides the field of the same name, so the launch below has to name the class's
     * coroutine scope explicitly.
     */
    suspend fun detect(scope: PointerInputScope) = with(scope) {
        detectTapGestures(
            onDoubleTap = {
                this@PhotoViewerTapDetector.scope.launch {
                    // onDoubleTap is not a suspend lambda, so the suspending zoom animation is
                    // launched in the held coroutine scope.
                    PhotoViewerDoubleTapZoom(state, zoom, offset).run()
                }
            }
        )
    }
}
