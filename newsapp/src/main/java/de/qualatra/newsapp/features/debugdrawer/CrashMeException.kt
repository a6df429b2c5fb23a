/*
 * Throwable with a fixed message that captures no stack trace.
 */
package de.qualatra.newsapp.features.debugdrawer

class CrashMeException() : Throwable("Just a manual crash.") {
    override fun fillInStackTrace(): Throwable {
        return this
    }
}
