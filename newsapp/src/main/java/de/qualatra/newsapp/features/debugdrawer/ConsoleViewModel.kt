package de.qualatra.newsapp.features.debugdrawer

import arrow.core.Either
import arrow.core.identity

import de.qualatra.newsapp.common.environment
import de.qualatra.newsapp.common.logError

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

private val format = Json { prettyPrint = true }

// Pretty-prints strings that look like a JSON object or array; anything else, or unparsable JSON, is returned unchanged.
internal fun String.prettifyAnyJson(): String =
    if (
        (startsWith('{') && endsWith('}')) ||
        (startsWith('[') && endsWith(']'))
    )
        /**
         * Matching brackets don't prove valid JSON; Either.catch turns a parse failure into the
         * fallback branch instead of throwing.
         */
        Either.catch { format.encodeToString(JsonElement.serializer(), Json.parseToJsonElement(this)) }.fold({
            environment.logError(
                "Error trying to prettify message",
                it,
            )
            // On failure the original text is returned, so the message still shows.
            this
        }, ::identity)
    else
        this
