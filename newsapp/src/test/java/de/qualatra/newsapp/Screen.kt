/*
 * Prints a text dump of an activity's screen to help read test failures, then saves a picture of
 * it. report walks the window's view tree through describe, prints each Compose root's semantics
 * tree, and draws the decor view into a PNG at the given file.
 */
package de.qualatra.newsapp

import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.printToString
import java.io.File
import org.robolectric.Shadows.shadowOf

/** What a person would see: the view texts, the WebView's page, the Compose semantics, and a screenshot. */
object Screen {
    fun report(activity: Activity, compose: ComposeTestRule, screenshot: File) {
        val root = activity.window.decorView
        println("== Screen of ${activity.javaClass.name}")
        describe(root, "")
        // Only the number of roots is taken from this fetch; each root is then fetched again by
        // index so printToString can print its whole tree to the full depth, Int.MAX_VALUE.
        val semantics = compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes()
        for (index in semantics.indices) {
            println(compose.onAllNodes(isRoot(), useUnmergedTree = true)[index].printToString(Int.MAX_VALUE))
        }
        screenshot.parentFile.mkdirs()
        // coerceAtLeast(1) keeps a view that has not been laid out from giving createBitmap a zero
        // width or height, which it rejects.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(android.graphics.Canvas(bitmap))
        screenshot.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== Screenshot: ${screenshot.absolutePath}")
    }

    private fun describe(view: View, indent: String) {
        // An invisible or gone view is left out together with its whole subtree.
        if (view.visibility != View.VISIBLE) return
        val label = when (view) {
            is TextView -> " \"${view.text}\""
            is WebView -> " loads ${shadowOf(view).lastLoadedUrl}"
            else -> view.contentDescription?.let { " ($it)" } ?: ""
        }
        println("$indent${view.javaClass.simpleName}$label")
        if (view is ViewGroup) for (i in 0 until view.childCount) describe(view.getChildAt(i), "$indent  ")
    }
}
