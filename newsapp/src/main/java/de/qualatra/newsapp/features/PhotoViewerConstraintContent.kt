@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package de.qualatra.newsapp.features

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayoutScope

internal class PhotoViewerConstraintContent(
    private val scope: ConstraintLayoutScope,
    private val onHelpersChanged: () -> Unit,
    private val params: PhotoViewer.Params,
    private val onClose: () -> Unit,
    private val captionStyle: TextStyle,
    private val defaultVerticalSpacing: Dp,
    private val defaultHorizontalSpacing: Dp
) {
    @Composable
    operator fun invoke() = with(scope) {
        // Read before reset() so that the final comparison weighs this pass against the previous
        // one rather than against a cleared scope.
        val oldHashcode = helpersHashCode
        reset()
        val (close, image, copyright) = createRefs()
        // Keyed on the two references, so the object is rebuilt only when they change; a new
        // vertical spacing alone does not rebuild it.
        val closeCopyrightConstraints = remember(close, copyright) {
            PhotoViewerCloseCopyrightConstraints(
                close = close,
                verticalSpacing = defaultVerticalSpacing,
                copyright = copyright
            )
        }
        PhotoViewer.ZoomableImage(
            Modifier.constrainAs(
                image,
                closeCopyrightConstraints
            ),
            imageUrl = params.url
        )

        IconButton(
            modifier = Modifier
                .size(48.dp)
                .constrainAs(
                    close,
                    PhotoViewerCloseConstraints
                ),
            onClick = onClose
        ) {
            Icon(
                imageVector = Icons.Default.KeyboardArrowDown,
                contentDescription = null
            )
        }

        // Remembered without keys, so it keeps the spacings from the first composition.
        val captionConstraints = remember {
            PhotoViewerCopyrightConstraints(
                verticalSpacing = defaultVerticalSpacing,
                horizontalSpacing = defaultHorizontalSpacing
            )
        }
        Text(
            text = params.copyright,
            style = captionStyle,
            maxLines = 2,
            modifier = Modifier
                .constrainAs(
                    copyright,
                    captionConstraints
                )
        )
        if (helpersHashCode != oldHashcode) {
            onHelpersChanged()
        }
    }
}
