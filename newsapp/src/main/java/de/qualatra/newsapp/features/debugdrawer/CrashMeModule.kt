package de.qualatra.newsapp.features.debugdrawer

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import au.com.gridstone.debugdrawer.DebugDrawerModule

import de.qualatra.newsapp.R
import de.qualatra.newsapp.common.environment
import de.qualatra.newsapp.common.log

/**
 * Provides a button in the [DebugDrawer] that lets you manually crash within the app.
 *
 * The exception produces no stacktrace.
 */
class CrashMeModule : DebugDrawerModule {

    override fun onCreateView(parent: ViewGroup): View {
        val layout = LayoutInflater.from(parent.context)
            .inflate(R.layout.debug_drawer_crashme, parent, false)

        layout.findViewById<Button>(R.id.dd_crashme_button).setOnClickListener {
            log(environment, "CrashMeModule: crashing!")
            // Throwable rather than Exception, so catch blocks for Exception do not stop the
            // crash.
            throw CrashMeException()
        }

        return layout
    }

    class CrashMeException : Throwable("Just a manual crash.") {
        /**
         * Returns itself without recording frames, so the thrown crash has an empty stack trace.
         */
        override fun fillInStackTrace(): Throwable = this
    }
}
