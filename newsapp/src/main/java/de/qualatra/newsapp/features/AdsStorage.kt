package de.qualatra.newsapp.features

/**
 * Abstracts persistence so AdsLogic can be given another storage implementation.
 */
interface AdsStorage {
    /**
     * Returns the timestamp of the last displayed ad.
     */
    val lastTimestamp: Long

    /**
     * Persists the timestamp to storage.
     *
     * @param timestamp Time in milliseconds of the last displayed ad.
     */
    fun storeLastTimestamp(timestamp: Long): Boolean
}
