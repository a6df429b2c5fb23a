package de.qualatra.newsapp.features

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.times
import androidx.constraintlayout.compose.ConstrainScope

internal class PhotoViewerCopyrightConstraints(
    private val verticalSpacing: Dp,
    private val horizontalSpacing: Dp
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) = with(scope) {
        // The margin is doubled: with a verticalSpacing of 8.dp, the caption sits 16.dp above the
        // bottom.
        bottom.linkTo(parent.bottom, margin = 2 * verticalSpacing)
        start.linkTo(parent.start, margin = horizontalSpacing)
    }
}
