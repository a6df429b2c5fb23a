/*
 * Maps the build flavor string to a brand and lets callers pick a value per brand through fold.
 */
package de.qualatra.newsapp.common

import de.qualatra.newsapp.BuildConfig

enum class Flavor {
    Gala, Brigitte;

    inline fun <T> fold(gala: () -> T, brigitte: () -> T): T = when (this) {
        Gala -> gala()
        Brigitte -> brigitte()
    }

    companion object {
        fun get(): Flavor = from(BuildConfig.FLAVOR)

        /**
         * Matched by prefix, checking brigitte before gala, so "galaDebug" gives Gala, while a
         * string with neither prefix throws IllegalStateException.
         */
        fun from(flavorString: String): Flavor = when {
            flavorString.startsWith(prefix = "brigitte") -> Brigitte
            flavorString.startsWith(prefix = "gala") -> Gala
            else -> throw IllegalStateException("Brand flavor not recognized $flavorString")
        }
    }
}
