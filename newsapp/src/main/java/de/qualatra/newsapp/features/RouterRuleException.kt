/*
 * A sealed base exception that passes its message straight to Exception.
 */
package de.qualatra.newsapp.features

sealed class RouterRuleException(
    msg: String,
) : Exception(msg)
