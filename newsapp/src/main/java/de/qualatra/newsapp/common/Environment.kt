package de.qualatra.newsapp.common

/**
 * Data class holding important application dependencies.
 */
data class Environment (
    /** Logs a message. */
    val logger: Logger,
)
