package de.qualatra.newsapp.features

import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

/**
 * Fits the image vertically between the close button and the caption, with verticalSpacing above
 * and below it.
 */
internal class PhotoViewerCloseCopyrightConstraints(
    private val close: ConstrainedLayoutReference,
    private val verticalSpacing: Dp,
    private val copyright: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) = with(scope) {
        top.linkTo(close.bottom, margin = verticalSpacing)
        bottom.linkTo(copyright.top, margin = verticalSpacing)
    }
}
