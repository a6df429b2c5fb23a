package de.qualatra.newsapp.features

import android.content.Context
import android.content.SharedPreferences
import de.qualatra.newsapp.BuildConfig

/**
 * Constructor is private; create through invoke(context). Callers can use SharedPreferences reads
 * directly.
 */
class ReviewDialogLogicStorage private constructor(
    prefs: SharedPreferences
) : SharedPreferences by prefs {
    /**
     * How many times has the app been opened.
     */
    val openedTimes: Int get() = getInt(OPENED_TIMES, 0)

    /**
     * commit writes synchronously and returns whether the write succeeded.
     */
    fun trackOpened() = edit().putInt(OPENED_TIMES, openedTimes + 1).commit()

    /**
     * The last UTC timestamp in which the in-app review dialog was shown.
     */
    val lastReviewTimestamp: Long?
        get() = getLong(REVIEWED, -1).takeIf { it != -1L }

    /**
     * Marks down the current app version and current time.
     */
    fun setReviewed(timestamp: Long, version: Int) = edit()
        .putLong(REVIEWED, timestamp)
        .putInt(LAST_APP_VERSION, version)
        .commit()

    val lastAppVersion: Int get() = getInt(LAST_APP_VERSION, BuildConfig.VERSION_CODE)

    companion object {
        // Lets callers write ReviewDialogLogicStorage(context) like a constructor call.
        operator fun invoke(context: Context) = ReviewDialogLogicStorage(
            prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
        )

        // The name of the preferences file
        private const val NAME = "rddata"
        // The timestamp of the last review prompt
        private const val REVIEWED = "rvwd"
        // The version code of the last app version that the review was done.
        private const val LAST_APP_VERSION = "laapve"
        // How many times the app was opened
        private const val OPENED_TIMES = "opti"
    }
}
