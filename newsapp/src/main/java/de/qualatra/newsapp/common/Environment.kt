package de.qualatra.newsapp.common

/**
 * Data class holding important application dependencies.
 */
data class Environment (
    /** Logs a message. */
    val logger: Logger,
)

/** Receives the app's log messages and errors. */
interface Logger {
    fun logMessage(tag: String, msg: String)
    fun logError(tag: String, msg: String)
    fun logError(tag: String, msg: String, throwable: Throwable)
}

/** Set by the Application when the app starts. */
lateinit var environment: Environment

fun log(environment: Environment, msg: String) = environment.log(msg)
fun logError(environment: Environment, msg: String) = environment.logError(msg)
fun logError(environment: Environment, msg: String, throwable: Throwable) = environment.logError(msg, throwable)

inline fun log(msg: () -> String) = environment.log(msg())
inline fun logError(msg: () -> String) = environment.logError(msg())
inline fun logError(throwable: Throwable, msg: () -> String) = environment.logError(msg(), throwable)
