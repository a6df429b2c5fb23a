package de.qualatra.newsapp

/**
 * Exception for web errors.
 *
 * Overrides fillInStackTrace so no stack trace is recorded.
 */
class WebException(msg: String) : Exception(msg) {
        /**
         * Returning this skips stack capture, so instances carry no stack trace.
         */
        override fun fillInStackTrace() = this
}
