/*
 * Builds a debug drawer row that edits the base URL held in MainActivity's remote config. The
 * field starts with the current base URL, and each edit is checked with URLUtil.isValidUrl to show
 * or hide the refresh button. Clicking the button writes the text into remoteConfig.baseUrl and
 * navigates the nav host to the web view at that URL.
 */
package de.qualatra.newsapp.features.debugdrawer

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.EditText
import android.widget.ImageButton
import androidx.core.widget.doAfterTextChanged
import androidx.navigation.findNavController
import au.com.gridstone.debugdrawer.DebugDrawerModule
import de.qualatra.newsapp.MainActivity
import de.qualatra.newsapp.R
import de.qualatra.newsapp.WebViewFragmentDirections
import de.qualatra.newsapp.common.environment
import de.qualatra.newsapp.common.log

/**
 * Module providing a URL input field for overriding the base url that is set in remoteConfig.
 */
class UrlOverrideModule(private val activity: MainActivity) : DebugDrawerModule {

    override fun onCreateView(parent: ViewGroup): View {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.debug_drawer_url_override, parent, false)
        val button = view.findViewById<ImageButton>(R.id.dd_refresh)
        val text = view.findViewById<EditText>(R.id.dd_url_override)

        // The text is set before the listener is attached, so the prefilled value does not run the
        // check and the button keeps its layout state until the first edit.
        text.setText(activity.remoteConfig.baseUrl)
        // only allow refreshing with a valid URL
        text.doAfterTextChanged { s ->
            if (URLUtil.isValidUrl(s.toString())) {
                button.visibility = View.VISIBLE
                text.error = null
            } else {
                button.visibility = View.INVISIBLE
                text.error = "Invalid URL"
            }
        }

        button.setOnClickListener { _ ->
            log(environment, "UrlOverrideModule: overriding URL ${text.text}")
            text.clearFocus()
            // The config is updated before navigating because the destination URL is read back
            // from remoteConfig.baseUrl rather than from the field.
            activity.remoteConfig.baseUrl = text.text.toString()
            val navController = activity.findNavController(R.id.nav_host_container)
            // re-init at base URL
            navController.navigate(
                WebViewFragmentDirections.navigateInternally(
                    url = activity.remoteConfig.baseUrl
                )
            )
        }
        return view
    }
}
