/*
 * Supplies a debug-drawer entry whose view is a themed Compose button that opens the console
 * screen; the drawer asks onCreateView for this view, and a click hands the view's context to
 * ConsoleScreen.open.
 */
package de.qualatra.newsapp.features.debugdrawer

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import au.com.gridstone.debugdrawer.DebugDrawerModule
import de.qualatra.newsapp.ui.theme.GJNewsAppTheme

class WebViewConsoleModule : DebugDrawerModule {
    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach(context: Context) {
        super.onDetach(context)
    }

    /**
     * The view is built from the parent's context, so it belongs to the drawer's view hierarchy.
     */
    override fun onCreateView(parent: ViewGroup): View = ComposeView(parent.context).apply {
        setContent {
            GJNewsAppTheme {
                Box(modifier = Modifier.fillMaxWidth()) {
                    Button({
                        // Here context resolves to the ComposeView's own context, which is the
                        // parent's context.
                        ConsoleScreen.open(context)
                    }, modifier = Modifier.align(Alignment.Center)) {
                        Text(text = "WebViewConsole")
                    }
                }
            }
        }
    }
}
