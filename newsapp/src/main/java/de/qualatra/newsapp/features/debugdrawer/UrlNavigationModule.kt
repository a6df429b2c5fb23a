/*
 * Builds a debug drawer row where a URL can be typed and opened through MainActivity. A text
 * watcher converts each edit with unDeeplinkUrl, using the remote config's base URL and deeplink
 * scheme, then checks the result with URLUtil.isValidUrl and shows the go button only when it
 * passes. Clicking the button starts MainActivity with the typed text as its intent data.
 */
package de.qualatra.newsapp.features.debugdrawer

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.EditText
import android.widget.ImageButton
import au.com.gridstone.debugdrawer.DebugDrawerModule
import de.qualatra.newsapp.MainActivity
import de.qualatra.newsapp.R
import de.qualatra.newsapp.common.environment
import de.qualatra.newsapp.common.log
import de.qualatra.newsapp.common.unDeeplinkUrl
import de.qualatra.newsapp.features.Config

/**
 * Module for entering a URL manually and directly navigating to it
 * by opening the main activity with it.
 */
class UrlNavigationModule(val remoteConfig: Config) : DebugDrawerModule {

    override fun onCreateView(parent: ViewGroup): View {
        val context = parent.context

        // inflate module view
        val view = LayoutInflater.from(context).inflate(R.layout.debug_drawer_url_navigate, parent, false)
        val button = view.findViewById<ImageButton>(R.id.dd_go)
        val text = view.findViewById<EditText>(R.id.dd_url_navigation)

        // The check only runs after an edit, so before the first change the button's visibility is
        // whatever the layout sets.
        text.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // undeeplink the URL to work with regular
                    // links having the same structure
                    val url = s.toString().unDeeplinkUrl(
                        baseUrl = remoteConfig.baseUrl,
                        deeplinkScheme = remoteConfig.deeplinkScheme
                    )

                    if (URLUtil.isValidUrl(url)) {
                        button.visibility = View.VISIBLE
                        text.error = null
                    } else {
                        // INVISIBLE rather than GONE keeps the button's space, so the row does not
                        // shift while the user types.
                        button.visibility = View.INVISIBLE
                        text.error = "Invalid URL"
                    }
                }

            }
        )

        button.setOnClickListener { _ ->
            log(environment, "UrlNavigationModule: navigation URL ${text.text}")
            text.clearFocus()

            // open a new activity to try to deeplink into the main App with the provided URL
            val intent = Intent(context, MainActivity::class.java)
            // The intent gets the raw field text, not the converted url checked above, so an entry
            // using the deeplink scheme reaches MainActivity exactly as typed.
            intent.data = Uri.parse(text.text.toString())
            context.startActivity(intent)
        }

        return view
    }

}
