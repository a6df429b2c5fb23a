package de.qualatra.newsapp

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeRight
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.qualatra.newsapp.Jobs.tapLink
import de.qualatra.newsapp.features.PhotoViewer
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** A picture in the page opens the photo viewer: the picture (from the server), its credit, a close button. */
@RunWith(AndroidJUnit4::class)
class PhotoViewerTest : AppHarness() {

    @Test
    fun pictureOpensWithItsCreditZoomsOnDoubleTapAndCloses() {
        start()
        webView.tapLink(BASE + "images/bild.jpg#Foto%3A%20Jane%20Doe")
        ActivityScenario.launch<PhotoViewer.PhotoViewerActivity>(started()!!).use { viewer ->
            lateinit var screen: View
            viewer.onActivity { screen = it.window.decorView }
            fun shot() = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888).also { screen.draw(Canvas(it)) }
            // the picture loads off the main thread; it is drawn once its middle differs from the empty corner
            fun drawn() = shot().let { it.getPixel(2, 2) != it.getPixel(screen.width / 2, screen.height / 2) }
            for (wait in 1..50) if (drawn()) break else { Thread.sleep(200); idle() }
            assertTrue(drawn())
            compose.onNodeWithText("Foto: Jane Doe").assertExists()
            val photo = compose.onNodeWithContentDescription("Photo")
            val plain = shot()

            photo.performTouchInput { doubleClick() }
            idle()
            assertFalse(plain.sameAs(shot()))
            // zoomed in, a long drag pans the picture only up to its own edge
            photo.performTouchInput { swipeRight() }
            idle()
            shot().let { assertTrue(it.getPixel(2, 2) != it.getPixel(2, it.height / 2)) }
            photo.performTouchInput { doubleClick() }
            idle()
            assertTrue(plain.sameAs(shot()))

            compose.onNode(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)).performClick()
            idle()
            viewer.onActivity { assertTrue(it.isFinishing) }
        }
    }
}
