/*
 * Opens a full-screen photo viewer activity and offers a zoomable image composable. open puts an
 * image URL and a credit into intent extras, and PhotoViewerActivity reads them back into Params
 * before drawing its content, passing finish as the close action. Two small helpers clamp an
 * offset per axis and keep a multiplied zoom factor between 1 and 4.
 */
package de.qualatra.newsapp.features

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import de.qualatra.newsapp.ui.theme.GJNewsAppTheme

/**
 * Each axis is clamped on its own, so (5, -2) with both ranges 0..3 becomes (3, 0); an empty range
 * makes coerceIn throw.
 */
internal fun Offset.coerceIn(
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

object PhotoViewer {
    // open and onCreate must use these same keys, or the activity reads empty values.
    private const val EXTRA_URL = "url"
    private const val EXTRA_COPYRIGHT = "copyright"

    fun open(context: Context, params: Params) {
        context.startActivity(
            Intent(context, PhotoViewerActivity::class.java)
                .putExtra(EXTRA_URL, params.url)
                .putExtra(EXTRA_COPYRIGHT, params.copyright)
        )
    }

    data class Params(val url: String, val copyright: String) {
        /**
         * Only the first '#' splits the string, so "img.jpg#Foo%20Bar" gives url "img.jpg" and
         * credit "Foo Bar". Without a '#', the whole string becomes the URL and the credit is
         * empty.
         */
        companion object {
            // The encoded form is the image URL, '#', then the URI-encoded credit.
            fun fromEncoded(s: String): Params = Params(s.substringBefore('#'), Uri.decode(s.substringAfter('#', "")))
        }
    }

    @Composable
    fun ZoomableImage(modifier: Modifier, imageUrl: String) {
        BoxWithConstraints(modifier) { PhotoViewerZoomableImage(imageUrl, "Photo")(this) }
    }

    class PhotoViewerActivity : ComponentActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // orEmpty turns a missing extra into an empty string instead of null, so Params can
            // always be built.
            val params = Params(intent.getStringExtra(EXTRA_URL).orEmpty(), intent.getStringExtra(EXTRA_COPYRIGHT).orEmpty())
            // Closing the viewer finishes this activity.
            setContent {
                GJNewsAppTheme {
                    Surface {
                        ConstraintLayout(Modifier.fillMaxSize()) {
                            // ConstraintLayout itself re-lays out when the helpers change, so no extra callback is needed.
                            PhotoViewerConstraintContent(this, { }, params, ::finish, MaterialTheme.typography.bodySmall, 8.dp, 8.dp)()
                        }
                    }
                }
            }
        }
    }
}
