/*
 * Gives the widget host a StackRemoteViewsFactory built from the application context, the request
 * intent and a Config taken from the Koin scope.
 */
package de.qualatra.newsapp.features

import android.content.Intent
import android.widget.RemoteViewsService

import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi

class StackWidgetService : RemoteViewsService() {

    @OptIn(KoinInternalApi::class)
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        return StackRemoteViewsFactory(
            applicationContext,
            intent,
            getKoinScope().get()
        )
    }
}
