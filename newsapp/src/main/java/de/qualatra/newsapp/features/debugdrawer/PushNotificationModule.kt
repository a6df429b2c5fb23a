package de.qualatra.newsapp.features.debugdrawer

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText

import au.com.gridstone.debugdrawer.DebugDrawerModule

import de.qualatra.newsapp.R
import de.qualatra.newsapp.common.environment
import de.qualatra.newsapp.common.log
import de.qualatra.newsapp.features.postNewNotification

/**
 * Functionality that lets you easily debug the push notification system
 * This Module provides the following fields:
 * - push notification title
 * - push notification body
 * - deep link in your app
 *
 * Clicking the button will emit a notification with all these properties.
 */
class PushNotificationModule : DebugDrawerModule {

    override fun onCreateView(parent: ViewGroup): View {
        val ctx = parent.context
        // The parent supplies layout params only; the drawer attaches the returned view itself.
        val view = LayoutInflater.from(ctx).inflate(R.layout.debug_drawer_pushes, parent, false)

        val title = view.findViewById<EditText>(R.id.dd_pushes_title)
        val body = view.findViewById<EditText>(R.id.dd_pushes_body)
        val url = view.findViewById<EditText>(R.id.dd_pushes_deeplink)

        // The fields are read on each click, so the current text is used and empty fields are sent
        // as empty strings.
        view.findViewById<Button>(R.id.dd_pushes_show).setOnClickListener {
            log(environment, "PushNotificationModule: showing !")
            postNewNotification(ctx!!, title.text.toString(), body.text.toString(), url.text.toString())
        }

        return view
    }
}
