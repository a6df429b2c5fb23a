/*
 * Pins the close button to the parent's top edge and 8 dp in from its start edge.
 */
package de.qualatra.newsapp.features

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope

internal object PhotoViewerCloseConstraints : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) = with(scope) {
        top.linkTo(parent.top)
        start.linkTo(parent.start, margin = 8.dp)
    }
}
