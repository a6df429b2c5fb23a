/*
 * Holds an update prompt's minimum version, texts, button titles and link, decoded from JSON by
 * parse.
 */
package de.qualatra.newsapp.features

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
data class UpdateInformation(
    val minVersion: String,
    val title: String,
    val message: String,
    val updateButtonTitle: String,
    val continueButtonTitle: String? =  null,
    val updateURL: String
) {
    companion object {
        fun parse(json: String): UpdateInformation? {
            return try {
                Json.decodeFromString(serializer(), json)
            } catch (exc: Exception) {
                // Any decoding failure, such as malformed JSON or a missing required field, is
                // printed and yields null.
                exc.printStackTrace()
                null
            }
        }
    }
}
