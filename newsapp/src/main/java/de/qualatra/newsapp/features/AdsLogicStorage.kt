package de.qualatra.newsapp.features

import android.content.Context
import android.content.SharedPreferences

/**
 * Stores and retrieves the timestamp of the last displayed ad using SharedPreferences.
 *
 * @constructor Initializes the storage layer using the provided SharedPreferences.
 * @param prefs The shared preferences instance used for persistence.
 */
class AdsLogicStorage private constructor(prefs: SharedPreferences) : SharedPreferences by prefs, AdsStorage {
    companion object {
        private const val NAME = "adsdata"
        private const val FIELD_PREVIOUS_TIMESTAMP = "timestamp"

        operator fun invoke(context: Context) =
            AdsLogicStorage(
                context.getSharedPreferences(
                    NAME,
                    android.content.Context.MODE_PRIVATE
                )
            )
    }

    /**
     * Returns 0 when nothing was stored yet, which AdsLogic treats as no previous ad.
     */
    override val lastTimestamp: Long get() = getLong(FIELD_PREVIOUS_TIMESTAMP, 0)

    /**
     * commit writes synchronously and returns whether the write succeeded.
     */
    override fun storeLastTimestamp(timestamp: Long): Boolean =
        edit().putLong(FIELD_PREVIOUS_TIMESTAMP, timestamp).commit()
}
