/*
 * Sends Timber log calls to Crashlytics, recording the throwable as an exception when one is
 * given, and also writes each call to Logcat outside prod release builds.
 */
package de.qualatra.newsapp

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import de.qualatra.newsapp.common.isProdReleaseBuild
import timber.log.Timber

class LoggingReportingTree : Timber.Tree() {

    override fun log(
        priority: Int,
        tag: String?,
        message: String,
        t: Throwable?
    ) {
        FirebaseCrashlytics.getInstance().run {

            // log errors to Crashlytics
            t?.let {
                if (!isProdReleaseBuild()) Log.e(tag, message, t)
                log("$tag $message t:$t")
                recordException(t)
                // This return leaves log itself, because let is inline, so a throwable call skips
                // the plain logging below.
                return
            }

            // log all else
            if (!isProdReleaseBuild()) Log.d(tag, message)
            log("$tag $message")

        }
    }
}
